/*
 * Connects a background request to the UI: onComplete posts through the handler it was given, so
 * the receiver runs on that handler's thread.
 */
package com.zalronix.camera.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Tells the share screen's handler "finish" = true once the photo post is done.
 */
public class SampleUploadListener implements AsyncFacebookRunner.RequestListener {
	private Handler mHandler;

	public SampleUploadListener(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onComplete(String response, Object state) {
		Log.i("SampleUploadListener", "Response: " + response);
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("finish", true);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		// An error is only logged and the handler gets no message, so a screen waiting for finish
		// keeps waiting.
		Log.e("SampleUploadListener", e.getMessage());
	}
}
