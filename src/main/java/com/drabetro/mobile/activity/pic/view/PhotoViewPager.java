package com.drabetro.mobile.activity.pic.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Preview pager that reports a swipe past its first or last page to an OnDirectListener. */
public class PhotoViewPager extends ViewPager {

	public interface OnDirectListener {
		/** direction is -1 for a swipe back past the first page, 1 for a swipe on past the last. */
		void onDirect(int direction);
	}

	private OnDirectListener directListener;
	private float downX;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyDirectListener(OnDirectListener listener) {
		directListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && directListener != null && getAdapter() != null) {
			float dx = ev.getX() - downX;
			// The threshold is a quarter of the width with integer division; for example, 1080 px
			// gives 270 px. A positive dx means the finger moved right, which is a swipe back.
			if (dx > getWidth() / 4 && getCurrentItem() == 0) {
				directListener.onDirect(-1);
			} else if (-dx > getWidth() / 4 && getCurrentItem() == getAdapter().getCount() - 1) {
				directListener.onDirect(1);
			}
		}
		// Events always reach ViewPager, so normal paging still works alongside the listener.
		return super.dispatchTouchEvent(ev);
	}
}
