/*
 * Builds the query parameters of a suggestion request from a SuggestionSearchOption as soon as the
 * object is constructed. Through a.a it adds the keyword, city, optional location, city limit, and
 * fixed source and JSON-output markers.
 */
package com.baidu.platform.core.f;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.platform.base.f;
import com.baidu.platform.comapi.util.CoordTrans;
import com.baidu.platform.domain.b_2;

public class e extends f {
	public e(SuggestionSearchOption option) {
		a(option);
	}

	private void a(SuggestionSearchOption option) {

		a.a("q", option.mKeyword);
		a.a("region", option.mCity);
		if (option.mLocation != null) {
			LatLng location = new LatLng(option.mLocation.latitude,
					option.mLocation.longitude);
			// A location given in GCJ-02 is converted to Baidu coordinates before sending, the
			// reverse of the conversion applied to parsed suggestions; it is sent as "lat,lng",
			// e.g. "39.9,116.4".
			if (SDKInitializer.getCoordType() == CoordType.GCJ02) {
				location = CoordTrans.gcjToBaidu(location);
			}
			a.a("location", location.latitude + "," + location.longitude);
		}

		a.a("city_limit", option.mCityLimit ? "true" : "false");

		a.a("from", "android_map_sdk");

		a.a("output", "json");
	}

	@Override
	public String a(b_2 domain) {
		return domain.d();
	}
}
