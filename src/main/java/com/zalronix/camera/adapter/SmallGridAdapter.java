/*
 * Binds one group's images to grid entries, each with an 80x80 thumbnail and an always-visible
 * check mark. The check flags live in a list shared with the caller. This adapter's entries occupy
 * that list from parentPos onward, so position p reads and writes index parentPos + p. Tapping a
 * mark flips its flag and sends mHandler message 1 for a check and 0 for an uncheck. A missing
 * thumbnail is built from the original, written to the thumbnail folder, and saved through
 * DBManager.
 */
package com.zalronix.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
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

public class SmallGridAdapter extends BaseAdapter{
	
	public Context mContext;
	public List<ImageEntity> lstImage;
	private DBManager mDBManager;
	private final String TAG = "SmallGridAdapter";
	private int mViewMode;
	/**
	 * Not copied, so flags set here are visible to whoever passed the list. That list must hold at
	 * least parentPos plus getCount entries.
	 */
	private List<Integer> lstChecked;
	private int parentPos;
	private Handler mHandler;

	public SmallGridAdapter(Context context, List<ImageEntity> list, List<Integer> checked, int pos, Handler handler) {
		mContext = context;
		lstImage = list;
		mDBManager = DBManager.getInstance(mContext);
		lstChecked = checked;
		parentPos = pos;
		mViewMode = ListAdapter.NORMAL_MODE;
		mHandler = handler;
	}
	
	/**
	 * Also rebinds every entry. getView itself never reads the mode; only getViewMode exposes it.
	 */
	public void setViewMode(int mode) {
		mViewMode = mode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lstImage.size();
	}

	@Override
	public Object getItem(int position) {
		return lstImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lstImage.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if(view == null) {
			view = inflater.inflate(R.layout.layout_item_detailed_grid, null);
		}
		
		ImageView imItem = (ImageView)view.findViewById(R.id.im_item);
		ImageView imCheck = (ImageView)view.findViewById(R.id.im_check);
		final int pos = position;
		imCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the field directly, so unlike setViewMode no rebind is triggered.
				mViewMode = ListAdapter.EDIT_MODE;
				ImageView imCheck = (ImageView)v.findViewById(R.id.im_check);
				if(lstChecked.get(parentPos + pos) == 0) {
					imCheck.setImageResource(R.drawable.checked);
					lstChecked.set(parentPos+ pos, 1);
					// No checked count is kept here: each check and each uncheck sends its own
					// message.
					mHandler.sendEmptyMessage(1);
				}
				else {
					imCheck.setImageResource(R.drawable.unchecked);
					lstChecked.set(parentPos + pos, 0);
					mHandler.sendEmptyMessage(0);
				}
			}
		});
		
		Bitmap bitmap;
		if(lstImage.get(position).getThumnail_image_path().compareTo("")!=0) {
			bitmap = BitmapFactory.decodeFile(lstImage.get(position).getThumnail_image_path());
		}
		else {
			Bitmap bm = BitmapFactory.decodeFile(lstImage.get(position).getOrginal_image_path());
			bitmap = ThumbnailUtils.extractThumbnail(bm, 80, 80);
			// An original that can't be decoded shows nothing and gets no thumbnail.
			if(bm != null) {
				bm.recycle();
				File f = new File(lstImage.get(position).getOrginal_image_path());
				File thumbnail_folder = new File("/mnt/sdcard/ES Camera/.Thumbnail");
				if(!thumbnail_folder.exists()) {
					thumbnail_folder.mkdirs();
				}
				File thumbnail = new File("/mnt/sdcard/ES Camera/.Thumbnail/" + f.getName());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		    	try {
					FileOutputStream fos = new FileOutputStream(thumbnail);
					fos.write(bos.toByteArray());
					fos.flush();
					fos.close();
					bos.close();
					// Updated only after the file is written, so a failed write leaves the path
					// empty and the next bind builds the thumbnail again.
					lstImage.get(position).setThumnail_image_path(thumbnail.getAbsolutePath());
					mDBManager.updateImage(lstImage.get(position));
				}
		    	catch(Exception ex) {
		    		ex.printStackTrace();
		    	}
			}
		}
		imItem.setImageBitmap(bitmap);
		imCheck.setVisibility(View.VISIBLE);
		// Applied on every bind because convertView may still carry another entry's mark.
		if(lstChecked.get(parentPos + position) == 0) {
			imCheck.setImageResource(R.drawable.unchecked);
		}
		else {
			imCheck.setImageResource(R.drawable.checked);
		}
		return view;
	}
	
	public int getViewMode() {
		return mViewMode;
	}

}
