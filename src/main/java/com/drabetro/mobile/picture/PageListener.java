/*
 * Callback that InfosListLayout uses to report the visible page index while scrolling.
 */
package com.drabetro.mobile.picture;

public interface PageListener {
	void onPageChanged(int pageNum, int lastScroll, boolean reload);
}
