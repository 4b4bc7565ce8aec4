/*
 * Lets the signed-in user change their phone number by requesting an SMS captcha for a new number
 * and then submitting that captcha. Network calls run on short-lived worker threads. Results reach
 * the main thread as uiHandler messages: what=0 for each countdown tick, what=1 for the submit
 * result and what=4 for no network. Two text watchers make the send and submit buttons clickable
 * only when their inputs look valid. Every exit path cancels the shared Timer, so no tick fires
 * after the screen closes.
 */
package com.valnorel.mobile.activity;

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

import com.valnorel.mobile.R;
import com.valnorel.mobile.a.ApiException;
import com.valnorel.mobile.d.UserInfo;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroChangPhone extends DrabeTroAbscractActivity
        implements View.OnClickListener {
    /** 上下文对象 */
    private Activity activity;
    /** 计时器对象 */
    private Timer timer = null;
    /**
     * Views bound in onCreate and then updated from the handler, the watchers and the click
     * handler.
     */
    private TextView sendCodeView;
    private TextView submitView;
    private EditText codeEditText;
    private EditText phoneEditText;
    /** 用户信息 */
    private UserInfo userInfo;
    /** 读秒的时间 */
    public static int countdownSeconds = 60;
    /** 秒数计数器,在读秒开始前,剩余秒数即为给定值,在读秒开始后减一操作,以计算剩余的秒数 */
    int remainingSeconds = countdownSeconds;
    /** 与服务器通讯获取结果的json对象 */
    private JSONObject sendResult;
    /** 处理读秒、提交结果和网络异常提示的Handler */
    private Handler uiHandler = new Handler() {
        // Runs on the main thread, so every view update and every read of sendResult after a
        // submit happens here rather than on the worker or timer threads.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 提交验证码后的处理结果
                    try {
                        // getBoolean throws JSONException when "state" is missing; that case falls
                        // to the catch below and nothing is shown to the user.
                        Boolean ret = Boolean.valueOf(sendResult
                                .getBoolean("state"));
                        if (ret) {// 验证成功的情况下,更新用户的手机号
                            // Marks the account as having a bound phone, then stores the
                            // server-returned number before the whole UserInfo is persisted.
                            userInfo.setMobileBound("1");
                            String phoneNum = sendResult
                                    .getString("mobile");
                            userInfo.setMobile(phoneNum);
                            // 保存更新后的用户信息
                            AppUtils.saveUserInfo(activity, userInfo);
                            // 关闭虚拟键盘
                            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden here because a successful change ends the
                            // input flow.
                            manager.hideSoftInputFromWindow(
                                    phoneEditText.getWindowToken(), 0);
                            // Reuses the launching intent so the caller gets the trimmed number
                            // typed in the phone field as the "name" extra. The activity is not
                            // finished here; the result is delivered once the user leaves through
                            // cancel or back.
                            Intent intent = activity.getIntent();
                            intent.putExtra("name", phoneEditText.getText()
                                    .toString().trim());
                            activity.setResult(9998,
                                    intent);
                        } else {// 验证失败后给予相应的提示信息
                            AppUtils.showToast(activity, sendResult.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Worked trace with countdownSeconds 60: the first tick arrives after 1 s and
                // shows 60. Each later tick shows one less, down to 1 at t=60 s, leaving
                // remainingSeconds at 0. The tick at t=61 s takes the else branch and ends the
                // countdown.
                case 0:// 系统执行的读秒功能中,将剩余秒数给textview,通知该秒计数
                    if (remainingSeconds > 0) {// 说明还有读秒剩余的情况下,
                        AppUtils.log("时间到");
                        // Kept unclickable on every tick so taps during the countdown cannot
                        // request another captcha.
                        sendCodeView.setClickable(false);
                        sendCodeView.setText(remainingSeconds + "秒后重新获取");
                        sendCodeView.setTextSize(12);
                        sendCodeView.setTextColor(getResources().getColor(
                                R.color.black));
                        sendCodeView.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                        remainingSeconds--;
                    } else {// 说明读秒功能已经完成
                        // 取消计时器并重置秒数计数器
                        remainingSeconds = countdownSeconds;
                        timer.cancel();
                        // 恢复按钮状态，显示“重新发送验证码”，设置为可点击
                        sendCodeView.setTextSize(12);
                        sendCodeView.setClickable(true);
                        sendCodeView.setText("重新发送验证码");
                        sendCodeView.setTextColor(getResources().getColor(
                                R.color.white));
                        // Restores the highlighted background for the send button by its view id,
                        // matching the enabled look set by the phone watcher.
                        IconFontUtil
                                .highlightButton(activity, R.id.check_phone_send_tv);
                    }
                    break;
                // Message 3 is accepted and ignored.
                case 3:
                    break;
                case 4:
                    // Posted by either worker thread when no network is available, so nothing is
                    // sent to the server.
                    AppUtils.showToast(activity, activity
                            .getString(R.string.net_isnot_response));
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_phone_send_tv:
                // The API call runs off the main thread because Android disallows network I/O on
                // the UI thread.
                new Thread() {

                    @Override
                    public void run() {
                        // 判断网络状态,如果有网络就进行查询,否则与用户交互
                        if (AppUtils.isNetworkAvailable(activity)) {
                            try {
                                JSONObject response = DrabeTro.getApi()
                                        .sendCaptcha(
                                                AppUtils.getDeviceId(activity),
                                                phoneEditText.getText().toString()
                                                        .trim());
                                Boolean ret = Boolean.valueOf(response
                                        .getBoolean("state"));
                                if (ret) {// 验证码发送成功的情况下开始读秒,失败则给出提示信息
                                    // 设置变量timer，然后启动每秒一次的读秒定时任务
                                    if (!AppUtils.isNull(timer)) {
                                        timer.cancel();
                                    }
                                    timer = new Timer();
                                    // First tick after 1000 ms, then one every 1000 ms until the
                                    // handler cancels the timer at zero.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The TimerTask runs on the Timer's own thread, so it
                                            // only posts message 0 and leaves all view changes to
                                            // the handler.
                                            AppUtils.sendMessage(uiHandler, 0);
                                        }
                                    }, 1000, 1000);
                                } else {// 验证失败后给予相应的提示信息
                                    ToastUtil.show(activity,
                                            response.getString("message"));
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {// 交互提示一下
                            AppUtils.sendMessage(uiHandler, 4);
                        }
                    }
                }.start();

                break;
            // Submitting stops any running countdown and restores the send button first, so the
            // user can ask for a new captcha if this one is rejected.
            case R.id.send_check_number:
                // 取消计时
                if (!AppUtils.isNull(timer)) {
                    timer.cancel();
                    timer = null;
                }
                // 恢复按钮状态，显示“重新发送验证码”，设置为可点击
                remainingSeconds = countdownSeconds;
                sendCodeView.setTextSize(12);
                sendCodeView.setClickable(true);
                sendCodeView.setText("重新发送验证码");
                sendCodeView.setTextColor(getResources().getColor(R.color.white));
                sendCodeView.setBackgroundResource(R.drawable.setting_use_check_account_press);
                // Both inputs are read on the main thread before the worker starts, and the thread
                // captures them as effectively final locals.
                String captcha = codeEditText.getText().toString()
                        .trim();
                String recevie = phoneEditText.getText().toString()
                        .trim();
                new Thread() {

                    @Override
                    public void run() {
                        // 判断网络状态,如果有网络就进行查询,否则与用户交互
                        if (AppUtils.isNetworkAvailable(activity)) {
                            try {
                                // 如果有网络的情况下,将用户输入的信息提交到服务器进行校验操作
                                sendResult = DrabeTro
                                        .getApi()
                                        .changeMobile(
                                                userInfo.getUserId(),
                                                AppUtils.getDeviceId(activity),
                                                captcha, recevie);
                                AppUtils.sendMessage(uiHandler, 1);
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        } else {// 交互提示一下
                            AppUtils.sendMessage(uiHandler, 4);
                        }
                    }
                }.start();
                break;
            // Cancel runs the same teardown as the back key: stop the timer, hide the keyboard,
            // finish, then play the exit animation.
            case R.id.cancel_btn:
                if (!AppUtils.isNull(timer)) {
                    timer.cancel();
                    timer = null;
                }
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(phoneEditText.getWindowToken(),
                        0);
                activity.finish();
                ActivityTransition.animateExit(activity, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the handler, the watchers and the anonymous threads can use this
        // activity as their Context.
        activity = this;

        IconFontUtil.init(activity);
        // The layout's generic send button is hidden; this screen drives sending through its own
        // two buttons.
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        TextView cancleView = (TextView) findViewById(R.id.cancel_btn);
        cancleView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("手机验证");
        IconFontUtil.setIcon(activity, cancleView, R.string.txicon_goback_btn);

        phoneEditText = (EditText) findViewById(R.id.check_phone_et);
        sendCodeView = (TextView) findViewById(R.id.check_phone_send_tv);
        // 获取验证码按钮初始不可点击
        sendCodeView.setClickable(false);
        sendCodeView.setOnClickListener(this);
       
        // 为手机号一栏设置输入框事件
        phoneEditText.addTextChangedListener(new ButtonStateWatcher(
                R.id.check_phone_send_tv));
        codeEditText = (EditText) findViewById(R.id.check_phone_back_et);
        submitView = (TextView) findViewById(R.id.send_check_number);
        // 为验证码输入框设置输入框事件
        codeEditText.addTextChangedListener(new ButtonStateWatcher(
                R.id.send_check_number));
        // 提交按钮初始不可点击
        submitView.setClickable(false);
        submitView.setOnClickListener(this);

        // 获得用户名
        getIntent().getStringExtra("name");
        // Loaded once. Its user id is sent on submit, and the same object is updated and saved
        // after a successful change.
        userInfo = AppUtils.getUserInfo(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_captcha;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same teardown as the cancel button, so a pending timer cannot post ticks
        // to a closed screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 取消读秒计时
            if (!AppUtils.isNull(timer)) {
                timer.cancel();
                timer = null;
            }
            // 关闭虚拟键盘
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
            // 关闭当前Activity
            finish();
            ActivityTransition.animateExit(activity, 1);
        }
        // Returning true for every key code marks each key event as handled here, so no key gets
        // the default behaviour.
        return true;
    }

    /**
     * One watcher class serves both inputs; watchedViewId picks which field to read and which
     * button to update after each edit.
     */
    private class ButtonStateWatcher implements TextWatcher {

        private int watchedViewId;

        public ButtonStateWatcher(int viewId) {
            watchedViewId = viewId;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (watchedViewId == R.id.check_phone_send_tv) {
                String inputPhoneNum = phoneEditText.getText().toString()
                        .trim();
                // The trimmed text is validated on every edit, so deleting a single digit turns
                // the send button off again.
                if (AppUtils.isMobileNumber(inputPhoneNum)) {
                    // 手机号输入框的内容是手机号，将“发送验证码”按钮设置为可点击
                    sendCodeView.setClickable(true);
                    // The label is reset on every edit, whether the number is valid or not.
                    sendCodeView.setText("发送验证码");
                    sendCodeView.setTextColor(getResources().getColor(
                            R.color.white));
                    IconFontUtil
                            .highlightButton(activity, R.id.check_phone_send_tv);
                } else {
                    // 手机号输入框的内容不是一个手机号，将“发送验证码”按钮设置为无颜色背景并且不可点击
                    sendCodeView.setClickable(false);
                    sendCodeView.setText("发送验证码");
                    sendCodeView.setTextColor(getResources().getColor(
                            R.color.black));
                    sendCodeView
                            .setBackgroundResource(R.drawable.setting_use_check_account_normal);
                }
            } else if (watchedViewId == R.id.send_check_number) {
                String inputCaptcha = codeEditText.getText().toString().trim();
                // Needs at least 4 non-space characters: "123" leaves submit disabled, while
                // "1234" enables it.
                if (!AppUtils.isEmpty(inputCaptcha)
                        && inputCaptcha.length() > 3) {
                    // 验证码输入框不是空且大于3位数的情况，将提交按钮设置为可以点击
                    submitView.setClickable(true);
                    submitView.setText("提交");
                    submitView.setTextColor(getResources()
                            .getColor(R.color.white));
                    IconFontUtil.highlightButton(activity, R.id.send_check_number);
                } else {
                    // 验证码输入框是空或者不足4位数的情况，将提交按钮设置为无颜色背景并且不可以点击
                    submitView.setClickable(false);
                    // The label is set in both branches, so the button always reads the same text;
                    // only its colour, background and clickability change.
                    submitView.setText("提交");
                    submitView.setTextColor(getResources().getColor(
                            R.color.black));
                    submitView
                            .setBackgroundResource(R.drawable.setting_use_check_account_normal);
                }
            }
        }

    }
}
