/*
 * Collects a feedback text and an optional contact email and submits them through the API.
 * onCreate prefills the email from the stored user info and opens the soft keyboard on that field.
 * The send button validates the input; a worker thread then calls submitFeedback, stores the reply
 * in the shared response field and posts message 0. The handler reads that field on the UI thread,
 * closes the screen on success and toasts the server message in either case.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.a.ApiException;
import com.valnorel.mobile.d.ApiResult;
import com.valnorel.mobile.d.UserInfo;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.ToastUtil;
import com.valnorel.mobile.view.MyRelativeLayout;

/**
 * 意见反馈
 * 
 */
public class DrabeTroFeedBack extends DrabeTroAbscractActivity implements android.view.View.OnClickListener {
	private Activity activity;
	private TextView titleView;
	private EditText contentEdit, emailEdit;
	/**
	 * Written by the worker thread and read by the handler after message 0; it starts as an empty
	 * result.
	 */
	ApiResult response = new ApiResult();
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.createContent(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;
		IconFontUtil.init(activity);
		Button sendBtn = (Button) findViewById(R.id.send_btn);
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);

		IconFontUtil.setIconText(activity, cancelButton, R.string.txicon_goback_btn);

		cancelButton.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		sendBtn.setText(getString(R.string.finish));
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.advices_feedback));

		contentEdit = (EditText) findViewById(R.id.feedback_content_tv);
		emailEdit = (EditText) findViewById(R.id.feedback_email_tv);
		userInfo = AppUtils.getUserInfo(activity);
		// The field stays blank when the stored user has no email.
		if (!AppUtils.isEmpty(userInfo.getEmail())) {
			emailEdit.setText(userInfo.getEmail());
		}
		emailEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open so the focused email field can be typed in at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		MyRelativeLayout all = (MyRelativeLayout) findViewById(R.id.all_layout);
		all.setActivity(activity);
		all.setEditText(emailEdit);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);

		System.gc();
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_feedback;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ActivityTransition.applyTransition((Activity) this, 1);
		}
		// Returning true consumes every key, not only back.
		return true;
	}

	/** 点击事件处理 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 返回
			case R.id.cancel_btn:
				/**
				 * Android 软件盘管理 <br>
				 * 结束后隐藏软键盘，使用InputMethodManager
				 */
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
				this.finish();
				ActivityTransition.applyTransition((Activity) this, 1);
				break;
			// 完成 调接口
			case R.id.send_btn:
				// Feedback text is required; an empty one shows a hint and moves focus back to it.
				if (AppUtils.isEmpty(contentEdit.getText().toString())) {
					ToastUtil.toastRes(activity, R.string.feedbackNotNull);
					contentEdit.requestFocus();
				} else {
					// The email may be left blank, but a non-blank one must pass isValidEmail.
					if (AppUtils.isEmpty(emailEdit.getText().toString()) || AppUtils.isValidEmail(emailEdit.getText().toString())) {
						// The API call runs off the UI thread and reports back only through
						// message 0. An ApiException is only logged and no message is sent, so the
						// user sees no reply in that case.
						new Thread(new Runnable() {
							public void run() {
								try {
									response = DrabeTro.getApi().submitFeedback(userInfo.getUserId(), contentEdit.getText().toString(),
											emailEdit.getText().toString(), "");
									AppUtils.sendMessage(handler, 0);
								} catch (ApiException e) {
									e.printStackTrace();
								}
							}
						}).start();

					} else {
						ToastUtil.toastRes(activity, R.string.userEmailNotIllegal);
						emailEdit.requestFocus();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) DrabeTroFeedBack.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (msg.what) {
				case 0:
					// On success the keyboard is hidden and the screen closes with the back
					// transition; the server message is toasted either way.
					if (response.isSuccess()) {
						imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
						activity.finish();
						ActivityTransition.applyTransition((Activity) activity, 1);
					}
					ToastUtil.toastText(activity, response.getMessage());
					break;
				default:
					break;
			}
		}
	};

}
