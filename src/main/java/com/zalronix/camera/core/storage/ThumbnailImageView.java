/*
 * Shows a vertical list of thumbnail rows built from a list of ItemInfo, with a date header row
 * before each run of items that share a calendar day. setSource stores the list, loads the
 * placeholder bitmap used for items without a bitmap, and rebuilds the layout; filter rebuilds it
 * from a matching subset; updateItem refreshes one row in place. Each item view's id is 1000 plus
 * the item's index in mItems. The click listener and updateItem turn that id back into an index,
 * so the ids tie the views to the list.
 */
package com.zalronix.camera.core.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalronix.camera.core.utils.ItemInfo;
import com.zalronix.camera.core.utils.OnItemClickListImageView;
import com.zalronix.ncamera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThumbnailImageView extends LinearLayout {
	/**
	 * Source list, held by reference from setSource; positions in it are the indices encoded in
	 * view ids and passed to the click listener.
	 */
	private List<ItemInfo> mItems;
	private OnItemClickListImageView listener;
	private Context mContext;
	private SimpleDateFormat sdf;
	/**
	 * Day string of the last header added in the current layout pass; reset to "" so that the
	 * first item walked always gets a header.
	 */
	private String currentDate;
	private Bitmap mNoImage;
	/**
	 * Last header view inflated; it is only used while a pass builds that header.
	 */
	private View mDateBar;
	/**
	 * Item views of the last layout pass, in the order they were added.
	 */
	private List<View> mViews;

	public ThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mItems = new ArrayList<ItemInfo>();
		currentDate = "";
		mViews = new ArrayList<View>();
	}

	/**
	 * Must be called before rows are built, because it loads mNoImage, the placeholder for items
	 * whose bitmap is null.
	 */
	public void setSource(List<ItemInfo> list) {
		mItems = list;
		mNoImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noimage);
		invalidateControl();
	}

	public void setOnItemClickListImageView(OnItemClickListImageView onClick) {
		listener = onClick;
	}

	/**
	 * Walks mItems from the last index to the first, so the last item is shown at the top. For
	 * days [A, B, B] at indices 0..2, the walk is i=2 (header B), i=1 (no header), i=0 (header A).
	 */
	public void invalidateControl() {
		this.removeAllViews();
		mViews.clear();
		currentDate = "";

		sdf = new SimpleDateFormat("yyyy-MM-dd");

		for (int i = mItems.size() - 1; i >= 0; i--) {
			String date = sdf.format(mItems.get(i).getCreated());

			// Only compares with the previous item walked, so if items of one day are not
			// adjacent, that day gets a second header.
			if (date.compareToIgnoreCase(currentDate) != 0) {
				currentDate = date;

				LinearLayout linear = new LinearLayout(mContext);
				LinearLayout.LayoutParams p = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linear.setLayoutParams(p);
				linear.setOrientation(LinearLayout.HORIZONTAL);

				LayoutInflater inflater = LayoutInflater.from(mContext);
				mDateBar = inflater.inflate(R.layout.date_item_layout, null);

				TextView tv = (TextView) mDateBar.findViewById(R.id.tv_date);
				// The count covers every item in mItems on that day, found by getCountItemByDate.
				tv.setText(currentDate + " (" + getCountItemByDate(mItems.get(i).getCreated()) + " items)");
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				// Header ids are 2000 plus the index of the first item walked under that header.
				mDateBar.setId(i + 2000);
				linear.addView(mDateBar, linearParams);
				this.addView(linear);
			}

			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Adds 20 pixels above and below each item row.
			linearParams1.setMargins(0, 20, 0, 20);
			linearLayout.setLayoutParams(linearParams1);

			LayoutInflater inflater = LayoutInflater.from(mContext);
			View item = inflater.inflate(R.layout.thumbnail_image_layout, null);

			ImageView im = (ImageView) item.findViewById(R.id.im_item);
			if (mItems.get(i).getBmp() == null)
				im.setImageBitmap(mNoImage);
			else
				im.setImageBitmap(mItems.get(i).getBmp());

			TextView location = (TextView) item.findViewById(R.id.tv_location);
			location.setText(mItems.get(i).getLocation());

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// onClick and updateItem subtract 1000 from this id to get the index back.
			item.setId(i + 1000);
			linearLayout.addView(item, linearParams);

			Log.i("Test", "Add item to thumbnail view - " + mItems.get(i).getLocation());

			// Keeps the item views in display order, so updateItem can find them without walking
			// the row containers.
			mViews.add(item);
			item.setOnClickListener(mOnClickListener);
			item.setOnTouchListener(mOnTouchListener);
			this.addView(linearLayout);
		}
	}

	/**
	 * Same layout as invalidateControl(), but built from the given list. Item ids here are still
	 * the items' positions in mItems.
	 */
	public void invalidateControl(List<ItemInfo> list) {
		this.removeAllViews();
		mViews.clear();
		currentDate = "";

		sdf = new SimpleDateFormat("yyyy-MM-dd");

		for (int i = list.size() - 1; i >= 0; i--) {
			String date = sdf.format(list.get(i).getCreated());

			if (date.compareToIgnoreCase(currentDate) != 0) {
				currentDate = date;

				LinearLayout linear = new LinearLayout(mContext);
				LinearLayout.LayoutParams p = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linear.setLayoutParams(p);
				linear.setOrientation(LinearLayout.HORIZONTAL);

				LayoutInflater inflater = LayoutInflater.from(mContext);
				mDateBar = inflater.inflate(R.layout.date_item_layout, null);

				TextView tv = (TextView) mDateBar.findViewById(R.id.tv_date);
				// Counts over the full mItems, so a header shows the whole day's total even when
				// the filter hides some of that day's items.
				tv.setText(currentDate + " (" + getCountItemByDate(list.get(i).getCreated()) + " items)");
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				mDateBar.setId(i + 2000);
				linear.addView(mDateBar, linearParams);
				this.addView(linear);
			}

			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearParams1.setMargins(0, 20, 0, 20);
			linearLayout.setLayoutParams(linearParams1);

			LayoutInflater inflater = LayoutInflater.from(mContext);
			View item = inflater.inflate(R.layout.thumbnail_image_layout, null);

			ImageView im = (ImageView) item.findViewById(R.id.im_item);
			if (list.get(i).getBmp() == null)
				im.setImageBitmap(mNoImage);
			else
				im.setImageBitmap(list.get(i).getBmp());

			TextView location = (TextView) item.findViewById(R.id.tv_location);
			location.setText(list.get(i).getLocation());

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The items that filter passes in come from mItems, so indexOf finds them and the id
			// keeps the unfiltered index.
			item.setId(mItems.indexOf(list.get(i)) + 1000);
			linearLayout.addView(item, linearParams);

			Log.i("Test", "Add item to thumbnail view - " + list.get(i).getLocation());

			mViews.add(item);
			item.setOnClickListener(mOnClickListener);
			item.setOnTouchListener(mOnTouchListener);
			this.addView(linearLayout);
		}
	}

	/**
	 * The listener must be set before the first click. The index it receives is the item's
	 * position in mItems, also while a filter is shown.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// For example, id 1003 gives index 3.
			listener.onClick(v, v.getId() - 1000);
		}
	};

	// Highlights the touched item while it is pressed
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("Motion", "Action: " + event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i("Test", "Action_Down");
				v.setBackgroundColor(Color.GREEN);
				break;
			case MotionEvent.ACTION_UP:
				// Color value 0 is fully transparent, which clears the green highlight.
				v.setBackgroundColor(0);
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.i("Test", "Action_up");
				v.setBackgroundColor(0);
				break;
			}
			return false;
		}
	};

	/**
	 * Matches text against the yyyyMMdd date, the location and the time, each lowercased, as the
	 * text is. An empty text restores the full list.
	 */
	public void filter(String text) {
		// Lowercased once here; each field is lowercased before contains is called.
		text = text.toLowerCase();
		List<ItemInfo> list = new ArrayList<ItemInfo>();

		// A date without dashes, so digits typed together can match the year, month and day.
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMdd");
		if (text.compareTo("") != 0) {
			for (int i = 0; i < mItems.size(); i++) {
				if ((sdformat.format(mItems.get(i).getCreated()).toLowerCase().contains(text)) 
				 || (mItems.get(i).getLocation().toLowerCase().contains(text))
				 || (mItems.get(i).getTime().toLowerCase().contains(text))) {
					list.add(mItems.get(i));
				}
			}

			invalidateControl(list);
		} else
			invalidateControl();
	}
	
	/**
	 * idx indexes mItems. Its view is the one in mViews, the last layout pass, with id 1000 + idx.
	 * Any exception, such as an item that a filter hides, is printed and then ignored.
	 */
	public void updateItem(int idx){
		try{
		// findViewById searches this view's hierarchy. If the id is absent, indexOf gives -1 and
		// get(-1) throws, which the catch below absorbs.
		int idxView = mViews.indexOf(this.findViewById(idx + 1000));
		ImageView im = (ImageView) mViews.get(idxView).findViewById(R.id.im_item);
		if (mItems.get(idx).getBmp() == null)
			im.setImageBitmap(mNoImage);
		else{
			Log.i("Test", "idx: " + idx + " im: " + im + "bm: " + mItems.get(idx).getBmp());
			im.setImageBitmap(mItems.get(idx).getBmp());
		}

		TextView location = (TextView) mViews.get(idxView).findViewById(R.id.tv_location);
		location.setText(mItems.get(idx).getLocation());
		
		// tv_time is only filled here. Neither layout pass sets it.
		TextView time = (TextView) mViews.get(idxView).findViewById(R.id.tv_time);
		time.setText(mItems.get(idx).getTime());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Requires every item to hold a bitmap. Once recycled, the bitmaps can no longer be drawn, so
	 * the rows that show them are removed.
	 */
	public void release(){
		for(int i = 0; i < mItems.size(); i++)
			mItems.get(i).getBmp().recycle();
		
		this.removeAllViews();
	}
	
	//date1 < date2: return -1
	//date1 = date2: return 0
	//date1 > date2: return 1;
	
	@SuppressWarnings("deprecation")
	public int compareDate(Date date1, Date date2){
		// getYear counts years from 1900, but it still orders dates correctly. The fields are
		// compared from year to month to day of month in local time, so the time of day never
		// matters.
		if(date1.getYear() > date2.getYear())
			return 1;
		else if(date1.getYear() < date2.getYear())
			return -1;
		
		if(date1.getMonth() > date2.getMonth())
			return 1;
		else if(date1.getMonth() < date2.getMonth())
			return -1;
		
		if(date1.getDate() > date2.getDate())
			return 1;
		else if(date1.getDate() < date2.getDate())
			return -1;
		
		// For example, two dates on the same day at different hours return 0.
		return 0;
	}
	
	/**
	 * Scans all of mItems for each call, and each header calls it once, so a pass costs items
	 * times headers.
	 */
	public int getCountItemByDate(Date date){
		int count = 0;
		
		for(int i = 0; i < mItems.size(); i++)
			if(compareDate(mItems.get(i).getCreated(), date) == 0)
				count++;
		
		return count;
	}
}
