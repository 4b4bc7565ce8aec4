/*
 * Screen for editing one user profile field (name, phone, QQ or address), chosen by the "type"
 * extra. onCreate registers the screen, builds a centered, reusable toast and calls initViews,
 * which pre-fills the field from the "name" extra and picks its keyboard and hint by matching the
 * type against string resources. onClick checks the text for that type, puts it back under "name"
 * on the launching intent with a per-type result code, hides the keyboard and finishes. Cancel and
 * Back finish without calling setResult.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

public class DrabeTroCenterChange extends DrabeTroAbscractActivity implements
		OnClickListener {
	private Activity activity;
	private EditText inputEditText;
	/**
	 * Reused for every message, so a new error replaces the one showing instead of queueing behind
	 * it.
	 */
	private Toast toast;
	/**
	 * Label from the "type" extra, matched with equals against localized string resources, so
	 * callers must pass those exact strings.
	 */
	private String changeType;
	private String name;
	private Button sendButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_center_change;
	}

	private void initViews() {
		inputEditText = (EditText) findViewById(R.id.new_change_et);

		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setText(getString(R.string.sure));
		sendButton.setOnClickListener(this);

		TextView cancelbtn = (TextView) findViewById(R.id.cancel_btn);
		cancelbtn.setOnClickListener(this);

		// Any exception from forcing the keyboard open, wiring the custom layout or setting the
		// icon text is swallowed so the rest of setup still runs.
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);

			MyRelativeLayout relativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
			relativeLayout.setActivity(activity);
            relativeLayout.setEditText(inputEditText);

			ThemeUtils.setIconText(activity,
                    cancelbtn,
					R.string.txicon_goback_btn);
		} catch (Exception e) {
			// ignored
		}

		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		titleTextView.setText(getString(R.string.changeUserInfo));

		name = getIntent().getStringExtra("name");
		changeType = getIntent().getStringExtra("type");
		if (!AppUtils.isEmptyString(name)) {
			inputEditText.setText(name);
		}

		if (!AppUtils.isEmptyString(changeType)) {
			titleTextView.setText(changeType);
		}

		// A pre-filled value puts the caret at its end, e.g. "Tom" gives selection 3; an empty
		// field instead selects everything on focus.
		if (inputEditText.getText().length() != 0) {
			inputEditText.setSelection(inputEditText.getText().length());
		} else {
			inputEditText.setSelectAllOnFocus(true);
		}
		inputEditText.setCursorVisible(false);

		// setRawInputType changes only the keyboard class, not how the text is shown; a type that
		// matches none of the four keeps the default keyboard and no hint.
		if (changeType.equals(getString(R.string.userName))) {
			inputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			inputEditText.setHint(getString(R.string.userName));
		} else if (changeType.equals(getString(R.string.userphone))) {
			inputEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
			inputEditText.setHint(getString(R.string.userPhone));
		} else if (changeType.equals(getString(R.string.userqq))) {
			inputEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			inputEditText.setHint(getString(R.string.QQinfo));
		} else if (changeType.equals(getString(R.string.useraddrass))) {
			inputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			inputEditText.setHint(getString(R.string.useraddrass));
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.send_btn:
			// Uses the intent that started this screen as the result, so its original extras come
			// back too, with "name" overwritten by the edited text.
			intent = activity.getIntent();
			String text = inputEditText.getText().toString();

			// Each failed check focuses the field, shows a toast and returns before finish, so the
			// user stays on the screen to correct it.
			if (changeType.equals(getString(R.string.userName))) {
				if (AppUtils.isEmptyString(text)) {
					inputEditText.requestFocus();
					toast.setText(activity.getString(R.string.userNameNotNull));
					toast.show();
					return;
				} else {
					intent.putExtra("name", text);
					// Codes 9999, 9998, 9997 and 9996 tell the caller whether name, phone, QQ or
					// address changed; a type that matches none sets no result but still finishes.
					activity.setResult(9999, intent);
				}
			} else if (changeType.equals(getString(R.string.userphone))) {
				if (AppUtils.isEmptyString(text)) {
					inputEditText.requestFocus();
					toast.setText(activity
							.getString(R.string.BaolliaoAppPhoneNotNull));
					toast.show();
					return;
				} else if (!AppUtils.isPhoneNumber(text)) {
					inputEditText.requestFocus();
					toast.setText(activity
							.getString(R.string.BaolliaoAppPhoneNotillegal));
					toast.show();
					return;
				} else {
					intent.putExtra("name", text);
					activity.setResult(9998, intent);
				}
			} else if (changeType.equals(getString(R.string.userqq))) {
				if (AppUtils.isEmptyString(text)) {
					inputEditText.requestFocus();
					toast.setText(activity.getString(R.string.QQNotNull));
					toast.show();
					return;
				} else if (!AppUtils.isQQNumber(text)) {
					inputEditText.requestFocus();
					toast.setText(activity.getString(R.string.QQNotIlleage));
					toast.show();
					return;
				}else {
					intent.putExtra("name", text);
					activity.setResult(9997, intent);
				}
			}else if (changeType.equals(getString(R.string.useraddrass))) {
				if (AppUtils.isEmptyString(text)) {
					inputEditText.requestFocus();
					toast.setText(activity.getString(R.string.useraddrassNotNull));
					toast.show();
					return;
				} else {
					intent.putExtra("name", text);
					activity.setResult(9996, intent);
				}
				
			}
			// Clears any earlier error toast so it does not linger after the screen closes.
			toast.cancel();
			inputMethodManager.hideSoftInputFromWindow(
					inputEditText.getWindowToken(), 0);
			break;
		case R.id.cancel_btn:
			inputMethodManager.hideSoftInputFromWindow(
					inputEditText.getWindowToken(), 0);
			toast.cancel();
			break;

		default:
			// Clicks on any other view leave the screen open.
			return;
		}
		activity.finish();
		ShareHelper.applyTransition(activity, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same close path as the cancel button, but without hiding the keyboard explicitly.
			toast.cancel();
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;

		default:
			break;
		}
		// Only Back is consumed; other key presses get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		// Must be assigned before initViews, which passes this field to the layout and to
		// ThemeUtils.
		activity = DrabeTroCenterChange.this;
		// Created here, before any click or key handler can call setText, show or cancel on it.
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		ThemeUtils.setTitleBarColor(activity);
		initViews();
	}
}
