/*
 * Shows images grouped by creation day: each row is one date formatted as MM-dd-yyyy, with a
 * header giving the item count and one detailed entry per image of that day. init builds three
 * lists from lstImages: the distinct dates, a check flag per image, and the size of each date
 * group. getIndexByPosition sums those sizes to map a row and an entry back to the flat flag list.
 * Taps toggle flags, keep mCheckCount, switch modes on the first check and last uncheck, and
 * notify mHandler; in normal mode a tap opens EditActivity.
 */
package com.zalronix.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalronix.camera.EditActivity;
import com.zalronix.camera.R;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ImageEntity> lstImages;
	private List<String> lstDates;
	private SimpleDateFormat sdFormat;
	private DBManager mDBManager;
	public final String TAG = "GalleryActivty";
	public final static int NORMAL_MODE = 0;
	public final static int EDIT_MODE = 1;
	private List<Integer> lstChecked;
	/**
	 * Number of images per date row, in lstDates order. Summing these gives the offsets used by
	 * getIndexByPosition.
	 */
	private List<Integer> lstCount;
	private int mViewMode = NORMAL_MODE;
	/**
	 * Count of flags currently set to 1, kept by the tap listeners. It decides when the mode
	 * changes.
	 */
	protected int mCheckCount;
	private Handler mHandler;
		
	public ListAdapter(Context context, List<ImageEntity> lst, Handler handler) {
		mContext = context;
		lstImages = lst;
		lstDates = new ArrayList<String>();
		lstChecked = new ArrayList<Integer>();
		lstCount = new ArrayList<Integer>();
		sdFormat = new SimpleDateFormat("MM-dd-yyyy");
		init();
		mViewMode = NORMAL_MODE;
		mDBManager = DBManager.getInstance(mContext);
		mCheckCount = 0;
		mHandler = handler;
	}
	
	/**
	 * Assumes images of one day sit next to each other in lstImages, because a new date closes the
	 * previous group with count+1 entries. Example: days A, A, B give lstCount [2, 1], but A, B, A
	 * would give [1, 2] although A has two images. Calling init again clears every check. With an
	 * empty list, lstCount still gets one entry of 1 while getCount is 0.
	 */
	public void init() {
		lstChecked.clear();
		lstCount.clear();
		lstDates.clear();
		int count = 0;
		for(int i=0 ; i<lstImages.size() ; i++) {
			String date = sdFormat.format(lstImages.get(i).getCreated_time());
			lstChecked.add(0);
			if(!lstDates.contains(date)) {
				lstDates.add(date);
				if(i!=0) {
					lstCount.add(count+1);
				}
				count = 0;
			}
			else {
				count++;
			}
		}
		lstCount.add(count+1);
		Log.i(TAG, "Count: " + lstCount.size());
		Log.i(TAG, "Count: " + lstCount.toString());
	}

	@Override
	public int getCount() {
		return lstDates.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if(view == null) {
			view = inflater.inflate(R.layout.layout_item_list, null);
		}
		
		TextView tv_date = (TextView)view.findViewById(R.id.tv_item_header);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout_content);
		// Rows are recycled, so the previous date's entries are removed before this date's entries
		// are added.
		layout.removeAllViews();
		
		List<ImageEntity> list = getImageByDate(lstDates.get(position));
		if(list.size() > 1) {
			tv_date.setText(lstDates.get(position) + " ("+ list.size()+" items)");
		}
		else {
			tv_date.setText(lstDates.get(position) + " ("+ list.size()+" item)");
		}
		
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each entry fills the row's width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
		layoutParams.setMargins(10, 10, 10, 10);
		for(int i=0 ; i<list.size() ; i++) {
			RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.layout_item_detailed_list, null);
			ImageView imItem = (ImageView)item.findViewById(R.id.im_item);
			TextView tvName = (TextView)item.findViewById(R.id.tv_name);
			TextView tvLocation = (TextView)item.findViewById(R.id.tv_location);
			ImageView imCheck = (ImageView)item.findViewById(R.id.im_check);
			
			tvName.setText(list.get(i).getName());
			tvLocation.setText(list.get(i).getLocation());
			
			layout.addView(item, layoutParams);
			
			final String path = list.get(i).getOrginal_image_path();
			// Copied into finals so the listeners below capture this row and entry. The flat index
			// is worked out again from them at tap time.
			final int pos = position;
			final int idx = i;
			final int infoId = list.get(i).getId();
			final int effectId = list.get(i).getEffect_id();
			final int templateId = list.get(i).getTemplate_id();

			imCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Forces edit mode on every tap of the mark. If this tap clears the last
					// check, the branch below sets normal mode again.
					setViewMode(ListAdapter.EDIT_MODE);
					ImageView imCheck = (ImageView)v.findViewById(R.id.im_check);
					final int real = getIndexByPosition(pos, idx);
					if(lstChecked.get(real) == 0) {
						imCheck.setImageResource(R.drawable.checked);
						lstChecked.set(real, 1);
						mCheckCount++;
						// Only the step from zero to one check changes the mode and sends handler
						// message 0; further checks only raise the count.
						if(mCheckCount == 1) {
							setViewMode(EDIT_MODE);
							mHandler.sendEmptyMessage(0);
						}
					}
					else {
						imCheck.setImageResource(R.drawable.unchecked);
						lstChecked.set(real, 0);
						mCheckCount--;
						if(mCheckCount == 0) {
							setViewMode(NORMAL_MODE);
							mHandler.sendEmptyMessage(0);
						}
					}
					Log.i(TAG, "Clicked item: " + mCheckCount);
				}
			});
			
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getViewMode() == ListAdapter.NORMAL_MODE) {
						Intent intent = new Intent(mContext, EditActivity.class);
						intent.putExtra("path", path);
						intent.putExtra("view", 2);
						intent.putExtra("effectId", effectId);
						intent.putExtra("templateId", templateId);
						intent.putExtra("infoId", infoId+1);
						
						// Needed because mContext may not be an Activity, and starting an activity
						// from another context requires a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
					else {
						// In edit mode a tap anywhere on the entry toggles its check as the mark
						// does. Here v is the whole entry, so the mark is looked up among its
						// children.
						ImageView imCheck = (ImageView)v.findViewById(R.id.im_check);
						final int real = getIndexByPosition(pos, idx);
						if(lstChecked.get(real) == 0) {
							imCheck.setImageResource(R.drawable.checked);
							lstChecked.set(real, 1);
							mCheckCount++;
							if(mCheckCount == 1) {
								setViewMode(EDIT_MODE);
								mHandler.sendEmptyMessage(0);
							}
						}
						else {
							imCheck.setImageResource(R.drawable.unchecked);
							lstChecked.set(real, 0);
							mCheckCount--;
							if(mCheckCount == 0) {
								setViewMode(NORMAL_MODE);
								mHandler.sendEmptyMessage(0);
							}
						}
					}
				}
			});
			
			Bitmap bitmap;
			Log.i(TAG, "Path: " + list.get(i).getThumnail_image_path());
			if(list.get(i).getThumnail_image_path().compareTo("")!=0) {
				bitmap = BitmapFactory.decodeFile(list.get(i).getThumnail_image_path());
			}
			else {
				Bitmap bm = BitmapFactory.decodeFile(list.get(i).getOrginal_image_path());
				bitmap = ThumbnailUtils.extractThumbnail(bm, 80, 80);
				// bm is null when the original cannot be decoded: nothing is shown and no thumbnail is
				// written.
				if(bm != null) {
					bm.recycle();
					File f = new File(list.get(i).getOrginal_image_path());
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
						// The path and the database row are updated only after the file is
						// written. On an exception the entity keeps an empty path, and the next
						// bind builds the thumbnail again.
						list.get(i).setThumnail_image_path(thumbnail.getAbsolutePath());
						mDBManager.updateImage(list.get(i));
					}
			    	catch(Exception e) {
			    		e.printStackTrace();
			    	}
				}
			}
			imItem.setImageBitmap(bitmap);
			
			imCheck.setVisibility(View.VISIBLE);
			int real = getIndexByPosition(pos, idx);
			if(lstChecked.get(real) == 0) {
				imCheck.setImageResource(R.drawable.unchecked);
			}
			else {
				imCheck.setImageResource(R.drawable.checked);
			}
		}
		return view;
	}
	
	/**
	 * Formats every image's date again on each call, so one row bind scans the whole list. Matches
	 * come back in lstImages order, which the entry index passed to getIndexByPosition relies on.
	 */
	public List<ImageEntity> getImageByDate(String date) {
		List<ImageEntity> list = new ArrayList<ImageEntity>();
		for(int i=0 ; i<lstImages.size() ; i++) {
			String strDate = sdFormat.format(lstImages.get(i).getCreated_time());
			if(date.compareTo(strDate) == 0) {
				list.add(lstImages.get(i));
			}
		}
		return list;
	}

	public void setViewMode(int mode) {
		mViewMode = mode;
	}
	
	public int getViewMode() {
		return mViewMode;
	}
	
	// Maps a date group and an index inside it to the index in the flat image list
	public int getIndexByPosition(int position, int idx) {
		// Example: with lstCount [2, 1], row 1 and entry 0 give 2 + 0 = 2.
		int result = 0;
		for(int i=0 ; i<position ; i++) {
			result += lstCount.get(i);
		}
		return result + idx;
	}
	
	public List<ImageEntity> getListImages() {
		return lstImages;
	}
	
	/**
	 * Returns the adapter's own list, so the caller and the tap listeners see each other's
	 * changes.
	 */
	public List<Integer> getListChecked() {
		Log.i(TAG, "checked" + lstChecked.toString());
		return lstChecked;
	}
	
	/**
	 * Clears the flags only. mCheckCount and the view mode stay as they were, so callers reset
	 * them with setCheckCount and setViewMode.
	 */
	public void resetListChecked() {
		for(int i=0 ; i<lstChecked.size() ; i++) {
			lstChecked.set(i, 0);
		}
	}
	
	public void setCheckCount(int count) {
		mCheckCount = count;
	}
}
