/*
 * Turns a JSON place-suggestion response into a SuggestionResult and passes it on through a.a. The
 * entry method first tries the inherited three-argument a. Only when that does not return true
 * does it fall back to the static parser. The static parser maps the "status" code to an error
 * and, for status 0, fills the suggestion list. Points are converted from Baidu coordinates to
 * GCJ-02 whenever the SDK is set to GCJ02.
 */
package com.baidu.platform.core.f;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.platform.comapi.util.CoordTrans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d extends com.baidu.platform.base.e {

	@Override
	public void a(String content) {
		SuggestionResult suggestionResult = new SuggestionResult();
		boolean result = a(content, suggestionResult, true);
		if (result != true) {
			a(content, suggestionResult);
		}
		a.a(suggestionResult);
	}

	public static boolean a(String response,
			SuggestionResult suggestionResult) {
		try {
			JSONObject rootNode = new JSONObject(response);
			// optInt yields 0 when "status" is missing or not numeric, so such a response is
			// parsed as a success; e.g. {"status":2} maps to SEARCH_OPTION_ERROR and {"status":5}
			// to RESULT_NOT_FOUND.
			int resultCode = rootNode.optInt("status");

			switch (resultCode) {
			case 0:// 正常
				a(rootNode, suggestionResult);
				break;
			case 1:
				suggestionResult.error = SearchResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR;
				break;
			case 2:
				suggestionResult.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
				break;
			default:
				suggestionResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			suggestionResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}

		// Returns false on every path, including a successful parse; the outcome is carried only
		// in suggestionResult.error.
		return false;
	}

	private static boolean a(JSONObject rootNode,
			SuggestionResult suggestionResult) {
		if (rootNode == null) {
			return false;
		}
		// NO_ERROR is set before the array is read so that a missing or empty "result" array can
		// downgrade it to RESULT_NOT_FOUND below.
		suggestionResult.error = SearchResult.ERRORNO.NO_ERROR;

		JSONArray jsonResults = rootNode.optJSONArray("result");
		if (jsonResults != null && jsonResults.length() != 0) {
			ArrayList<SuggestionResult.SuggestionInfo> suggestionInfos = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (int i = 0; i < jsonResults.length(); i++) {
				// Entries for which opt gives null are skipped, so the list can be shorter than
				// the JSON array.
				JSONObject jsonResult = (JSONObject) jsonResults.opt(i);
				if (jsonResult != null) {
					SuggestionResult.SuggestionInfo suggestionInfo = new SuggestionResult.SuggestionInfo();
					String key = jsonResult.optString("name");
					if (key != null) {
						suggestionInfo.key = key;
					}

					String city = jsonResult.optString("city");
					if (city != null) {
						suggestionInfo.city = city;
					}

					String district = jsonResult.optString("district");
					if (district != null) {
						suggestionInfo.district = district;
					}

					String uid = jsonResult.optString("uid");
					if (uid != null) {
						suggestionInfo.uid = uid;
					}

					JSONObject location = jsonResult.optJSONObject("location");
					if (location != null) {
						// optDouble returns NaN for a missing "lat" or "lng", and that value is
						// passed to the LatLng constructor as is.
						double lat = location.optDouble("lat");
						double lon = location.optDouble("lng");
						LatLng pt = new LatLng(lat, lon);
						if (SDKInitializer.getCoordType() == CoordType.GCJ02) {
							pt = CoordTrans.baiduToGcj(pt);
						}
						suggestionInfo.pt = pt;
					}
					suggestionInfos.add(suggestionInfo);
				}
			}

			suggestionResult.setSuggestionInfo(suggestionInfos);
		} else {
			suggestionResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		// True means only that rootNode was non-null; a not-found result also returns true.
		return true;
	}
}
