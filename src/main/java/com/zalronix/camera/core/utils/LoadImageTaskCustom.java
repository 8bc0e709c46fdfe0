/*
 * Builds 150x150 thumbnails in the background, taking each source file from the folder listing, so
 * item i of the list is paired with file i of the listing. Each stored thumbnail is followed by an
 * empty handler message carrying the index, and stop() makes the next check return false.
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

public class LoadImageTaskCustom extends AsyncTask<String, Void, Boolean> {		
	private Context mContext;
	private Handler mHandler ;
	private File folder;
	private List<ItemInfo> lstItems;
	private boolean stop;
	public LoadImageTaskCustom(Context context ,List<ItemInfo> lstItems,String folderPath , Handler handler){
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
		// Build thumbnails for the files of the folder, in listing order.
		for( int i = 0 ; i < folder.list().length ;i++ ){
			if(stop==true)return false;
			if( lstItems.get(i).getBmp() == null ){
				Bitmap src = BitmapFactory.decodeFile(folder.getAbsolutePath()+"/" + folder.list()[i]);
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(src, 150, 150);
				lstItems.get(i).setBmp(thumbnail);
				if(src!=null)src.recycle();
				mHandler.sendEmptyMessage(i);
			}//end if
		}// end for
		
		return true;
	}//end doInBackground	
	public void stop(){	stop=true;}
	public void start(){	stop=false;}
}// end Task
