/*
 * Sets the startup order for its subclass screens and closes the screen on a rightward fling.
 * onCreate hides the title bar, inflates getLayoutId(), builds the gesture detector, then calls
 * initData, initViews and setupContent in that order, so each hook can rely on the ones before it.
 * Touches reach the detector only through onTouch, so a view must register this activity as its
 * touch listener for the fling to work.
 */
package com.drabetro.mobile.activity.pic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.drabetro.mobile.util.ShareHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragmentActivity extends FragmentActivity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {
	protected boolean busy = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected GestureDetector gestureDetector;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallow volume and menu key events
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_DOWN: // volume key
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_MENU: // menu key
				// Returning false without calling super means neither the views nor onKeyDown ever
				// receive these keys.
				return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/*
	 * * This method is used to find a view by its id.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) this.findViewById(id);
	}

	/**
	 * Returns the layout resource id used as content view.
	 */
	protected abstract int getLayoutId();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initViews();

	protected abstract void setupContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this step comes before the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(getLayoutId());
		// Built before the hooks run, so it already exists when a view set up in initViews
		// forwards touches to onTouch.
		gestureDetector = new GestureDetector(this, this);
		initData(savedInstanceState);
		initViews();
		setupContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A horizontal swipe to the right closes the activity
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			// The finger must travel more than 200 pixels to the right: a drag from x=100 to x=350
			// (250) closes the screen, and one ending at x=250 (150) does not.
			if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 0) {
				finish();
				ShareHelper.applyTransition(this, 1);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Intentionally saves no state
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * gesture detector
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
