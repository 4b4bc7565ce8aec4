/*
 * Pairs an image URL with its decoded bitmap and a long time value, all set and read through plain
 * accessors.
 */
package com.drabetro.mobile.model.holder;

import android.graphics.Bitmap;

public class ImageItem {
	private String url;
	private Bitmap bitmap;

	private long time;

	public String getUrl() {
		return url;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public long getTime() {
		return time;
	}

}
