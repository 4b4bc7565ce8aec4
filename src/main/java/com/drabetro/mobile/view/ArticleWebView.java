/*
 * A WebView that passes each scroll change to one optional listener, set through the setter and
 * read back through the getter; with no listener set, scrolling runs only the default WebView
 * handling.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ArticleWebView extends WebView {
	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return scrollCallback;
	}

	public ArticleWebView(Context context) {
		super(context);
	}

	public ArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnScrollChangedCallback scrollCallback;

	public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
		this.scrollCallback = onScrollChangedCallback;
	}

	/**
	 * Impliment in the activity/fragment/view that you want to listen to the webview
	 */
	public static interface OnScrollChangedCallback {
		public void onScrolled(int l, int t);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollCallback != null) {
			// Reports the change since the previous scroll rather than the new offset: going from
			// t=100 to t=140 gives t=40, and scrolling back up gives a negative value.
			scrollCallback.onScrolled(l - oldl, t - oldt);
		}
	}
}
