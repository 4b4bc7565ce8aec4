/*
 * A Gallery meant to sit inside a ViewPager: on each dispatched, intercepted or handled touch it
 * asks the pager not to intercept, so horizontal swipes move the gallery rather than the pager. A
 * fling moves one item through a left or right key step. setmPager must be called before the first
 * touch, since each touch handler calls the pager.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GuideGallery extends Gallery {

	private ViewPager pager;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isFlingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Repeated on every event, since a ViewGroup clears this request when a new gesture
		// starts.
		pager.requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	public ViewPager getmPager() {
		return pager;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Rightward finger motion steps to the previous item, and the fling is always consumed.
		onKeyDown(isFlingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		pager.requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pager.requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}

	public void setmPager(ViewPager pager) {
		this.pager = pager;
	}
}
