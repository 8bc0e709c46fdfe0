/*
 * Binds each ImageEntity in the list to a grid cell that shows an 80x80 thumbnail and, while
 * edit_view is true, a checked or unchecked mark read from the parallel lstChecked array. A
 * thumbnail is read from the entity's stored thumbnail path. When that path is empty, a thumbnail
 * is built from the original, written to the thumbnail folder, and its path is saved through
 * DBManager and on the entity, so later binds read the small file.
 */
package com.zalronix.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalronix.camera.R;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class GridViewAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ImageEntity> lstImages;
	private DBManager mDBManager;
	private View view;
	/**
	 * Parallel to lstImages and indexed by position, with 1 meaning checked. It is the caller's
	 * array, not a copy, and must be at least as long as the list.
	 */
	private int[] lstChecked;
	private static final String TAG = "GridViewAdapter";
	/**
	 * Public flag that is read only in getView, so a change by the caller shows only once the
	 * cells are bound again.
	 */
	public boolean edit_view = false;
	
	public GridViewAdapter(Context context, List<ImageEntity> list, int[] lstChk) {
		lstImages = list;
		mContext = context;
		mDBManager = DBManager.getInstance(mContext);
		
		lstChecked = lstChk;
	}

	@Override
	public int getCount() {
		return lstImages.size();
	}

	@Override
	public Object getItem(int position) {
		return lstImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lstImages.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		view = convertView;
		if(view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_gridview, null);
		}
		
		Bitmap bitmap;
		if(lstImages.get(position).getThumnail_image_path().compareTo("")!=0) {
			bitmap = BitmapFactory.decodeFile(lstImages.get(position).getThumnail_image_path());
		}
		else {
			// No thumbnail yet: build one from the original and remember its path. An original
			// that can't be decoded shows nothing and gets no thumbnail.
			Bitmap bm = BitmapFactory.decodeFile(lstImages.get(position).getOrginal_image_path());
			bitmap = ThumbnailUtils.extractThumbnail(bm, 80, 80);
			if(bm != null) {
				saveThumbnailImage(bitmap, lstImages.get(position).getName());
				// The file is named after the entity's name, matching what saveThumbnailImage
				// writes. saveThumbnailImage returns nothing, so these steps run whether or not
				// the file could be written.
				String path="/mnt/sdcard/ES Camera/.Thumbnail/"+lstImages.get(position).getName();
				mDBManager.updateImageThumbnail(lstImages.get(position).getId(),path );
				lstImages.get(position).setThumnail_image_path(path);
				bm.recycle();
			}
		}
		ImageView imItem = (ImageView)view.findViewById(R.id.im_item);
		imItem.setImageBitmap(bitmap);
		
		ImageView check = (ImageView)view.findViewById(R.id.im_check);
		 
		if(edit_view) {
			check.setVisibility(View.VISIBLE);
			if(lstChecked[position] == 1) {
				check.setBackgroundResource(R.drawable.checked);
			}
			else {
				check.setBackgroundResource(R.drawable.unchecked);
			}
		}
		else {
			check.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	public void saveThumbnailImage(Bitmap bitmap, String fileName) {
		File thumbnail_folder = new File("/mnt/sdcard/ES Camera/.Thumbnail");
		if(!thumbnail_folder.exists()) {
			thumbnail_folder.mkdirs();
		}
		File thumbnail = new File("/mnt/sdcard/ES Camera/.Thumbnail/" + fileName);
		
		// Scaling the already 80x80 bitmap again keeps that size. The JPEG is encoded in memory
		// first and then written to the file in one call.
		Bitmap bmThumbnail = ThumbnailUtils.extractThumbnail(bitmap, 80, 80);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    	try {
			FileOutputStream fos = new FileOutputStream(thumbnail);
			fos.write(bos.toByteArray());
			fos.flush();
			fos.close();
			bos.close();
		}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
	}
	
}
