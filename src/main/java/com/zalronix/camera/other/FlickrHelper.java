package com.zalronix.camera.other;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Builds Flickr instances with the app's API key, signed in or not.
 */
public final class FlickrHelper {
	private static FlickrHelper instance = null;
	private static final String API_KEY = "YOUR_FLICKR_API_KEY";
	public static final String API_SEC = "YOUR_FLICKR_API_SECRET";

	private FlickrHelper() {
	}

	public static FlickrHelper getInstance() {
		if (instance == null) {
			instance = new FlickrHelper();
		}
		return instance;
	}

	public Flickr getFlickr() {
		try {
			return new Flickr(API_KEY, API_SEC, new REST());
		} catch (ParserConfigurationException e) {
			return null;
		}
	}

	/**
	 * A Flickr instance whose calls on this thread are signed with the given access token.
	 */
	public Flickr getFlickrAuthed(String token, String secret) {
		Flickr f = getFlickr();
		RequestContext requestContext = RequestContext.getRequestContext();
		OAuth auth = new OAuth();
		auth.setToken(new OAuthToken(token, secret));
		requestContext.setOAuth(auth);
		return f;
	}
}
