/*
 * Handles connectivity broadcasts by logging through AppUtils.noOpLog. A line is written when the
 * active network's type differs from the last one this receiver recorded, or when no usable
 * network is active.
 */
package com.drabetro.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabetro.mobile.util.AppUtils;

public class NetConnectionReceiver extends BroadcastReceiver {
	/**
	 * Starts at -1, so the first broadcast with a mobile or Wi-Fi network counts as a change. The
	 * value lasts only as long as this receiver instance.
	 */
	private int lastNetworkType = -1;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any exception thrown while reading the connectivity state is caught and printed, so the
		// broadcast ends quietly.
		try {
			
			AppUtils.noOpLog("网络变化的action"+intent.getAction());
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			String logInfo = "the connection was ";

			// A missing active network, or background data turned off, is logged as disconnected
			// and leaves lastNetworkType as it was.
			if (activeNetwork != null &&
					connectivityManager.getBackgroundDataSetting()) {
				int networkType = activeNetwork.getType();
				if (networkType != lastNetworkType) {
					if (activeNetwork.isConnected()) {
						AppUtils.noOpLog("the connection Starting....");
						logInfo = AppUtils.isPushEnabled(context)?"网络变化==开启推送":"网络变化==关闭推送";
					} else {
						logInfo += "broken";
					}
					AppUtils.noOpLog(logInfo);
					lastNetworkType = networkType;
				}
			} else {
				AppUtils.noOpLog("网络变化==已经断开");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
