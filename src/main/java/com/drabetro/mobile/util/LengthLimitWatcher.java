/*
 * Keeps an EditText to 140 characters and shows how many characters are left in a separate
 * TextView. onTextChanged records the latest text. afterTextChanged then updates the counter and,
 * when the recorded text is over the limit, removes the character just before the cursor, puts the
 * text back and restores the cursor.
 */
package com.drabetro.mobile.util;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 监听输入框输入字符的个数
 */
public class LengthLimitWatcher implements TextWatcher {

	private CharSequence lastText;
	/**
	 * Each watcher keeps its own input and counter.
	 */
	private TextView counterView;
	private int selectionStart;
	private int selectionEnd;
	private EditText editView;

	public int getMaxLength() {
		return 140;
	}

	public LengthLimitWatcher(EditText input, TextView wordCounter) {
		counterView = wordCounter;
		editView = input;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		lastText = s;

	}

	@Override
	public void afterTextChanged(Editable s) {
		int lengthLeft = 140 - s.length();

		selectionStart = editView.getSelectionStart();
		selectionEnd = editView.getSelectionEnd();
		int mayLength = 10;
		// With 10 or fewer characters left the count turns red, e.g. 135 characters typed gives
		// 140 - 135 = 5, shown as a red 5, while 120 typed shows a plain 20.
		if (lengthLeft <= mayLength) {
			counterView.setText(Html.fromHtml("<font color='red'>"
					+ lengthLeft + "</font>"));
		} else {
			counterView.setText(lengthLeft + "");
		}
		if (lastText.length() > 140) {
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			editView.setText(s);
			editView.setSelection(tempSelection);
		}
	};
}
