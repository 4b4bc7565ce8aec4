/*
 * Shows or hides a bottom control bar with a slide animation from the anim resources.
 */
package com.drabetro.mobile.activity.pic.storage;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.drabetro.mobile.R;

/**
 * Slides a bottom control bar in and out.
 */
public class ControlsAnimator {

    public static void show(Context context, View view) {
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.option_entry_from_bottom));
    }

    public static void hide(Context context, View view) {
        // Any running slide is cleared first. The view is made invisible before animating, yet its
        // parent still draws it while the leave animation runs.
        view.clearAnimation();
        view.setVisibility(View.INVISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.option_leave_from_bottom));
    }
}
