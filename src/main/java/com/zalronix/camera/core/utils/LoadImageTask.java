/*
 * Builds 150x150 thumbnails in the background for each list item that has no bitmap yet, walking
 * from the last item to the first and decoding each item's own local path. After a thumbnail is
 * stored on its item, the handler gets an empty message whose what is that item's index. Calling
 * stop() ends the run early with a false result.
 */
package com.zalronix.camera.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.util.List;

public class LoadImageTask extends AsyncTask<String, Void, Boolean> {		
	private Context mContext;
	private Handler mHandler ;
	private File folder;
	private List<ItemInfo> lstItems;
	private volatile boolean stop;
	public LoadImageTask(Context context ,List<ItemInfo> lstItems,String folderPath , Handler handler){
		mContext = context;
		folder = new File(folderPath);
		this.lstItems = lstItems;
		mHandler = handler;
		stop=false;
	}
	 @Override  
	 protected void onPostExecute(Boolean result)  {
		  super.onPostExecute(result);
	 }  
	 @Override  
	 protected void onPreExecute() {
		  super.onPreExecute();
	 }  

	@Override
	protected Boolean doInBackground(String... arg0) {
		// Build thumbnails from the last item backwards.
		for(int i=lstItems.size()-1 ; i>=0;i--){
			// Checked before each item, so a stop takes effect between decodes, not inside one.
			if(stop==true)return false;
			if( lstItems.get(i).getBmp() == null){
				Bitmap src = BitmapFactory.decodeFile(lstItems.get(i).getPathLocal());
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(src, 150, 150);
				lstItems.get(i).setBmp(thumbnail);
				// The full-size source is released once the thumbnail has been extracted; a failed
				// decode gives null, which is not recycled.
				if(src != null)src.recycle();
				mHandler.sendEmptyMessage(i);
			}//end if
		}// end for
		
		return true;
	}//end doInBackground	
	public void stop(){	stop=true;}
	public void start(){	stop=false;}
}// end Task
