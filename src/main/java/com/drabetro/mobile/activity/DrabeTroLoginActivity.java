/*
 * Drives one screen that switches among login, password-reset and registration panels, and also
 * offers third-party sign-in through ShareSDK. Each network call runs on a new background thread
 * that stores its outcome in a shared field (response or resetResult) and then posts a numbered
 * message to the main-thread handler, which reads that field and updates the UI. The field is
 * therefore written before the message is sent. Text watchers and checkbox listeners recheck on
 * every edit whether the login and register buttons are enabled, and the boo flag sends the back
 * control to login instead of closing the screen.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.util.TypedValue;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.activity.pic.storage.LocationHelper;
import com.drabetro.mobile.model.SharePlatform;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DialogHelper;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.EditPasswordView;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.tencent.map.geolocation.TencentLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener roles itself: tap handling for every button on the screen, ShareSDK's
 * authorization callbacks, and checked-state changes for the two privacy checkboxes.
 */
public class DrabeTroLoginActivity extends DrabeTroAbscractActivity implements View.OnClickListener,
		PlatformActionListener, CompoundButton.OnCheckedChangeListener{
	private View thirdloginLayout;
	private EditText loginNameEdit, loginPasswordEdit, forgetNameEdit, forgetEmailEdit;
	private EditText registerEmailEdit, registerNameEdit;
	private EditPasswordView registerPasswordView;
	private LinearLayout loginLayout, forgetLayout, registerLayout;
	private Button loginButton, forgetButton, registerButton;
	private TextView cancelTv, registerTabText,titleTv, lostPasswordText, registerAgreeText;

	private CheckBox agreeCheckBox, privacyCheckBox, registerPrivacyCheckBox;
	/**
	 * agreeChecked mirrors agreeCheckBox through its own listener, so the register checks read
	 * this field rather than the view; boo is set true only when the lost-password link opens the
	 * reset panel.
	 */
	private boolean agreeChecked = true ,boo = false;
 
	/**
	 * Written by the reset worker thread and read by handler message 1.
	 */
	private StatusResult resetResult;
	private UserInfo user;
	/**
	 * Holds the last JSON reply from login, registration or third-party login; it is shared
	 * between the worker threads and handler messages 0 and 2, and each call overwrites it.
	 */
	JSONObject response = null;
	private int maxLength = 15;

	/**
	 * Progress dialog created in onCreate; the third-party paths show it and dismissLoading hides
	 * it on messages 2, 3 and 4 and on a null platform.
	 */
	private Dialog loadingDialog;

	private Activity activity;

	private AppConfig appSettings;

	/** Activity初始化处理事件（必须继承,名字不能更改） */
	protected void onCreate(Bundle savedInstanceState) {
		// Binds every view before choosing a panel: each privacy checkbox gets both the shared
		// checked listener and its tappable link text, and each text field gets an InputWatcher
		// keyed by its view id so afterTextChanged knows which button to refresh.
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		activity = DrabeTroLoginActivity.this;

		privacyCheckBox = (CheckBox) findViewById(R.id.btn_privacy_agree);
		privacyCheckBox.setOnCheckedChangeListener(this);
		setPrivacyLinks(privacyCheckBox);
		registerPrivacyCheckBox = (CheckBox) findViewById(R.id.btn_register_privacy_agree);
		registerPrivacyCheckBox.setOnCheckedChangeListener(this);
		setPrivacyLinks(registerPrivacyCheckBox);
		registerTabText = (TextView)findViewById(R.id.send_btn);
		cancelTv = (TextView) findViewById(R.id.cancel_btn);
		titleTv = (TextView) findViewById(R.id.title_tv);
		ThemeUtils.setIconText(activity, cancelTv, R.string.txicon_goback_btn);
		registerTabText.setText("注册");
		registerTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		cancelTv.setOnClickListener(this);
		registerTabText.setOnClickListener(this);
		registerTabText.setVisibility(View.VISIBLE);

		registerLayout = (LinearLayout) findViewById(R.id.setting_register_layout);
		registerEmailEdit = (EditText) findViewById(R.id.setting_register_email_et);
		registerNameEdit = (EditText) findViewById(R.id.setting_register_name_et);
		registerPasswordView = (EditPasswordView) findViewById(R.id.setting_register_password_et);
		InputWatcher watcherR = new InputWatcher(R.id.setting_register_password_et, maxLength);
		registerPasswordView.addTextWatcher(watcherR);
		registerEmailEdit.addTextChangedListener(new InputWatcher(R.id.setting_register_email_et, maxLength));
		registerNameEdit.addTextChangedListener(new InputWatcher(R.id.setting_register_name_et, maxLength));

		registerAgreeText = (TextView) findViewById(R.id.setting_register_agreeTv);
		registerAgreeText.setText(String.format(getString(R.string.agree_shengming), getString(R.string.app_name)));
		registerAgreeText.setOnClickListener(this);

		registerButton = (Button) findViewById(R.id.setting_register_btn);
		registerButton.setOnClickListener(this);

		agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		// Seeds agreeChecked from the checkbox's initial state so updateRegisterButton is correct
		// before the user touches the box.
		agreeChecked = agreeCheckBox.isChecked();
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreeChecked = isChecked;
			}
		});

		loginLayout = (LinearLayout) findViewById(R.id.setting_login_layout);
		loginNameEdit = (EditText) findViewById(R.id.setting_login_name_et);
		loginPasswordEdit = (EditText) findViewById(R.id.setting_login_password_et);
		loginNameEdit.addTextChangedListener(new InputWatcher(R.id.setting_login_name_et, maxLength));
		loginPasswordEdit.addTextChangedListener(new InputWatcher(R.id.setting_login_password_et, maxLength));
		// Pressing Done in the password field submits exactly like the login button; other editor
		// actions return false and get the default handling.
		loginPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doLogin();
					return true;
				}
				return false;
			}
		});
		lostPasswordText = (TextView) findViewById(R.id.setting_login_lostPassTv);
		lostPasswordText.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.setting_login_btn);
		loginButton.setOnClickListener(this);

		forgetLayout = (LinearLayout) findViewById(R.id.setting_forget_layout);
		forgetNameEdit = (EditText) findViewById(R.id.setting_forget_name_et);
		forgetEmailEdit = (EditText) findViewById(R.id.setting_forget_email_et);
		// Done in the reset email field submits the reset request the same way the reset button
		// does.
		forgetEmailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					requestPasswordReset();
					return true;
				}
				return false;
			}
		});
		forgetButton = (Button) findViewById(R.id.setting_forget_up_btn);
		forgetButton.setOnClickListener(this);
		forgetEmailEdit.addTextChangedListener(new InputWatcher(R.id.setting_forget_email_et, maxLength));
		forgetNameEdit.addTextChangedListener(new InputWatcher(R.id.setting_forget_name_et, maxLength));
		ThemeUtils.setTitleBarColor(activity);           
		View wechatLoginBtn=findViewById(R.id.login_wechat);                
		wechatLoginBtn.setOnClickListener(this);                
		View wechatSinaBtn=findViewById(R.id.login_sinaweibo);                
		wechatSinaBtn.setOnClickListener(this);                
		View wechatQQBtn=findViewById(R.id.login_qq);                
		wechatQQBtn.setOnClickListener(this);
		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
		layout.setActivity(activity);
		layout.setEditText(loginNameEdit);

		// isRegistActivity picks the starting panel: 0 shows login with focus on the name field,
		// and 1 shows registration with focus on the name field. Any other value, including the
		// default 2 when the extra is absent, leaves the panels as the layout declares them and
		// sets no title here.
		int type = getIntent().getIntExtra("isRegistActivity", 2);
		if (type == 0) {// 登录
			loginNameEdit.requestFocus();
			boo = false;
			forgetLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			titleTv.setText(getString(R.string.userLogin));
		} else if (type == 1) {
			boo = false;
			registerNameEdit.requestFocus();
			forgetLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
			titleTv.setText(getString(R.string.userRegister));
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);// 弹出键盘

		appSettings = AppUtils.loadAppConfig(activity);
		// Both back and an outside touch cancel the dialog, so the user can leave the spinner
		// while a third-party request is pending.
		loadingDialog = DialogHelper.getInstance(activity).createProgressDialog((String) null);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		thirdloginLayout = findView(R.id.third_login);
		ArrayList<SharePlatform> bindAccountList = appSettings.getSharePlatforms();
		// The third-party row is hidden outright when the config lists no platforms; otherwise
		// each button is made visible only for a platform entry that is flagged for login.
		if(AppUtils.isEmptyObject(bindAccountList) || bindAccountList.size() == 0){
			thirdloginLayout.setVisibility(View.GONE);
		}else {
			for(int i=0,len=bindAccountList.size(); i<len; i++){
				SharePlatform accountInfo = bindAccountList.get(i);
				String accountType = accountInfo.getPlatformName();
				// Platform names are matched exactly, and the WeChat button is keyed to the name
				// Weixitimeline; a name that matches none of the three changes nothing.
				if("SinaWeibo".equals(accountType) && accountInfo.isLogin()){
					wechatSinaBtn.setVisibility(View.VISIBLE);
				} else if("Weixitimeline".equals(accountType) && accountInfo.isLogin()){
					wechatLoginBtn.setVisibility(View.VISIBLE);
				}else if("QQ".equals(accountType) && accountInfo.isLogin()){
					wechatQQBtn.setVisibility(View.VISIBLE);
				}
			}
			// Spacers go between visible buttons: spacer two when WeChat and at least one other
			// button show, and spacer one when both QQ and Weibo show. Example: with WeChat and QQ
			// visible and Weibo hidden, only spacer two appears.
			if(wechatLoginBtn.getVisibility() == View.VISIBLE && (wechatSinaBtn.getVisibility() == View.VISIBLE || wechatQQBtn.getVisibility() == View.VISIBLE)){
				View two = findView(R.id.login_space_two);
				two.setVisibility(View.VISIBLE);
			}
			if(wechatQQBtn.getVisibility() == View.VISIBLE && wechatSinaBtn.getVisibility() == View.VISIBLE){
				View one = findView(R.id.login_space_one);
				one.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Turns the privacy description into text with two blue, tappable ranges, characters 9 to 12
	 * and 14 to 17 (end exclusive), which open the privacy screen at position 0 and 1. The request
	 * code records which checkbox owns the text, 100 for login and 101 for register, so
	 * onActivityResult ticks the matching box. The offsets depend on the string resource's length
	 * and wording, and setSpan throws if the string is shorter than 18 characters.
	 */
	private void setPrivacyLinks(TextView btn){
		final boolean btnAgree= btn.getId()==R.id.btn_privacy_agree;
		String desc = getString(R.string.privacy_agree_desc);
		SpannableString spannableString = new SpannableString(desc);  
		ForegroundColorSpan privacyColor;
		ClickableSpan click;
		privacyColor = new ForegroundColorSpan(Color.parseColor("#2B78CE"));
		int startIndex1 = 9;
		int endIndex1 = 13;
		spannableString.setSpan(privacyColor,startIndex1,endIndex1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		click = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(activity, DrabeTroPrivacy.class);
				intent.putExtra("position", 0);
				activity.startActivityForResult(intent, btnAgree?100:101);
			}

			// Overriding updateDrawState without calling super skips the default link color and
			// underline, so the ForegroundColorSpan color shows unchanged.
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		spannableString.setSpan(click, startIndex1, endIndex1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		int startIndex2 = 14;
		int endIndex2 = 18;
		privacyColor = new ForegroundColorSpan(Color.parseColor("#2B78CE"));
		spannableString.setSpan(privacyColor,startIndex2,endIndex2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		click = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(activity, DrabeTroPrivacy.class);
				intent.putExtra("position", 1);
				activity.startActivityForResult(intent, btnAgree?100:101);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		spannableString.setSpan(click, startIndex2, endIndex2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		btn.setText(spannableString);
		// LinkMovementMethod is what routes taps to the ClickableSpans; without it the text would
		// render but ignore touches.
		btn.setMovementMethod(LinkMovementMethod.getInstance());
	}
 
	/**
	 * Shows the spinner first. If the platform already holds a valid session with a name, it skips
	 * authorization and posts message 104 straight to the handler. Otherwise it registers this
	 * activity as the listener and asks ShareSDK for the user profile, and the result arrives in
	 * onComplete, onError or onCancel.
	 */
	private void loginWithPlatform(Platform plat) {

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		// A null platform hides the spinner at once, because no callback will follow to hide it.
		if (plat == null) {
			dismissLoading();
			return;
		}
		if (plat.isValid()) {
			String platformName = plat.getName();
			if (platformName != null) {
				Message msg = new Message();
				msg.what = 104;
				msg.obj = platformName;
				handler.sendMessage(msg);
				return;
			}
		}

		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * Reads the identity ShareSDK stored for the authorized platform and sends it to the server's
	 * third-party login on a worker thread: the user id, the token as password, the name, the
	 * icon, and a label built from the stored gender. The reply lands in response; message 2
	 * reuses the registration-completion handling, message 3 reports an API exception and message
	 * 4 reports no network.
	 */
	private void loginThirdParty(String plat_name) {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Platform plat = ShareSDK.getPlatform(plat_name);
		String userName = plat.getDb().getUserName();
		final String userId = plat.getDb().getUserId();
		final String userPassword = plat.getDb().getToken();
		// The gender label maps null to unknown, m to man and any other value to woman.
		final String userRealName = plat.getDb().getUserGender() == null ? getString(R.string.unknown) : plat.getDb()
				.getUserGender().equals("m") ? getString(R.string.man) : getString(R.string.woman);
		String userIcon = plat.getDb().getUserIcon();
		String addr = null;
		TencentLocation tencentLocation = LocationHelper.getInstance().getLocation();
		if(tencentLocation!=null){
			addr = tencentLocation.getCity() + tencentLocation.getDistrict();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.format(new Date(plat.getDb().getExpiresTime()));
		final String finalUserName = userName;
		final String finalUserIcon = userIcon;
		new Thread() {

			@Override
			public void run() {
				if (AppUtils.isNetworkConnected(activity)) {
					try {
						response = DrabeTro.getApiClient().thirdPartyLogin(userId, userPassword, finalUserName, userRealName, finalUserIcon);
						AppUtils.sendMessage(handler, 2);
					} catch (NoMoreDataException e) {
						e.printStackTrace();
						AppUtils.sendMessage(handler, 3);
					}
				} else {
					AppUtils.sendMessage(handler, 4);
				}
			}
		}.start();
	}

	/**
	 * Checks the dialog for null and dismisses it only while it is showing, so every completion
	 * path can call this whether or not the spinner was shown.
	 */
	private void dismissLoading() {
		if (!AppUtils.isEmptyObject(loadingDialog)) {
			if (loadingDialog.isShowing()) {   
				loadingDialog.dismiss();   
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen with the exit animation and is consumed; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Routes each edit to the button refresh for that field's panel, chosen by the view id given
	 * at construction.
	 */
	private class InputWatcher implements TextWatcher {
		private int viewId;

		public InputWatcher(int viewId,int maxlength) {
			this.viewId = viewId;
		}

		@Override
		public void afterTextChanged(Editable relText) {
			int endSelection;
			switch (viewId) {
			case R.id.setting_login_name_et:
			case R.id.setting_login_password_et:
			case R.id.setting_forget_name_et:
			case R.id.setting_forget_email_et:
				updateLoginButton();
				break;
			case R.id.setting_register_name_et:
			case R.id.setting_register_email_et:
				updateRegisterButton();
				break;
			// For the register password, any length above 16 deletes the last character and shows
			// a toast; lengths 1 to 5 only show the toast, and an empty field shows none. The
			// delete re-enters afterTextChanged with the shorter text. Example: pasting 20
			// characters trims one per nested call until 16 remain, and that call shows no toast.
			case R.id.setting_register_password_et: { 
				if (relText.length() > 0) {
					endSelection = relText.length() - 1;
					if (relText.length() > 16) {
						relText.delete(endSelection, endSelection + 1);
						ToastUtil.showToast(activity, "6-16个字符以内有效");
					} else if (relText.length() < 6) {
						ToastUtil.showToast(activity, "6-16个字符以内有效");
					} 
				}
				updateRegisterButton();
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}		
	}

	/**
	 * Enables and themes the login button only when both login fields are non-empty, as judged by
	 * AppUtils.isEmptyString, and the login privacy box is ticked. Otherwise the button becomes
	 * unclickable with the plain background. Text watchers and the privacy listener call this, so
	 * it runs on every keystroke.
	 */
	public void updateLoginButton() {
		String name = loginNameEdit.getText().toString();
		String pass = loginPasswordEdit.getText().toString();

		boolean checked = privacyCheckBox.isChecked();
		if (AppUtils.isEmptyString(name) || AppUtils.isEmptyString(pass) || !checked) {
			loginButton.setClickable(false);
			loginButton.setTextColor(getResources().getColor(R.color.black));
			loginButton.setBackgroundResource(R.drawable.setting_use_check_account_normal);
		} else {
			loginButton.setClickable(true);
			loginButton.setTextColor(getResources().getColor(R.color.white));
			ThemeUtils.setBackgroundColorById(activity, R.id.setting_login_btn);
		}
	}

	/**
	 * Enables the register button when the agreement box and register privacy box are ticked, all
	 * three trimmed fields are non-empty, and the trimmed password is longer than 5 and shorter
	 * than 17 characters, that is 6 to 16.
	 */
	public void updateRegisterButton() {
		String name = registerNameEdit.getText().toString().trim();
		String email = registerEmailEdit.getText().toString().trim();
		String password = registerPasswordView.getText().toString().trim();

		if (agreeChecked && !AppUtils.isEmptyString(name) && !AppUtils.isEmptyString(email) && !AppUtils.isEmptyString(password)
				&& password.length() > 5 && password.length() < 17 && registerPrivacyCheckBox.isChecked()) {
			registerButton.setClickable(true);
			registerButton.setTextColor(getResources().getColor(R.color.white));
			ThemeUtils.setBackgroundColorById(activity, R.id.setting_register_btn);
		} else if (!AppUtils.isValidUsername(password) || !registerPrivacyCheckBox.isChecked()) {
			// 密码合法且已勾选隐私协议时保持按钮现状
			registerButton.setClickable(false);
			registerButton.setTextColor(getResources().getColor(R.color.black));
			registerButton.setBackgroundResource(R.drawable.setting_use_check_account_normal);
		}
	}

	/**
	 * Validates the name, then that the email is present, then the email format, stopping at the
	 * first failure with focus and a toast. It then fetches the reset result on a worker thread
	 * and posts message 1.
	 */
	public void requestPasswordReset() {
		final String name = forgetNameEdit.getText().toString();
		final String email = forgetEmailEdit.getText().toString();

		if (AppUtils.isEmptyString(name)) {
			forgetNameEdit.requestFocus();
			ToastUtil.showToast(activity, activity.getString(R.string.userNameNotNull));
			return;
		} else if (AppUtils.isEmptyString(email)) {
			forgetEmailEdit.requestFocus();
			ToastUtil.showToast(activity, activity.getString(R.string.userEmailNotNull));
			return;
		} else if (!AppUtils.isEmail(email)) {
			forgetEmailEdit.requestFocus();
			ToastUtil.showToast(activity, activity.getString(R.string.userEmailNotIllegal));
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					resetResult = DrabeTro.getApiClient().getPassword(name, email);
					AppUtils.sendMessage(handler, 1);
				} catch (NoMoreDataException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
 
	/**
	 * Checks only that the name and password are non-empty, then calls the login API off the main
	 * thread. The reply goes to response and message 0, or message 4 is posted when there is no
	 * network.
	 */
	public void doLogin() {
		final String name = loginNameEdit.getText().toString();
		final String password = loginPasswordEdit.getText().toString();

		if (AppUtils.isEmptyString(name)) {
			loginNameEdit.requestFocus();
			ToastUtil.showToast(activity, activity.getString(R.string.userNameNotNull));
			return;
		} else if (AppUtils.isEmptyString(password)) {
			loginPasswordEdit.requestFocus();
			ToastUtil.showToast(activity, activity.getString(R.string.userPassWordNotNull));
			return;
		}

		new Thread() {
			@Override
			public void run() {
				if (AppUtils.isNetworkConnected(activity)) {
					try {
						response = DrabeTro.getApiClient().login(name, password);
						AppUtils.sendMessage(handler, 0);
					} catch (NoMoreDataException e) {
						e.printStackTrace();
					}
				} else {
					AppUtils.sendMessage(handler, 4);
				}
			}
		}.start();
	}

	/**
	 * The request codes come from setPrivacyLinks. A RESULT_OK from the privacy screen ticks the
	 * login box for 100 and the register box for 101, and setChecked fires onCheckedChanged when
	 * the box was unticked, so the matching button refreshes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100&&resultCode==RESULT_OK){
			privacyCheckBox.setChecked(true);
		}
		if(requestCode==101&&resultCode==RESULT_OK){
			registerPrivacyCheckBox.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 主线程Handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The handler is built during field initialization on the main thread, so it
			// dispatches on the main looper and may touch views. Each case reads the field its
			// worker filled before posting: 0 and 2 parse response, 1 reads resetResult, 3 and 4
			// end a failed attempt, and 102 to 105 report ShareSDK authorization outcomes.
			switch (msg.what) {
			case 0:// 登录 完成
				try {
					// state decides success. On success, data is read as a string and parsed
					// again, which accepts either a nested object or a JSON-encoded string.
					Boolean state = Boolean.valueOf(response.getBoolean("state"));
					if (state) {
						JSONObject data = new JSONObject(response.getString("data"));
						user = new UserInfo(data);
						if (AppUtils.isEmptyObject(user))
							return;
						
							if (!AppUtils.isEmptyString(user.getAuthKey()))
								try {
									ImageFileUtils.saveAuthKey(user.getAuthKey());
								} catch (Exception e) {
									e.printStackTrace();
								}
							// With mobile verification on (code 1), a user whose phone is empty or
							// the literal 0 goes to the captcha screen with the user attached
							// instead of being saved; every other user is saved and greeted. In
							// all of these cases this screen then closes.
							if (appSettings.getMobileCode() ==1) { // 手机验证
								if (AppUtils.isEmptyString(user.getMobile()) || AppUtils.isEqualString("0", user.getMobile())) {
									// Reusing getIntent() carries this screen's extras along, and
									// isRegistActivity is overwritten with 0.
									Intent intent = getIntent();
									intent.setClass(activity, DrabeTroCheckCaptcha.class);
									intent.putExtra("user", user);
									intent.putExtra("isRegistActivity", 0);
									activity.startActivity(intent);
								} else {
									AppUtils.saveUserInfo(activity, user);
									ToastUtil.showToast(activity, activity.getString(R.string.LoginSuccess));
								}
							} else {// 不用验证
								AppUtils.saveUserInfo(activity, user);							
								ToastUtil.showToast(activity, activity.getString(R.string.LoginSuccess));
							}
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(loginNameEdit.getWindowToken(), 0);
							activity.finish();
							ShareHelper.applyTransition(activity, 1);
						
					} else {
						// On failure the server's message is shown as it was received.
						ToastUtil.showToast(activity, response.getString("message"));
					}
				} catch (JSONException e) {
					// Malformed JSON and UserInfo's DataException both end in the same generic
					// wrong-data toast.
					ToastUtil.showToast(activity, activity.getString(R.string.wrong_data_type));
				} catch (DataException e) {
					ToastUtil.showToast(activity, activity.getString(R.string.wrong_data_type));
				}

				break;
			case 1:// 重置密码 完成
				// A successful reset returns to the login panel and clears boo; the server's
				// message is shown for success and failure alike.
				if (AppUtils.isEmptyObject(resetResult)) {
					return;
				}
				if (resetResult.isState()) {
					boo = false;
					registerLayout.setVisibility(View.GONE);
					forgetLayout.setVisibility(View.GONE);
					loginLayout.setVisibility(View.VISIBLE);
					titleTv.setText(getString(R.string.userLogin));
				}
				ToastUtil.showToast(activity, resetResult.getMessage());
				break;
			case 2:// 注册 完成
				// Registration and third-party login both complete here. The spinner is hidden and
				// the register button re-enabled before parsing, which undoes the
				// setClickable(false) made when registration started.
				dismissLoading();
				registerButton.setClickable(true);
				try {
					Boolean state = Boolean.valueOf(response.getBoolean("state"));

					if (state)
					{
						JSONObject data = new JSONObject(response.getString("data"));
						user = new UserInfo(data);
					    if (AppUtils.isEmptyObject(user))
							return;
							if (!AppUtils.isEmptyString(user.getAuthKey()))
								try {
									ImageFileUtils.saveAuthKey(user.getAuthKey());
								} catch (Exception e) {
									e.printStackTrace();
								}
							if (appSettings.getMobileCode() == 1) {
								if (AppUtils.isEmptyString(user.getMobile()) || AppUtils.isEqualString("0", user.getMobile())) {
									Intent intent = getIntent();
									intent.setClass(activity, DrabeTroCheckCaptcha.class);
									intent.putExtra("user", user);
									intent.putExtra("isRegistActivity", 0);
									activity.startActivity(intent);
								} else {
									AppUtils.saveUserInfo(activity, user);
									ToastUtil.showToast(activity, activity.getString(R.string.LoginSuccess));
								}
							} else {
								AppUtils.saveUserInfo(activity, user);
								ToastUtil.showToast(activity, activity.getString(R.string.LoginSuccess));
							}
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(loginNameEdit.getWindowToken(), 0);
							activity.finish();
							ShareHelper.applyTransition(activity, 1);
					} else {
						String errorMessage = response.getString("message");
						// One exact server message, the account awaiting approval, gets its own
						// long toast and closes the screen instead of leaving it open for a retry.
						if(AppUtils.isEqualString("您的帐号未审核", errorMessage)){
							Toast.makeText(activity, "帐号审核中，请耐心等待", Toast.LENGTH_LONG).show();
							activity.finish();
							ShareHelper.applyTransition(activity, 1);
						}else{
							ToastUtil.showToast(activity, errorMessage);
						}
					}
				} catch (JSONException e) {
					ToastUtil.showToast(activity, activity.getString(R.string.wrong_data_type));
				} catch (DataException e) {
					ToastUtil.showToast(activity, activity.getString(R.string.wrong_data_type));
				}
				break;
			// An API exception ends with only the spinner hidden and register re-enabled.
			case 3:// Api异常
				dismissLoading();
				registerButton.setClickable(true);
				break;
			case 4:// 没有网络
				dismissLoading();
				registerButton.setClickable(true);
				ToastUtil.showToast(activity, activity.getString(R.string.net_isnot_response));
				break;
			case 102:
				ToastUtil.showToast(activity, getString(R.string.auth_cancel));
				break;
			case 103:
				ToastUtil.showToast(activity, getString(R.string.auth_error));
				break;
			// 104 comes both from an already valid platform session and from onComplete, and it
			// starts the server login with the stored identity.
			case 104:
				ToastUtil.showToast(activity, getString(R.string.auth_complete));
				loginThirdParty((String) msg.obj);
				break;
			case 105:
				ToastUtil.showToast(activity, getString(R.string.nowechat_client));
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Removes the screen from ActivityRegistry, matching the add in onCreate, before the
		// framework teardown.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Single dispatcher for every tap on the screen, keyed by view id; panel switches toggle the
	 * three layouts, the title and the register tab.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = null;
		switch (v.getId()) {
		case R.id.cancel_btn:// return键
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loginNameEdit.getWindowToken(), 0);
			// The keyboard is hidden in both branches. With the reset panel open (boo), back
			// returns to login and restores the register tab; otherwise the screen closes with the
			// exit transition.
			if (boo) {
				boo = false;
				registerTabText.setVisibility(View.VISIBLE);
				registerLayout.setVisibility(View.GONE);
				forgetLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
				titleTv.setText(getString(R.string.userLogin));
			} else {
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			}
			break;
		case R.id.setting_login_btn:// 登录
			doLogin();
			break;
		case R.id.setting_login_lostPassTv:// 忘记密码
			boo = true;
			registerTabText.setVisibility(View.GONE);
			forgetLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			titleTv.setText(getString(R.string.restPassword));
			break;
		case R.id.setting_forget_up_btn:// 忘记密码
			requestPasswordReset();
			break;
		// The register tab switches panels but does not touch boo or hide itself.
		case R.id.send_btn:// 立即注册
			forgetLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
			titleTv.setText(getString(R.string.userRegister));
			break;
		case R.id.setting_register_agreeTv:// 用户协议
			Intent intent = new Intent();
			intent.putExtra("aboutType", 1);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			ShareHelper.applyTransition(activity, 1);
			break;
		// Validation order is name, email presence, email format, password presence, length under
		// 6, AppUtils.isValidUsername, the agreement box and then the privacy box. The first
		// failure shows a toast and focuses its field.
		case R.id.setting_register_btn: {// 注册
			final String name = registerNameEdit.getText().toString();
			final String email = registerEmailEdit.getText().toString();
			final String password = registerPasswordView.getText().toString();
			if (AppUtils.isEmptyString(name)) {
				registerNameEdit.requestFocus();
				ToastUtil.showToast(activity, activity.getString(R.string.userNameNotNull));
				return;
			} else if (AppUtils.isEmptyString(email)) {
				ToastUtil.showToast(activity, activity.getString(R.string.userEmailNotNull));
				registerEmailEdit.requestFocus();
				return;
			} else if (!AppUtils.isEmail(email)) {
				ToastUtil.showToast(activity, activity.getString(R.string.userEmailNotIllegal));
				registerEmailEdit.requestFocus();
				return;
			} else if (AppUtils.isEmptyString(password)) {
				ToastUtil.showToast(activity, activity.getString(R.string.userPassWordNotNull));
				registerPasswordView.requestFocus();
				return;
			} else if(password.length()<6){
				ToastUtil.showToast(activity, activity.getString(R.string.userPassWordNotLowsix));
				registerPasswordView.requestFocus();
				return;
			} else if (!AppUtils.isValidUsername(password)) {
				ToastUtil.showToast(activity, activity.getString(R.string.userPassWordNotIllegal));
				registerPasswordView.requestFocus();
				return;
			}
			if (!agreeChecked) {
				ToastUtil.showToast(activity, activity.getString(R.string.toAgreeDisclaimer));
				agreeCheckBox.requestFocus();
				return;
			}
			if (!registerPrivacyCheckBox.isChecked()) {
				ToastUtil.showToast(this, getString(R.string.please_agree_agreement));
				registerPrivacyCheckBox.requestFocus();
				return;
			}
			// Disabled before any request so a second tap cannot start a duplicate registration;
			// messages 2, 3 and 4 turn it back on.
			registerButton.setClickable(false);
			// With mobile verification on, the credentials travel as extras to the captcha screen
			// with isRegistActivity 1, and this screen closes. Otherwise registration by email
			// runs here on a worker thread.
			if (appSettings.getMobileCode() == 1) {
				Intent intentCapcha = getIntent();
				intentCapcha.setClass(activity, DrabeTroCheckCaptcha.class);
				intentCapcha.putExtra("name", name);
				intentCapcha.putExtra("email", email);
				intentCapcha.putExtra("password", password);
				intentCapcha.putExtra("isRegistActivity", 1);
				activity.startActivity(intentCapcha);
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			} else {
				new Thread() {
					@Override
					public void run() {
						if (AppUtils.isNetworkConnected(activity)) {
							try {
								response = DrabeTro.getApiClient().registerByEmail(name, email, password);
								AppUtils.sendMessage(handler, 2);
							} catch (NoMoreDataException e) {
								e.printStackTrace();
								AppUtils.sendMessage(handler, 3);
							}
						} else {
							AppUtils.sendMessage(handler, 4);
						}
					}
				}.start();
			}
			break;
		}
		// Each third-party button first requires the login privacy box; the platform lookup and
		// login then go through loginWithPlatform.
		case R.id.login_wechat:{     //微信登录
			if (!privacyCheckBox.isChecked()) {
				ToastUtil.showToast(this, getString(R.string.please_agree_agreement));
				privacyCheckBox.requestFocus();
				return;
			}
			Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
			loginWithPlatform(weChat);                
			break;
		}
		case R.id.login_sinaweibo:{   //微博登录
			if (!privacyCheckBox.isChecked()) {
				ToastUtil.showToast(this, getString(R.string.please_agree_agreement));
				privacyCheckBox.requestFocus();
				return;
			}
			Platform sinawei = ShareSDK.getPlatform(SinaWeibo.NAME);
			loginWithPlatform(sinawei);
			break;
		}
		case R.id.login_qq:{
			if (!privacyCheckBox.isChecked()) {
				ToastUtil.showToast(this, getString(R.string.please_agree_agreement));
				privacyCheckBox.requestFocus();
				return;
			}
			Platform qq = ShareSDK.getPlatform(QQ.NAME);            
			loginWithPlatform(qq);                
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Each ShareSDK callback only posts a handler message, so the toasts and the follow-up login
	 * run on the main thread whichever thread calls back.
	 */
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		Message msg = new Message();
		msg.what = 104;
		msg.obj = platform.getName();
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		// Error and cancel both drop the stored authorization, so the next attempt authorizes
		// again instead of taking the valid-session shortcut in loginWithPlatform.
		platform.removeAccount(true);
		String expName = throwable.getClass().getSimpleName();
		// WeChat exceptions for a missing client or an unsupported feature are recognized by
		// simple class name and reported as 105; any other error is reported as 103.
		if ("WechatClientNotExistException".equals(expName)
				|| "WechatTimelineNotSupportedException".equals(expName)
				|| "WechatFavoriteNotSupportedException".equals(expName)) {
			handler.sendEmptyMessage(105);
		} else {
			handler.sendEmptyMessage(103);
		}
		throwable.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int i) {
		platform.removeAccount(true);
		handler.sendEmptyMessage(102);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only the two privacy boxes use this listener, because the agreement box has its own, so the
	 * else branch always means the register privacy box.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId()==R.id.btn_privacy_agree) {
			updateLoginButton();
		}else {
			updateRegisterButton();
		}
	}

	/**
	 * Layout resource handed to the base activity; every view id looked up in onCreate must exist
	 * in it, or findViewById returns null.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_register;
	}

}
