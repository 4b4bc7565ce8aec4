/*
 * Runs a phone verification screen: the user types a phone number, asks the server for an SMS
 * code, then submits that code either to finish registration (with name, email and password passed
 * in the intent) or to bind the phone to an existing user. Each network call runs on a new
 * background thread that stores the reply in a field and posts a numbered message to handler,
 * which updates the views on the main thread. A Timer posts message 0 once a second to drive the
 * resend countdown on the send-code button. Two CaptchaTextWatcher instances switch the send and
 * submit buttons on or off as the phone number and code are edited.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/** 验证码页面 */
public class DrabeTroCheckCaptcha extends DrabeTroAbscractActivity implements View.OnClickListener
{
	/**
	 * Created when the server accepts an SMS request; cancelled on submit, on back or cancel, and
	 * when the countdown runs out.
	 */
	private Timer timer = null;
	/**
	 * Seconds to wait before a new code can be requested; countdown is reset to this value when a
	 * countdown ends or a code is submitted.
	 */
	public static int totalCountdown = 60; //总共的倒记时
	int countdown = totalCountdown; //当前倒记时数
	private Activity activity;
	/**
	 * Set from the isRegistActivity extra and used on submit to choose between register and
	 * bindMobile.
	 */
	boolean fromRegister = false;
	private EditText phoneEdit; //手机号
	private EditText codeEdit; //验证码
	private TextView sendCodeView; //发送验证码
	private TextView submitView; //提交

	private UserInfo user; //个人资料
	/**
	 * Written by the worker thread before it posts message 1 or 2, then read by handler on the
	 * main thread.
	 */
	private JSONObject response;

