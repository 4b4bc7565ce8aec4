/*
 * Lazily creates one shared helper, checking again inside the lock so that two threads cannot both
 * construct it. It hands each request, tagged with a fixed name, to VolleyManager's queue.
 */
package com.drabetro.mobile.net.volley;

import com.android.volley.Request;

public class RequestHelper {

	private static RequestHelper instance;

	public static RequestHelper getInstance() {
		if (instance == null) {
			synchronized (RequestHelper.class) {
				if (instance == null) {
					instance = new RequestHelper();
				}
			}
		}
		return instance;
	}

	public <T> void addToQueue(Request<T> request) {
		request.setTag("VolleyPatterns");
		VolleyManager.getRequestQueue().add(request);
	}

}
