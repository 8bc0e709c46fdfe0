package com.zalronix.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;

import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/** The app's photo folder, as the tests find and leave it. */
public class TestFiles {
	public static final File FOLDER = new File("/mnt/sdcard/ES Camera");

	/** Starts the app as a user does and returns the camera screen it opens. */
	public static HomeActivity startApp() {
		// a new process: no database handle from an earlier test
		ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
		// the device's SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent home = Shadows.shadowOf(splash).getNextStartedActivity();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Writes a JPEG photo into the folder: its left half red, its right half blue. */
	public static String photo(String name, int width, int height) throws IOException {
		FOLDER.mkdirs();
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.BLUE);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		canvas.drawRect(0, 0, width / 2, height, paint);
		File file = new File(FOLDER, name);
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file.getPath();
	}

	/** Stores a photo as the app does: its original, its edited copy, its 80x80 thumbnail and its row. */
	public static ImageEntity stored(Context context, String name, Date created, String location)
			throws IOException {
		ImageEntity image = new ImageEntity();
		image.setName(name);
		image.setCreated_time(created);
		image.setOrginal_image_path(photo(name.replace(".jpg", "_org.jpg"), 300, 300));
		photo(name, 300, 300);
		File thumbnail = new File(FOLDER, ".Thumbnail/" + name);
		thumbnail.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(thumbnail);
		Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		image.setThumnail_image_path(thumbnail.getPath());
		image.setLocation(location);
		image.setLatitude(21.0285);
		image.setLongitude(105.8542);
		image.setId((int) DBManager.getInstance(context).insertImage(image));
		return image;
	}

	/** Lays out and draws the activity's window, as the device's screen does. */
	public static void drawScreen(android.app.Activity activity) {
		android.view.View root = activity.getWindow().getDecorView();
		for (int i = 0; i < 3; i++) {
			root.measure(android.view.View.MeasureSpec.makeMeasureSpec(root.getWidth(), android.view.View.MeasureSpec.EXACTLY),
					android.view.View.MeasureSpec.makeMeasureSpec(root.getHeight(), android.view.View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
		}
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Runs the main looper until the condition holds, as background work finishes. */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static File[] named(final String prefix) {
		File[] files = FOLDER.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(prefix);
			}
		});
		return files == null ? new File[0] : files;
	}

	/** Removes what a test wrote into the folder. */
	public static void clean() {
		delete(FOLDER);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** Whether each channel of a JPEG pixel lies within the tolerance of the colour. */
	public static boolean nearestTo(int pixel, int colour, int tolerance) {
		return Math.abs(Color.red(pixel) - Color.red(colour)) <= tolerance
				&& Math.abs(Color.green(pixel) - Color.green(colour)) <= tolerance
				&& Math.abs(Color.blue(pixel) - Color.blue(colour)) <= tolerance;
	}

	/** The plain colour (red, green, blue, black or white) nearest to a JPEG pixel. */
	public static int nearest(int pixel) {
		int[] plain = { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE };
		int best = plain[0];
		int bestDistance = Integer.MAX_VALUE;
		for (int c : plain) {
			int d = Math.abs(Color.red(c) - Color.red(pixel)) + Math.abs(Color.green(c) - Color.green(pixel))
					+ Math.abs(Color.blue(c) - Color.blue(pixel));
			if (d < bestDistance) {
				bestDistance = d;
				best = c;
			}
		}
		return best;
	}
}
