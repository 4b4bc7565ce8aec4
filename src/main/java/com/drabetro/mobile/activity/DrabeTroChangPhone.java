/*
 * Verifies and binds a new mobile number: the user types a phone number, requests an SMS code,
 * types the code and submits both through the API client. Each network call runs on a short-lived
 * background thread and reports back by posting a message code to messageHandler, which runs the
 * countdown (0), applies the bind reply (1) or shows a no-network notice (4). Two
 * ButtonStateWatcher instances make the send and submit buttons clickable only while the input
 * looks valid. The countdownTimer is shared by the send thread, the handler and the cancel, back
 * and submit paths, and each of them cancels it before replacing it or leaving.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:手机验证界面
 */
public class DrabeTroChangPhone extends DrabeTroAbscractActivity implements View.OnClickListener {
    private EditText phoneEditText, codeEditText;
    /**
     * Written by the submit thread just before it posts message 1, then read by the handler in
     * case 1, so it always holds the latest bindMobile reply.
     */
    private JSONObject response;
    /**
     * Loaded in onCreate, its auth value is sent with bindMobile, and it is updated and saved
     * after a successful bind.
     */
    private UserInfo userInfo;
    private Activity activity;
    private TextView sendCodeText, submitText;
    /**
     * Taken from the "name" extra of the launching intent in onCreate.
     */
    private String oldName;
    /**
     * Stays null until a code request succeeds; afterwards it is one timer ticking once per second
     * until it is cancelled.
     */
    private Timer countdownTimer = null;
    public static int countdownSeconds = 60;
    /**
     * Seconds shown on the send button. With 60, ticks 1 to 60 show 60 down to 1; tick 61 finds 0,
     * resets the value to 60 and stops the timer.
     */
    int remainingSeconds = countdownSeconds;
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the UI
     * thread; worker threads and the timer post here instead of touching views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // While time is left, the button stays locked and shows the remaining seconds,
                    // then the count drops by one.
                    if (remainingSeconds > 0) {
                        AppUtils.noOpLog("时间到");
                        sendCodeText.setClickable(false);
                        sendCodeText.setText(remainingSeconds + "秒后重新获取");
                        sendCodeText.setTextSize(12);
                        sendCodeText.setTextColor(getResources().getColor(R.color.black));
                        sendCodeText.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                        remainingSeconds--;
                    } else {
                        // The count is reset before cancelling, so the next successful request
                        // starts again from the full length.
                        remainingSeconds = countdownSeconds;
                        countdownTimer.cancel();
                        sendCodeText.setTextSize(12);
                        sendCodeText.setClickable(true);
                        sendCodeText.setText("重新发送验证码");
                        sendCodeText.setTextColor(getResources().getColor(R.color.white));
                        ThemeUtils.setSecondaryBackgroundColor(activity,R.id.check_phone_send_tv);
                    }
                    break;
                case 1:
                    try {
                        if (Boolean.valueOf(response.getBoolean("state"))) {
                            userInfo.setMobileAuth("1");
                            // The stored phone comes from the server's "mobile" field, not from
                            // the edit text.
                            userInfo.setPhone(response.getString("mobile"));
                            AppUtils.saveUserInfo(activity, userInfo);
                            InputMethodManager inputManager = (InputMethodManager) DrabeTroChangPhone.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                            Intent intent = activity.getIntent();
                            intent.putExtra("name", phoneEditText.getText().toString().trim());
                            // The activity is not finished here, so result 9998 and the typed
                            // number reach the caller once the user leaves through cancel or back.
                            activity.setResult(9998, intent);
                        } else {
                            // On rejection, the server's "message" text is passed to
                            // AppUtils.setPageName.
                            AppUtils.setPageName(activity, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Posted by either worker thread when no network connection is reported.
                case 4:
                    AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_captcha;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // The timer is stopped first so no more ticks reach the handler after the activity
                // finishes.
                if(!AppUtils.isEmptyObject(countdownTimer)) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                InputMethodManager inputManager = (InputMethodManager) DrabeTroChangPhone.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                activity.finish();
                ShareHelper.applyTransition(activity, 1);
                break;
            case R.id.check_phone_send_tv:
                // The request runs off the UI thread because Android rejects network calls on the
                // main thread.
                new Thread() {
                    @Override
                    public void run() {
                        if (AppUtils
                                .isNetworkConnected(activity)) {
                            try {
                                JSONObject result = null;
                                // Sends the device id and the trimmed phone number.
                                result = DrabeTro.getApiClient().sendSmsCode(
                                        AppUtils.getDeviceId(activity),
                                        phoneEditText.getText().toString().trim());
                                if (Boolean.valueOf(result.getBoolean("state"))) {
                                    //点完请求验证码开始周期定时器
                                    if (!AppUtils.isEmptyObject(countdownTimer)) {
                                        // Cancelling the old timer keeps two timers from
                                        // decrementing remainingSeconds twice per second.
                                        countdownTimer.cancel();
                                    }
                                    countdownTimer = new Timer();
                                    // The first tick fires after one second, so the first label
                                    // appears one second after success.
                                    countdownTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            AppUtils.sendMessage(messageHandler, 0);
                                        }
                                    }, 1000, 1000);//1秒钟刷新一次界面
                                } else {
                                    ToastUtil.showToast(activity, result.getString("message"));
                                }
                            } catch (NoMoreDataException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.sendMessage(messageHandler, 4);
                        }
                    }
                }.start();
                break;
            // Submitting stops any countdown and sets the send button back to a clickable "resend"
            // state at once, before the bind result is known.
            case R.id.send_check_number:
                if(!AppUtils.isEmptyObject(countdownTimer)){
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                remainingSeconds = countdownSeconds;
                sendCodeText.setTextSize(12);
                sendCodeText.setClickable(true);
                sendCodeText.setText("重新发送验证码");
                sendCodeText.setTextColor(getResources().getColor(R.color.white));
                sendCodeText.setBackgroundResource(R.drawable.setting_use_check_account_press);
                // Both inputs are read here on the UI thread and captured as finals for the worker
                // thread.
                final String code = codeEditText.getText().toString().trim();
                final String phone = phoneEditText.getText().toString().trim();
                new Thread() {
                    @Override
                    public void run() {
                        if (AppUtils
                                .isNetworkConnected(activity)) {
                            try {
                                // response is assigned before message 1 is posted, so the handler
                                // reads this reply.
                                response = DrabeTro
                                        .getApiClient()
                                        .bindMobile(userInfo.getUserAuth(),
                                                AppUtils.getDeviceId(activity),
                                                code,phone);
                                AppUtils.sendMessage(messageHandler, 1);
                            } catch (NoMoreDataException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.sendMessage(messageHandler, 4);
                        }
                    }
                }.start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the handler, the watchers and the worker threads can reach the
        // activity.
        activity = this;
        ThemeUtils.setTitleBarColor(activity);
        // The layout's own send_btn is hidden; this screen uses check_phone_send_tv and
        // send_check_number instead.
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        TextView cancelTv = (TextView) findViewById(R.id.cancel_btn);
        cancelTv.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_tv)).setText("手机验证");
        ThemeUtils.setIconText(activity, cancelTv, R.string.txicon_goback_btn);
        phoneEditText = (EditText) findViewById(R.id.check_phone_et);
        sendCodeText = (TextView) findViewById(R.id.check_phone_send_tv);
        // Both buttons start locked; the watchers unlock them as the user types.
        sendCodeText.setClickable(false);
        sendCodeText.setOnClickListener(this);
        // Each watcher gets the id of the button it controls, not the id of the field it watches.
        phoneEditText.addTextChangedListener(new ButtonStateWatcher(R.id.check_phone_send_tv));
        codeEditText = (EditText) findViewById(R.id.check_phone_back_et);
        submitText = (TextView) findViewById(R.id.send_check_number);
        codeEditText.addTextChangedListener(new ButtonStateWatcher(R.id.send_check_number));
        submitText.setClickable(false);
        submitText.setOnClickListener(this);
        oldName = getIntent().getStringExtra("name");
        userInfo = AppUtils.loadUserInfo(activity);
    }

