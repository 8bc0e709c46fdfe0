/*
 * The sign-in spans two entries into the same activity. onCreate builds a client from Constants
 * and, on a worker thread, fetches a request token and opens the authorisation page. The callback
 * comes back later through onNewIntent, which trades the stored request token and the verifier for
 * an access token on another worker thread. mRequestToken, mMessage and mPathFile carry the state
 * between the two steps, and mHandler closes the activity once the tweet reports it is done.
 */
package com.zalronix.camera.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs the user in to Twitter: gets a request token, opens the authorisation page, takes the
 * callback, stores the access token and then sends the tweet it was started with.
 */
public class PrepareRequestTokenActivity extends Activity {
	private static final String TAG = "PrepareRequestToken";
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private SharedPreferences prefs;
	private String mMessage;
	private String mPathFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mMessage = getIntent().getStringExtra("tweet_msg");
		mPathFile = getIntent().getStringExtra("path_file");
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(Constants.TWITTER_SECRET_KEY);
		builder.setOAuthRequestTokenURL(Constants.REQUEST_URL);
		builder.setOAuthAccessTokenURL(Constants.ACCESS_URL);
		builder.setOAuthAuthorizationURL(Constants.AUTHORIZE_URL);
		mTwitter = new TwitterFactory(builder.build()).getInstance();
		new Thread() {
			public void run() {
				try {
					// The request token is kept in the field because onNewIntent must trade this
					// same token for the access token.
					mRequestToken = mTwitter.getOAuthRequestToken(Constants.OAUTH_CALLBACK_URL);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRequestToken
							.getAuthorizationURL())));
				} catch (Exception e) {
					Log.e(TAG, "Error during OAuth retrieve request token", e);
				}
			}
		}.start();
	}

	/**
	 * The authorisation page calls back with x-oauthflow-twitter://callback?oauth_verifier=...
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Uri uri = intent.getData();
		// Intents with no data or with another scheme are ignored, so only the callback goes on.
		if (uri != null && Constants.OAUTH_CALLBACK_SCHEME.equals(uri.getScheme())) {
			new Thread() {
				public void run() {
					try {
						AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken,
								uri.getQueryParameter("oauth_verifier"));
						SharedPreferences.Editor editor = prefs.edit();
						// Both tokens are committed to the default preferences before sendTweet is
						// given those same preferences.
						editor.putString("oauth_token", accessToken.getToken());
						editor.putString("oauth_token_secret", accessToken.getTokenSecret());
						editor.commit();
						TwitterUtils.sendTweet(prefs, mMessage, mPathFile, mHandler);
					} catch (Exception e) {
						// A failure is only logged; the activity stays open and shows no message.
						Log.e(TAG, "OAuth - Access Token Retrieval Error", e);
					}
				}
			}.start();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a message with finish = true shows the toast and closes the activity; any other
			// message is ignored.
			if (msg.getData().getBoolean("finish")) {
				Toast.makeText(PrepareRequestTokenActivity.this, "Shared successfully!",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};
}
