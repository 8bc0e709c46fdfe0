/*
 * First half of the Flickr sign-in, run off the main thread. It asks for a request token bound to
 * the callback URI, stores the token and secret in the share screen with the access fields null,
 * and returns the authorisation URL. onPostExecute opens that URL in a browser, or reports failure
 * through onOAuthDone(null).
 */
package com.zalronix.camera.other;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zalronix.camera.ShareDetailActivity;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuthToken;

import java.net.URL;

/**
 * Gets a Flickr request token, saves it in the share screen and opens the authorisation page,
 * which calls back with ShareDetailActivity.CALLBACK_SCHEME.
 */
public class OAuthTask extends AsyncTask<Void, Integer, String> {
	private static final String TAG = "OAuthTask";
	private static final Uri OAUTH_CALLBACK_URI = Uri.parse(ShareDetailActivity.CALLBACK_SCHEME
			+ "://oauth");
	private ShareDetailActivity mActivity;

	public OAuthTask(ShareDetailActivity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Flickr f = FlickrHelper.getInstance().getFlickr();
			OAuthToken oauthToken = f.getOAuthInterface().getRequestToken(
					OAUTH_CALLBACK_URI.toString());
			mActivity.saveOAuthToken(null, null, oauthToken.getOauthToken(),
					oauthToken.getOauthTokenSecret());
			URL oauthUrl = f.getOAuthInterface().buildAuthenticationUrl(
					Permission.WRITE, oauthToken);
			return oauthUrl.toString();
		} catch (Exception e) {
			Log.e(TAG, "Error to oauth", e);
			// Failures come back as a string starting with "error", so onPostExecute can tell them
			// from a URL without a second field.
			return "error:" + e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null && !result.startsWith("error")) {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
		} else {
			mActivity.onOAuthDone(null);
		}
	}
}