	/**
	 * name, email and password are filled only when fromRegister is true.
	 */
	private String name;
	private String email;
	private String password;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_check_captcha;
	}

	/** 初始化中间布局控件 */
	@SuppressLint("SetTextI18n")
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		backBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText("手机验证");
		ThemeUtils.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		phoneEdit = (EditText) findViewById(R.id.check_phone_et);
		sendCodeView = (TextView) findViewById(R.id.check_phone_send_tv);
		// Starts unclickable; the phone watcher makes it clickable once the input passes
		// isPhoneNumber.
		sendCodeView.setClickable(false);
		sendCodeView.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new CaptchaTextWatcher(R.id.check_phone_send_tv));
		codeEdit = (EditText) findViewById(R.id.check_phone_back_et);
		submitView = (TextView) findViewById(R.id.send_check_number);
		codeEdit.addTextChangedListener(new CaptchaTextWatcher(R.id.send_check_number));
		submitView.setClickable(false);
		submitView.setOnClickListener(this);
		// A missing extra reads as 2, so an intent without it is treated as phone binding and the
		// user must come from the "user" extra.
		if (getIntent().getIntExtra("isRegistActivity", 2) == 1) { //如果是来自注册页面
			fromRegister = true;
			name = getIntent().getStringExtra("name");
			email = getIntent().getStringExtra("email");
			password = getIntent().getStringExtra("password");
		}
		else {
			user = (UserInfo) getIntent().getSerializableExtra("user");
		}
	}

	@Override
	public void onClick(View v)
	{
		Thread thread;
		switch (v.getId())
		{
		case R.id.cancel_btn:
			if (!AppUtils.isEmptyObject(timer))
			{ //停止计时器
				timer.cancel();
				timer = null;
			}
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneEdit
					.getWindowToken(), 0);
			finish();
			ShareHelper.applyTransition(activity, 1);
			break;

		case R.id.send_check_number: //提交
			if (!AppUtils.isEmptyObject(timer))
			{ //停止计时器
				timer.cancel();
				timer = null;
			}
			// Submitting stops any countdown and restores the send button at once, so a new code
			// can be requested if this one is rejected.
			countdown = totalCountdown;
			sendCodeView.setTextSize(12);
			sendCodeView.setClickable(true);
			sendCodeView.setText("重新发送验证码");
			sendCodeView.setTextColor(getResources().getColor(R.color.white));
			sendCodeView.setBackgroundResource(R.drawable.setting_use_check_account_press);
			// The code and phone are read on the main thread into final locals before the worker
			// thread starts.
			final String code = codeEdit.getText().toString().trim();
			final String phone = phoneEdit.getText().toString().trim();
			if (fromRegister) //注册
			{
				thread = new Thread()
				{
					@Override
					public void run()
					{
						if (AppUtils.isNetworkConnected(activity))
						{
							try
							{
								response = DrabeTro.getApiClient().register(AppUtils.getDeviceId(activity), name, email, password, code,
										phone);
								// Message 2 is the register result, 3 a NoMoreDataException, and 4
								// is sent when there is no network.
								AppUtils.sendMessage(handler, 2);
							}
							catch (NoMoreDataException e)
							{
								e.printStackTrace();
								AppUtils.sendMessage(handler, 3);
							}
						}
						else
						{
							AppUtils.sendMessage(handler, 4);
						}
					}
				};
				thread.start();
			}
			else
			{
				thread = new Thread()
				{
					@Override
					public void run()
					{
						if (AppUtils.isNetworkConnected(activity))
						{
							try
							{
								// Uses the user passed in the intent; message 1 hands the reply to
								// the binding branch of handler.
								response = DrabeTro.getApiClient().bindMobile(user.getUserAuth(), AppUtils.getDeviceId(activity), code, phone);
								AppUtils.sendMessage(handler, 1);
							}
							catch (NoMoreDataException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							AppUtils.sendMessage(handler, 4);
						}
					}
				};
				thread.start();
			}
			break;

		case R.id.check_phone_send_tv: //发送验证码
			thread = new Thread()
			{
				@Override
				public void run()
				{
					if (AppUtils.isNetworkConnected(activity))
					{
						try
						{
							JSONObject responseObject = DrabeTro.getApiClient().sendSmsCode(AppUtils.getDeviceId(activity),
									phoneEdit.getText().toString().trim());
							// Only a true "state" starts a countdown; otherwise the server's
							// "message" text is shown.
							if (Boolean.valueOf(responseObject.getBoolean("state")))
							{ //启动计时器
								if (!AppUtils.isEmptyObject(timer))
								{ //停止计时器
									timer.cancel();
								}
								// Any earlier timer has been cancelled above, so a single timer
								// posts ticks, first after 1000 ms and then every 1000 ms.
								timer = new Timer();
								timer.schedule(new TimerTask()
								{
									@Override
									public void run()
									{
										AppUtils.sendMessage(handler, 0);
									}
								}, 1000, 1000);
							}
							else
							{
								//显示错误信息
								ToastUtil.showToast(activity, responseObject.getString("message"));
							}
						}
						catch (NoMoreDataException e)
						{
							e.printStackTrace();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						AppUtils.sendMessage(handler, 4);
					}
				}
			};
			thread.start();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Boolean resultState;

			switch (msg.what)
			{
			// Each tick shows the current count and then lowers it, so with 60 the button reads
			// 60, 59 … 1 over sixty ticks; the next tick sees 0, cancels the timer and re-enables
			// the button.
			case 0: //处理计时器数据
				if (countdown > 0)
				{
					AppUtils.noOpLog("时间到");
					sendCodeView.setClickable(false);
					sendCodeView.setText(countdown + "秒后重新获取");
					sendCodeView.setTextSize(12);
					sendCodeView.setTextColor(getResources().getColor(R.color.black));
					sendCodeView.setBackgroundResource(R.drawable.setting_use_check_account_normal);
					countdown--;
				}
				else
				{
					countdown = totalCountdown;
					timer.cancel();
					sendCodeView.setTextSize(12);
					sendCodeView.setClickable(true);
					sendCodeView.setText("重新发送验证码");
					sendCodeView.setTextColor(getResources().getColor(R.color.white));
					ThemeUtils.setSecondaryBackgroundColor(activity, R.id.check_phone_send_tv);
				}
				break;

			case 1: //手机绑定
				try
				{
					// On success the user is marked as mobile-verified with "1", takes the number
					// the server returned, is saved, and the screen closes.
					resultState = Boolean.valueOf(response.getBoolean("state"));
					if (resultState.booleanValue())
					{
						user.setMobileAuth("1");
						user.setPhone(response.getString("mobile"));
						AppUtils.saveUserInfo(activity, user); //个人信息保存
						AppUtils.setPageName(activity, activity.getString(R.string.LoginSuccess));
						((InputMethodManager) DrabeTroCheckCaptcha.this.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
						activity.finish();
						ShareHelper.applyTransition(activity, 1);
					}
					else
					{
						// On failure the server's message is shown and the screen stays open for
						// another try.
						AppUtils.setPageName(activity, response.getString("message"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;

			case 2: //注册
				try
				{
					resultState = Boolean.valueOf(response.getBoolean("state"));
					if (resultState.booleanValue())
					{
						// The "data" value is read as a string and parsed again as JSON before
						// building UserInfo.
						JSONObject responseObj = new JSONObject(response.getString("data"));
						UserInfo usersLogin = new UserInfo(responseObj);
						// If the parsed user is empty, handling stops here and the screen stays
						// open without any message.
						if (AppUtils.isEmptyObject(usersLogin))
						{
							return;
						}
						AppUtils.saveUserInfo(activity, usersLogin); //个人信息保存
						AppUtils.setPageName(activity, activity.getString(R.string.RegisterSuccess));
						((InputMethodManager) DrabeTroCheckCaptcha.this.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
						activity.finish();
						ShareHelper.applyTransition(activity, 1);
					}
					else
					{
						// This exact server message means the account awaits review, so a toast is
						// shown and the screen closes instead of showing the message.
						if (AppUtils.isEqualString("您的帐号未审核", response.getString("message")))
						{
							Toast.makeText(activity, "帐号审核中，请耐心等待", Toast.LENGTH_LONG).show();
							activity.finish();
							ShareHelper.applyTransition(activity, 1);
						}
						else
						{
							AppUtils.setPageName(activity, response.getString("message"));
						}
					}
				}
				catch (JSONException | DataException e)
				{
					// Both a malformed reply and a DataException from UserInfo show the same
					// wrong-data message.
					AppUtils.setPageName(activity, activity.getString(R.string.wrong_data_type));
				}
				break;

			// A register call that threw NoMoreDataException changes nothing on screen.
			case 3: //注册失败
				break;

			case 4: //没有网络
				AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
				break;
			}
		}
	};

	/* 捕捉返回事件按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back does the same as the cancel button: stop the timer, hide the keyboard and close
		// with transition 1.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!AppUtils.isEmptyObject(timer))
			{ //停止计时器
				timer.cancel();
				timer = null;
			}
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneEdit
					.getWindowToken(), 0);
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		// Only back is consumed; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * TextChange监听类
	 */
	private class CaptchaTextWatcher implements TextWatcher
	{
		/**
		 * Picks which field is checked and which button is switched when text changes.
		 */
		private int targetViewId;

		public CaptchaTextWatcher(int viewId)
		{
			targetViewId = viewId;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		@SuppressWarnings("deprecation")
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@SuppressWarnings("deprecation")
		@Override
		public void afterTextChanged(Editable s)
		{
			String input;
			switch (targetViewId)
			{
			case R.id.check_phone_send_tv:
				input = phoneEdit.getText().toString().trim();
				// A valid number makes the send button clickable with white text and the theme
				// background; otherwise it goes back to the greyed normal look.
				if (AppUtils.isPhoneNumber(input)) //手机号码有效
				{
					sendCodeView.setClickable(true);
					sendCodeView.setText("发送验证码");
					sendCodeView.setTextColor(getResources().getColor(R.color.white));
					ThemeUtils.setSecondaryBackgroundColor(activity,
							targetViewId);
				}
				else
				{
					sendCodeView.setClickable(false);
					sendCodeView.setText("发送验证码");
					sendCodeView.setTextColor(getResources().getColor(R.color.black));
					sendCodeView.setBackgroundResource(R.drawable.setting_use_check_account_normal);
				}
				break;
				
			case R.id.send_check_number:
				input = codeEdit.getText().toString().trim();
				// The code must have at least four characters after trimming: "123" keeps submit
				// disabled, "1234" enables it.
				if (!AppUtils.isEmptyString(input) && input.length() > 3) //验证码有效
				{
					submitView.setClickable(true);
					submitView.setText("提交");
					submitView.setTextColor(getResources().getColor(R.color.white));
					ThemeUtils.setSecondaryBackgroundColor(activity, targetViewId);
				}
				else
				{
					submitView.setClickable(false);
					submitView.setText("提交");
					submitView.setTextColor(getResources().getColor(R.color.black));
					submitView.setBackgroundResource(R.drawable.setting_use_check_account_normal);
				}
				break;
			}
		}
	}
}
