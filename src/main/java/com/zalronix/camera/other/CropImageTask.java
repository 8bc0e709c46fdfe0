package com.zalronix.camera.other;

import android.app.Activity;

/**
 * Progress dialog shown while a crop is cut and saved; stop closes it.
 */
public class CropImageTask extends WaitingAsyncTask {

	public CropImageTask(Activity activity) {
		super(activity);
	}

	public void stop() {
		setFinish(true);
	}
}
