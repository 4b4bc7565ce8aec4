// Stand-in for Tencent location's request. The stand-in answers from Android's last known location, so the
// request level (how much address detail to fetch) changes nothing.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setRequestLevel(int level) {
		return this;
	}
}
