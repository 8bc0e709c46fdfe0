/* Stand-in for Google Maps v1's MyLocationOverlay: the device's last known fix as a point. */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final Context mContext;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
	}

	public GeoPoint getMyLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null)
			return null;
		return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
	}
}
