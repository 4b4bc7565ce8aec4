/*
 * Wraps a ListView built in code and listens to its scrolling. The base class's pull checks are
 * answered from the first and last visible children. With scroll loading on, the footer is added
 * as a non-selectable last row, and onScroll calls loadMore whenever the last row is visible.
 */
package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView; with scroll loading on, reaching the last row loads more while more
 * data is expected.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private boolean scrollLoadEnabled;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRefreshableView(new ListView(context));
		refreshableView.setOnScrollListener(this);
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
		// Removing the footer first keeps repeated calls from adding it twice.
		refreshableView.removeFooterView(footer);
		if (enabled) refreshableView.addFooterView(footer, null, false);
	}

	public FooterLoadingLayout getFooterLoadingLayout() {
		return footer;
	}

	@Override
	protected boolean isReadyForPullDown() {
		View first = refreshableView.getChildAt(0);
		// An empty list counts as at the top; otherwise the first row must be fully visible.
		return first == null || refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return last == null || refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& last.getBottom() <= refreshableView.getHeight();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int extraRows = refreshableView.getHeaderViewsCount() + refreshableView.getFooterViewsCount();
		// totalItemCount includes header and footer rows, so a list holding only those never
		// loads. onScroll fires repeatedly, and loadMore's own checks stop duplicate loads.
		if (scrollLoadEnabled && totalItemCount > extraRows && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
