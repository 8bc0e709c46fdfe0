/*
 * Feeds a list widget from a list of ItemInfo entries. Each row shows the entry's bitmap, or a
 * shared placeholder when it has none, along with its location and time text.
 */
package com.zalronix.camera.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalronix.ncamera.R;

import java.util.List;

public class HistoryImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<ItemInfo> lstItems;
	private Bitmap mNoImage;

	public HistoryImageAdapter(Context context, List<ItemInfo> items) {
		this.lstItems = items;
		this.mContext = context;
		// Decoded once and reused for every row without an image.
		this.mNoImage = BitmapFactory.decodeResource(this.mContext.getResources(),
				R.drawable.noimage);
		
	}

	@Override
	public int getCount() {
		return lstItems.size();

	}

	@Override
	public Object getItem(int position) {
		return lstItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ImageView im;
		TextView tv;

		try {	
			// Recycled rows are refilled in place; a layout is inflated only when there is none to
			// reuse.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.list_image_adapter, null);
			}

			// bitmap image
			Log.i("Test", "getView - "+this.lstItems.get(position).getBmp());
			im = (ImageView) view.findViewById(R.id.im_item);
			if (this.lstItems.get(position).getBmp() != null) {
				im.setImageBitmap(this.lstItems.get(position).getBmp());	
			} else {
				im.setImageBitmap(this.mNoImage);
			}
			
			//textview Location			
			tv = (TextView) view.findViewById(R.id.tv_location);
			tv.setText(this.lstItems.get(position).getLocation());

			//TextView Time
			tv = (TextView) view.findViewById(R.id.tv_time);
			tv.setText(this.lstItems.get(position).getTime());
			
		} catch (Exception ex) {
			// Any failure while filling the row is printed and the row is still returned, possibly
			// with stale contents from its previous use.
			ex.printStackTrace();
		}
		return view;
	}
}
