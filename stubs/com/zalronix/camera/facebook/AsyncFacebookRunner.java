/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner: runs a request of the Facebook stand-in
 * on its own thread and hands the answer to the listener.
 */
package com.zalronix.camera.facebook;

import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(mFacebook.request(graphPath, parameters, httpMethod), state);
				} catch (IOException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), state);
				}
			}
		}.start();
	}
}
