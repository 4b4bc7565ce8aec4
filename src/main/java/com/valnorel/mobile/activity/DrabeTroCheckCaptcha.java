/*
 * Verifies a phone number with an SMS code, either to finish a new registration or to bind the
 * number to an existing user. onCreate reads the intent extra isRegistActivity to pick the mode,
 * and wires two text watchers that enable the send-code and submit buttons only for valid input.
 * Network calls run on plain background threads. Each stores its reply in the shared response
 * field and posts a message number to the handler, which then updates views on the main thread. A
 * Timer posts a tick every second to drive the resend countdown shown on the send-code button.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.exception.DataParseException;
import com.valnorel.mobile.model.UserInfo;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroCheckCaptcha extends DrabeTroAbscractActivity implements View.OnClickListener {

    /**
     * Self-reference kept so the anonymous threads and the handler can reach the activity.
     */
    private Activity activity;
    /**
     * Set only in bind mode; registration mode leaves it null and uses the three credential fields
     * instead.
     */
    private UserInfo user;
    /**
     * Written by a worker thread and read by the handler once the matching message arrives, so
     * each worker assigns it before posting.
     */
    private JSONObject response;

    private TextView sendCodeView;
    private TextView submitView;
    private EditText phoneEdit, codeEdit;

    private String userName, userEmail, userPassword;

    /**
     * True only when the intent extra isRegistActivity equals 1; it chooses which API the submit
     * button calls and which handler case reads the reply.
     */
    boolean isRegistration = false;

    /**
     * Non-null while a countdown is scheduled; the cancel button, the back key and submit all
     * cancel it so no more ticks reach the handler.
     */
    private Timer countdownTimer = null;
    public static int DEFAULT_COUNTDOWN = 60;
    /**
     * Seconds left before the send-code button becomes clickable again; reset to DEFAULT_COUNTDOWN
     * when the countdown ends or when submit is pressed.
     */
    int remainingSeconds = DEFAULT_COUNTDOWN;

    /**
     * Runs on the main thread. Message 0 is a countdown tick, 1 a bind reply, 2 a registration
     * reply and 4 means no network.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick shows the current value and then decrements it. Starting from 60,
                    // the label reads 60 down to 1 over sixty ticks, and the sixty-first tick,
                    // which finds 0, restores the button.
                    if (remainingSeconds > 0) {
                        AppUtils.log("时间到");

                        sendCodeView.setClickable(false);
                        sendCodeView.setText(remainingSeconds + "秒后重新获取");
                        sendCodeView.setTextSize(12);
                        sendCodeView.setTextColor(getResources().getColor(R.color.black));
                        sendCodeView.setBackgroundResource(R.drawable.setting_use_check_account_normal);

                        remainingSeconds--;

                    } else {
                        // Resetting before the cancel lets the next send start a fresh countdown;
                        // the button becomes clickable again with a resend label.
                        remainingSeconds = DEFAULT_COUNTDOWN;
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }

                        sendCodeView.setTextSize(12);
                        sendCodeView.setClickable(true);
                        sendCodeView.setText("重新发送验证码");
                        sendCodeView.setTextColor(getResources().getColor(R.color.white));

                        IconFontUtil.setActiveBackground(activity, R.id.check_phone_send_tv);
                    }
                    break;

                case 1:
                    try {
                        // On success the number returned in the reply is saved into the stored
                        // user with the bound flag set to 1, then the keyboard is hidden and the
                        // screen closes.
                        if (Boolean.valueOf(response.getBoolean("state"))) {
                            user.setMobileBound("1");
                            user.setMobile(response.getString("mobile"));
                            AppUtils.saveUser(activity, user);
                            AppUtils.showMessage(activity, activity.getString(R.string.LoginSuccess));

                            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                            activity.finish();
                            ActivityTransition.animate(activity, 1);

                        } else {
                            AppUtils.showMessage(activity, response.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    try {
                        if (Boolean.valueOf(response.getBoolean("state"))) {
                            // The reply's data field is itself a JSON string, so it is parsed a
                            // second time before the new user is built; a parse failure lands in
                            // the catch below.
                            JSONObject jobj = new JSONObject(response.getString("data"));
                            UserInfo userInfo = new UserInfo(jobj);
                            // Returns here, leaving the screen open and showing nothing, when
                            // AppUtils.isNull reports the built user as null.
                            if (AppUtils.isNull(userInfo)) return;
                            AppUtils.saveUser(activity, userInfo);
                            AppUtils.showMessage(activity, activity.getString(R.string.RegisterSuccess));

                            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                            activity.finish();

                            ActivityTransition.animate(activity, 1);

                        } else {
                            // One fixed failure message gets special handling: a long toast is
                            // shown and the screen closes, instead of the message being shown
                            // while the screen stays open.
                            if (AppUtils.isEqual("您的帐号未审核", response.getString("message"))) {
                                Toast.makeText(activity, "帐号审核中，请耐心等待", Toast.LENGTH_LONG).show();
                                activity.finish();
                                ActivityTransition.animate(activity, 1);
                            } else {
                                AppUtils.showMessage(activity, response.getString("message"));
                            }
                        }
                    } catch (JSONException | DataParseException e) {
                        // Malformed JSON and a UserInfo parse failure both show the same generic
                        // data-type error.
                        AppUtils.showMessage(activity, activity.getString(R.string.wrong_data_type));
                    }
                    break;

                case 4:
                    AppUtils.showMessage(activity, activity.getString(R.string.net_isnot_response));
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_captcha;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Stopping the timer before finishing keeps later ticks from reaching the handler
                // after the screen has closed.
                if (!AppUtils.isNull(countdownTimer)) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                activity.finish();

                ActivityTransition.animate(activity, 1);
                break;

            case R.id.check_phone_send_tv:
                // The send-code API call runs off the main thread. The countdown starts only when
                // the server reports state true, and any earlier timer is cancelled first so it
                // does not keep ticking alongside the new one.
                new Thread() {
                    @Override
                    public void run() {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            try {
                                final JSONObject resArr = DrabeTro.getApi().sendCaptcha(AppUtils.getClientId(activity), phoneEdit.getText().toString().trim());

                                if (Boolean.valueOf(resArr.getBoolean("state"))) {
                                    if (countdownTimer != null) {
                                        countdownTimer.cancel();
                                    }
                                    countdownTimer = new Timer();
                                    // The first tick comes after one second and then one each
                                    // second, each posting message 0 to the handler.
                                    countdownTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            AppUtils.sendMessage(handler, 0);
                                        }
                                    }, 1000, 1000);
                                } else {
                                    ToastUtil.show(activity, resArr.getString("message"));
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.sendMessage(handler, 4);
                        }
                    }
                }.start();
                break;

            case R.id.send_check_number:
                // Submitting ends any running countdown and puts the send-code button straight
                // back into its clickable resend state.
                if (!AppUtils.isNull(countdownTimer)) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                remainingSeconds = DEFAULT_COUNTDOWN;
                sendCodeView.setTextSize(12);
                sendCodeView.setClickable(true);
                sendCodeView.setText("重新发送验证码");
                sendCodeView.setTextColor(getResources().getColor(R.color.white));
                sendCodeView.setBackgroundResource(R.drawable.setting_use_check_account_press);

                // Both inputs are read on the main thread and captured as finals for the worker
                // threads.
                final String code = codeEdit.getText().toString().trim();
                final String phone = phoneEdit.getText().toString().trim();

                if (isRegistration) {
                    new Thread() {
                        @Override
                        public void run() {
                            if (AppUtils.isNetworkAvailable(activity)) {
                                try {
                                    // Registration sends the name, email and password taken from
                                    // the intent, together with the code and the number; the reply
                                    // is handled by message 2.
                                    response = DrabeTro.getApi().registerByMobile(AppUtils.getClientId(activity), userName, userEmail, userPassword, code, phone);
                                    AppUtils.sendMessage(handler, 2);
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                    AppUtils.sendMessage(handler, 3);
                                }
                            } else {
                                AppUtils.sendMessage(handler, 4);
                            }
                        }
                    }.start();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            if (AppUtils.isNetworkAvailable(activity)) {
                                try {
                                    // Bind mode sends the stored user's id with the code and the
                                    // number; the reply is handled by message 1.
                                    response = DrabeTro.getApi().bindMobile(user.getUserId(), AppUtils.getClientId(activity), code, phone);
                                    AppUtils.sendMessage(handler, 1);
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppUtils.sendMessage(handler, 4);
                            }
                        }
                    }.start();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        IconFontUtil.init(activity);
        TextView confirmBtn = (TextView) findViewById(R.id.send_btn);
        confirmBtn.setVisibility(View.GONE);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        ((TextView) findViewById(R.id.title_tv)).setText("手机验证");
        IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);

        phoneEdit = (EditText) findViewById(R.id.check_phone_et);
        sendCodeView = (TextView) findViewById(R.id.check_phone_send_tv);
        // The send-code button starts unclickable and is enabled by its watcher once the phone
        // field holds a number that AppUtils.isPhoneNumber accepts.
        sendCodeView.setClickable(false);
        sendCodeView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new InputWatcher(R.id.check_phone_send_tv));

        codeEdit = (EditText) findViewById(R.id.check_phone_back_et);
        submitView = (TextView) findViewById(R.id.send_check_number);
        codeEdit.addTextChangedListener(new InputWatcher(R.id.send_check_number));
        // Submit also starts unclickable, and its watcher enables it once a long enough code is
        // typed.
        submitView.setClickable(false);
        submitView.setOnClickListener(this);

        // A missing extra defaults to 2, so any value other than 1 selects bind mode, which
        // expects a serialized UserInfo under the key user.
        int registration = getIntent().getIntExtra("isRegistActivity", 2);

        if (registration == 1) {
            isRegistration = true;
            userName = getIntent().getStringExtra("name");
            userEmail = getIntent().getStringExtra("email");
            userPassword = getIntent().getStringExtra("password");
        } else {
            user = (UserInfo) getIntent().getSerializableExtra("user");
        }
    }

    /**
     * One watcher class serves both input fields; buttonId decides which button's state it updates
     * after each edit.
     */
    private class InputWatcher implements TextWatcher {
        private int buttonId;

        public InputWatcher(int id) {
            buttonId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextView view;
            switch (buttonId) {
                case R.id.check_phone_send_tv:
                    String sendPhone = phoneEdit.getText().toString().trim();

                    // A valid number gets the active background and leaves through the break; an
                    // invalid one drops to the normal background set below the if.
                    if (AppUtils.isPhoneNumber(sendPhone)) {
                        sendCodeView.setClickable(true);
                        sendCodeView.setText("发送验证码");
                        sendCodeView.setTextColor(getResources().getColor(R.color.white));

                        IconFontUtil.setActiveBackground(activity, buttonId);
                        break;
                    } else {
                        sendCodeView.setClickable(false);
                        sendCodeView.setText("发送验证码");
                        sendCodeView.setTextColor(getResources().getColor(R.color.black));

                        view = sendCodeView;
                    }

                    view.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                    break;

                case R.id.send_check_number:
                    String code = codeEdit.getText().toString().trim();

                    // Submit is enabled only when the trimmed code has at least four characters:
                    // 123 keeps it disabled and 1234 enables it.
                    if (AppUtils.isEmpty(code) || code.length() <= 3) {
                        submitView.setClickable(false);
                        submitView.setText("提交");
                        submitView.setTextColor(getResources().getColor(R.color.black));

                        view = submitView;
                    } else {
                        submitView.setClickable(true);
                        submitView.setText("提交");
                        submitView.setTextColor(getResources().getColor(R.color.white));
                        IconFontUtil.setActiveBackground(activity, buttonId);

                        break;
                    }
                    view.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                    break;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Returns true for every key, so all key events stop here; only the back key also stops the
     * countdown, hides the keyboard and closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!AppUtils.isNull(countdownTimer)) {
                countdownTimer.cancel();
                countdownTimer = null;
            }

            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
            finish();

            ActivityTransition.animate(activity, 1);
        }
        return true;
    }
}
