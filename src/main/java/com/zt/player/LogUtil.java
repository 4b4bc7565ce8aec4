/*
 * Logs through android.util.Log under one shared tag, joining the two message parts with a space;
 * the overloads with a Throwable pass it on so its stack trace is logged too.
 */
package com.zt.player;

import android.util.Log;

public class LogUtil {
    private final static String TAG = "OpenDrabetro";

    public static void d(String msg1, String msg2) {
        Log.d(TAG, msg1 + " " + msg2);
    }

    public static void e(String msg1, String msg2) {
        Log.e(TAG, msg1 + " " + msg2);
    }

    public static void e(String msg1, String msg2, Throwable throwable) {
        Log.e(TAG, msg1 + " " + msg2, throwable);
    }

    public static void w(String msg1, String msg2) {
        Log.w(TAG, msg1 + " " + msg2);
    }

    public static void w(String msg1, String msg2, Throwable throwable) {
        Log.w(TAG, msg1 + " " + msg2, throwable);
    }
}