    /**
     * One class serves both fields, choosing its behaviour by the button id given to the
     * constructor.
     */
    private class ButtonStateWatcher implements TextWatcher {
        private int viewId;
        public ButtonStateWatcher(int id) {
            viewId = id;
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (viewId) {
                case R.id.check_phone_send_tv:
                    // Both branches keep the label "发送验证码"; only clickability, text colour and
                    // background change, with AppUtils.isPhoneNumber deciding.
                    if (AppUtils.isPhoneNumber(phoneEditText.getText().toString().trim())) {
                        sendCodeText.setClickable(true);
                        sendCodeText.setText("发送验证码");
                        sendCodeText.setTextColor(getResources().getColor(R.color.white));
                        ThemeUtils.setSecondaryBackgroundColor(activity,viewId);
                    }else {
                        sendCodeText.setClickable(false);
                        sendCodeText.setText("发送验证码");
                        sendCodeText.setTextColor(getResources().getColor(R.color.black));
                        sendCodeText.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                    }
                    break;
                case R.id.send_check_number:
                    String check_code = codeEditText.getText().toString().trim();
                    // The code must be non-empty and longer than three characters: "123" keeps
                    // submit locked, "1234" unlocks it.
                    if(!AppUtils.isEmptyString(check_code) && check_code.length() > 3){
                        submitText.setClickable(true);
                        submitText.setText("提交");
                        submitText.setTextColor(getResources().getColor(R.color.white));
                        ThemeUtils.setSecondaryBackgroundColor(activity,viewId);
                    }else{
                        submitText.setClickable(false);
                        submitText.setText("提交");
                        submitText.setTextColor(getResources().getColor(R.color.black));
                        submitText.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                    }
                    break;
            }
        }
        /**
         * Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the cancel button: stop the timer, hide the keyboard, finish and
        // apply transition 1.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!AppUtils.isEmptyObject(countdownTimer)) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            InputMethodManager inputManager = (InputMethodManager) DrabeTroChangPhone.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
            finish();
            ShareHelper.applyTransition(activity, 1);
            // Returning true consumes the key, so the default back handling does not run as well.
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
