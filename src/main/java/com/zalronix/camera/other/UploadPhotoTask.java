/*
 * Uploads one image file to Flickr in the background while a progress dialog is shown, then
 * reports the result to a Handler supplied by the caller. execute must be given an OAuth whose
 * token pair is passed to FlickrHelper to get an authenticated Flickr client. doInBackground
 * returns the upload id or "-1", and onPostExecute closes the dialog and posts a Message built
 * from that string.
 */
package com.zalronix.camera.other;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.uploader.UploadMetaData;
import com.googlecode.flickrjandroid.uploader.Uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class UploadPhotoTask extends AsyncTask<OAuth, Void, String> {
 	  private Context mContext;
 	  private ProgressDialog mDialog;
 	  private Handler mHandler;
 	  private Uploader uploader;
 	  private File file;
 	  
 	  public UploadPhotoTask(Context c, String filePath, Handler handler)
 	  {
 		  mContext = c;		  
 		  // The dialog is built here so that onPreExecute can show it and onPostExecute can
 		  // dismiss it.
 		  mDialog = new ProgressDialog(mContext);
 		  mHandler = handler;
 		  try {
 			  file = new File(filePath);
 			uploader = new Uploader("YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET");
 		  } catch (Exception e) {
 			  e.printStackTrace();
 		  }
 		  
 	  }
 	    protected void onPreExecute() {
 	    	super.onPreExecute();	    	
 	    	mDialog.setMessage("Uploading...");
 	    	mDialog.show();
 	    }

 	    protected String doInBackground(OAuth... oauths) 
 	    {
 	        // Only the first OAuth argument is read, and execute with no argument throws before
 	        // any upload starts.
 	        OAuth auth = oauths[0];            
 	        OAuthToken token = auth.getToken();
 	        Flickr flickr = FlickrHelper.getInstance().getFlickrAuthed(token.getOauthToken(), token.getOauthTokenSecret());
 	        // This stays "-1" when opening the file or the upload throws.
 	        String result = "-1";
 	        try {
				InputStream in = new FileInputStream(file);								
				UploadMetaData uploadMetaData = new UploadMetaData();
				uploadMetaData.setDescription("Image description from ES Camera");
				uploadMetaData.setTitle("Image Title from ES Camera");				
				// The uploader comes from the authenticated client and replaces the one built in
				// the constructor, so the upload runs with the user's token.
				uploader = flickr.getUploader();				
				result = uploader.upload(file.getName(), in, uploadMetaData);				
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
 	        return result;
 	    }
 	    
 	    protected void onPostExecute(String value)
 	    {
 	    	super.onPostExecute(value);  	    	
 	    	mDialog.dismiss();
 	    	Message msg = new Message();
 	    	Bundle b = new Bundle();
 	    	// The handler gets "flickr"=true only when the upload returned an id; "-1" marks a failure.
 	    	b.putBoolean("flickr", !"-1".equals(value));
 	    	msg.setData(b);
 	    	mHandler.sendMessage(msg);
 	    }
 }
