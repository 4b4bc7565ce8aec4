/*
 * Caches the display's density and pixel width and height in static fields, filled from an
 * activity's default display by initMetrics.
 */
package com.drabetro.mobile.view.drag;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {

    /**
     * Screen's density.
     */
    public static float density;

    /**
     * Screen's height.
     */
    public static int screenHeight;

    /**
     * Screen's width.
     */
    public static int screenWidth;

    /**
     * initialize metrics values.
     */
    public static void initMetrics(Activity activity) {
        // get screen metrics
        if (density == 0.0f || screenWidth == 0 || screenHeight == 0) {
            // Metrics are read only while any value is still zero, so later calls keep the first
            // values read.
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            density = metric.density;
            screenHeight = metric.heightPixels; // 屏幕高度（像素）
            screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        }
    }

}
