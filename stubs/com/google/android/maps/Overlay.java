/* Stand-in for Google Maps v1's Overlay: something laid over the map. */
package com.google.android.maps;

public abstract class Overlay {
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
