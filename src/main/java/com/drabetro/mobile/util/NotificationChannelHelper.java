/*
 * Registers a default-importance notification channel on API 26 and later; on older systems the
 * call does nothing, as channels do not exist there.
 */
package com.drabetro.mobile.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class NotificationChannelHelper {
	/**
	 * Android 8.0 起通知必须属于一个渠道；渠道名即其 id
	 */
	public static void createChannel(NotificationManager manager, String channelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
		}
	}
}
