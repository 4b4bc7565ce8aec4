package com.drabetro.mobile.activity.pic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List/grid adapter of the picture picker: holds the items, subclasses build the rows.
 */
public abstract class ImageListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected List<T> items = new ArrayList<T>();

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	/**
	 * A null list leaves the items unchanged; the list is copied.
	 */
	public void setData(Context context, List<T> items) {
		this.context = context;
		if (items == null) return;
		// Copied so that later edits to the caller's list do not change the rows without a notify.
		this.items = new ArrayList<T>(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay the same for an item across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}
}
