/*
 * Passes every touch through a GestureDetector before the children get it, and on a qualifying
 * fling hides the keyboard, finishes the activity and applies ShareHelper's transition 1.
 */
package com.drabetro.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drabetro.mobile.util.ShareHelper;

/**
 * Root layout of a screen that, once given its activity, closes it on a fling to the right that
 * starts at the left edge, hiding the keyboard of the given EditText first.
 */
public class MyRelativeLayout extends RelativeLayout {
	private Activity activity;
	private EditText editText;
	private final GestureDetector gestureDetector;

	public MyRelativeLayout(Context context) {
		this(context, null);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling must start in the left fifth, travel right at least a third of the
				// width and be more horizontal than vertical; for width 1000 that is start x at
				// most 200 and end x at least start plus 333 (integer division). Without
				// setActivity nothing happens.
				if (activity == null || e1 == null || e1.getX() > getWidth() / 5 || e2.getX() - e1.getX() < getWidth() / 3
						|| Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				if (editText != null) {
					((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
				return true;
			}
		});
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, so children still receive every event as usual.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
