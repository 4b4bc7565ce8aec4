/*
 * Collects a feedback message and an optional reply email and submits them. onCreate fills in the
 * email from the stored user info, focuses that field and opens the keyboard. Send checks the
 * input first. A worker thread then calls the API's sendFeedback, stores the StatusResult in the
 * shared result field and posts message 0. The handler runs on the main thread, reads that field,
 * shows its message and, on success, hides the keyboard and closes the screen.
 */
package com.drabetro.mobile.activity;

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

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

public class DrabeTroFeedBack extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	private Activity activity;

	private EditText contentEdit;

	private EditText emailEdit;

	private TextView titleView;
	private UserInfo userInfo;
	/**
	 * The worker writes result before it sends message 0, so the handler reads the finished value.
	 * The toast appears whether or not the submission succeeded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (msg.what) {
			case 0:
				if (result.isState()) {
					imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
					activity.finish();
					ShareHelper.applyTransition(activity, 1);
				}
				ToastUtil.showToast(activity, result.getMessage()); 
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_feedback;
	}

	/**
	 * The feedback thread writes this field and the handler reads it; message 0 orders the two.
	 */
	StatusResult result = new StatusResult();

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// 点击取消按钮处理事件
		if (i == R.id.cancel_btn) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
		} else if (i == R.id.send_btn) {
			// 发送反馈事件
			if (AppUtils.isEmptyString(contentEdit.getText().toString())) {
				ToastUtil.showToastById(activity, R.string.feedbackNotNull);
				contentEdit.requestFocus();
				return;
			} else if (!AppUtils.isEmptyString(emailEdit.getText().toString())
					&& !AppUtils.isEmail(emailEdit.getText().toString())) {
				ToastUtil.showToastById(activity, R.string.userEmailNotIllegal);
				emailEdit.requestFocus();
				return;
			} else {
				// 发送反馈请求
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The empty fourth argument goes to sendFeedback together with the
							// user's auth, the content and the email.
							result = DrabeTro.getApiClient().sendFeedback(
									userInfo.getUserAuth(),
									contentEdit.getText().toString(),
									emailEdit.getText().toString(),
									"");
							AppUtils.sendMessage(handler, 0);
						} catch (NoMoreDataException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate because window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		this.activity = this;
		ThemeUtils.setTitleBarColor(activity);

		Button sendBtn = (Button) this.findViewById(R.id.send_btn);
		
		TextView cancelBtn = (TextView) this.findViewById(R.id.cancel_btn);
		
		ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		sendBtn.setText(getString(R.string.finish));
		titleView = (TextView) this.findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.advices_feedback));
		contentEdit = (EditText) this.findViewById(R.id.feedback_content_tv);
		emailEdit = (EditText) this.findViewById(R.id.feedback_email_tv);
		
		//用户自动填写email地址
		userInfo = AppUtils.loadUserInfo(activity);
		// A blank stored email leaves the field empty for the user to fill in.
		if (!AppUtils.isEmptyString(userInfo.getEmail())) {
			emailEdit.setText(userInfo.getEmail());
		}
		emailEdit.requestFocus();
		InputMethodManager mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mImm.toggleSoftInput(2, 1);

		final MyRelativeLayout localLinearLayout = (MyRelativeLayout) this.findViewById(R.id.all_layout);
		localLinearLayout.setActivity(this.activity);
		localLinearLayout.setEditText(emailEdit);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back closes the screen with the same transition as the cancel button.
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
