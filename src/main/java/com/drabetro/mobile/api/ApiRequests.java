/*
 * Builds GET URLs for the mobile API and sends them through StringRequests with the caller's
 * activity and callback. Each fetch method takes a path from ApiClient.buildUrl and starts from a
 * fresh commonParams map, which it may extend with its own entries. It then passes both to
 * appendQueryParams before issuing the request. commonParams reads the screen height from DrabeTro
 * to pick the thumbnail size.
 */
package com.drabetro.mobile.api;

import android.app.Activity;
import android.net.Uri;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.net.volley.StringRequests;
import com.drabetro.mobile.util.AppUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApiRequests {

    /**
     * Returns null if the encoding throws, after printing the stack trace.
     */
    public static String urlEncode(String url, String enc) {
        String str = null;
        try {
            str = URLEncoder.encode(url, enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static String appendQueryParams(Map<String, String> params, String url) {
        StringBuffer sb = new StringBuffer(url);
        // Uses & when the URL already has a query, otherwise ?.
        sb.append(sb.toString().contains("?") ? "&" : "?");
        Set<String> keys = params.keySet();
        for (String key : keys) {
            // Only values are percent-encoded; keys go in as they are, and HashMap gives the pairs
            // no fixed order.
            sb.append(key + "=" + urlEncode(params.get(key), "utf-8") + "&");
        }
        sb.deleteCharAt(sb.length() - 1);
        AppUtils.noOpLog(sb.toString());
        return sb.toString();
    }

    public static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", "6.0.0");
        params.put("type", "mobile");
        int screenHeight = DrabeTro.getScreenHeight();
        // A non-positive height falls back to 480, e.g. height 0 gives thumbsize=480 and height
        // 1920 gives thumbsize=1920.
        if (screenHeight > 0) {
            params.put("thumbsize", screenHeight + "");
        } else {
            params.put("thumbsize", "480");
        }
        params.put("phonetype", "android");
        return params;
    }

    public static void fetchBaoliaoField(Activity activity, StringRequests.Callback callback) {
        Uri.Builder b = ApiClient.buildUrl("mobile", "baoliao", "field");
        String url = b.toString();
        url = appendQueryParams(commonParams(), url);
        StringRequests.requestGet(activity, url, callback);
    }

    public static void fetchSplash(
            Activity activity, StringRequests.Callback callback,
            int screenWidth, int screenHeight) {
        Uri.Builder b = ApiClient.buildUrl("mobile", "index", "splash");
        // A new map is made on each call, so adding splash-only keys does not affect other
        // requests.
        Map<String, String> params = commonParams();
        params.put("system_name", "android");
        params.put("screen_width", String.valueOf(screenWidth));
        params.put("screen_height", String.valueOf(screenHeight));
        int screenHeightAgain = DrabeTro.getScreenHeight();
        if (screenHeightAgain > 0) {
            params.put("thumbsize", screenHeightAgain+ "");
        } else {
            params.put("thumbsize", "480");
        }
        String url = b.toString();
        url = appendQueryParams(params, url);
        StringRequests.requestGet(activity, url, callback);
    }

    public static void fetchCategories(Activity activity, StringRequests.Callback callback) {
        Uri.Builder b = ApiClient.buildUrl("mobile", "content", "category");
        String url = b.toString();
        url = appendQueryParams(commonParams(), url);
        StringRequests.requestGet(activity, url, callback);
    }
}
