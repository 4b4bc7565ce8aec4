/*
 * Lets a list be pulled down at the top to grow a header, and pulled up or tapped at the bottom to
 * load more, and reports both through a RefreshListener. onTouchEvent tracks the finger, resizes
 * the header through setHeaderHeight, and on release either starts a refresh or collapses the
 * header. The refreshing and loading flags stay set until the owner calls stopRefresh or
 * stopLoadMore, so no callback repeats while one is running.
 */
package com.drabetro.mobile.picture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose header grows as the list is pulled down at the top (released past the threshold
 * it calls onRefresh) and whose footer loads more when tapped or pulled up at the bottom.
 */
public class XListView extends ListView {

	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header, footer;
	private final int threshold;
	private RefreshListener listener;
	private boolean refreshing, loading, pulled;
	private String refreshTime = "";
	private int headerHeight;
	private float lastY, downY;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sixty density-independent pixels in pixels (density 2 gives 120). It sets both the
		// footer's height and the pull distance a release must pass.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Sets the header to zero height before it is added, so the list starts with the header
		// closed.
		setHeaderHeight(0, "");
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setHeight(threshold);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	public void setXListViewListener(RefreshListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// Removing first means enabling twice still leaves a single footer.
		removeFooterView(footer);
		if (enable) addFooterView(footer, null, false);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0, "");
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void setHeaderHeight(int height, String state) {
		// Clamps negative heights, so pushing back up shrinks the header to 0 and never below.
		headerHeight = Math.max(0, height);
		header.setHeight(headerHeight);
		header.setText(refreshTime.length() == 0 ? state : state + "\n最近更新: " + refreshTime);
	}

	private void loadMore() {
		if (loading || listener == null) return;
		loading = true;
		footer.setText("正在加载...");
		listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = ev.getRawY();
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the previous event, not from the down, so the header grows step by
			// step with each move.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top of the list, a downward move opens the header, and any move resizes a
			// header that is already open; an upward move with a closed header falls through to
			// normal scrolling.
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				// Damped so the header grows slower than the finger: a 90 px move adds 50 px.
				int height = headerHeight + (int) (dy / 1.8f);
				setHeaderHeight(height, height > threshold ? "松开刷新" : "下拉刷新");
				setSelection(0);
				pulled = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past the threshold with a listener, the header holds at threshold height while
			// refreshing; otherwise it closes.
			if (!refreshing && headerHeight > threshold && listener != null) {
				refreshing = true;
				setHeaderHeight(threshold, "正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0, "");
			}
			// Uses the whole drag since the down: the finger must rise more than the threshold
			// while the last row is shown.
			if (getFooterViewsCount() > 0 && getLastVisiblePosition() == getCount() - 1 && downY - ev.getRawY() > threshold) {
				loadMore();
			}
			// The list never saw the pull's moves: it gets a cancel, so the pressed row is not clicked.
			if (pulled) ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
