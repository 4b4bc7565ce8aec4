/*
 * Builds its spinner and hint text in code, with 12 dp vertical padding and the same gap before
 * the text, and starts idle with more data expected.
 */
package com.drabetro.mobile.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Footer row of the pull-to-refresh list: a spinner while loading and a hint text. */
public class FooterLoadingLayout extends LinearLayout {
	private final ProgressBar progressBar;
	private final TextView hintView;

	public FooterLoadingLayout(Context context) {
		this(context, null);
	}

	public FooterLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar);
		hintView = new TextView(context);
		hintView.setPadding(padding, 0, 0, 0);
		addView(hintView);
		show(false, true);
	}

	/**
	 * While loading, the spinner shows with the loading text whatever hasMoreData is; otherwise
	 * the spinner hides and the text says whether pulling up loads more or no data remains.
	 */
	void show(boolean loading, boolean hasMoreData) {
		progressBar.setVisibility(loading ? VISIBLE : GONE);
		hintView.setText(loading ? "正在加载..." : hasMoreData ? "上拉加载更多" : "没有更多数据了");
	}

	public TextView getmHintView() {
		return hintView;
	}
}
