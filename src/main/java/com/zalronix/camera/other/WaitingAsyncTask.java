/*
 * The background half only waits: doInBackground checks the flag every 100 ms, and the dialog is
 * dismissed on the main thread once the flag is set or the sleep is interrupted.
 */
package com.zalronix.camera.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Shows a progress dialog while the caller works, and closes it once setFinish(true) is called.
 */
public class WaitingAsyncTask extends AsyncTask<String, Void, Void> {
	private ProgressDialog mDialog;
	/**
	 * Volatile so the background loop sees a flag set from another thread.
	 */
	private volatile boolean mFinish;

	public WaitingAsyncTask(Activity activity) {
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage("Please wait...");
		mDialog.setCancelable(false);
	}

	public void setFinish(boolean finish) {
		mFinish = finish;
	}

	@Override
	protected void onPreExecute() {
		mDialog.show();
	}

	@Override
	protected Void doInBackground(String... params) {
		while (!mFinish) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mDialog.dismiss();
	}
}
