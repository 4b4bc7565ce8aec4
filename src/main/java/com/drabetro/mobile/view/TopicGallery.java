/*
 * Gallery whose fling steps one item at a time instead of scrolling by velocity. The fling
 * direction becomes a D-pad key code, which the Gallery's own onKeyDown handles; scrolling is left
 * to the base class.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class TopicGallery extends Gallery {

    public TopicGallery(Context context) {
        super(context);
    }

    public TopicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True when the gesture ends to the right of where it began; an equal x counts as a left
     * swipe.
     */
    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        float x = e2.getX();
        float start = e1.getX();
        return x > start;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Move by exactly one item per fling
        int keyCode = isSwipeRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        // A right swipe sends DPAD_LEFT and a left swipe sends DPAD_RIGHT. Both velocities are
        // ignored, and returning true marks the fling as handled.
        onKeyDown(keyCode, null);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
