/* Stand-in for Google Maps v1's MapController: moves the stand-in map's centre and zoom. */
package com.google.android.maps;

public class MapController {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public void animateTo(GeoPoint point) {
		mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		mZoom = zoomLevel;
		return mZoom;
	}
}
