package com.zalronix.camera.other;

import android.os.AsyncTask;
import android.util.Log;

import com.zalronix.camera.ShareDetailActivity;
import com.googlecode.flickrjandroid.oauth.OAuth;

/**
 * Trades the request token and the verifier of the Flickr callback for an access token, then
 * hands it to the share screen.
 */
public class GetOAuthTokenTask extends AsyncTask<String, Integer, OAuth> {
	private ShareDetailActivity mActivity;

	public GetOAuthTokenTask(ShareDetailActivity activity) {
		mActivity = activity;
	}

	@Override
	protected OAuth doInBackground(String... params) {
		try {
			return FlickrHelper.getInstance().getFlickr().getOAuthInterface()
					.getAccessToken(params[0], params[1], params[2]);
		} catch (Exception e) {
			Log.e("GetOAuthTokenTask", e.getMessage(), e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(OAuth result) {
		mActivity.onOAuthDone(result);
	}
}
