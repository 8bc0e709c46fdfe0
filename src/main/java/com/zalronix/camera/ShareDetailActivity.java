/*
 * Shows a preview of a captured image and posts it, with the typed comment, to one of three
 * services chosen by the integer "kind" extra. onCreate decodes the file and loads the image's
 * record from the database, and the post button then dispatches on kind. Each route posts at once
 * when credentials are already in the default shared preferences, or otherwise starts an
 * authorization flow first. For Flickr, the OAuth redirect comes back as a new intent that
 * onResume handles; onOAuthDone then saves the tokens and uploads. Results arrive as mHandler
 * messages whose bundle flags show or dismiss the dialog and close the activity.
 */
package com.zalronix.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;
import com.zalronix.camera.facebook.FacebookConnector;
import com.zalronix.camera.other.GetOAuthTokenTask;
import com.zalronix.camera.other.OAuthTask;
import com.zalronix.camera.other.UploadPhotoTask;
import com.zalronix.camera.other.WaitingAsyncTask;
import com.zalronix.camera.twitter.PrepareRequestTokenActivity;
import com.zalronix.camera.twitter.TwitterUtils;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;

public class ShareDetailActivity extends Activity {
	private RelativeLayout mLayoutLocation;
	private EditText txtComment;
	private ImageView imPreview;
	private Button btnPost, btnBack, btnCapture;
	private String mPath;
	/**
	 * Selects the target in mListener: 1 Facebook, 2 Twitter, 3 Flickr; any other value makes the
	 * post button do nothing.
	 */
	private int kind;
	private FacebookConnector mFacebookConnector;
	private SharedPreferences prefs;
	private ImageEntity mImageInfo;
	/**
	 * Set by showWaitingDialog; mHandler marks it finished when a "finish" message arrives.
	 */
	private WaitingAsyncTask task;
	/**
	 * Decoded preview, also handed to Facebook as the picture; recycled in onDestroy.
	 */
	private Bitmap bmAttachment;
	private ProgressDialog mDialog;

	public static final String KEY_OAUTH_TOKEN = "flickrj-android-oauthToken";
	public static final String KEY_TOKEN_SECRET = "flickrj-android-tokenSecret";
	public static final String KEY_USER_NAME = "flickrj-android-userName";
	public static final String KEY_USER_ID = "flickrj-android-userId";
	public static final String PREFS_NAME = "flickrj-android-sample-pref";

