/*
 * Stand-in for the Facebook SDK's Facebook class, a sign-in service that can't be reached here:
 * authorize signs in at once with a fresh token, and request keeps each post in POSTS.
 */
package com.zalronix.camera.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {
	/** Every request taken, its graph path put under "path" with its parameters. */
	public static final List<Bundle> POSTS = new ArrayList<Bundle>();

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		setAccessToken(mAppId + "-" + System.currentTimeMillis());
		setAccessExpires(System.currentTimeMillis() + 3600 * 1000L);
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws IOException {
		Bundle post = new Bundle(parameters);
		post.putString("path", graphPath);
		post.putString("method", httpMethod);
		synchronized (POSTS) {
			POSTS.add(post);
			return "{\"id\":\"" + POSTS.size() + "\"}";
		}
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
