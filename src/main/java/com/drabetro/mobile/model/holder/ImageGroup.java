/*
 * Groups image items under a title with an optional cover bitmap, through plain accessors with no
 * checks, so any field may be null.
 */
package com.drabetro.mobile.model.holder;

import android.graphics.Bitmap;

import java.util.List;

public class ImageGroup {
	public Bitmap getCover() {
		return cover;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	private Bitmap cover;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setItems(List<ImageItem> items) {
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	public List<ImageItem> getItems() {
		return items;
	}

	private String title;
	private List<ImageItem> items;

}
