package com.zalronix.camera;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder for tests: every fix is at Main Street, Springfield, USA. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	public static final String PLACE = "Main Street ,Springfield ,USA";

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
