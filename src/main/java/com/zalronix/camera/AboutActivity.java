package com.zalronix.camera;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the about page, opened from the settings screen.
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
