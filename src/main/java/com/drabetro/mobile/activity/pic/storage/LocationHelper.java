/*
 * Keeps one shared listener that asks the Tencent location SDK for updates and remembers the first
 * successful fix. The first getInstance call creates it, gets the SDK manager for the app context
 * and registers for updates, and later calls return the same object. Until onLocationChanged
 * reports status 0, getLocation returns null; after that fix, updates are removed, so no further
 * fixes are requested.
 */
package com.drabetro.mobile.activity.pic.storage;

import com.drabetro.mobile.activity.DrabeTro;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationHelper implements TencentLocationListener {

    private static LocationHelper instance = null;

    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;

    private TencentLocation lastLocation;

    private LocationHelper() {

        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(3);

    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
            instance.locationManager = TencentLocationManager.getInstance(DrabeTro.getAppContext());
            // The instance itself is the listener, so results arrive in onLocationChanged below.
            instance.locationManager.requestLocationUpdates(instance.locationRequest, instance);
        }
        return instance;
    }

    public TencentLocation getLocation() {
        return lastLocation;
    }


    @Override
    public void onLocationChanged(TencentLocation location, int status, String reason) {
        if (status == 0) {
            // 定位成功
            instance.lastLocation = location;
            locationManager.removeUpdates(instance);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
