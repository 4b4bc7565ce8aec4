// Stand-in for Tencent location's listener: the callbacks the app implements (status 0 = a fix).
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
