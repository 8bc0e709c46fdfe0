package com.zalronix.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalronix.camera.R;
import com.zalronix.camera.entity.ImageEntity;

import java.util.List;

/**
 * ListAdapter's rows by creation date, each showing its images in a grid of SmallGridAdapter
 * that shares the check flags.
 */
public class ThumbnailAdapter extends ListAdapter {
	private Context mContext;
	private Handler mHandler;

	public ThumbnailAdapter(Context context, List<ImageEntity> lst, Handler handler) {
		super(context, lst, handler);
		mContext = context;
		mHandler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_grid, null);
		}
		TextView tv_date = (TextView) view.findViewById(R.id.tv_item_header);
		GridView grid = (GridView) view.findViewById(R.id.layout_grid);

		List<ImageEntity> list = getImageByDate((String) getItem(position));
		tv_date.setText(getItem(position) + " (" + list.size()
				+ (list.size() > 1 ? " items)" : " item)"));
		SmallGridAdapter adapter = new SmallGridAdapter(mContext, list, getListChecked(),
				getIndexByPosition(position, 0), mHandler);
		adapter.setModeView(getViewMode());
		grid.setAdapter(adapter);
		return view;
	}
}
