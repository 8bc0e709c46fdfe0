/*
 * Copies a bundled asset into private storage in 1 KB chunks only when no file of that name is
 * there yet, so an existing copy is never overwritten, then hands off to HomeActivity.
 */
package com.zalronix.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's start: writes the default settings.xml from the assets when the app has none yet,
 * then opens the camera.
 */
public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		File settings = new File(getFilesDir(), "settings.xml");
		if (!settings.exists()) {
			try {
				InputStream in = getAssets().open("settings.xml");
				OutputStream out = new FileOutputStream(settings);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				Log.e(TAG, "Cannot write the default settings", e);
			}
		}
		startActivity(new Intent(this, HomeActivity.class));
		// Finishing takes the splash off the back stack, so Back from HomeActivity does not return
		// here.
		finish();
	}
}
