/*
 * Custom vertical LinearLayout that lays out a list of ItemInfo as a gallery grouped by calendar
 * day, newest day first. Each day starts with an inflated header showing the date and its item
 * count, and the items below it are placed two per horizontal row. setSource stores the list and a
 * placeholder bitmap and lays everything out; filter picks matching items and lays out that subset
 * through invalidateControl(List). Every item view gets id 1000 plus its index in mItems, which
 * the click listener and updateItem use to map a view back to its item, while mViews keeps the
 * item views of the latest pass.
 */
package com.zalronix.camera.core.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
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

public class ELPhotoStorageAndView extends LinearLayout {

	/**
	 * Holds the caller's list itself, so the sorts below reorder that list in place.
	 */
	private List<ItemInfo> mItems;
	private List<View> mViews;
	/**
	 * Row being filled; it is added to this layout once it holds two items, before a new day
	 * header, or after the last item.
	 */
	private LinearLayout mHorizontalLinearLayout;
	private LinearLayout.LayoutParams parentParams;
	private Context mContext;
	/**
	 * Must be set before any item is clicked, since the click handler calls it without a null
	 * check.
	 */
	private OnItemClickListImageView listener;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// item views carry their list index offset by 1000
			listener.onClick(v, v.getId() - 1000);
		}
	};

	/**
	 * Shows green while pressed and clears on release or cancel; returning false lets the click
	 * listener still receive the tap.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				v.setBackgroundColor(Color.GREEN);
				break;

			case MotionEvent.ACTION_UP:

				v.setBackgroundColor(Color.TRANSPARENT);
				break;

			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundColor(Color.TRANSPARENT);
				break;

			}
			return false;
		}
	};

	private View mDateBar;
	private Date currentDate;
	private Bitmap mNoImage;

	/**
	 * Only the row params are prepared here; nothing is shown until setSource is called.
	 */
	public ELPhotoStorageAndView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mItems = new ArrayList<ItemInfo>();
		mViews = new ArrayList<View>();
		this.setOrientation(LinearLayout.VERTICAL);

		mHorizontalLinearLayout = new LinearLayout(context);
		parentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Leaves 20 pixels above and below each row.
		parentParams.setMargins(0, 20, 0, 20);
		mHorizontalLinearLayout.setLayoutParams(parentParams);
	}

	/**
	 * Call before any layout pass, since mNoImage stands in for every item whose bitmap is null.
	 */
	public void setSource(List<ItemInfo> list) {
		mItems = list;
		mNoImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noimage);
		this.invalidateControl();
	}

	public void setOnItemClickListImageView(OnItemClickListImageView onClick) {
		listener = onClick;
	}

	public void invalidateControl() {
		this.removeAllViews();
		mViews.clear();
		// Sorting puts the oldest item first, and the loop below runs from the end, so views
		// appear newest first.
		this.sortItemByDate();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		mDateBar = null;
		// A sentinel day far in the past, so the first item seen opens a header unless its own day
		// matches it.
		currentDate = new Date("1890/10/10");
		mHorizontalLinearLayout = new LinearLayout(mContext);
		// Example with index 0 on day D1 and 1 to 3 on day D2: i=3 adds a D2 header reading 3
		// items and starts a row, i=2 fills and flushes it, i=1 starts a row, i=0 flushes that
		// one-item row before adding the D1 header, and its own row is added by the i==0 check.
		for (int i = mItems.size()-1; i >=0 ; i--) {			
			// Days are compared by calendar date only, so items taken at different times on one
			// day share a header.
			if (this.compareDate(mItems.get(i).getCreated(), currentDate) != 0) {
				currentDate = mItems.get(i).getCreated();
				Log.i("Test", "CurrentDate: " + currentDate);
				LinearLayout linear = new LinearLayout(mContext);
				linear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				linear.setOrientation(LinearLayout.HORIZONTAL);
				LayoutInflater inflater = LayoutInflater.from(mContext);
				mDateBar = inflater.inflate(R.layout.date_item_layout, null);
				TextView tv = (TextView) mDateBar.findViewById(R.id.tv_date);
				// The count scans the whole list again for each header.
				tv.setText(sdf.format(currentDate)+" ("+this.getCountItemByDate(mItems, currentDate)+" items)");
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				mDateBar.setId(i + 2000);
				linear.addView(mDateBar, linearParams);
				// A one-item row left over from the previous day is added before the new header so
				// the new day's items start on a fresh row.
				if (mHorizontalLinearLayout.getChildCount() == 1) {
					parentParams.gravity = Gravity.LEFT;
					parentParams.weight = 0.5f;
					mHorizontalLinearLayout.setLayoutParams(parentParams);
					this.addView(mHorizontalLinearLayout);
					mHorizontalLinearLayout = new LinearLayout(mContext);
					parentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					parentParams.setMargins(0, 20, 0, 20);
					mHorizontalLinearLayout.setLayoutParams(parentParams);
				}
				this.addView(linear);
			}
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View item = inflater.inflate(R.layout.list_image_adapter, null);
			ImageView im = (ImageView) item.findViewById(R.id.im_item);
			if (mItems.get(i).getBmp() == null) {
				im.setImageBitmap(mNoImage);
			} else {
				im.setImageBitmap(mItems.get(i).getBmp());
			}
			TextView location = (TextView) item.findViewById(R.id.tv_location);
			location.setText(mItems.get(i).getLocation());
			TextView time = (TextView) item.findViewById(R.id.tv_time);
			time.setText(mItems.get(i).getTime());
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The click listener subtracts 1000 to recover i, the index in mItems after sorting.
			item.setId(i + 1000);// Implement item id for calling after clicking.
			linearParams.weight = 0.5f;
			mViews.add(item);
			item.setOnClickListener(mOnClickListener);
			item.setOnTouchListener(mOnTouchListener);
			mHorizontalLinearLayout.addView(item, linearParams);
			Log.i("Test", "child - i: "+ mHorizontalLinearLayout.getChildCount()+"-"+i);
			// Two items fill a row, so it is added and a new empty one started.
			if (mHorizontalLinearLayout.getChildCount() == 2) {
				this.addView(mHorizontalLinearLayout);
				mHorizontalLinearLayout = new LinearLayout(mContext);
				parentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				parentParams.setMargins(0, 20, 0, 20);
				mHorizontalLinearLayout.setLayoutParams(parentParams);
			}
			// The last item left alone in a row would otherwise never be added.
			if(mHorizontalLinearLayout.getChildCount()==1 && i==0){
				this.addView(mHorizontalLinearLayout);
				Log.i("Test", "Add 1 view");
			}
		}
	}

	/**
	 * Lays out the given list instead of mItems. The list is reordered in place, and header counts
	 * come from it alone, so filtered headers count only matching items. Item ids still carry the
	 * items' indexes in mItems.
	 */
	public void invalidateControl(List<ItemInfo> list) {
		this.removeAllViews();
		mViews.clear();
		mDateBar = null;
		currentDate = new Date("1890/10/10");
		// Returns the same list object it is given, reordered.
		List<ItemInfo> tempList = this.sortItemByDateList(list);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		mHorizontalLinearLayout = new LinearLayout(mContext);
		for (int i = tempList.size() - 1; i >= 0; i--) {
			if (this.compareDate(tempList.get(i).getCreated(), currentDate) != 0) {
				currentDate = tempList.get(i).getCreated();
				Log.i("Test", "CurrentDate: " + currentDate);
				LinearLayout linear = new LinearLayout(mContext);
				linear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				linear.setOrientation(LinearLayout.HORIZONTAL);
				LayoutInflater inflater = LayoutInflater.from(mContext);
				mDateBar = inflater.inflate(R.layout.date_item_layout, null);
				TextView tv = (TextView) mDateBar.findViewById(R.id.tv_date);
				tv.setText(sdf.format(currentDate)+" ("+this.getCountItemByDate(tempList, currentDate)+" items)");
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				mDateBar.setId(i + 2000);
				linear.addView(mDateBar, linearParams);
				if (mHorizontalLinearLayout.getChildCount() == 1) {
					parentParams.gravity = Gravity.LEFT;
					parentParams.weight = 0.5f;
					mHorizontalLinearLayout.setLayoutParams(parentParams);
					this.addView(mHorizontalLinearLayout);
					mHorizontalLinearLayout = new LinearLayout(mContext);
					parentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					parentParams.setMargins(0, 20, 0, 20);
					mHorizontalLinearLayout.setLayoutParams(parentParams);
				}
				this.addView(linear);
			}
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View item = inflater.inflate(R.layout.list_image_adapter, null);
			ImageView im = (ImageView) item.findViewById(R.id.im_item);
			if (tempList.get(i).getBmp() == null) {
				im.setImageBitmap(mNoImage);
			} else {
				im.setImageBitmap(tempList.get(i).getBmp());
			}
			TextView location = (TextView) item.findViewById(R.id.tv_location);
			location.setText(tempList.get(i).getLocation());
			TextView time = (TextView) item.findViewById(R.id.tv_time);
			time.setText(tempList.get(i).getTime());
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			item.setId(mItems.indexOf(tempList.get(i)) + 1000);// Implement item id for calling after clicking.
			linearParams.weight = 0.5f;
			mViews.add(item);
			item.setOnClickListener(mOnClickListener);
			item.setOnTouchListener(mOnTouchListener);
			mHorizontalLinearLayout.addView(item, linearParams);
			if (mHorizontalLinearLayout.getChildCount() == 2) {
				this.addView(mHorizontalLinearLayout);
				mHorizontalLinearLayout = new LinearLayout(mContext);
				parentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				parentParams.setMargins(0, 20, 0, 20);
				mHorizontalLinearLayout.setLayoutParams(parentParams);
			}
			if(mHorizontalLinearLayout.getChildCount()==1 && i==0){
				this.addView(mHorizontalLinearLayout);
			}
		}
	}

	/**
	 * Non-empty text keeps items whose yyyyMMdd date, location or time contains it, in any case.
	 * Empty text lays out the full list again. text must not be null.
	 */
	public void filter(String text) {
		Log.i("Test", "Filter text: " + text);
		text = text.toLowerCase();
		List<ItemInfo> list = new ArrayList<ItemInfo>();
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMdd");
		if (text.compareTo("") != 0) {

			for (int i = 0; i < mItems.size(); i++) {
				Log.i("Test", "Filter name: " + mItems.get(i).getFilename());
				// A match on any one of the date, location or time keeps the item; location and
				// time must not be null.
				if (sdformat.format(mItems.get(i).getCreated()).toLowerCase().contains(text) || mItems.get(i).getLocation().toLowerCase().contains(text) || mItems.get(i).getTime().toLowerCase().contains(text)) {
					list.add(mItems.get(i));
				}
			}
			Log.i("Test", "Filter length: " + list.size());
			this.invalidateControl(list);
		} else {
			this.invalidateControl();
		}

	}

	/**
	 * idx is an index into mItems as last sorted. Refreshes that item's thumbnail, location and
	 * time in place without rebuilding the layout.
	 */
	public void updateItem(int idx) {
		try {
			// mViews holds the views of the last layout pass; item idx is the one with id
			// 1000 + idx, and is not among them when a filter hides it.
			int idxView = mViews.indexOf(this.findViewById(idx + 1000));
			ImageView im = (ImageView) mViews.get(idxView).findViewById(R.id.im_item);
			if (mItems.get(idx).getBmp() == null) {
				im.setImageBitmap(mNoImage);
			} else {
				im.setImageBitmap(mItems.get(idx).getBmp());
			}
			TextView location = (TextView) mViews.get(idxView).findViewById(R.id.tv_location);
			location.setText(mItems.get(idx).getLocation());
			TextView time = (TextView) mViews.get(idxView).findViewById(R.id.tv_time);
			time.setText(mItems.get(idx).getTime());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Recycles every item bitmap, so call this only when the items will not be drawn again.
	 */
	public void release() {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getBmp() != null) {
				mItems.get(i).getBmp().recycle();
			}
		}
		this.removeAllViews();
	}

	/**
	 * Exchange sort, ascending by created time, in O(n squared) comparisons; equal times are never
	 * swapped.
	 */
	public void sortItemByDate() {
		for (int i = 0; i < mItems.size() - 1; i++) {
			for (int j = i + 1; j < mItems.size(); j++) {
				if (mItems.get(i).getCreated().compareTo(mItems.get(j).getCreated()) > 0) {
					// The entry moved from i to j is replaced by this new ItemInfo holding copies
					// of its fields, so after a swap mItems holds a different object at j.
					ItemInfo temp = new ItemInfo();
					temp.setCreated(mItems.get(i).getCreated());
					temp.setFilename(mItems.get(i).getFilename());
					temp.setInfo(mItems.get(i).getInfo());
					temp.setLocation(mItems.get(i).getLocation());
					temp.setPathLocal(mItems.get(i).getPathLocal());
					temp.setTime(mItems.get(i).getTime());
					if (mItems.get(i).getBmp() != null) {
						// Bitmap.createBitmap(Bitmap) builds an immutable bitmap from the source.
						temp.setBmp(Bitmap.createBitmap(mItems.get(i).getBmp()));
					}
					mItems.set(i, mItems.get(j));
					if (mItems.get(j).getBmp() != null) {
						mItems.get(i).setBmp(Bitmap.createBitmap(mItems.get(j).getBmp()));
					}
					mItems.set(j, temp);
					if (temp.getBmp() != null) {
						mItems.get(j).setBmp(Bitmap.createBitmap(temp.getBmp()));
					}
				}
			}
		}
	}

	/**
	 * Same exchange sort as sortItemByDate, applied to the given list instead of mItems.
	 */
	public List<ItemInfo> sortItemByDateList(List<ItemInfo> list) {
		for (int i = 0; i < list.size()-1; i++) {
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(i).getCreated().compareTo(list.get(j).getCreated()) > 0) {
					ItemInfo temp = new ItemInfo();
					temp.setCreated(list.get(i).getCreated());
					temp.setFilename(list.get(i).getFilename());
					temp.setInfo(list.get(i).getInfo());
					temp.setLocation(list.get(i).getLocation());
					temp.setPathLocal(list.get(i).getPathLocal());
					temp.setTime(list.get(i).getTime());
					if (list.get(i).getBmp() != null) {
						temp.setBmp(Bitmap.createBitmap(list.get(i).getBmp()));
					}
					list.set(i, list.get(j));
					if (list.get(j).getBmp() != null) {
						list.get(i).setBmp(Bitmap.createBitmap(list.get(j).getBmp()));
					}
					list.set(j, temp);
					if (temp.getBmp() != null) {
						list.get(j).setBmp(Bitmap.createBitmap(temp.getBmp()));
					}
				}
			}

		}
		return list;
	}

	/**
	 * Returns 1, -1 or 0 comparing year, then month, then day of month through the Date getters,
	 * which use the local time zone; hours and minutes are ignored.
	 */
	public int compareDate(Date date1, Date date2) {

		if (date1.getYear() > date2.getYear()) {
			return 1;
		} else if (date1.getYear() < date2.getYear()) {
			return -1;
		} else {
			if (date1.getMonth() > date2.getMonth()) {
				return 1;
			} else if (date1.getMonth() < date2.getMonth()) {
				return -1;
			} else {
				if (date1.getDate() > date2.getDate()) {
					return 1;
				} else if (date1.getDate() < date2.getDate()) {
					return -1;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * Counts entries whose created date falls on the same calendar day as date, using compareDate.
	 */
	public int getCountItemByDate(List<ItemInfo> list, Date date) {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (this.compareDate(list.get(i).getCreated(), date) == 0) {
				count++;
			}
		}
		return count;
	}
}
