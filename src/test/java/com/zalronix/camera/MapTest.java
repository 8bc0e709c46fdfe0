/*
 * Robolectric tests for the two map screens. The first stores four images, gives one of them
 * coordinates, and checks that MapLocationActivity builds one overlay per place with a count title
 * and a composed pin bitmap. It also checks that tapping a pin opens a gallery filtered to that
 * place, and that the pins are rebuilt on resume after a deletion. The second test starts
 * ELCameraPhotoMap from intent extras, checks its centre and its single marker, and checks that it
 * finishes when the API key extra is absent.
 */
package com.zalronix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zalronix.camera.core.map.ELCameraPhotoMap;
import com.zalronix.camera.other.CustomMakerOverlay;

import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	@After
	public void clean() {
		TestFiles.clean();
	}

	@Test
	public void onePinPerPlaceWithItsCountAndTapOpensTheGallery() throws Exception {
		HomeActivity home = TestFiles.startApp();
		// Two images share one place, so their pin should count 2.
		TestFiles.stored(home, "NCM_a.jpg", new Date(), "Hanoi, Vietnam");
		TestFiles.stored(home, "NCM_b.jpg", new Date(), "Hanoi, Vietnam");
		com.zalronix.camera.entity.ImageEntity hue = TestFiles.stored(home, "NCM_c.jpg", new Date(), "Hue, Vietnam");
		// Only Hue gets coordinates, written through updateImageLocation, and the map centres on
		// it.
		hue.setLatitude(16.4637);
		hue.setLongitude(107.5909);
		com.zalronix.camera.db.DBManager.getInstance(home).updateImageLocation(hue);
		// An image with an empty location gets no pin, which leaves two overlays for the three
		// placed images.
		TestFiles.stored(home, "NCM_d.jpg", new Date(), "");
		ActivityController<MapLocationActivity> controller = Robolectric.buildActivity(MapLocationActivity.class).setup();
		MapLocationActivity map = controller.get();
		// Idles the main looper for 400 ms so that work posted to it within that time, including
		// loading the pins, runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

		MapView view = map.findViewById(R.id.mv_location);
		assertEquals(2, view.getOverlays().size());
		// GeoPoint takes microdegrees: 16.4637 × 1,000,000 = 16463700.
		assertEquals(new GeoPoint(16463700, 107590900), view.getMapCenter());
		assertEquals(14, view.getZoomLevel());
		// newest first: Hue, then the two of Hanoi
		assertEquals("1 photo", ((CustomMakerOverlay) view.getOverlays().get(0)).getItem(0).getTitle());
		CustomMakerOverlay hanoi = (CustomMakerOverlay) view.getOverlays().get(1);
		assertEquals("2 photos", hanoi.getItem(0).getTitle());

		// the pin carries the photo and the badge with the count
		Bitmap pin = ((BitmapDrawable) hanoi.getDefaultMarker()).getBitmap();
		Bitmap plain = BitmapFactory.decodeResource(map.getResources(), R.drawable.pin);
		Bitmap badge = BitmapFactory.decodeResource(map.getResources(), R.drawable.number_places);
		// The composed pin keeps the plain pin's width, but a pixel near its top-left differs
		// because something is drawn over it.
		assertEquals(plain.getWidth(), pin.getWidth());
		assertNotEquals(plain.getPixel(20, 20), pin.getPixel(20, 20));
		// The badge's centre sits at the right edge, 4 pixels down plus half the badge's height,
		// and it must differ from the plain pin there.
		int badgeCentre = pin.getPixel(pin.getWidth() - badge.getWidth() / 2, 4 + badge.getHeight() / 2);
		assertNotEquals(plain.getPixel(pin.getWidth() - badge.getWidth() / 2, 4 + badge.getHeight() / 2), badgeCentre);

		// onTap returns true and starts the gallery, with LOCATION set to the text before the
		// comma and MAP set to 1.
		assertTrue(hanoi.onTap(hanoi.getItem(0).getPoint(), view));
		Intent gallery = shadowOf(map).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("Hanoi", gallery.getStringExtra("LOCATION"));
		assertEquals(1, gallery.getIntExtra("MAP", 0));
		GalleryActivity filtered = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		assertEquals(1, ((android.widget.ListView) filtered.findViewById(R.id.lv_image)).getAdapter().getCount());

		// back on the map after Hue's photo went: the current pins, once each
		com.zalronix.camera.db.DBManager.getInstance(home).deleteImageById(hue.getId());
		// Pausing and resuming must rebuild the overlays rather than add to them, leaving one pin
		// and not three.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1, view.getOverlays().size());
		assertEquals("2 photos", ((CustomMakerOverlay) view.getOverlays().get(0)).getItem(0).getTitle());
	}

	@Test
	public void photoMapShowsThePointOrFinishesWithoutKey() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ELCameraPhotoMap.class);
		intent.putExtra(ELCameraPhotoMap.API_KEY, "key");
		intent.putExtra(ELCameraPhotoMap.ID_RESOURCE, R.drawable.pin);
		// Coordinates travel as microdegree ints, so this point is 48.8566, 2.3522.
		intent.putExtra(ELCameraPhotoMap.LATITUDE, 48856600);
		intent.putExtra(ELCameraPhotoMap.LONGITUDE, 2352200);
		intent.putExtra(ELCameraPhotoMap.TITLE_DIALOG, "Paris");
		intent.putExtra(ELCameraPhotoMap.MESSAGE_DIALOG, "Here");
		ELCameraPhotoMap map = Robolectric.buildActivity(ELCameraPhotoMap.class, intent).setup().get();
		MapView view = (MapView) ((android.view.ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(new GeoPoint(48856600, 2352200), view.getMapCenter());
		CustomMakerOverlay marker = (CustomMakerOverlay) view.getOverlays().get(0);
		assertEquals("Paris", marker.getItem(0).getTitle());
		assertEquals("Here", marker.getItem(0).getSnippet());

		// With the API key removed, the activity is already finishing when setup returns.
		intent.removeExtra(ELCameraPhotoMap.API_KEY);
		assertTrue(Robolectric.buildActivity(ELCameraPhotoMap.class, intent).setup().get().isFinishing());
	}
}
