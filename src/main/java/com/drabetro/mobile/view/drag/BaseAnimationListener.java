package com.drabetro.mobile.view.drag;

import android.view.animation.Animation;

/** AnimationListener with empty callbacks, so subclasses override only those they need. */
public class BaseAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
