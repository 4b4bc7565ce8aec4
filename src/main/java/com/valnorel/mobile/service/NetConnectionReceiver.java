/*
 * Logs network changes, keeping the last connected network type in an instance field so that a
 * repeat broadcast for the same type is ignored. The log line for a new connection says whether
 * push is enabled.
 */
package com.valnorel.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnorel.mobile.util.AppUtil;

/**
 * 本类用于监听网络变化
 * 
 */

public class NetConnectionReceiver extends BroadcastReceiver {

	private int lastNetworkType = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			AppUtil.log("网络变化的action" + intent.getAction());
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			// No active network, or background data turned off, is logged as a disconnect and
			// leaves lastNetworkType unchanged.
			if (!(info != null && connectMgr.getBackgroundDataSetting())) {
				AppUtil.log("网络变化==已经断开");
				return;
			}
			int type = info.getType();
			if (type == lastNetworkType) {
				return;
			}
			String typeInfo;
			if (info.isConnected()) {
				AppUtil.log("the connection Starting....");
				if (AppUtil.isPushEnabled(context))
					typeInfo = "网络变化==开启推送";
				else
					typeInfo = "网络变化==关闭推送";

			} else {
				typeInfo = "the connection was broken";
			}
			AppUtil.log(typeInfo);
			// Recorded only after logging, so an exception above keeps the previous type.
			lastNetworkType = type;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
