/*
 * Checks a stored Twitter sign-in and posts a photo tweet through Twitter4J. Both methods read the
 * token and secret saved under "oauth_token" and "oauth_token_secret", so these must be saved
 * beforehand. sendTweet uploads the image to TwitPic, adds the returned link to the text and
 * updates the status. It then notifies the Handler and deletes the file. Both methods make network
 * calls, which block the calling thread.
 */
package com.zalronix.camera.twitter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterUtils {
	public static boolean isAuthenticated(SharedPreferences prefs) {
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		Log.i("Test", "Token");
		Log.i("Test", "Token secret");
		// If either value is missing or empty, the user counts as not signed in and the network
		// check is skipped.
		if (token.compareTo("") == 0
				|| secret.compareTo("") == 0) {
			return false;
		}

		AccessToken a = new AccessToken(token, secret);
		boolean result = false;
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(Constants.TWITTER_CONSUMER_KEY,
				Constants.TWITTER_SECRET_KEY);
		twitter.setOAuthAccessToken(a);
		try {
			// A successful account-settings request shows that the token is still accepted. Any
			// exception gives false, whether the token was rejected or there was no connection.
			twitter.getAccountSettings();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static void sendTweet(SharedPreferences prefs, String msg,
			String pathFile, Handler mHandler) {
		try {
			String token = prefs.getString("oauth_token", "");
			String secret = prefs.getString("oauth_token_secret", "");
			Log.i("Test", "Token");
			Log.i("Test", "Token secret");
			// Initialize Twitter4J
			AccessToken a = new AccessToken(token, secret);
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setMediaProviderAPIKey(Constants.TWITPIC_API_KEY);
			builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(Constants.TWITTER_SECRET_KEY);
			builder.setOAuthAccessToken(a.getToken());
			builder.setOAuthAccessTokenSecret(a.getTokenSecret());
			Configuration configuration = builder.build();

			ImageUpload upload = (new ImageUploadFactory(configuration))
					.getInstance(MediaProvider.TWITPIC);
			File fileImg = new File(pathFile);
			String URL = upload.upload(fileImg);

			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(Constants.TWITTER_CONSUMER_KEY,
					Constants.TWITTER_SECRET_KEY);
			twitter.setOAuthAccessToken(a);
			// A space and a newline separate the text from the link, so "Hi" with link L becomes
			// "Hi \nL".
			twitter.updateStatus(msg + " \n" + URL);
			// "finish" is posted only after both the upload and the status update succeed. On any
			// exception the error is only logged, no message is sent and the file stays.
			Message m = new Message();
			Bundle b = new Bundle();
			b.putBoolean("finish", true);
			m.setData(b);
			mHandler.sendMessage(m);
			fileImg.delete();
		} catch (Exception e) {
			Log.e("TAG", e.toString());
		}
	}
}
