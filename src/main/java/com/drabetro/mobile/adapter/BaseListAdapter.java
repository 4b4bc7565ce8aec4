package com.drabetro.mobile.adapter;

import android.widget.BaseAdapter;

import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;

import java.util.List;

/**
 * Base of the paged list adapters. Subclasses with a data source override loadFirstPage and
 * loadNextPage; an adapter without one has no pages to give.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	/**
	 * NoMoreDataException is the no-more-pages signal; both defaults throw it right away.
	 */
	public List<CacheableItem> loadFirstPage(CacheableItem item) throws NoMoreDataException {
		throw new NoMoreDataException();
	}

	public List<CacheableItem> loadNextPage(CacheableItem item) throws NoMoreDataException {
		throw new NoMoreDataException();
	}
}
