package com.zalronix.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for tests: a shot delivers a 1200x900 JPEG whose left half is red and
 * right half blue, and each shot's exposure compensation is recorded.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	public static final List<Integer> EXPOSURES = new ArrayList<Integer>();
	private static byte[] sJpeg;

	@RealObject
	private Camera mReal;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		EXPOSURES.add(mReal.getParameters().getExposureCompensation());
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		if (shutter != null)
			shutter.onShutter();
		jpeg.onPictureTaken(picture(), mReal);
	}

	public static byte[] picture() {
		if (sJpeg == null) {
			Bitmap bm = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawColor(Color.BLUE);
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			canvas.drawRect(0, 0, 600, 900, paint);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
			sJpeg = out.toByteArray();
		}
		return sJpeg;
	}

	/** The camera a camera view has open, or null. */
	public static Camera of(View view) {
		return ((CameraViewSurface) view).mCamera;
	}

	/** What the device does when the view's surface is ready. */
	public static Camera surfaceReady(View view, int width, int height) {
		SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
		callback.surfaceChanged(((CameraViewSurface) view).getHolder(), 0, width, height);
		return of(view);
	}

	/** A camera without flash, such as most front cameras. */
	public static void withoutFlash(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		params.remove("flash-mode");
		camera.setParameters(params);
	}

	/** A device whose camera zooms up to 30. */
	public static void supportZoom(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		params.set("zoom-supported", "true");
		params.set("max-zoom", "30");
		camera.setParameters(params);
	}
}
