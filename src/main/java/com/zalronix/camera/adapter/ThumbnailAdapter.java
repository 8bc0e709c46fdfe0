package com.zalronix.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalronix.camera.EditActivity;
import com.zalronix.camera.R;
import com.zalronix.camera.entity.ImageEntity;

import java.util.List;

/**
 * ListAdapter's rows by creation date, each showing its images in a grid of SmallGridAdapter
 * that shares the check flags.
 */
public class ThumbnailAdapter extends ListAdapter {
	// layout_item_grid's numColumns
	private static final int COLUMNS = 4;
	private Context mContext;
	private Handler mHandler;
	// SmallGridAdapter sends 1 on every check and 0 on every uncheck. They are counted here and
	// passed on as ListAdapter does: 0 when the count goes from 0 to 1 or from 1 to 0.
	private Handler mCheckHandler = new Handler() {
		public void handleMessage(Message msg) {
			mCheckCount += (msg.what == 1) ? 1 : -1;
			if (mCheckCount == msg.what) {
				setViewMode(msg.what == 1 ? EDIT_MODE : NORMAL_MODE);
				mHandler.sendEmptyMessage(0);
			}
		}
	};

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

		final List<ImageEntity> list = getImageByDate((String) getItem(position));
		tv_date.setText(getItem(position) + " (" + list.size()
				+ (list.size() > 1 ? " items)" : " item)"));
		SmallGridAdapter adapter = new SmallGridAdapter(mContext, list, getListChecked(),
				getIndexByPosition(position, 0), mCheckHandler);
		adapter.setViewMode(getViewMode());
		grid.setAdapter(adapter);
		// The grid sits in a list row and does not scroll: it is as tall as all its rows.
		View cell = adapter.getView(0, null, grid);
		cell.measure(0, 0);
		grid.getLayoutParams().height = cell.getMeasuredHeight() * ((list.size() + COLUMNS - 1) / COLUMNS);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				if (getViewMode() == NORMAL_MODE) {
					Intent intent = new Intent(mContext, EditActivity.class);
					intent.putExtra("path", list.get(pos).getOrginal_image_path());
					intent.putExtra("view", 2);
					intent.putExtra("effectId", list.get(pos).getEffect_id());
					intent.putExtra("templateId", list.get(pos).getTemplate_id());
					intent.putExtra("infoId", list.get(pos).getId() + 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					v.findViewById(R.id.im_check).performClick();
				}
			}
		});
		return view;
	}
}
