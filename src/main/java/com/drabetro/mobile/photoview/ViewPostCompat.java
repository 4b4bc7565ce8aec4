/*
 * Static helper that queues a Runnable to run on a View's next animation frame by delegating
 * straight to View.postOnAnimation.
 */
package com.drabetro.mobile.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Forward compatible class to use View.postOnAnimation()
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ViewPostCompat {

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
