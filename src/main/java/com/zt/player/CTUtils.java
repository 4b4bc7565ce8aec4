/*
 * Helpers for the floating player: whether a context is an activity that is finishing, the status
 * bar height in pixels (0 when the platform dimension is missing), and the screen width truncated
 * to int.
 */
package com.zt.player;

import android.app.Activity;
import android.content.Context;

import com.drabetro.mobile.util.DensityUtils;

/**
 * 悬浮窗用到的屏幕和界面工具
 */
public class CTUtils {

    public static boolean isActivityFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return (int) DensityUtils.getScreenWidth(context);
    }
}