	/**
	 * onResume treats an intent with this scheme as the Flickr OAuth redirect.
	 */
	public static final String CALLBACK_SCHEME = "flickrj-android-sample-oauth";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_detail);
		txtComment = (EditText) findViewById(R.id.txtComment);
		btnPost = (Button) findViewById(R.id.btn_post);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnCapture = (Button) findViewById(R.id.btn_camera);
		imPreview = (ImageView) findViewById(R.id.im_preview);
		mLayoutLocation = (RelativeLayout) findViewById(R.id.layout_location);

		btnPost.setOnClickListener(mListener);
		btnBack.setOnClickListener(buttonListener);
		btnCapture.setOnClickListener(buttonListener);
		mLayoutLocation.setOnClickListener(buttonListener);

		/* Receive path image */
		if ((getIntent().getExtras().getString("path")) != null) {
			mPath = getIntent().getExtras().getString("path");
			 BitmapFactory.Options opts = new BitmapFactory.Options();
			 // A sample size of 2 halves each dimension, e.g. 3264x2448 becomes 1632x1224, a
			 // quarter of the pixels.
			 opts.inSampleSize = 2;
			Log.i(TAG, "Path: " + mPath);
			bmAttachment = BitmapFactory.decodeFile(mPath,opts);

			imPreview.setImageBitmap(bmAttachment);
			//Receive image info
			kind = getIntent().getExtras().getInt("kind");
			int idx = getIntent().getExtras().getInt("infoId");
			// An absent "infoId" reads as 0, and the lookup may yield null, which the location
			// handler checks for.
			mImageInfo = DBManager.getInstance(this).getImageById(idx);

		} else {
			// finish() does not return from onCreate, so the setup below still runs.
			finish();
		}
		mFacebookConnector = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Uploading...");
		/* Check network connection */
		if (!isOnline()) {
			Toast.makeText(getApplicationContext(),
					"No network is available", Toast.LENGTH_LONG).show();
		}

	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (kind) {
			case 1:
				postFacebook();
				break;
			case 2:
				 postTwitter();
				break;
			case 3:
				postFlickr();
				break;

			default:
				break;
			}
			
		}
	};


	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";

	private static final String FACEBOOK_PERMISSION = "publish_stream";

	/**
	 * A new connector is built on each click; when not logged in, the bitmap and comment go to
	 * login instead of being posted here.
	 */
	public void postFacebook() {
		mFacebookConnector = new FacebookConnector(FACEBOOK_APPID,
				ShareDetailActivity.this, getApplicationContext(),
				new String[] { FACEBOOK_PERMISSION }, mHandler, prefs);
		Log.i(TAG, "Login: " + mFacebookConnector.isLogin());
		if (mFacebookConnector.isLogin()) {
			mFacebookConnector.postPictureOnWall(bmAttachment, txtComment
					.getText().toString());
			showWaitingDialog();
		} else {
			mFacebookConnector.login(bmAttachment, txtComment.getText()
					.toString());
		}
	}

	public void showToast(String toast) {
		Toast.makeText(ShareDetailActivity.this, toast, Toast.LENGTH_LONG)
				.show();
	}

	public void showWaitingDialog() {

		// Each call creates a fresh task and replaces the previous reference, so mHandler only
		// marks the latest one finished.
		task = new WaitingAsyncTask(ShareDetailActivity.this);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		txtComment.clearFocus();
		// handle the intent if this activity is called in oauth callback
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		OAuth savedToken = getOAuthToken();
		Log.i(TAG, "scheme: " + scheme);
		Log.i(TAG, "CALLBACK_SCHEMA: " + ShareDetailActivity.CALLBACK_SCHEME);
		Log.i(TAG, "savedToken: " + (savedToken != null));
		// Handled only while no Flickr user is saved, so resuming again after authorization does
		// not repeat the exchange.
		if (CALLBACK_SCHEME.equals(scheme)
				&& (savedToken == null || savedToken.getUser() == null)) {
			Uri uri = intent.getData();
			// Expects exactly two parameters, token first and verifier second:
			// "oauth_token=abc&oauth_verifier=xyz" yields "abc" and "xyz".
			String[] data = uri.getQuery().split("&");
			Log.i(TAG, "data: " + data);
			if (data != null && data.length == 2) {

				String oauthToken = data[0].substring(data[0].indexOf("=") + 1);
				String oauthVerifier = data[1].substring(data[1].indexOf("=") + 1);

				OAuth oauth = getOAuthToken();
				// The exchange needs the request-token secret saved before the redirect; the task
				// receives token, secret and verifier in that order.
				if (oauth != null && oauth.getToken() != null
						&& oauth.getToken().getOauthTokenSecret() != null) {
					GetOAuthTokenTask task = new GetOAuthTokenTask(this);
					task.execute(new String[] { oauthToken,
							oauth.getToken().getOauthTokenSecret(),
							oauthVerifier });
				}
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Without this, getIntent in onResume would keep returning the launch intent and the
		// callback would never be seen.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// A connector exists only if a Facebook post was attempted, so logout runs only then.
			if (mFacebookConnector != null) {
				mFacebookConnector.logout();
				if (prefs != null) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove("facebook");
					editor.commit();
				}
			}

			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove("oauth_token");
				editor.remove("oauth_token_secret");
				// clear() drops every key in this preferences file, including the Flickr keys
				// written by saveOAuthToken, so stored credentials do not outlive the activity.
				editor.clear();
				editor.commit();
			}
			// The isRecycled check prevents recycling the same bitmap twice.
			if (bmAttachment != null && !bmAttachment.isRecycled()) {
				bmAttachment.recycle();
				bmAttachment = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*Twitter*/
	public void postTwitter() {
		// If already authenticated, the tweet is sent on a background thread; otherwise the
		// message and file path go to the request-token activity.
		if (TwitterUtils.isAuthenticated(prefs)) {
			sendTweet(txtComment.getText().toString(), mPath);
			showWaitingDialog();
		} else {
			Intent i = new Intent(getApplicationContext(),
					PrepareRequestTokenActivity.class);
			i.putExtra("tweet_msg", txtComment.getText().toString());
			i.putExtra("path_file", mPath);
			startActivity(i);
		}
	}

	private void sendTweet(final String msg,final String pathFile) {
		// Keeps the network call off the UI thread; completion is reported back through mHandler.
		Thread t = new Thread() {
			public void run() {
				try {
					// the dialog must be shown on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							mDialog.show();
						}
					});
					TwitterUtils.sendTweet(prefs, msg, pathFile, mHandler);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		t.start();
		
	}
	/*Flickr*/
	public void postFlickr() {
		try{
		OAuth oauth = getOAuthToken();
		// A token without a saved user means authorization never finished, so it starts over.
		if (oauth != null && oauth.getUser() != null) {
			upload(oauth);
		} else {
			// If we aren't authorized, kick off an async task
			// to start the OAuth authorization
			OAuthTask task = new OAuthTask(this);
			task.execute();
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * A null result, or a missing user id, token or secret, counts as failure; otherwise the
	 * credentials are saved before uploading so the next postFlickr skips authorization.
	 */
	public void onOAuthDone(OAuth result) {
		Log.i(TAG,"onOAuthDone: ");
		if (result == null) {
			Toast.makeText(this, "Authorization failed", Toast.LENGTH_LONG)
					.show();
		} else {
			User user = result.getUser();
			OAuthToken token = result.getToken();
			if (user == null || user.getId() == null || token == null
					|| token.getOauthToken() == null
					|| token.getOauthTokenSecret() == null) {
				Toast.makeText(this, "Authorization failed", Toast.LENGTH_LONG)
						.show();
			} else {

				saveOAuthToken(user.getUsername(), user.getId(),
						token.getOauthToken(), token.getOauthTokenSecret());
				upload(result);
			}
		}

	}

	public OAuth getOAuthToken() {

		String oauthTokenString = prefs.getString(KEY_OAUTH_TOKEN, null);
		String tokenSecret = prefs.getString(KEY_TOKEN_SECRET, null);

		OAuth oauth;
		// Returns null only when both token and secret are absent; if just one is stored, the
		// object is built with the other left null.
		if (oauthTokenString == null && tokenSecret == null) {
			oauth = null;
		} else {
			oauth = new OAuth();
			String userName = prefs.getString(KEY_USER_NAME, null);
			String userId = prefs.getString(KEY_USER_ID, null);
			// The user is attached only when an id was stored, which is what postFlickr and
			// onResume test for.
			if (userId != null) {
				User user = new User();
				user.setUsername(userName);
				user.setId(userId);
				oauth.setUser(user);
			}
			OAuthToken oauthToken = new OAuthToken();
			oauth.setToken(oauthToken);
			oauthToken.setOauthToken(oauthTokenString);
			oauthToken.setOauthTokenSecret(tokenSecret);
		}

		return oauth;

	}

	public void saveOAuthToken(String userName, String userId,
			String oauthToken, String tokenSecret) {
		// save
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_OAUTH_TOKEN, oauthToken);
		editor.putString(KEY_TOKEN_SECRET, tokenSecret);
		editor.putString(KEY_USER_NAME, userName);
		editor.putString(KEY_USER_ID, userId);
		// commit writes synchronously, so a later getOAuthToken reads these values.
		editor.commit();

	}

	public void upload(OAuth auth) {
		// The task reads the file at mPath and reports progress and completion to mHandler.
		new UploadPhotoTask(this, mPath , mHandler).execute(auth);
	}

	/*Handler*/
	private Handler mHandler = new Handler() {
		// Each flag is checked separately: "finish" toasts, dismisses and closes; "upload" shows
		// the dialog; "flickr" toasts and closes without dismissing it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 Bundle bundle = msg.getData();
			
			 if (bundle.getBoolean("finish")) {
				if (ShareDetailActivity.this != null) {
					if (task != null)
						task.setFinish(true);
					showToast("Shared successfully!");
					mDialog.dismiss();
					finish();
				}
			 }
			 if(bundle.getBoolean("upload")){
				 if (ShareDetailActivity.this != null) {
				 mDialog.show();
				 }
			 }
			 if(bundle.getBoolean("flickr")){
			
					showToast("Shared successfully!");
					finish();
			 }
			
			
		};

	};

	/* Check network connection */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private static final String TAG = "ShareDetailActivity";

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_camera:
				Intent intent = new Intent(ShareDetailActivity.this,
						HomeActivity.class);
				// If HomeActivity is already in the back stack, every activity above it, this one
				// included, is finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.layout_location:
				// Appends the location once; the contains check stops repeated taps from adding it
				// again, e.g. "Sunset" with location "Paris" becomes "Sunset at Paris".
				if (mImageInfo != null && mImageInfo.getLocation() != null
						&& mImageInfo.getLocation() != null) {
					String comment = txtComment.getText().toString();
					if (!comment.contains(mImageInfo.getLocation())) {
						comment += " at " + mImageInfo.getLocation();
						txtComment.setText(comment);

					}
				} else {
					Toast.makeText(ShareDetailActivity.this,
							"Image has been not updated location yet!",
							Toast.LENGTH_LONG).show();
				}

				break;
			}

		}
	};

}
