/*
 * Converts between dp and px using the display density of the given Context's resources, and reads
 * raw screen size and density from the same DisplayMetrics.
 */
package com.drabetro.mobile.util;

import android.content.Context;

public class DensityUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (value * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * 获取当前屏幕高度（px）
     */
    public static final float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取当前屏幕宽度（px）
     */
    public static final float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static final int getScreenWidthDp(Context context) {
        // Width in dp, rounded the same way in pxToDp: 1080 px at density 3.0 gives 360.
        return pxToDp(context,context.getResources().getDisplayMetrics().widthPixels);
    }
}
