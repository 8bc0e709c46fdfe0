/*
 * Uses Robolectric to resolve the package's launch intent and build that activity through setup,
 * then keeps building whichever activity the last one started until one starts nothing. The final
 * activity's decor view is drawn into an ARGB bitmap and compressed to PNG, and the only assertion
 * is that an activity was reached.
 */
package com.zalronix.camera;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): launches the manifest's launcher activity, follows it to the
 * screen it opens, prints that screen's name and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.zalronix.camera");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			next = shadowOf(activity).getNextStartedActivity();
		}
		// One second of main-looper time runs delayed posts before the picture is taken.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		// The decor view may not be laid out and so have size 0, and Bitmap.createBitmap rejects
		// zero sizes, hence the minimum of 1.
		Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The target folder must already exist, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(activity);
		System.out.println("Screen reached: " + activity.getClass().getSimpleName());
	}
}
