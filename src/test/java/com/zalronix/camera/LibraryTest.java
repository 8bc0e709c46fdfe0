/*
 * Robolectric tests for the gallery-side views and helpers: the two storage views, the history row
 * adapter, three background image loaders, the version check and the grid adapter. Each test
 * starts the app through TestFiles.startApp, and TestFiles.clean runs after it. The loaders and
 * the version check report back through one main-looper Handler that copies every message into a
 * synchronized list. Tests wait on that list's size with TestFiles.idleUntil before reading it.
 * Fixtures come from items(), which builds three new ItemInfo rows on each call, so one test's
 * changes never leak into the next round.
 */
package com.zalronix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalronix.camera.adapter.GridViewAdapter;
import com.zalronix.camera.core.storage.ELPhotoStorageAndView;
import com.zalronix.camera.core.storage.ThumbnailImageView;
import com.zalronix.camera.core.utils.HistoryImageAdapter;
import com.zalronix.camera.core.utils.ItemInfo;
import com.zalronix.camera.core.utils.LoadCurrentImageTask;
import com.zalronix.camera.core.utils.LoadImageTask;
import com.zalronix.camera.core.utils.LoadImageTaskCustom;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;
import com.zalronix.camera.other.CheckVersionTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServices;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private HomeActivity home;
	/**
	 * Copies of every message the handler receives, in arrival order; tests clear it before each
	 * round and count entries to know when results have arrived.
	 */
	private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, because the looper recycles the original after
			// handleMessage returns, which would wipe its what and data before the test reads
			// them.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void start() {
		// A fresh HomeActivity per test serves as the Context for every view, adapter and loader
		// built below.
		home = TestFiles.startApp();
	}

	@After
	public void clean() {
		TestFiles.clean();
	}

	/**
	 * Builds three items, deliberately not in time order: index 0 is Paris on an earlier day,
	 * index 1 is Hanoi at 08:00 and index 2 is Hue at 18:00 on a later day. Each gets its own
	 * 10x10 bitmap so that recycling can be checked.
	 */
	private List<ItemInfo> items() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String[][] data = { { "2026/11/02 09:00", "Paris" }, { "2026/12/17 08:00", "Hanoi" },
				{ "2026/12/17 18:00", "Hue" } };
		List<ItemInfo> items = new ArrayList<ItemInfo>();
		for (String[] d : data) {
			ItemInfo item = new ItemInfo();
			item.setCreated(day.parse(d[0]));
			item.setLocation(d[1]);
			// substring(11) drops the date and the space and keeps the HH:mm part, for example
			// "09:00" for Paris, which the history test reads back.
			item.setTime(d[0].substring(11));
			item.setBmp(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
			items.add(item);
		}
		return items;
	}

	/**
	 * Depth-first, pre-order walk that collects the text of every TextView with the given id; the
	 * result follows layout order, and the assertions rely on that order.
	 */
	private static List<String> texts(View view, int id) {
		List<String> found = new ArrayList<String>();
		if (view.getId() == id && view instanceof TextView)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
		return found;
	}

	/**
	 * One scenario shared by both storage views, so both are held to the same behaviour; filter,
	 * clear, update and release come in as lambdas so the same checks run against either class.
	 */
	private void checkStorageView(LinearLayout view, List<ItemInfo> items, Runnable filter, Runnable clear,
			java.util.function.IntConsumer update, Runnable release) {
		// Day headers come newest first with their item counts: the later day holds Hanoi and Hue
		// (2) and the earlier day holds Paris (1).
		assertEquals(Arrays.asList("2026-12-17 (2 items)", "2026-11-02 (1 items)"), texts(view, R.id.tv_date));
		// Within a day the later time comes first, so Hue at 18:00 precedes Hanoi at 08:00, and
		// Paris from the older day comes last.
		assertEquals(Arrays.asList("Hue", "Hanoi", "Paris"), texts(view, R.id.tv_location));
		filter.run();
		assertEquals(Arrays.asList("Hanoi"), texts(view, R.id.tv_location));
		// the shown item stands for its place in the whole list
		int hanoi = items.indexOf(items.stream().filter(i -> i.getLocation().equals("Hanoi")).findFirst().get());
		// Here Hanoi sits at index 1 of the full list, so its view id is 1001 even though it is
		// the only row shown.
		view.findViewById(1000 + hanoi).performClick();
		assertEquals(hanoi, clicked);
		items.get(hanoi).setLocation("Hanoi, Vietnam");
		// updateItem takes the index in the full list and refreshes that row's text while the
		// filter is still applied.
		update.accept(hanoi);
		assertEquals(Arrays.asList("Hanoi, Vietnam"), texts(view, R.id.tv_location));
		// An empty filter restores all three rows, and both day headers keep their counts.
		clear.run();
		assertEquals(3, texts(view, R.id.tv_location).size());
		assertEquals(Arrays.asList("2026-12-17 (2 items)", "2026-11-02 (1 items)"), texts(view, R.id.tv_date));

		int index = items.indexOf(items.stream().filter(i -> i.getLocation().equals("Hue")).findFirst().get());
		view.findViewById(1000 + index).performClick();
		assertEquals(index, clicked);

		items.get(index).setLocation("Hue, Vietnam");
		update.accept(index);
		assertTrue(texts(view, R.id.tv_location).contains("Hue, Vietnam"));
		// release must empty the view and recycle the items' bitmaps; index 0 (Paris) is the one
		// checked.
		release.run();
		assertEquals(0, view.getChildCount());
		assertTrue(items.get(0).getBmp().isRecycled());
	}

	/**
	 * Index last reported by the click listener; -1 means no click yet, and it is reset before the
	 * second view runs.
	 */
	private int clicked = -1;

	@Test
	public void storageViewsGroupByDayFilterClickUpdateAndRelease() throws Exception {
		final List<ItemInfo> list = items();
		final ELPhotoStorageAndView storage = new ELPhotoStorageAndView(home, null);
		// The listener's pos is the index in the full source list, which checkStorageView compares
		// with the clicked view's id minus 1000.
		storage.setOnItemClickListImageView((v, pos) -> clicked = pos);
		storage.setSource(list);
		checkStorageView(storage, list, () -> storage.filter("Hanoi"), () -> storage.filter(""),
				storage::updateItem, storage::release);

		clicked = -1;
		// A new list is needed because the first run recycled its bitmaps and renamed two of its
		// places.
		final List<ItemInfo> list2 = items();
		final ThumbnailImageView thumbnails = new ThumbnailImageView(home, null);
		thumbnails.setOnItemClickListImageView((v, pos) -> clicked = pos);
		thumbnails.setSource(list2);
		checkStorageView(thumbnails, list2, () -> thumbnails.filter("Hanoi"), () -> thumbnails.filter(""),
				thumbnails::updateItem, thumbnails::release);
	}

	@Test
	public void historyRowsShowTheItemOrTheNoImagePlaceholder() throws Exception {
		List<ItemInfo> list = items();
		// Hanoi (index 1) loses its bitmap, so its row must fall back to the no-image placeholder.
		list.get(1).setBmp(null);
		HistoryImageAdapter adapter = new HistoryImageAdapter(home, list);
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(0, null, null);
		assertEquals("Paris", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("09:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertSame(list.get(0).getBmp(), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.im_item)).getDrawable()).getBitmap());
		// Passing the Paris row back as convertView checks that a reused row is overwritten with
		// the second item's image and text.
		row = adapter.getView(1, row, null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.im_item)).getDrawable()).getBitmap();
		// sameAs compares size and pixels rather than identity, so any bitmap decoded from the
		// noimage resource passes.
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(home.getResources(), R.drawable.noimage)));
		assertEquals("Hanoi", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
	}

	private void waitForMessages(int count) throws Exception {
		// Drives the main looper until at least count messages have been collected.
		TestFiles.idleUntil(() -> messages.size() >= count);
	}

	@Test
	public void loadersFillTheBitmapsAndTellTheHandler() throws Exception {
		String folder = TestFiles.FOLDER.getPath();
		// Two 300x200 photos are written to the folder, and every item is pointed at a.jpg.
		String first = TestFiles.photo("a.jpg", 300, 200);
		TestFiles.photo("b.jpg", 300, 200);
		List<ItemInfo> list = items();
		for (ItemInfo item : list) {
			item.setBmp(null);
			item.setPathLocal(first);
		}
		// Only item 1 keeps a bitmap, so LoadImageTask must leave it alone and fill the others.
		list.get(1).setBmp(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		new LoadImageTask(home, list, folder, handler).execute();
		waitForMessages(2);
		// LoadImageTask is expected to send what 2 before what 0.
		assertEquals(2, messages.get(0).what);
		assertEquals(0, messages.get(1).what);
		// 150 is half of the photo's 300-pixel width, while item 1 keeps its 10-pixel bitmap
		// untouched.
		assertEquals(150, list.get(0).getBmp().getWidth());
		assertEquals(10, list.get(1).getBmp().getWidth());

		messages.clear();
		List<ItemInfo> custom = items();
		for (ItemInfo item : custom)
			item.setBmp(null);
		new LoadImageTaskCustom(home, custom, folder, handler).execute();
		waitForMessages(2);
		// LoadImageTaskCustom is expected to send what 0 and then what 1.
		assertEquals(Arrays.asList(0, 1), Arrays.asList(messages.get(0).what, messages.get(1).what));
		assertEquals(150, custom.get(1).getBmp().getHeight());

		messages.clear();
		List<ItemInfo> current = items();
		for (ItemInfo item : current)
			item.setBmp(null);
		// With 1 and 2 passed, item 1 is filled at the photo's full 300-pixel width and item 0
		// stays null.
		new LoadCurrentImageTask(home, current, folder, handler, 1, 2).execute();
		waitForMessages(1);
		assertEquals(0, messages.get(0).what);
		assertEquals(300, current.get(1).getBmp().getWidth());
		assertEquals(null, current.get(0).getBmp());
	}

	/**
	 * Runs CheckVersionTask for an installed version and returns the data Bundle of the first
	 * message it sends.
	 */
	private Bundle checkVersion(float current) throws Exception {
		messages.clear();
		new CheckVersionTask(handler, current).execute();
		waitForMessages(1);
		return messages.get(0).getData();
	}

	@Test
	public void versionCheckReportsANewerVersion() throws Exception {
		WebServices.install();
		// The feed lists three app entries, and only the last of them is expected to count for
		// this app.
		WebServices.publish("https://downloads.example/version.xml", "<?xml version=\"1.0\"?><apps>"
				+ "<app><version>9.0</version><url>http://downloads.example/other.apk</url></app>"
				+ "<app><version>8.0</version><url>http://downloads.example/pro.apk</url></app>"
				+ "<app><version>2.5</version><url>http://downloads.example/camera.apk</url></app></apps>");
		// Although 9.0 and 8.0 are higher, 2.5 and its url are reported, since 2.5 exceeds the
		// installed 1.0.
		Bundle newer = checkVersion(1.0f);
		assertEquals("2.5", newer.getString("version"));
		assertEquals("http://downloads.example/camera.apk", newer.getString("url"));
		// When the installed version equals the published one, both fields come back as empty
		// strings rather than missing.
		Bundle same = checkVersion(2.5f);
		assertEquals("", same.getString("version"));
		assertEquals("", same.getString("url"));
	}

	@Test
	public void gridShowsChecksInEditModeAndMakesMissingThumbnails() throws Exception {
		// Three stored images: one keeps its thumbnail, one loses its thumbnail file and path, and
		// one has an original that is not an image.
		ImageEntity stored = TestFiles.stored(home, "NCM_a.jpg", new java.util.Date(), "Hanoi");
		ImageEntity bare = TestFiles.stored(home, "NCM_b.jpg", new java.util.Date(), "Hue");
		new File(bare.getThumnail_image_path()).delete();
		bare.setThumnail_image_path("");
		// and one whose original is no photo
		ImageEntity broken = TestFiles.stored(home, "NCM_c.jpg", new java.util.Date(), "Hue");
		java.nio.file.Files.write(new File(broken.getOrginal_image_path()).toPath(), "text".getBytes());
		broken.setThumnail_image_path("");
		// The int array marks the checked cells, here only the first, as the checked and unchecked
		// backgrounds below confirm.
		GridViewAdapter adapter = new GridViewAdapter(home, Arrays.asList(stored, bare, broken), new int[] { 1, 0, 0 });
		// An undecodable original must not break getView, and its thumbnail path stays empty.
		adapter.getView(2, null, null);
		assertEquals("", broken.getThumnail_image_path());
		View cell = adapter.getView(0, null, null);
		// Outside edit mode the check mark is INVISIBLE, so it keeps its layout space but is not
		// drawn.
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.im_check).getVisibility());
		// edit_view is a public field read by getView, so changing it takes effect on the next
		// getView call.
		adapter.edit_view = true;
		cell = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.im_check).getVisibility());
		assertEquals(R.drawable.checked, shadowOf(cell.findViewById(R.id.im_check).getBackground()).getCreatedFromResId());
		// the check mark is what shows: nothing is drawn over it
		View check = cell.findViewById(R.id.im_check);
		Bitmap checked = BitmapFactory.decodeResource(home.getResources(), R.drawable.checked);
		Bitmap drawn = Bitmap.createBitmap(checked.getWidth(), checked.getHeight(), Bitmap.Config.ARGB_8888);
		// Lays out and draws only the check view at the drawable's size and compares the centre
		// pixel, so anything drawn over the background would change it.
		check.layout(0, 0, checked.getWidth(), checked.getHeight());
		check.draw(new Canvas(drawn));
		assertEquals(checked.getPixel(checked.getWidth() / 2, checked.getHeight() / 2),
				drawn.getPixel(checked.getWidth() / 2, checked.getHeight() / 2));
		cell = adapter.getView(1, null, null);
		assertEquals(R.drawable.unchecked, shadowOf(cell.findViewById(R.id.im_check).getBackground()).getCreatedFromResId());

		// Building cell 1, which has no thumbnail, writes one under .Thumbnail in the folder,
		// stores the path on the entity and in the database, and shows it.
		String made = TestFiles.FOLDER + "/.Thumbnail/NCM_b.jpg";
		assertTrue(new File(made).exists());
		assertEquals(made, bare.getThumnail_image_path());
		assertEquals(made, DBManager.getInstance(home).getImageById(bare.getId()).getThumnail_image_path());
		assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.im_item)).getDrawable()).getBitmap());
	}
}
