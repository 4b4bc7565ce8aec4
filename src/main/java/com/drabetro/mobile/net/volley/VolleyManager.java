package com.drabetro.mobile.net.volley;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	/**
	 * Throws until init has run, so init must be called once before any request is queued.
	 */
	public static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		} else {
			return requestQueue;
		}

	}

	public static void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);

		/*
		 * We are going to use ImageLoader too. Its cache size is derived
		 * from the VM memory class (in megabytes).
		 */
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/8th of the available memory, in bytes, for this memory cache
		final BitmapLruCache lruCache = new BitmapLruCache(1024 * 1024 * memClass / 8);

		imageLoader = new ImageLoader(requestQueue, lruCache);
	}

}
