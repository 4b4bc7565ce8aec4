// Stand-in for Tencent location's fix: an Android Location plus the Geocoder's address for it (null when
// there is none, then province, city and district are empty).
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentLocation {
	private final Location location;
	private final Address address;

	TencentLocation(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String getProvince() {
		return address == null ? "" : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? "" : address.getLocality();
	}

	public String getDistrict() {
		return address == null ? "" : address.getSubLocality();
	}
}
