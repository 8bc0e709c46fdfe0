/*
 * Holds the credentials that TwitterUtils passes to Twitter4J, plus the OAuth endpoints and the
 * callback address used for signing in.
 */
package com.zalronix.camera.twitter;

public class Constants {
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";
	/**
	 * Log in
	 */
	public static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
	public static final String OAUTH_CALLBACK_HOST = "callback";
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
}
