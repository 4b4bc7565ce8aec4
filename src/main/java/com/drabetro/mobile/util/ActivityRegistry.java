/*
 * Keeps a static, synchronized list of live activities. Adding skips an activity that is already
 * present, so each appears at most once, and removing one that is absent changes nothing.
 */
package com.drabetro.mobile.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录当前存活的 Activity：onCreate 时加入，onDestroy 时移除
 */
public class ActivityRegistry {
	private static final List<Activity> activities = new LinkedList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
