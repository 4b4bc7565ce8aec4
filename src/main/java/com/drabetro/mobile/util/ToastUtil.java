/*
 * Shows toasts through one static Toast that is reused. Later calls only replace its text, so each
 * new message cuts in on the one already showing instead of queuing. The duration and context used
 * are those of the first call that creates the toast.
 */
package com.drabetro.mobile.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Shared by all methods. Once the centered variant has set its gravity, the toast stays
	 * centered for later messages.
	 */
	private static Toast toast = null;

	public static void showToastById(Context cxt, int strId) {
		showToast(cxt, cxt.getString(strId));
	}

	public static void showToast(Context cxt, String msg) {
		showToastWithDuration(cxt, msg, Toast.LENGTH_SHORT);
	}

	private static void showToastWithDuration(Context cxt, String msg, int duration) {
		// Duration is applied only here, so after the first toast a long request still shows with
		// the first duration.
		if (null == toast) {
			toast = Toast.makeText(cxt, msg, duration);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	
	private static void showCenteredToast(Context cxt, String msg, int duration,int gravity) {
		if (null == toast) {
			toast = Toast.makeText(cxt, msg, duration);
		} else {
			toast.setText(msg);
		}
		// Gravity is always CENTER here, whatever gravity value is passed.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showLongToastById(Context cxt, int strId) {
		showToastWithDuration(cxt, cxt.getString(strId), Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context cxt, String msg) {
		showToastWithDuration(cxt, msg, Toast.LENGTH_LONG);
	}
	
	public static void showCenteredLongToast(Context cxt, String msg){
		showCenteredToast (cxt, msg, Toast.LENGTH_LONG,Gravity.CENTER);
	}

	public static void showShortToast(Context cxt, String msg) {
		showToastWithDuration(cxt, msg, Toast.LENGTH_SHORT);
	}

	public ToastUtil() {

	}
}
