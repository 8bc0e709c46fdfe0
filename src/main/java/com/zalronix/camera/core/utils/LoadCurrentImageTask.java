/*
 * Decodes full-size bitmaps on a background thread for the items in a slice of a list, reading
 * each file from a folder by its position in the folder listing. Each decoded bitmap is stored on
 * its item, and the handler then gets an empty message with what set to 0. Calling stop() from
 * another thread makes the loop skip all remaining items.
 */
package com.zalronix.camera.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.util.List;

public class LoadCurrentImageTask extends AsyncTask<String, Void, Boolean> {		
	private Handler mHandler ;
	private File folder;
	private Context mContext;
	private List<ItemInfo> lstItems;
	private int from;
	private int to;
	/**
	 * Written by stop() on another thread and read by the worker loop; volatile makes that write
	 * visible to the worker.
	 */
	private volatile boolean iRunning;
	public LoadCurrentImageTask(Context context ,List<ItemInfo> lstItems,String foder , Handler handler,int from ,int to ){
		mContext = context;
		folder = new File(foder);
		this.lstItems = lstItems;
		mHandler = handler;
		this.from = from;
		this.to = to;
		iRunning=true;
	}
	
	 @Override  
	 protected void onPostExecute(Boolean result)  
	 {  
		  super.onPostExecute(result);  
	 }  
	 @Override  
	 protected void onPreExecute()  
	 {  
		  super.onPreExecute();  
	 }  

	@Override
	protected Boolean doInBackground(String... arg0) {
		// Decode full-size bitmaps for the items in [from, to) that are not loaded yet.
		for( int i = from ; i < to ;i++ ){
			// Index i addresses both lstItems and folder.list(), so both must hold at least to
			// entries in matching order; items that already hold a bitmap are skipped.
			if( lstItems.get(i).getBmp() == null && iRunning){
				Bitmap bm = BitmapFactory.decodeFile(folder.getAbsolutePath()+"/" + folder.list()[i]);
				lstItems.get(i).setBmp(bm);
				System.gc();
				mHandler.sendEmptyMessage(0);
			}//end if
		}// end for
		return true;
	}//end doInBackground	
	
	public void stop(){	iRunning = false;	}
}// end Task
