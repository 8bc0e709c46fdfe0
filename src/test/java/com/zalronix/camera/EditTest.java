/*
 * Drives EditActivity under Robolectric the way the camera and the gallery open it. It checks the
 * im_edit bitmap, the undo/redo history, cropping, templates and effects, saving and sharing.
 * Before each test the app is started and a 300 by 200 photo is written, with a red left half and
 * a blue right half as the checks read it; everything is cleaned after. open builds the activity
 * into the edit field, which every other helper reads, so it runs first. Saves run in the
 * background and are awaited through their progress dialog, and DeviceGeocoder shadows the
 * Geocoder so a saved row gets a fixed place.
 */
package com.zalronix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalronix.camera.core.utils.CropViewEdit;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class EditTest {
	/**
	 * Set by open and read by every helper; replaced whenever a test opens another photo.
	 */
	private EditActivity edit;
	/**
	 * The photo passed as the path extra; a test may point it at another file before opening.
	 */
	private String path;

	@Before
	public void takePhoto() throws Exception {
		TestFiles.startApp();
		path = TestFiles.photo("NCM_20261217_101010_org.jpg", 300, 200);
	}

	@After
	public void clean() {
		TestFiles.clean();
	}

	/**
	 * Runs the full create-to-resume setup, then lets 100 ms of main-looper time pass so posted
	 * and slightly delayed work has run before any view is read.
	 */
	private EditActivity open(Intent intent) {
		edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return edit;
	}

	/**
	 * view 1 marks the camera route; the gallery sends 2 with an infoId instead, as
	 * reopenedPhotoReplaysItsRotationsAndCuts does.
	 */
	private EditActivity openFromCamera(int effectId, int templateId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("effectId", effectId);
		intent.putExtra("templateId", templateId);
		intent.putExtra("view", 1);
		return open(intent);
	}

	/**
	 * The bitmap behind im_edit; the casts throw ClassCastException if the view holds another kind
	 * of drawable.
	 */
	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.im_edit)).getDrawable()).getBitmap();
	}

	/**
	 * Colour of the effect asset's top-left pixel, used below as the colour the effect blends
	 * with.
	 */
	private int effectColour(String name) throws Exception {
		return BitmapFactory.decodeStream(edit.getAssets().open("effect/" + name)).getPixel(0, 0);
	}

	private void click(int id) {
		edit.findViewById(id).performClick();
	}

	@Test
	public void opensWithTheEffectAndTemplateFromTheCamera() throws Exception {
		openFromCamera(1, 2);
		Bitmap bm = shown();
		assertEquals(300, bm.getWidth());
		// Effect 1 must leave this pixel grey, with equal red, green and blue.
		int grey = bm.getPixel(20, 100);
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.red(grey), Color.blue(grey));
		assertNotNull(((ImageView) edit.findViewById(R.id.im_template)).getDrawable());
	}

	@Test
	public void rotateUndoAndRedoWalkTheHistory() {
		// History here: S0 original (300 wide), S1 turned right (200 wide), S2 turned back left
		// (300), S3 left again (200, blue on top). Undos step S3→S2→S1→S0 and a fourth undo stays
		// at S0; redos step S0→S1→S2→S3 and the fourth stays at S3, so both ends clamp instead of
		// failing.
		openFromCamera(0, 0);
		click(R.id.btn_rotate_right);
		assertEquals(200, shown().getWidth());
		// turned right, the left (red) half is on top
		assertEquals(Color.RED, TestFiles.nearest(shown().getPixel(100, 50)));
		click(R.id.btn_rotate_left);
		click(R.id.btn_rotate_left);
		assertEquals(Color.BLUE, TestFiles.nearest(shown().getPixel(100, 50)));
		click(R.id.btn_undo);
		assertEquals(300, shown().getWidth());
		click(R.id.btn_undo);
		assertEquals(Color.RED, TestFiles.nearest(shown().getPixel(100, 50)));
		click(R.id.btn_undo);
		click(R.id.btn_undo);
		assertEquals(300, shown().getWidth());
		assertEquals(Color.RED, TestFiles.nearest(shown().getPixel(20, 100)));
		click(R.id.btn_redo);
		assertEquals(200, shown().getWidth());
		click(R.id.btn_redo);
		click(R.id.btn_redo);
		click(R.id.btn_redo);
		assertEquals(Color.BLUE, TestFiles.nearest(shown().getPixel(100, 50)));
	}

	@Test
	public void cropCutsTheShownPhotoAndRefusesNarrowOnes() throws Exception {
		// A 300 by 300 photo is large enough to crop; the 200 by 200 one opened later is refused.
		path = TestFiles.photo("NCM_20261217_121212_org.jpg", 300, 300);
		openFromCamera(0, 0);
		click(R.id.btn_cut);
		RelativeLayout layoutView = edit.findViewById(R.id.layout_view);
		// The crop overlay is added as the last child of layout_view; idling lets it lay out so
		// its rect holds real bounds.
		View crop = layoutView.getChildAt(layoutView.getChildCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// getRect hands back the live Rect, so box shows the drag without being fetched again.
		Rect box = ((CropViewEdit) crop).getRect();
		int left = box.left;
		long now = SystemClock.uptimeMillis();
		// Down at the box centre, a move 10 px right and up there drags the whole box by 10 px.
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, box.centerX() + 10, box.centerY(), 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.centerX() + 10, box.centerY(), 0));
		TestFiles.drawScreen(edit);
		// the box moved, and it and the whole photo are inside the view
		assertEquals(left + 10, box.left);
		assertTrue(box.bottom <= crop.getHeight() && box.right <= crop.getWidth());
		click(R.id.btn_crop);
		Bitmap bm = shown();
		assertTrue(bm.getWidth() < 300);
		// The result is square, like the box on a square photo, and smaller than the 300 px
		// original.
		assertEquals(bm.getWidth(), bm.getHeight());
		assertEquals(View.GONE, edit.findViewById(R.id.layout_crop_function).getVisibility());

		path = TestFiles.photo("NCM_20261217_111111_org.jpg", 200, 200);
		openFromCamera(0, 0);
		click(R.id.btn_cut);
		// Pressing cut on the 200 px photo only shows the limit_crop toast; the crop panel never
		// opens.
		assertEquals(edit.getString(R.string.limit_crop), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, edit.findViewById(R.id.layout_crop_function).getVisibility());
	}

	@Test
	public void templateAndEffectChosenInTheEditor() throws Exception {
		openFromCamera(0, 0);
		LinearLayout thumbnails = edit.findViewById(R.id.layout_effect);
		// The strip starts with 3 template thumbnails: child 0 clears the template, child 1 sets
		// one.
		assertEquals(3, thumbnails.getChildCount());
		thumbnails.getChildAt(1).performClick();
		assertNotNull(((ImageView) edit.findViewById(R.id.im_template)).getDrawable());
		thumbnails.getChildAt(0).performClick();
		assertNull(((ImageView) edit.findViewById(R.id.im_template)).getDrawable());

		click(R.id.btn_tab_effect);
		// The effect tab refills the same strip with 16 effect thumbnails; indexes 6 and 14 are
		// checked against the assets named 06_ and 14_.
		assertEquals(16, thumbnails.getChildCount());
		thumbnails.getChildAt(6).performClick();
		final int colour = effectColour("06_multiply.png");
		// multiply: the blue half times the effect colour
		final int expected = Color.rgb(0, 0, Color.blue(colour));
		// Effects are applied off the main thread, so the looper is idled until the pixel is
		// within 12 of the target; the assertion then checks the same condition once more.
		TestFiles.idleUntil(() -> TestFiles.nearestTo(shown().getPixel(250, 100), expected, 12));
		assertTrue(TestFiles.nearestTo(shown().getPixel(250, 100), expected, 12));
		// pinlight: the blue half's red rises to twice the effect's red less 255
		thumbnails.getChildAt(14).performClick();
		// The blue half's red starts at 0, so the expected red is 2 × red(e) − 255; an effect red
		// of 200, say, gives 145.
		final int pinned = Color.rgb(2 * Color.red(effectColour("14_pinlight.png")) - 255, 0, 255);
		TestFiles.idleUntil(() -> TestFiles.nearestTo(shown().getPixel(250, 100), pinned, 12));
		assertTrue(TestFiles.nearestTo(shown().getPixel(250, 100), pinned, 12));
	}

	@Test
	public void cropOfAWidePhotoKeepsItsShape() {
		openFromCamera(0, 0);
		click(R.id.btn_cut);
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.btn_crop);
		// The default box keeps the 300:200 shape: a 150 px wide result must be 100 px high,
		// within 2 px of rounding.
		assertEquals(shown().getWidth() * 200 / 300.0, shown().getHeight(), 2);
	}

	private ImageEntity savedRow() throws Exception {
		// the save runs in the background until its progress dialog goes; the database is read
		// only then, as its connection is opened and closed by each call
		TestFiles.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<ImageEntity> rows = DBManager.getInstance(edit).getAllImages();
		// Exactly one saved row is expected, and it is returned.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** How many rows of the middle column are red, between the template's borders. */
	private static int redRows(Bitmap bm) {
		// Scans y from height/8 up to but not including 7 × height/8 to skip the template's
		// borders; for a 300 px tall image that is rows 37 to 261, 225 rows.
		int count = 0;
		for (int y = bm.getHeight() / 8; y < bm.getHeight() * 7 / 8; y++)
			if (TestFiles.nearest(bm.getPixel(bm.getWidth() / 2, y)) == Color.RED)
				count++;
		return count;
	}

	@Test
	public void saveWritesThePhotoItsThumbnailAndARowWithItsLocation() throws Exception {
		// 300 by 260 turned right becomes 260 wide and 300 high before the cut.
		path = TestFiles.photo("NCM_20261217_101010_org.jpg", 300, 260);
		openFromCamera(0, 2);
		// turned right, then cut with the box moved right: the photo is saved as the screen shows it
		click(R.id.btn_rotate_right);
		click(R.id.btn_cut);
		shadowOf(Looper.getMainLooper()).idle();
		RelativeLayout layoutView = edit.findViewById(R.id.layout_view);
		View crop = layoutView.getChildAt(layoutView.getChildCount() - 1);
		Rect box = ((CropViewEdit) crop).getRect();
		long now = SystemClock.uptimeMillis();
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, box.centerX() + 12, box.centerY(), 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.centerX() + 12, box.centerY(), 0));
		click(R.id.btn_cut);
		Bitmap shown = shown();
		click(R.id.btn_save_icon);
		ImageEntity row = savedRow();
		// The saved name is the photo's name with _org dropped, while the row keeps the _org file
		// as its original path.
		assertEquals("NCM_20261217_101010.jpg", row.getName());
		assertEquals(path, row.getOrginal_image_path());
		// The action log lists the steps in order, rotation then cut; the log itself is the
		// assertion message.
		assertTrue(row.getAction(), row.getAction().startsWith("r-90,c-"));
		assertEquals(2, row.getTemplate_id());
		Bitmap saved = BitmapFactory.decodeFile(TestFiles.FOLDER + "/NCM_20261217_101010.jpg");
		assertEquals(shown.getWidth(), saved.getWidth());
		assertEquals(shown.getHeight(), saved.getHeight());
		// Red middle-column rows must agree within 2, so the saved file holds the same picture as
		// the screen at the same size.
		assertEquals(redRows(shown), redRows(saved), 2);
		Bitmap thumbnail = BitmapFactory.decodeFile(row.getThumnail_image_path());
		// The thumbnail is a square 80 by 80 whatever the photo's shape.
		assertEquals(80, thumbnail.getWidth());
		assertEquals(80, thumbnail.getHeight());

		// geotagging is on: a fix 5 s later is geocoded onto the row
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		DeviceGeocoder.fix(edit, 10.5, 20.25);
		// The row is read again because the place and coordinates are written after the save.
		row = DBManager.getInstance(edit).getAllImages().get(0);
		assertEquals(DeviceGeocoder.PLACE, row.getLocation());
		assertEquals(10.5, row.getLatitude(), 1e-9);
		assertEquals(20.25, row.getLongitude(), 1e-9);
	}

	@Test
	public void saveKeepsTheFolderOrSaysItFailed() throws Exception {
		// A folder whose name holds a dot; the save must still land beside the photo inside it.
		File folder = new File(TestFiles.FOLDER, "trip.2026");
		folder.mkdirs();
		path = new File(folder, "NCM_1_org.jpg").getPath();
		// The photo is written in the top folder and then moved into the dotted one.
		new File(TestFiles.photo("NCM_1_org.jpg", 300, 300)).renameTo(new File(path));
		openFromCamera(0, 0);
		click(R.id.btn_save_icon);
		savedRow();
		// NCM_1_org.jpg is saved as NCM_1.jpg in that same folder.
		assertTrue(new File(folder, "NCM_1.jpg").exists());
		// a folder in the photo's place: nothing can be written
		path = TestFiles.photo("NCM_2_org.jpg", 300, 300);
		// A directory at the save target's path makes the write fail, and the failure toast shows
		// once the dialog closes.
		new File(TestFiles.FOLDER, "NCM_2.jpg").mkdirs();
		openFromCamera(0, 0);
		click(R.id.btn_save_icon);
		TestFiles.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Save image failed! Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareNeedsASavedPhoto() throws Exception {
		openFromCamera(0, 0);
		click(R.id.btn_social);
		// Sharing before any save is refused with a toast.
		assertEquals("Please save the photo before sharing.", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_save_icon);
		savedRow();
		click(R.id.btn_social);
		Intent share = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// After saving, an ACTION_SEND intent carries the saved copy's file URI, not the _org
		// original.
		assertEquals(Uri.parse("file:///mnt/sdcard/ES Camera/NCM_20261217_101010.jpg"),
				share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void reopenedPhotoReplaysItsRotationsAndCuts() throws Exception {
		// A row recorded as turned right, then cut; each step in the action string is followed by
		// a comma.
		ImageEntity image = new ImageEntity();
		image.setName("NCM_20261217_101010.jpg");
		image.setCreated_time(new java.util.Date());
		image.setOrginal_image_path(path);
		image.setThumnail_image_path("");
		image.setAction("r-90,c-0-0-150-150,");
		long id = DBManager.getInstance(RuntimeEnvironment.getApplication()).insertImage(image);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("view", 2);
		// The gallery route: view 2 and an infoId one greater than the row id, as GalleryTest
		// expects the gallery to send.
		intent.putExtra("infoId", (int) id + 1);
		open(intent);
		Bitmap bm = shown();
		// Replay turns the 300 by 200 photo right (200 by 300, red on top) and cuts 150 by 150
		// from the corner, which is all red.
		assertEquals(150, bm.getWidth());
		assertEquals(150, bm.getHeight());
		assertEquals(Color.RED, TestFiles.nearest(bm.getPixel(75, 75)));
		// One undo removes only the cut, leaving the turned 200 by 300 photo, so replayed steps
		// enter the history.
		click(R.id.btn_undo);
		assertEquals(200, shown().getWidth());
		assertEquals(300, shown().getHeight());
	}
}
