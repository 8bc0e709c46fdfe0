/*
 * Shows one marker on a Google map, centred on coordinates passed in the launching intent's
 * extras. onCreate reads the API key, marker drawable id, coordinates and the marker's title and
 * message from the extras, builds a MapView in code, adds a CustomMakerOverlay holding one
 * OverlayItem, and sets the map as the content view. A missing or blank API key ends the activity
 * before any view is built.
 */
package com.zalronix.camera.core.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalronix.camera.other.CustomMakerOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class ELCameraPhotoMap extends MapActivity {

	// keys for extras bundle
	public static final String API_KEY = "API_KEY";
	public static final String ID_RESOURCE = "ID_RESOURCE";
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String TITLE_DIALOG = "TITLE_DIALOG";
	public static final String MESSAGE_DIALOG = "MESSAGE_DIALOG";
	
	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;
	private CustomMakerOverlay itemizedoverlay;
	private List<Overlay> mapOverlays;

	// use extras bundle to pass Google Map Api key
	private String mApiKey;
	private int idResourceMaker;
	/**
	 * GeoPoint takes integer microdegrees, so callers pass degrees times one million, e.g. 48.5
	 * degrees is sent as 48500000.
	 */
	private int latitude;
	private int longitude;
	private String titleDialog;
	private String messageDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bundle.getInt returns 0 for an absent key, so missing coordinates or drawable id become
		// 0 rather than failing here.
		if (getIntent().getExtras() != null) {
			mApiKey = getIntent().getExtras().getString(API_KEY);
			idResourceMaker = getIntent().getExtras().getInt(ID_RESOURCE);
			latitude = getIntent().getExtras().getInt(LATITUDE);
			longitude = getIntent().getExtras().getInt(LONGITUDE);
			titleDialog = getIntent().getExtras().getString(TITLE_DIALOG);
			messageDialog = getIntent().getExtras().getString(MESSAGE_DIALOG);
		}

		// Runs even when the intent had no extras, because mApiKey then stays null; return keeps
		// the rest of onCreate from running after finish().
		if (mApiKey == null || mApiKey.trim().compareTo("") == 0) {
			finish();
			return;
		}
		mapView = new MapView(this, mApiKey);
		mapView.setClickable(true);

		mapView.setBuiltInZoomControls(true);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mapOverlays = mapView.getOverlays();
		// ID_RESOURCE must name a drawable resource; getDrawable throws
		// Resources.NotFoundException for an id it cannot resolve.
		Drawable drawable = this.getResources().getDrawable(idResourceMaker);
		itemizedoverlay = new CustomMakerOverlay(drawable, this);
		GeoPoint point = new GeoPoint(latitude,longitude);
		mapView.getController().setCenter(point);
		// Title and message come from the extras and may be null if they were not supplied.
		OverlayItem overlayitem = new OverlayItem(point, titleDialog, messageDialog);
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
		mapView.postInvalidate();
		setContentView(mapView, layoutParams);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads the overlay's last fix; when none is known, a short toast is shown and the map stays
	 * where it is, otherwise it pans there and sets zoom level 10.
	 */
	private void zoomToMyLocation() {

		GeoPoint myLocationGeoPoint = myLocationOverlay.getMyLocation();
		if (myLocationGeoPoint != null) {
			mapView.getController().animateTo(myLocationGeoPoint);
			mapView.getController().setZoom(10);
		} else {
			Toast.makeText(this, "Cannot determine location", Toast.LENGTH_SHORT).show();
		}
	}

}
