/*
 * Base activity that fixes the startup order for its subclasses and turns a rightward swipe into
 * closing the screen. onCreate removes the title bar, sets the subclass's layout and builds a
 * GestureDetector that reports to this activity, then calls initParams, initView and initData in
 * that order. Touches reach the detector only through onTouch, so a view sends swipes here only if
 * this activity is set as its touch listener. Volume and menu keys are stopped before normal key
 * dispatch.
 */
package com.valnorel.mobile.activity.pic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnorel.mobile.util.ActivityTransition;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    protected GestureDetector gestureDetector;

    public BaseFragmentActivity() {
        ImageLoader.getInstance();
    }

    protected abstract void initData();

    protected abstract void initParams(Bundle bundle);

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // These three keys return false without reaching super, so neither the activity's key
        // callbacks nor any view sees them; every other key is dispatched normally.
        return (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
                event.getKeyCode() == KeyEvent.KEYCODE_MENU) ? false :
                super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Built before the subclass hooks run, so views wired in initView can already forward
        // touches through onTouch.
        gestureDetector = new GestureDetector(this, this);
        // savedInstanceState is null on a fresh launch, so subclasses must accept null here.
        initParams(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // Only a mainly horizontal fling that travels more than 200 px to the right closes the
            // screen; for example, a fling from x=100 to x=350 gives 250 and finishes, while a
            // leftward fling does nothing.
            if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 0) {
                finish();//activity切换的动画
                ActivityTransition.animate(this, 1);
            }
        }
        // Returns false even after finishing, so the fling is never reported as consumed.
        return false;
    }

    /**
     * Neither calls super nor writes to outState, so no view or fragment state is saved for
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
