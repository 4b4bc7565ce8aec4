/*
 * A Gallery that turns each fling into one left or right key step, so a swipe moves a single item
 * instead of coasting through several.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DrabeTroGallery extends Gallery {
	public DrabeTroGallery(Context context) {
		super(context);
	}

	public DrabeTroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrabeTroGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A finger that ends further right than it started (e2.x greater than e1.x) counts as a left
	 * fling.
	 */
	private boolean isFlingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Returning true consumes the fling, so the default momentum scroll never starts.
		onKeyDown(isFlingLeft(e1, e2)?KeyEvent.KEYCODE_DPAD_LEFT:KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

}
