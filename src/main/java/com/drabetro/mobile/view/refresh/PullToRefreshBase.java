/*
 * Stacks a hidden text header above the wrapped view and keeps a footer for subclasses to place. A
 * vertical drag is intercepted once it passes the touch slop and the subclass reports the view at
 * its top, or at its bottom when pull load is on. The header is then sized to half the drag, and
 * the release decides the action. refreshing and loading each block a second start until the
 * matching on...RefreshComplete call, so the listener must make that call or later starts are
 * ignored.
 */
package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header above the wrapped view: pulling the view down past the header's threshold (or
 * doPullRefreshing) calls onPullDownToRefresh; loadMore calls onPullUpToRefresh. The
 * on...RefreshComplete calls end either state.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T refreshableView;
	protected final FooterLoadingLayout footer;
	protected boolean hasMoreData = true;
	private final TextView header;
	private OnRefreshListener<T> refreshListener;
	private boolean pullLoadEnabled, refreshing, loading;
	private String lastUpdatedLabel = "";
	private float downY;
	private final int touchSlop, threshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A release counts only when half the drag exceeds 60 dp: at density 2 the threshold is
		// 120 px, so the finger must move more than 240 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footer = new FooterLoadingLayout(context);
	}

	protected void setRefreshableView(T view) {
		refreshableView = view;
		// Height 0 with weight 1 lets the view fill whatever height the header leaves.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		footer.show(loading, hasMoreData);
	}

	public void setLastUpdatedLabel(String label) {
		lastUpdatedLabel = label;
	}

	/**
	 * smoothScroll is not used; refresh runs on the UI thread after delayMillis and is skipped if
	 * one is already running.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		footer.show(false, hasMoreData);
	}

	private void refresh() {
		if (refreshing) return;
		refreshing = true;
		showHeader("正在刷新...", threshold);
		if (refreshListener != null) refreshListener.onPullDownToRefresh(this);
	}

	protected void loadMore() {
		// Nothing starts while a refresh or load runs, or after the last load reported no more
		// data.
		if (refreshing || loading || !hasMoreData) return;
		loading = true;
		footer.show(true, true);
		if (refreshListener != null) refreshListener.onPullUpToRefresh(this);
	}

	private void showHeader(String state, int height) {
		header.setVisibility(VISIBLE);
		header.setHeight(height);
		header.setText(lastUpdatedLabel.length() == 0 ? state : state + "\n最后更新: " + lastUpdatedLabel);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loading) {
			float dy = ev.getY() - downY;
			return dy > touchSlop && isReadyForPullDown() || dy < -touchSlop && pullLoadEnabled && isReadyForPullUp();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downY is saved in onInterceptTouchEvent at ACTION_DOWN; halving makes the pull feel
		// resistant, e.g. a 300 px drag shows a 150 px header.
		float pulled = (ev.getY() - downY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (pulled > 0) showHeader(pulled > threshold ? "松开刷新" : "下拉刷新", (int) pulled);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulled > threshold) {
				refresh();
			} else {
				header.setVisibility(GONE);
				// Pulling up far enough loads more only when pull load is on; otherwise the
				// release just hides the header.
				if (-pulled > threshold && pullLoadEnabled) loadMore();
			}
			break;
		}
		// Returning true keeps the rest of the intercepted gesture coming here.
		return true;
	}
}
