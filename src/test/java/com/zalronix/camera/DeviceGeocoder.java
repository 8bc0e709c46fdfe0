/*
 * Fakes the device's location for Robolectric tests. fix pushes a network Location through the
 * shadowed LocationManager, and the Geocoder shadow answers any reverse lookup with one fixed
 * address, so a test can expect PLACE on whatever the app geocodes.
 */
package com.zalronix.camera;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's location for tests: network fixes, and a geocoder that places every fix at Main Street. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	public static final String PLACE = "Main Street ,Springfield ,USA";

	/** The device's network fix at this point, delivered to the app's listeners. */
	public static void fix(Context context, double latitude, double longitude) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf(manager).simulateLocation(fix);
		// Idling the main looper runs callbacks queued by the delivery, so the app's listeners
		// have acted before fix returns.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, PLACE);
		address.setThoroughfare("Main Street");
		address.setLocality("Springfield");
		address.setCountryName("USA");
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		List<Address> list = new ArrayList<Address>();
		list.add(address);
		return list;
	}
}
