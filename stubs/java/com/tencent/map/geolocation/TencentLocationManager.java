// Stand-in for Tencent location's manager, over Android's LocationManager: a request answers the listener
// once, with the newest last known location (status 0) or with status 1 when there is none.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

public class TencentLocationManager {
	private static TencentLocationManager instance;
	private final Context context;

	private TencentLocationManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager(context);
		}
		return instance;
	}

	public void requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			listener.onLocationChanged(null, 1, "no location permission");
			return;
		}
		if (best == null) {
			listener.onLocationChanged(null, 1, "no last known location");
			return;
		}
		Address address = null;
		try {
			List<Address> found = Geocoder.isPresent()
					? new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1) : null;
			address = found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			// no address service reachable: the fix is still given, without names
		}
		listener.onLocationChanged(new TencentLocation(best, address), 0, "");
	}

	// a request answers once and leaves nothing registered
	public void removeUpdates(TencentLocationListener listener) {
	}
}
