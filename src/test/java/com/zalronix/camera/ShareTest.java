/*
 * Robolectric tests for the preview, crop, share and share-detail screens, with DeviceGeocoder
 * shadowing the geocoder. WebServices is installed once per class and its POSTS list is cleared
 * before each test. Each test also starts the app and writes a 300x300 photo whose name has the
 * NCM prefix. Started activities are read back from the application's shadow. For sign-in flows,
 * the tests fetch the authorisation page over HTTP, take the callback Uri from its redirect and
 * hand that Uri back to the waiting activity.
 */
package com.zalronix.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalronix.camera.core.utils.CropView;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;
import com.zalronix.camera.facebook.Facebook;
import com.zalronix.camera.facebook.FacebookConnector;
import com.zalronix.camera.twitter.PrepareRequestTokenActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.WebServices;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ShareTest {
	private HomeActivity home;
	private String path;

	@BeforeClass
	public static void network() {
		WebServices.install();
	}

	@Before
	public void start() throws Exception {
		home = TestFiles.startApp();
		path = TestFiles.photo("NCM_20261217_101010.jpg", 300, 300);
		WebServices.POSTS.clear();
	}

	@After
	public void clean() {
		TestFiles.clean();
	}

	/**
	 * Pops the next activity started anywhere in the app, or returns null if there is none.
	 */
	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void previewShowsSavesWithLocationEditsAndShares() throws Exception {
		Intent intent = new Intent(home, PreviewActivity.class).putExtra("path", path);
		ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
		PreviewActivity preview = controller.get();
		// Save before the photo is decoded saves nothing
		preview.findViewById(R.id.btn_save).performClick();
		// A failure toast is shown and no row is written.
		assertEquals("Save image failed! Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBManager.getInstance(preview).getAllImages().size());
		// 300 ms of idling lets the decode finish, after which the preview holds the photo at its
		// full 300-pixel width.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(300, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.im_preview)).getDrawable())
				.getBitmap().getWidth());

		preview.findViewById(R.id.btn_share).performClick();
		Intent share = started();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(path, share.getStringExtra("path"));
		// ShareActivity must open without finishing straight away.
		assertTrue(Robolectric.buildActivity(ShareActivity.class, share).setup().get().isFinishing() == false);
		// back from Share: the screen draws at once, and the photo is shown again
		controller.pause().stop().restart().start().resume();
		TestFiles.drawScreen(preview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(300, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.im_preview)).getDrawable())
				.getBitmap().getWidth());

		LocationManager manager = (LocationManager) preview.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider enabled, Save writes the row first, and the place is filled in
		// when a fix arrives.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		preview.findViewById(R.id.btn_save).performClick();
		ImageEntity row = DBManager.getInstance(preview).getAllImages().get(0);
		assertEquals("NCM_20261217_101010.jpg", row.getName());
		assertEquals(300, row.getWidth());
		// DeviceGeocoder.fix delivers a location, after which the row carries DeviceGeocoder.PLACE
		// and the latitude, and the preview finishes.
		DeviceGeocoder.fix(preview, 48.8566, 2.3522);
		row = DBManager.getInstance(preview).getAllImages().get(0);
		assertEquals(DeviceGeocoder.PLACE, row.getLocation());
		assertEquals(48.8566, row.getLatitude(), 1e-9);
		assertTrue(preview.isFinishing());
		// leaving before a fix stops the updates
		controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		controller.get().findViewById(R.id.btn_save).performClick();
		manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		// One location listener is registered while the save waits for a fix, and destroy must
		// remove it.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
		// with no provider on, the row is saved without a location
		preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		shadowOf(manager).setLocationEnabled(false);
		preview.findViewById(R.id.btn_save).performClick();
		assertEquals("Can't update location! Check your connection.", ShadowToast.getTextOfLatestToast());
		// Three rows exist: the first save, the save left waiting, and this one without a
		// location.
		assertEquals(3, DBManager.getInstance(preview).getAllImages().size());
		assertTrue(preview.isFinishing());

		preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		// Edit hands the same path on to EditActivity.
		preview.findViewById(R.id.btn_edit).performClick();
		Intent edit = started();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(path, edit.getStringExtra("path"));
	}

	@Test
	public void cropWritesASmallSquareOrCancels() throws Exception {
		String big = TestFiles.photo("big.jpg", 900, 900);
		// CropActivity reads PATH and returns PATH, NAME and DATE extras.
		Intent intent = new Intent(home, CropActivity.class).putExtra("PATH", big);
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		TestFiles.drawScreen(crop);
		crop.findViewById(R.id.btn_crop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		String cut = result.getStringExtra("PATH");
		// The output name is NCM, then 8 digits, an underscore, 6 digits and .jpg.
		assertTrue(new File(cut).getName().matches("NCM\\d{8}_\\d{6}\\.jpg"));
		assertEquals("big.jpg", result.getStringExtra("NAME"));
		// DATE is the source file's lastModified time.
		assertEquals(new File(big).lastModified(), result.getLongExtra("DATE", 0));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the dimensions, without decoding pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cut, bounds);
		// The 900-pixel photo gives a square cut with a side of 488.
		assertEquals(488, bounds.outWidth);
		assertEquals(488, bounds.outHeight);

		// a photo that fits the screen: the cut is the square under the box
		intent.putExtra("PATH", TestFiles.photo("fits.jpg", 288, 288));
		crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		TestFiles.drawScreen(crop);
		// When the photo fits, the output side equals the width of the CropView's box.
		int side = ((CropView) ((LinearLayout) crop.findViewById(R.id.layout_bitmap)).getChildAt(0)).getRect().width();
		crop.findViewById(R.id.btn_crop).performClick();
		BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("PATH"), bounds);
		assertEquals(side, bounds.outWidth);
		assertEquals(side, bounds.outHeight);
		// one too small to cut is written whole
		intent.putExtra("PATH", TestFiles.photo("small.jpg", 200, 200));
		crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		TestFiles.drawScreen(crop);
		crop.findViewById(R.id.btn_crop).performClick();
		assertEquals(200, BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("PATH")).getWidth());

		// left and come back to, it still shows and cuts the photo
		ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
		// A stop and restart cycle must keep the photo loaded, so cutting still works afterwards.
		controller.pause().stop().restart().start().resume();
		crop = controller.get();
		TestFiles.drawScreen(crop);
		crop.findViewById(R.id.btn_crop).performClick();
		assertEquals(200, BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("PATH")).getWidth());

		crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		crop.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());

		// where nothing can be written, the crop ends as cancelled
		crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		TestFiles.drawScreen(crop);
		// TestFiles.clean runs between drawing and cutting, so the write fails and the result is
		// RESULT_CANCELED.
		TestFiles.clean();
		crop.findViewById(R.id.btn_crop).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	public void shareRowsEmailAndLibraryCopy() throws Exception {
		Intent intent = new Intent(home, ShareActivity.class).putExtra("path", path).putExtra("infoId", 4);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		share.findViewById(R.id.layout_email).performClick();
		Intent email = started();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Uri.parse("file://" + path), email.getParcelableExtra(Intent.EXTRA_STREAM));
		// Kinds 1, 2 and 3 belong to the Facebook, Twitter and Flickr rows in that order, and each
		// row opens ShareDetailActivity with kind, infoId and path.
		int[] rows = { R.id.layout_facebook, R.id.layout_twitter, R.id.layout_flickr };
		for (int kind = 1; kind <= 3; kind++) {
			share.findViewById(rows[kind - 1]).performClick();
			Intent detail = started();
			assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(kind, detail.getIntExtra("kind", 0));
			assertEquals(4, detail.getIntExtra("infoId", 0));
			assertEquals(path, detail.getStringExtra("path"));
		}
		// the library folder is relative to the device's root, the working folder here
		File copy = new File("mnt/sdcard/DCIM/EliCamera/NCM_20261217_101010.jpg");
		try {
			// saveFileToLibrary returns true, makes a byte-for-byte copy and asks the media
			// scanner to scan the copy's Uri.
			assertTrue(share.saveFileToLibrary());
			assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(copy.toPath()));
			List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(scans.size() - 1).getAction());
			assertEquals(Uri.fromFile(copy), scans.get(scans.size() - 1).getData());
		} finally {
			// Removes the copy and then each folder from the deepest up, because File.delete
			// removes only empty directories.
			copy.delete();
			new File("mnt/sdcard/DCIM/EliCamera").delete();
			new File("mnt/sdcard/DCIM").delete();
			new File("mnt/sdcard").delete();
			new File("mnt").delete();
		}
	}

	/**
	 * Builds ShareDetailActivity for a kind and an image id, with "Sunset" already typed as the
	 * comment.
	 */
	private ActivityController<ShareDetailActivity> detail(int kind, int infoId) {
		Intent intent = new Intent(home, ShareDetailActivity.class).putExtra("path", path)
				.putExtra("kind", kind).putExtra("infoId", infoId);
		ActivityController<ShareDetailActivity> controller = Robolectric.buildActivity(ShareDetailActivity.class, intent)
				.setup();
		((EditText) controller.get().findViewById(R.id.txtComment)).setText("Sunset");
		return controller;
	}

	/** What the user's browser does with an authorisation page: sign in and follow it back. */
	private static Uri signIn(Intent page) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
		// Redirects are not followed, so the 302's Location header, which is the callback Uri, can
		// be returned.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return Uri.parse(connection.getHeaderField("Location"));
	}

	private Intent waitForStart() throws Exception {
		// A one-cell array lets the lambda hand the intent it found back out of idleUntil.
		Intent[] next = new Intent[1];
		TestFiles.idleUntil(() -> (next[0] = started()) != null);
		return next[0];
	}

	@Test
	public void postToFacebook() throws Exception {
		// Facebook.POSTS is a separate list from WebServices.POSTS, so it is cleared here.
		Facebook.POSTS.clear();
		ShareDetailActivity activity = detail(1, 0).get();
		activity.findViewById(R.id.btn_post).performClick();
		TestFiles.idleUntil(() -> activity.isFinishing());
		assertEquals("Shared successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Facebook.POSTS.size());
		// The post goes to me/photos with the comment and a picture scaled from 300 to 150 pixels
		// wide.
		assertEquals("me/photos", Facebook.POSTS.get(0).getString("path"));
		assertEquals("Sunset", Facebook.POSTS.get(0).getString("message"));
		byte[] picture = Facebook.POSTS.get(0).getByteArray("picture");
		assertEquals(150, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
		// the stored session is still signed in when the next share restores it
		assertTrue(new FacebookConnector("app", activity, activity, new String[0], null,
				PreferenceManager.getDefaultSharedPreferences(activity)).isLogin());
	}

	@Test
	public void postToTwitterSigningInTheFirstTime() throws Exception {
		byte[] photo = Files.readAllBytes(new File(path).toPath());
		ShareDetailActivity activity = detail(2, 0).get();
		activity.findViewById(R.id.btn_post).performClick();
		// A first Twitter share without a stored token goes through PrepareRequestTokenActivity,
		// carrying the tweet text.
		Intent prepare = started();
		assertEquals(PrepareRequestTokenActivity.class.getName(), prepare.getComponent().getClassName());
		assertEquals("Sunset", prepare.getStringExtra("tweet_msg"));
		ActivityController<PrepareRequestTokenActivity> signIn = Robolectric
				.buildActivity(PrepareRequestTokenActivity.class, prepare).setup();
		Uri callback = signIn(waitForStart());
		assertEquals("x-oauthflow-twitter", callback.getScheme());
		// Delivering the callback Uri as a new intent completes sign-in and posts.
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		TestFiles.idleUntil(() -> signIn.get().isFinishing());

		assertEquals("Shared successfully!", ShadowToast.getTextOfLatestToast());
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("oauth_token", null));
		// There are two posts in order: the photo to twitpic, then a status made of the comment, a
		// space, a newline and the twitpic link.
		assertEquals(2, WebServices.POSTS.size());
		WebServices.Post picture = WebServices.POSTS.get(0);
		assertEquals("twitpic", picture.service);
		assertArrayEquals(photo, picture.file);
		WebServices.Post status = WebServices.POSTS.get(1);
		assertEquals("twitter", status.service);
		assertTrue(status.text.matches("Sunset \n" + "http://twitpic.com/\\d+"));
	}

	@Test
	public void postToFlickrThroughItsCallback() throws Exception {
		byte[] photo = Files.readAllBytes(new File(path).toPath());
		ActivityController<ShareDetailActivity> controller = detail(3, 0);
		controller.get().findViewById(R.id.btn_post).performClick();
		Uri callback = signIn(waitForStart());
		// Flickr's callback uses ShareDetailActivity's own scheme, so the detail screen receives
		// it through pause, newIntent and resume.
		assertEquals(ShareDetailActivity.CALLBACK_SCHEME, callback.getScheme());
		controller.pause();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		controller.resume();
		TestFiles.idleUntil(() -> controller.get().isFinishing());

		assertEquals("Shared successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, WebServices.POSTS.size());
		assertEquals("flickr", WebServices.POSTS.get(0).service);
		// The photo is uploaded under its file name with its bytes unchanged, and the user id is
		// stored.
		assertEquals("NCM_20261217_101010.jpg", WebServices.POSTS.get(0).fileName);
		assertArrayEquals(photo, WebServices.POSTS.get(0).file);
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(controller.get())
				.getString(ShareDetailActivity.KEY_USER_ID, null));
	}

	@Test
	public void locationRowAppendsThePlaceOnce() throws Exception {
		ImageEntity image = TestFiles.stored(home, "NCM_a.jpg", new Date(), "Hanoi");
		ShareDetailActivity activity = detail(1, image.getId()).get();
		EditText comment = activity.findViewById(R.id.txtComment);
		activity.findViewById(R.id.layout_location).performClick();
		activity.findViewById(R.id.layout_location).performClick();
		// The place is appended as " at Hanoi" only once, even after two clicks.
		assertEquals("Sunset at Hanoi", comment.getText().toString());

		// Id 99 has no stored row, so the row only shows a toast.
		activity = detail(1, 99).get();
		activity.findViewById(R.id.layout_location).performClick();
		assertEquals("Image has been not updated location yet!", ShadowToast.getTextOfLatestToast());
	}
}
