/*
 * Keeps map pins in a list that backs the overlay's size and createItem. Each pin must go through
 * addOverlay, because populate makes the overlay reload its items through those two methods.
 */
package com.zalronix.camera.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.zalronix.camera.GalleryActivity;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map pins. Tapping one opens the gallery filtered by the pin's location, its snippet.
 */
public class CustomMakerOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public CustomMakerOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the marker's bottom centre on the pin's point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		Intent intent = new Intent(mContext, GalleryActivity.class);
		intent.putExtra("LOCATION", mOverlays.get(index).getSnippet());
		intent.putExtra("MAP", 1);
		mContext.startActivity(intent);
		// Returning true marks the tap as handled.
		return true;
	}
}
