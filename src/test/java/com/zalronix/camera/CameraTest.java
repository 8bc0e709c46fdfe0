/*
 * Robolectric tests that drive HomeActivity's camera screen end to end, with DeviceCamera
 * installed as the Camera shadow. Each test hands a camera to the current camera view with
 * DeviceCamera.surfaceReady, then presses buttons, sends keys or touches, and idles the main
 * looper. shoot finishes a capture by firing the autofocus callback, and the app then saves a
 * picture and starts the editor. The checks cover the saved output, the timer, flash, zoom, focus,
 * templates, live effects and HDR.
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
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalronix.camera.core.DeviceCamera;
import com.zalronix.camera.core.interaction.ELCameraInteraction;
import com.zalronix.camera.core.interaction.ELNormalCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class CameraTest {
	private HomeActivity home;
	private FrameLayout cameraLayout;

	@Before
	public void startCamera() {
		// EXPOSURES is static, so it is cleared here; otherwise steps left by an earlier test
		// would shift the lists the HDR test compares.
		DeviceCamera.EXPOSURES.clear();
		home = TestFiles.startApp();
		// Runs the main-looper tasks due within 100 ms, so posted startup work is done before the
		// camera layout is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		cameraLayout = home.findViewById(R.id.camera_layout);
	}

	@After
	public void clean() {
		TestFiles.clean();
	}

	private View cameraView() {
		// The first child is the active camera view. Picking an effect replaces it with another
		// object, so it is looked up on every call.
		return cameraLayout.getChildAt(0);
	}

	private Intent shoot(Camera camera) {
		// A successful focus result is what takes the picture. Idling then runs what the app
		// posted, and the result is the activity it started, or null if it started none.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void captureSavesTheRotatedSquareAndOpensTheEditor() {
		Camera camera = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		home.findViewById(R.id.btn_capture).performClick();
		Intent edit = shoot(camera);

		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		String path = edit.getStringExtra("path");
		// The name is NCM_, eight digits, an underscore, six digits, then _org.jpg.
		assertTrue(new File(path).getName().matches("NCM_\\d{8}_\\d{6}_org\\.jpg"));
		assertEquals(TestFiles.FOLDER, new File(path).getParentFile());
		// A capture opens the editor with view 1, where the gallery sends 2; the effect and
		// template ids are 0 when none was picked.
		assertEquals(1, edit.getIntExtra("view", 0));
		assertEquals(0, edit.getIntExtra("effectId", -1));
		assertEquals(0, edit.getIntExtra("templateId", -1));
		// 1200x900 sampled by 3 is 400x300, turned upright to 300x400; its top 300 square is
		// scaled to 6/7: the picture's left (red) half is now on top.
		Bitmap saved = BitmapFactory.decodeFile(path);
		// 300 * 6 / 7 = 257.1, so the saved square is 257 on each side. Row 40 lies in its upper
		// (red) part and row 240 in its lower (blue) part.
		assertEquals(257, saved.getWidth());
		assertEquals(257, saved.getHeight());
		assertEquals(Color.RED, TestFiles.nearest(saved.getPixel(128, 40)));
		assertEquals(Color.BLUE, TestFiles.nearest(saved.getPixel(128, 240)));
	}

	/** The digits the timer shows until it hides at 0. */
	private List<Integer> countdownDigits(ImageView timer) throws Exception {
		List<Integer> seen = new ArrayList<Integer>();
		TestFiles.idleUntil(() -> {
			if (timer.getBackground() != null) {
				int digit = shadowOf(timer.getBackground()).getCreatedFromResId();
				// A digit is recorded only when it differs from the last one seen, so a digit
				// shown across many idle steps is listed once.
				if (seen.isEmpty() || seen.get(seen.size() - 1) != digit)
					seen.add(digit);
			}
			return timer.getVisibility() == View.GONE;
		});
		return seen;
	}

	@Test
	public void timerCountsDownAndShootsAtZero() throws Exception {
		Camera camera = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		ImageView timer = home.findViewById(R.id.im_timer);
		home.findViewById(R.id.btn_timer).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_timer).getVisibility());
		home.findViewById(R.id.btn_second3).performClick();
		// a volume key shoots as the capture button does
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// No focus request yet: the shot waits while the timer shows 3, 2 and 1, and focus is
		// asked for only after the timer hides.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(Arrays.asList(R.drawable.digit_3, R.drawable.digit_2, R.drawable.digit_1),
				countdownDigits(timer));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertNotNull(shoot(camera));
	}

	@Test
	public void countdownEndsByTheTimerButtonOrASecondPress() throws Exception {
		Camera camera = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		View timerButton = home.findViewById(R.id.btn_timer);
		View capture = home.findViewById(R.id.btn_capture);
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// switching the timer off ends the countdown, and capture shoots at once again
		timerButton.performClick();
		home.findViewById(R.id.btn_second3).performClick();
		capture.performClick();
		// A second press on the timer button turns it off during the countdown; the digit view
		// goes back to INVISIBLE, not the GONE a finished countdown leaves.
		timerButton.performClick();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.im_timer).getVisibility());
		capture.performClick();
		assertNotNull(shoot(camera));
		// a second volume press shoots at once and leaves the timer off
		camera = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		timerButton.performClick();
		home.findViewById(R.id.btn_second3).performClick();
		home.dispatchKeyEvent(volume);
		home.dispatchKeyEvent(volume);
		assertNotNull(shoot(camera));
		camera = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		capture.performClick();
		assertNotNull(shoot(camera));
		// with no seconds chosen, the shot comes at the first tick
		final Camera last = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		timerButton.performClick();
		capture.performClick();
		TestFiles.idleUntil(() -> shadowOf(last).hasRequestedAutoFocus());
		assertNotNull(shoot(last));

		// the camera view's own timer passes over a camera released meanwhile, and runs again
		ELNormalCamera normal = (ELNormalCamera) cameraView();
		normal.setTimer(1);
		((android.view.SurfaceHolder.Callback) normal).surfaceDestroyed(null);
		// Waits 1.2 s of real time, past the one-second timer, then runs what it posted to the
		// main looper while no camera was open.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		final Camera again = DeviceCamera.surfaceReady(normal, 480, 640);
		// A zero timer on the new camera must still lead to a focus request.
		normal.setTimer(0);
		TestFiles.idleUntil(() -> shadowOf(again).hasRequestedAutoFocus());
		assertTrue(shadowOf(again).hasRequestedAutoFocus());
	}

	@Test
	public void backCancelsTheCountdownAndTheCameraWorksAgain() throws Exception {
		Camera camera = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		ImageView timer = home.findViewById(R.id.im_timer);
		home.findViewById(R.id.btn_timer).performClick();
		home.findViewById(R.id.btn_second3).performClick();
		home.findViewById(R.id.btn_capture).performClick();
		// back in the last two seconds, when zoom and focus are held for the shot
		TestFiles.idleUntil(() -> timer.getBackground() != null
				&& shadowOf(timer.getBackground()).getCreatedFromResId() == R.drawable.digit_2);
		home.onBackPressed();
		assertFalse(home.isFinishing());
		assertEquals(View.INVISIBLE, timer.getVisibility());
		// 2.5 s of real time covers what was left of the three-second countdown, so a shot still
		// pending would have asked for focus by now.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, timer.getVisibility());
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());

		// zoom, focus and capture work again
		DeviceCamera.supportZoom(camera);
		((SeekBar) home.findViewById(R.id.seekbar_bar)).setProgress(40);
		assertEquals(20, camera.getParameters().getZoom());
		long now = SystemClock.uptimeMillis();
		// Two downs at the same point and time make a double tap, which adds a focus marker as the
		// layout's second child.
		cameraLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		cameraLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals(2, cameraLayout.getChildCount());
		// The focus result is fired by hand, so the marker is gone before the capture.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		home.findViewById(R.id.btn_capture).performClick();
		assertNotNull(shoot(camera));
	}

	@Test
	public void flashCyclesAndReachesTheCamera() {
		Camera camera = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		View flash = home.findViewById(R.id.btn_flash);
		// a camera without flash has no mode
		DeviceCamera.withoutFlash(camera);
		assertEquals(ELNormalCamera.NONE, ((ELNormalCamera) cameraView()).getFlashMode());
		String[] modes = { Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
				Camera.Parameters.FLASH_MODE_AUTO };
		int[] drawables = { R.drawable.flash_off, R.drawable.flash_on, R.drawable.flash_auto };
		for (int i = 0; i < 3; i++) {
			flash.performClick();
			assertEquals(drawables[i], shadowOf(flash.getBackground()).getCreatedFromResId());
			((ELNormalCamera) cameraView()).takePicture();
			assertEquals(modes[i], camera.getParameters().getFlashMode());
			((ELNormalCamera) cameraView()).takePicture();
		}
	}

	@Test
	public void switchZoomAndDoubleTapFocus() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// With two cameras registered the switch goes ahead, and the front one sits at id 1.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		DeviceCamera.surfaceReady(cameraView(), 480, 640);
		home.findViewById(R.id.btn_switch_camera).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// The switch opened a new camera, so the view's current camera is fetched again.
		Camera camera = DeviceCamera.of(cameraView());

		DeviceCamera.supportZoom(camera);
		// The bar runs backwards: progress 40 of 100 is zoom step 20 of 30.
		((SeekBar) home.findViewById(R.id.seekbar_bar)).setProgress(40);
		assertEquals(20, camera.getParameters().getZoom());

		long now = SystemClock.uptimeMillis();
		// The first touch alone adds nothing. The second one adds the marker and asks for focus,
		// and the focus result removes the marker again.
		cameraLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals(1, cameraLayout.getChildCount());
		cameraLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals(2, cameraLayout.getChildCount());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(1, cameraLayout.getChildCount());
	}

	@Test
	public void templateShowsOverThePreviewAndReachesTheEditor() {
		Camera camera = DeviceCamera.surfaceReady(cameraView(), 480, 640);
		LinearLayout thumbnails = home.findViewById(R.id.layout_effect);
		ImageView template = home.findViewById(R.id.im_template);
		assertEquals(3, thumbnails.getChildCount());
		assertNull(template.getDrawable());
		// Thumbnails run from the last asset down: the first child is template asset 2.
		thumbnails.getChildAt(0).performClick();
		assertNotNull(template.getDrawable());
		home.findViewById(R.id.btn_capture).performClick();
		// The chosen template's id goes to the editor along with the shot.
		assertEquals(2, shoot(camera).getIntExtra("templateId", -1));
	}

	@Test
	public void liveEffectBlendsPreviewFramesAndReachesTheEditor() throws Exception {
		home.findViewById(R.id.btn_tab_effect).performClick();
		LinearLayout thumbnails = home.findViewById(R.id.layout_effect);
		assertEquals(16, thumbnails.getChildCount());
		// Effect asset 6 is the multiply placeholder.
		thumbnails.getChildAt(15 - 6).performClick();
		// Picking an effect puts an ELCameraInteraction view in the layout, so the camera is
		// handed over only now.
		ELCameraInteraction interaction = (ELCameraInteraction) cameraView();
		Camera camera = DeviceCamera.surfaceReady(interaction, 480, 640);

		// A 640x480 NV21 frame: 640 * 480 luma bytes of 235, then half as many chroma bytes of
		// 128, which is white with no tint.
		byte[] white = new byte[640 * 480 * 3 / 2];
		java.util.Arrays.fill(white, 0, 640 * 480, (byte) 235);
		java.util.Arrays.fill(white, 640 * 480, white.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(white);
		int expected = BitmapFactory.decodeStream(home.getAssets().open("effect/06_multiply.png"))
				.getPixel(0, 0);
		int drawn = 0;
		// Frames are drawn on the draw thread, so the test polls mBitmap up to 200 times, 10 ms
		// apart, until its centre pixel matches the asset. Multiply over white leaves the effect
		// colour unchanged.
		for (int i = 0; i < 200 && drawn != expected; i++) {
			Thread.sleep(10);
			drawn = ((Bitmap) ReflectionHelpers.getField(interaction, "mBitmap")).getPixel(320, 240);
		}
		assertEquals(expected, drawn);

		home.findViewById(R.id.btn_capture).performClick();
		Intent edit = shoot(camera);
		assertEquals(6, edit.getIntExtra("effectId", -1));
		assertTrue(new File(edit.getStringExtra("path")).exists());
		// the shot released the camera: the next press opens it again
		home.findViewById(R.id.btn_capture).performClick();
		// Making the new camera flashless shows the press opened one: its mode now reads NONE.
		DeviceCamera.withoutFlash(DeviceCamera.of(interaction));
		assertEquals(ELCameraInteraction.NONE, interaction.getFlashMode());

		home.findViewById(R.id.btn_tab_effect).performClick();
		// The last child is asset 0, and picking it brings back the plain camera view.
		thumbnails.getChildAt(15).performClick();
		assertTrue(cameraView() instanceof ELNormalCamera);
	}

	@Test
	public void hdrWritesTheBracketOnBothCameras() {
		ELNormalCamera normal = (ELNormalCamera) cameraView();
		DeviceCamera.surfaceReady(normal, 480, 640);
		// With HDR on, one takePicture runs a whole series, and each exposure step set on the
		// camera is recorded in order.
		normal.setHDR(true);
		normal.takePicture();
		assertEquals(java.util.Arrays.asList(0, -2, 0, 2), DeviceCamera.EXPOSURES);
		// the shots of one second keep their own files, each the 600x450 picture's square
		assertEquals(4, TestFiles.named("HDR_").length);
		assertEquals(450, BitmapFactory.decodeFile(TestFiles.named("HDR_")[0].getPath()).getHeight());
		// a second series takes the whole bracket again; the stand-in answers inside takePicture,
		// which then marks the preview stopped, so one call starts it first
		TestFiles.clean();
		DeviceCamera.EXPOSURES.clear();
		normal.setHDR(true);
		normal.takePicture();
		normal.takePicture();
		// Entry 0 is left out; only the three bracket steps after it are compared.
		assertEquals(java.util.Arrays.asList(-2, 0, 2), DeviceCamera.EXPOSURES.subList(1, 4));
		assertEquals(4, TestFiles.named("HDR_").length);
		TestFiles.clean();

		DeviceCamera.EXPOSURES.clear();
		// The same checks on an effect camera built directly rather than taken from the layout.
		ELCameraInteraction interaction = new ELCameraInteraction(home);
		DeviceCamera.surfaceReady(interaction, 480, 640);
		interaction.setHDR(true);
		interaction.takePicture();
		// The camera keeps the last step; the bracket follows it.
		assertEquals(java.util.Arrays.asList(-2, 0, 2), DeviceCamera.EXPOSURES.subList(1, 4));
		assertEquals(4, TestFiles.named("HDR_").length);
		// the series leaves no preview: the next call starts it, and the one after takes a whole series
		DeviceCamera.EXPOSURES.clear();
		interaction.setHDR(true);
		interaction.takePicture();
		interaction.takePicture();
		assertEquals(java.util.Arrays.asList(-2, 0, 2), DeviceCamera.EXPOSURES.subList(1, 4));
	}
}
