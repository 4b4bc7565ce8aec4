/*
 * Builds Volley string requests and passes them to the shared queue through RequestHelper. The raw
 * response body or the error goes back to the caller's Callback together with the id the caller
 * supplied, so one callback can tell several requests apart. The requestGet overloads fill in
 * defaults (id 0, no params) and all of them end in sendRequest, which does the actual work.
 */
package com.drabetro.mobile.net.volley;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class StringRequests {

	public interface Callback {

		public <T> void onSuccess(T t, int id);

		public void onError(VolleyError error, int id);
	}

	private static <T> void sendRequest(Activity context, int method, final String url, final Map<String, String> params,
			final Callback callback, final int id, Class<T> tClass) {
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				System.out.println("请求返回数据" + arg0);
				// The callback is optional; with a null callback the response is only printed to
				// standard output.
				if (callback != null) {
					callback.onSuccess(arg0, id);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (callback != null) {
					callback.onError(arg0, id);
				}

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};

		RequestHelper.getInstance().addToQueue(request);
	}

	public static <T> void requestGet(Activity context, String url, final Callback callback) {
		requestGet(context, url, callback, null);
	}

	public static <T> void requestGet(Activity context, String url, final Callback callback, int id, Class<T> tClass) {
		Map<String, String> params = null;
		sendRequest(context, Request.Method.GET, url, params, callback, id, tClass);
	}

	public static <T> void requestGet(Activity context, String url, final Callback callback, Class<T> tClass) {
		requestGet(context, url, callback, 0, tClass);
	}
}
