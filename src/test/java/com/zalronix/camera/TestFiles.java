package com.zalronix.camera;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FilenameFilter;

/** The app's photo folder, as the tests find and leave it. */
public class TestFiles {
	public static final File FOLDER = new File("/mnt/sdcard/ES Camera");

	/** Starts the app as a user does and returns the camera screen it opens. */
	public static HomeActivity startApp() {
		// the device's SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent home = Shadows.shadowOf(splash).getNextStartedActivity();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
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
