/*
 * Stand-in for Google Maps v1's MapView: draws no map, keeps its overlays, its centre and zoom.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * Ignores the flag in this stub; Google Maps v1 shows or hides its built-in zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return mController.mCenter;
	}

	public int getZoomLevel() {
		return mController.mZoom;
	}
}
