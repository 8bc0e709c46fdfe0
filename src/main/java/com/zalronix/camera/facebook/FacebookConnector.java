/*
 * Wraps a Facebook session to log in and post a photo with a caption. The constructor restores any
 * stored session and registers a listener that, on successful auth, saves the session and writes a
 * "facebook" flag into the given preferences. isLogin requires both that flag and a valid session.
 * login stores the bitmap and message before opening the authorize dialog, because the dialog
 * listener's onComplete posts them and then notifies the caller's handler.
 */
package com.zalronix.camera.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookConnector {
	private Facebook facebook;
	private SessionListener mSessionListener = new SessionListener();
	private Activity activity;
	private String[] permissions;
	private Context context;
	private static final String TAG = "FacebookConnector";
	private Handler mHandler;
	private Bitmap mBitmap;
	private String message;
	private SharedPreferences prefs;

	public FacebookConnector(String appId, Activity activity, Context context,
			String[] permissions, Handler handler, SharedPreferences pre) {
		facebook = new Facebook(appId);
		SessionStore.restore(facebook, context);
		SessionEvents.addAuthListener(mSessionListener);
		this.context = context;
		this.permissions = permissions;
		this.activity = activity;
		mHandler = handler;
		prefs = pre;

		// Set expiry time for the login: 30 minutes from now
		facebook.setAccessExpires(System.currentTimeMillis() + 1800000L);
	}

	public Facebook getFacebook() {
		return facebook;
	}

	private class SessionListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			SessionStore.save(facebook, context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("facebook", "login");
			editor.commit();
		}

		@Override
		public void onAuthFail(String error) {
		}
	}

	public void logout() {
		try {
			// The stored session is cleared first, so an exception from the logout call does not
			// leave it saved.
			SessionStore.clear(context);
			facebook.logout(context);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void postMessageOnWall(String msg) {
		// Posts only with a valid session, and the response is just printed.
		if (facebook.isSessionValid()) {
			Bundle parameters = new Bundle();
			parameters.putString("message", msg);
			try {
				String response = facebook.request("me/feed", parameters,
						"POST");
				System.out.println(response);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
	}

	// Facebook dialog listener
	private final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * The upload=true message is sent as soon as postPictureOnWall returns, even when that
		 * call skipped the upload because the session was not valid.
		 */
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			postPictureOnWall(mBitmap, message);
			Message message1 = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("upload", true);
			message1.setData(bundle);
			mHandler.sendMessage(message1);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Both a valid session and a non-empty "facebook" preference are needed, and onAuthSucceed is
	 * the only code here that writes that preference.
	 */
	public boolean isLogin() {
		Log.i("Test", "pref: " + prefs.getString("facebook", "").equals(""));
		if (facebook.isSessionValid() && !prefs.getString("facebook", "").equals(""))
			return true;
		else
			return false;
	}

	public void login(Bitmap bitmap, String msg) {
		mBitmap = bitmap;
		message = msg;
		Log.i("Test", "valid: " + facebook.isSessionValid());
		facebook.authorize(activity, permissions, -1,
				new LoginDialogListener());
	}

	public void postPictureOnWall(Bitmap photoToPost, String message) {
		Log.i("FacebookConnector", "Login: " + photoToPost + " msg: " + message);
		// Posts a quality-100 JPEG copy of the bitmap with the token and message; when the session
		// is not valid, nothing is sent.
		if (facebook.isSessionValid()) {
			Bitmap bi = Bitmap.createBitmap(photoToPost);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();

			Bundle parameters = new Bundle();
			parameters.putString("access_token", facebook.getAccessToken());
			parameters.putString("message", message);
			parameters.putByteArray("picture", data);

			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
			asyncRunner.request("me/photos", parameters, "POST", new SampleUploadListener(
					mHandler), null);
		}
	}
}
