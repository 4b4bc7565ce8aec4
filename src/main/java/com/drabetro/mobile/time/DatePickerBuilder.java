/*
 * Gives the date picker the activity's screen height from DensityUtils, truncated to an int.
 */
package com.drabetro.mobile.time;

import android.app.Activity;

import com.drabetro.mobile.util.DensityUtils;

/** Screen size for the date picker. */
public class DatePickerBuilder {
	private final Activity activity;

	public DatePickerBuilder(Activity activity) {
		this.activity = activity;
	}

	public int getScreenHeight() {
		return (int) DensityUtils.getScreenHeight(activity);
	}
}
