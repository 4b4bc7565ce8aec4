/*
 * Holds the latest page of PictureItems fetched by PageLoadTask until InfosListLayout consumes it
 * and clears it to null.
 */
package com.drabetro.mobile.picture;

import com.drabetro.mobile.model.PictureItem;

import java.util.List;

/**
 * 内容持有对象
 *
 */
public class ContentHolder {
	private List<PictureItem> items;

	public List<PictureItem> getItems() {
		return items;
	}

	public void setItems(List<PictureItem> items) {
		this.items = items;
	}

	private String lastId = "0";
	private int index = 0;

}
