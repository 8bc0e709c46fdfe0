/*
 * Tests GalleryActivity under Robolectric against three stored photos, two on one day and one on
 * an earlier day, each with a place name. The list shows one entry per day, newest first. The
 * thumbnail buttons swap it between the list adapter and ThumbnailAdapter, whose entries hold a
 * grid of that day's photos. Tests cover search, checking and deleting with a confirmation dialog,
 * importing through the system picker answered by the nested MediaProvider, opening the editor,
 * and dropping rows whose files are gone. Views are built straight from the adapter, and rows are
 * read back through DBManager.
 */
package com.zalronix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalronix.camera.adapter.ThumbnailAdapter;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private GalleryActivity gallery;
	/**
	 * Rows as stored; their ids and file paths are compared after the activity acts.
	 */
	private ImageEntity hanoi, hue, paris;

	@Before
	public void storePhotos() throws Exception {
		HomeActivity home = TestFiles.startApp();
		// hanoi and hue share a day and paris is on an earlier one, so the list has 2 day entries.
		hanoi = TestFiles.stored(home, "NCM_a.jpg", new SimpleDateFormat("yyyy/MM/dd").parse("2026/12/17"), "Hà Nội, Việt Nam");
		hue = TestFiles.stored(home, "NCM_b.jpg", new SimpleDateFormat("yyyy/MM/dd").parse("2026/12/17"), "Huế, Việt Nam");
		paris = TestFiles.stored(home, "NCM_c.jpg", new SimpleDateFormat("yyyy/MM/dd").parse("2026/11/02"), "Paris, France");
		// Built after the rows exist, so its first load sees all three.
		gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
	}

	@After
	public void clean() {
		TestFiles.clean();
	}

	private ListView list() {
		return gallery.findViewById(R.id.lv_image);
	}

	/**
	 * Builds a fresh view for the entry on each call, with nothing to recycle, so a test acts
	 * through whatever listeners that new view carries.
	 */
	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	private List<ImageEntity> rows() {
		return DBManager.getInstance(gallery).getAllImages();
	}

	@Test
	public void listByDateAndThumbnailView() throws Exception {
		// Two entries: one per day, not one per photo.
		assertEquals(2, list().getAdapter().getCount());
		View first = row(0);
		// The header gives the day, then the count, with "item" singular for one.
		assertEquals("12-17-2026 (2 items)", ((TextView) first.findViewById(R.id.tv_item_header)).getText().toString());
		assertEquals(2, ((LinearLayout) first.findViewById(R.id.layout_content)).getChildCount());
		assertEquals("11-02-2026 (1 item)", ((TextView) row(1).findViewById(R.id.tv_item_header)).getText().toString());

		gallery.findViewById(R.id.btn_thumbnail).performClick();
		// The popup is visible once a second of looper time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.layout_popup_thumbnail).getVisibility());
		gallery.findViewById(R.id.btn_thumbnail_popup).performClick();
		assertTrue(list().getAdapter() instanceof ThumbnailAdapter);
		GridView grid = row(0).findViewById(R.id.layout_grid);
		// In thumbnail mode the later day's entry holds a grid whose adapter has its 2 photos.
		assertEquals(2, grid.getAdapter().getCount());
		gallery.findViewById(R.id.btn_list_popup).performClick();
		assertTrue(list().getAdapter() instanceof com.zalronix.camera.adapter.ListAdapter);

		// a day's grid shows all its photos, 13 here
		for (int i = 0; i < 11; i++)
			TestFiles.stored(gallery, "NCM_d" + i + ".jpg", hanoi.getCreated_time(), "Hà Nội, Việt Nam");
		// A new activity is built so the 11 new rows are loaded: 13 on hanoi's day with hanoi and
		// hue.
		gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		gallery.findViewById(R.id.btn_thumbnail_popup).performClick();
		View day = row(0);
		// Measured at 320 px wide with unbounded height and laid out, the grid must hold all 13
		// cells and end the last within its own height, so none is cut off.
		day.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		day.layout(0, 0, 320, day.getMeasuredHeight());
		grid = day.findViewById(R.id.layout_grid);
		assertEquals(13, grid.getChildCount());
		assertTrue(grid.getChildAt(12).getBottom() <= grid.getHeight());
	}

	/**
	 * Types the search text, then sums the photos left across every day entry's layout_content;
	 * that view belongs to the list layout, so the gallery must be in list mode.
	 */
	private int found(String text) {
		((EditText) gallery.findViewById(R.id.txt_search)).setText(text);
		ListAdapter adapter = list().getAdapter();
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++)
			count += ((LinearLayout) row(i).findViewById(R.id.layout_content)).getChildCount();
		return count;
	}

	@Test
	public void searchByLocationNameOrDate() {
		// Matching ignores case and accents ("ha noi" finds Hà Nội) and covers place, file name
		// and the day written with slashes or dashes; an empty query brings all 3 back.
		assertEquals(1, found("ha noi"));
		assertEquals(2, found("viet nam"));
		assertEquals(1, found("NCM_C"));
		assertEquals(2, found("12/17/2026"));
		assertEquals(1, found("11-02"));
		assertEquals(0, found("tokyo"));
		assertEquals(3, found(""));
	}

	@Test
	public void deleteCheckedPhotosAfterConfirmation() {
		// With nothing checked, delete only toasts and opens no dialog.
		gallery.findViewById(R.id.btn_delete).performClick();
		assertEquals("Please select at least one photo to delete", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// in the thumbnail view, the first check shows the delete bar and the last uncheck hides it
		View bar = gallery.findViewById(R.id.layout_control_edit_view);
		gallery.findViewById(R.id.btn_thumbnail_popup).performClick();
		GridView grid = row(0).findViewById(R.id.layout_grid);
		// The check icon of the first photo in the later day's grid.
		View check = grid.getAdapter().getView(0, null, grid).findViewById(R.id.im_check);
		check.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Unchecking the only checked photo hides the bar again, as INVISIBLE rather than GONE.
		check.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// the list filtered to Paris: its one photo is checked and deleted, and only it
		gallery.findViewById(R.id.btn_list_popup).performClick();
		((EditText) gallery.findViewById(R.id.txt_search)).setText("paris");
		// The filter leaves only Paris's day, so entry 0 holds its one photo.
		LinearLayout content = row(0).findViewById(R.id.layout_content);
		content.getChildAt(0).findViewById(R.id.im_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		gallery.findViewById(R.id.btn_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button of the confirmation deletes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<ImageEntity> left = rows();
		assertEquals(2, left.size());
		for (ImageEntity image : left)
			assertFalse(image.getName().equals("NCM_c.jpg"));
		// The original, its thumbnail and the saved NCM_c.jpg are all removed, while the others'
		// originals remain and one day entry is left.
		assertFalse(new File(paris.getOrginal_image_path()).exists());
		assertFalse(new File(paris.getThumnail_image_path()).exists());
		assertFalse(new File(TestFiles.FOLDER, "NCM_c.jpg").exists());
		assertTrue(new File(hanoi.getOrginal_image_path()).exists());
		assertTrue(new File(hue.getOrginal_image_path()).exists());
		assertEquals(1, list().getAdapter().getCount());
	}

	/** The system's media store, as far as the picker's answer needs it. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Path the next query answers with; static so a test sets it before the activity queries
		 * the provider.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A cursor with the requested columns and one row holding path; MatrixCursor throws
			// IllegalArgumentException unless the projection has exactly one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			// Every URI is reported as a JPEG.
			return "image/jpeg";
		}

		/**
		 * Writes do nothing: insert returns null, and delete and update report 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Moves a 1200 by 900 photo into the cache folder and points the provider at it. It then
	 * answers the library button's ACTION_PICK with RESULT_OK and a media content URI, which the
	 * activity resolves through MediaProvider.
	 */
	private void pick(String name) throws Exception {
		File library = new File(gallery.getCacheDir(), name);
		new File(TestFiles.photo(name, 1200, 900)).renameTo(library);
		MediaProvider.path = library.getPath();
		gallery.findViewById(R.id.btn_library).performClick();
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	@Test
	public void importFromTheLibrary() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		gallery.findViewById(R.id.btn_thumbnail_popup).performClick();
		pick("IMG_7.jpg");

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is read, so the out sizes hold the file's dimensions without decoding
		// pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(TestFiles.FOLDER + "/NCM_IMG_7_org.jpg", bounds);
		// The 1200 by 900 pick is stored as a 600 by 600 original, and the edited copy is 600 wide
		// too.
		assertEquals(600, bounds.outWidth);
		assertEquals(600, bounds.outHeight);
		BitmapFactory.decodeFile(TestFiles.FOLDER + "/NCM_IMG_7.jpg", bounds);
		assertEquals(600, bounds.outWidth);
		BitmapFactory.decodeFile(TestFiles.FOLDER + "/.Thumbnail/NCM_IMG_7.jpg", bounds);
		// The thumbnail under .Thumbnail is 80 wide.
		assertEquals(80, bounds.outWidth);
		assertEquals("Importing image successfully!", ShadowToast.getTextOfLatestToast());
		ImageEntity row = DBManager.getInstance(gallery).getImageByOrginalImagePath(TestFiles.FOLDER + "/NCM_IMG_7_org.jpg");
		assertEquals("NCM_IMG_7.jpg", row.getName());
		// Three rows from setup plus the import.
		assertEquals(4, rows().size());
		// the list it shows is the one whose checks are deleted
		((LinearLayout) row(0).findViewById(R.id.layout_content)).getChildAt(0).findViewById(R.id.im_check).performClick();
		// Delete then opens the confirmation, so the check landed in the adapter the activity
		// deletes from.
		gallery.findViewById(R.id.btn_delete).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// a name without a dot, and a file that is no photo
		pick("IMG_8");
		// A name without a dot gets _org appended and no extension added.
		assertTrue(new File(TestFiles.FOLDER, "NCM_IMG_8_org").exists());
		Files.write(new File(gallery.getCacheDir(), "IMG_9.jpg").toPath(), "text".getBytes());
		MediaProvider.path = new File(gallery.getCacheDir(), "IMG_9.jpg").getPath();
		// A text file named .jpg cannot be decoded, so the import fails with a toast and adds no
		// row: 3 + IMG_7 + IMG_8 = 5.
		gallery.findViewById(R.id.btn_library).performClick();
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		assertEquals("Importing image failed!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows().size());
	}

	@Test
	public void photoThatCantBeDecodedShowsNoThumbnail() throws Exception {
		// Hue's original now holds text and its row has no thumbnail path, so the gallery must try
		// to make one from a file it cannot decode.
		Files.write(new File(hue.getOrginal_image_path()).toPath(), "text".getBytes());
		DBManager.getInstance(gallery).updateImageThumbnail(hue.getId(), "");
		gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// Builds entry 0 in list mode, then every grid cell in thumbnail mode, so both layouts
		// meet the bad file.
		row(0);
		gallery.findViewById(R.id.btn_thumbnail_popup).performClick();
		GridView grid = row(0).findViewById(R.id.layout_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			grid.getAdapter().getView(i, null, grid);
		// The thumbnail path stays empty: nothing is recorded for a file that cannot be decoded.
		assertEquals("", DBManager.getInstance(gallery).getImageById(hue.getId()).getThumnail_image_path());
	}

	@Test
	public void tapOpensThePhotoInTheEditor() {
		// Entry 1 is the earlier day, holding only paris.
		LinearLayout content = row(1).findViewById(R.id.layout_content);
		content.getChildAt(0).performClick();
		gallery.findViewById(R.id.btn_thumbnail_popup).performClick();
		GridView grid = row(1).findViewById(R.id.layout_grid);
		// One tap in list mode and one in the grid each start the editor, read back in that order.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		for (int i = 0; i < 2; i++) {
			Intent edit = shadowOf(gallery).getNextStartedActivity();
			assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals(2, edit.getIntExtra("view", 0));
			// Both send view 2, the row id plus one as infoId, and the original path.
			assertEquals(paris.getId() + 1, edit.getIntExtra("infoId", 0));
			assertEquals(paris.getOrginal_image_path(), edit.getStringExtra("path"));
		}
	}

	@Test
	public void resumeDropsRowsWhoseFileIsGone() {
		// With hue's original deleted, setting up a new gallery removes its row and its thumbnail
		// file.
		new File(hue.getOrginal_image_path()).delete();
		Robolectric.buildActivity(GalleryActivity.class).setup();
		assertEquals(2, rows().size());
		assertFalse(new File(hue.getThumnail_image_path()).exists());
	}
}
