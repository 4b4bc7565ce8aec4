package com.drabetro.mobile.time;

import android.view.View;
import android.widget.DatePicker;

import java.util.Locale;

/** Drives the DatePicker of the inflated R.layout.timepicker view. */
public class DatePickerView {
	public int screenHeight;
	private final DatePicker datePicker;

	public DatePickerView(View view) {
		datePicker = (DatePicker) view;
	}

	/** month is 0-based, as in Calendar. */
	public void initDatePicker(int year, int month, int day) {
		// Set screenHeight before this call; left at 0 it gives a minimum height of 0.
		datePicker.setMinimumHeight(screenHeight / 3);
		datePicker.init(year, month, day, null);
	}

	/** The chosen date as yyyy-MM-dd. */
	public String getDateText() {
		// getMonth is 0-based, so add 1; month 0 prints as 01 and day 5 as 05.
		return String.format(Locale.US, "%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}
}
