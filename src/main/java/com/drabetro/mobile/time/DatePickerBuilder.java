package com.drabetro.mobile.time;

import android.app.Activity;

/** Screen size for the date picker. */
public class DatePickerBuilder {
	private final Activity activity;

	public DatePickerBuilder(Activity activity) {
		this.activity = activity;
	}

	public int getScreenHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
