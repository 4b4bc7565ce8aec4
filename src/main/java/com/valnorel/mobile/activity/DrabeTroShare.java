/*
 * Composes a text and posts it to Sina or Tencent (QQ) weibo as a new post, a repost or a comment,
 * or hands it to the system share chooser for any other share type. onCreate reads the share type,
 * default text, mode and target weibo id from the launching Intent, then sets labels through
 * refreshTexts and opens the keyboard on the content box. Pressing send checks the network and the
 * text, then picks a path by shareType. The Sina and QQ paths do their network work on background
 * threads, which store results in shareSuccess or resultData and post a code to handler; the
 * handler reports the outcome and closes the screen on the main thread. For QQ, waitingForQq links
 * an authorization started from onClick to onResume, which sends the post when the user comes
 * back.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.model.AccountInfo;
import com.valnorel.mobile.model.AppConfig;
import com.valnorel.mobile.weibo.ShareSession;
import com.valnorel.mobile.weibo.ShareSessionProvider;
import com.valnorel.mobile.weibo.ShareHelper;
import com.valnorel.mobile.weibo.ShareManager;
import com.valnorel.mobile.util.WordCountWatcher;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.share.qq.OAuthConfig;
import com.valnorel.mobile.view.MyRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroShare extends DrabeTroAbscractActivity implements OnClickListener {
    /**
     * Set to this in onCreate; used for strings, toasts and as the context passed to the sharing
     * helpers.
     */
    private Activity activity;

    private TextView titleView;
    /**
     * Filled from the "shareType" extra; values other than "sina" and "qq" take the system chooser
     * path.
     */
    String shareType = "";
    private String defaultContent = "";
    /**
     * 微博id(评论和转发需要)
     */
    private String weiboId;
    /**
     * 判断是分享,评论,转发
     */
    private int shareMode;
    /**
     * Loaded in onCreate by AppUtils.getAppConfig; onClick reads the stored "SinaWeibo" and
     * "TencentWeibo" accounts from it.
     */
    private AppConfig accountStore;
    private EditText contentEdit;
    /**
     * Written by the Sina worker thread or by handler case 20, and read by the handler to decide
     * whether to close the screen.
     */
    boolean shareSuccess = false;
    /**
     * Raw JSON reply of the last QQ call, written on a worker thread and parsed in handler case 1
     * after message 1 arrives.
     */
    String resultData = "";
    private Button sendButton;
    /**
     * Set on the QQ authorization thread and read, then cleared, in onResume.
     */
    private boolean waitingForQq = false;

    /**
     * Message codes: 20 asks ShareManager.checkShareResult for the outcome and 0 uses
     * shareSuccess, and both close the screen only on success. Code 1 parses the QQ reply, 4 shows
     * the no-network toast, and 2 and 3 do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    shareSuccess = ShareManager.checkShareResult();
                    if (shareSuccess) {
                        activity.finish();
                        ActivityTransition.applyTransition(activity, 1);// 动画

                    }
                    break;
                case 0:
                    if (shareSuccess) {
                        activity.finish();
                        ActivityTransition.applyTransition(activity, 1);// 动画
                    }
                    break;
                case 1:
                    // Success needs a JSON object whose "msg" is "ok": {"msg":"ok"} shows DoneWell
                    // and closes. Any other value, a missing key (get throws JSONException), text
                    // that is not JSON, or an empty reply shows DoneFaliuer and keeps the screen
                    // open for another try.
                    if (!AppUtils.isEmpty(resultData)) {
                        try {
                            if ("ok".equals(new JSONObject(resultData).get("msg"))) {
                                AppUtils.showToast(activity, activity.getString(R.string.DoneWell));
                                activity.finish();
                                ActivityTransition.applyTransition(activity, 1);// 动画
                            } else {
                                AppUtils.showToast(activity, activity.getString(R.string.DoneFaliuer));
                            }
                        } catch (JSONException e) {
                            AppUtils.showToast(activity, activity.getString(R.string.DoneFaliuer));
                        }
                    } else {
                        AppUtils.showToast(activity, activity.getString(R.string.DoneFaliuer));
                    }
                    break;
                case 2:
                    break;

                case 3:
                    break;
                case 4:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_share;
    }

    /**
     * 在后台线程中发送到腾讯微博
     *
     * @param text
     */
    private void shareInBackground(final String text) {
        // Runs the QQ call matching shareMode (0 share, 1 repost, 2 comment) off the main thread.
        // Any other mode leaves resultData unchanged. In every case message 1 is posted afterwards
        // so the handler reports the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (shareMode) {
                    case 0:
                        resultData = OAuthConfig.share(activity, text);
                        break;
                    case 1:
                        resultData = OAuthConfig.transmit(activity, text, weiboId);
                        break;

                    case 2:
                        resultData = OAuthConfig.comment(activity, text, weiboId);
                        break;
                }
                AppUtils.sendMessage(handler, 1);
            }
        }).start();
    }

    /**
     * Sets the button label and title for the current shareMode and shareType; comment mode uses
     * one title whatever the type. It needs sendButton and titleView assigned first, as onCreate
     * does.
     */
    public void refreshTexts() {
        switch (shareMode) {
            case 0:// 分享
                sendButton.setText(activity.getString(R.string.SubmitShare));
                if ("sina".equals(shareType) || shareType == "sina") {
                    titleView.setText(activity.getString(R.string.sinaWeiboShare));
                } else if ("qq".equals(shareType) || shareType == "qq") {
                    titleView.setText(activity.getString(R.string.qqWeiboShare));
                } else {
                    titleView.setText(activity.getString(R.string.otherWeiboShare));
                }
                break;
            case 1:
                sendButton.setText(activity.getString(R.string.SubmitTransmit));
                if ("sina".equals(shareType) || shareType == "sina") {
                    titleView.setText(activity.getString(R.string.sinaWeiboTransmit));
                } else if ("qq".equals(shareType) || shareType == "qq") {
                    titleView.setText(activity.getString(R.string.qqWeiboTransmit));
                } else {
                    titleView.setText(activity.getString(R.string.otherWeiboTransmit));
                }
                break;
            case 2:
                sendButton.setText(activity.getString(R.string.SubmitComent));
                titleView.setText(activity.getString(R.string.WeiboComent));
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the button is identified.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.cancel_btn:
                activity.finish();
                ActivityTransition.applyTransition(activity, 1);// 动画
                break;
            case R.id.send_btn:/* 发送 */
                // Without a network nothing is sent; message 4 shows the warning toast.
                if (!AppUtils.isNetworkAvailable(activity)) {
                    AppUtils.sendMessage(handler, 4);
                    return;
                }
                // Two spaces are appended to the typed text that is sent; the isEmpty check reads
                // the typed text, so an empty box is not sent.
                String text = contentEdit.getText().toString() + "  ";
                if (AppUtils.isEmpty(contentEdit.getText().toString()) == true) {
                    contentEdit.requestFocus();
                    AppUtils.showToast(activity, activity.getString(R.string.weiboDataNotNull));
                    return;
                }
                if ("sina".equals(shareType) || shareType == "sina") {
                    // Sina posting needs both a token and a token secret stored for "SinaWeibo";
                    // if either is empty a toast is shown and nothing is sent.
                    AccountInfo account = AppConfig.getAccount(accountStore, "SinaWeibo");
                    if (AppUtils.isEmpty(account.getToken()) || AppUtils.isEmpty(account.getTokenSecret())) {
                        AppUtils.showToast(activity, activity.getString(R.string.weiboCanNotUse));
                        return;
                    }
                    // A current ShareManager login is ended before the session is read from
                    // ShareSessionProvider.
                    if (ShareManager.isLoggedIn()) {
                        ShareManager.logout(activity);
                    }
                    // With a saved session, a cancelable spinner is stored in
                    // ShareManager.progressDialog and the post runs on a new thread.
                    final ShareSession session = ShareSessionProvider.getInstance(activity).getSession();
                    if (session != null) {
                        ShareManager.progressDialog = new ProgressDialog(activity);
                        ShareManager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        ShareManager.progressDialog.setMessage(activity.getString(R.string.sharing));
                        ShareManager.progressDialog.setCancelable(true);
                        ShareManager.progressDialog.show();
                        new Thread() {
                            @Override
                            public void run() {
                                // The thread authorizes with the session's token, secret and user
                                // id, then does the action for shareMode; message 0 then closes
                                // the screen only if shareSuccess came back true.
                                ShareManager.authorize(session.getAccessToken(), session.getAccessSecret(),
                                        session.getUserId());
                                switch (shareMode) {
                                    case 0:
                                        shareSuccess = ShareManager.shareSina(activity, text);
                                        break;
                                    case 1:
                                        shareSuccess = ShareManager.transmitSina(activity, text, weiboId);
                                        break;
                                    case 2:
                                        shareSuccess = ShareManager.commentSina(activity, text, weiboId);
                                        break;
                                }
                                AppUtils.sendMessage(handler, 0);
                            }
                        }.start();
                    } else {
                        // With no saved session the whole post is handed to
                        // ShareManager.postWeibo, with the handler passed along for results.
                        ShareManager.postWeibo(activity, text, shareMode, weiboId, handler);
                    }
                } else if ("qq".equals(shareType) || shareType == "qq") {
                    // The same token and secret check as the Sina path, against the stored
                    // "TencentWeibo" account.
                    AccountInfo account = AppConfig.getAccount(accountStore, "TencentWeibo");
                    if (AppUtils.isEmpty(account.getToken()) || AppUtils.isEmpty(account.getTokenSecret())) {
                        AppUtils.showToast(activity, activity.getString(R.string.weiboCanNotUse));
                        return;
                    }
                    // When isQqAuthorized returns true, only authorization is started here and
                    // waitingForQq is set; the post itself is left to onResume. Otherwise the text
                    // is sent at once through shareInBackground.
                    if (ShareHelper.isQqAuthorized(activity)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    waitingForQq = true;
                                    OAuthConfig.authorize(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        shareInBackground(text);
                    }
                } else {
                    // Other share types send the text to a system chooser as plain text; this
                    // screen stays open behind it and plays transition 0.
                    Intent intent = new Intent();
                    intent.setType("text/plain"); // 纯文本
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, activity.getString(R.string.ChooseShareWay)));
                    ActivityTransition.applyTransition(activity, 0);// 动画
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature 1 is Window.FEATURE_NO_TITLE. Android requires window features to be
        // requested before content is added, so this call comes first.
        this.requestWindowFeature(1);
        super.initActivity(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;

        IconFontUtil.init(activity);
        // Build.VERSION.SDK is the API level as a string, so the theme is applied only on API 15
        // and above.
        if (Integer.parseInt(Build.VERSION.SDK) > 14) {
            this.setTheme(R.style.Apptheme);
        }

        if (!AppUtils.isEmpty(getIntent().getStringExtra("shareType"))) {
            shareType = getIntent().getStringExtra("shareType");
            defaultContent = getIntent().getStringExtra("defaultContent");
            // The mode comes from the "transmitOrComent" extra and defaults to 0 (share). The
            // weibo id is read only for modes 1 and 2, because only a repost or a comment needs a
            // target.
            shareMode = getIntent().getIntExtra("transmitOrComent", 0);
            if (shareMode != 0) {
                weiboId = getIntent().getStringExtra("weiboid");
            }
        } else {// 分享方式没有声明
            activity.finish();
            AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.wrong_data_type));
        }
        accountStore = AppUtils.getAppConfig(activity);
        sendButton = (Button) findViewById(R.id.send_btn);
        TextView backBtn = (TextView) findViewById(R.id.cancel_btn);

        IconFontUtil.setIconFont(activity, backBtn, R.string.txicon_goback_btn);
        sendButton.setText(activity.getString(R.string.SubmitShare));
        backBtn.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(activity.getString(R.string.WeiboShare));
        // Overwrites the default button and title text just set, for modes 0 to 2.
        refreshTexts();// 根据不同的分享模式显示相关文本

        contentEdit = (EditText) findViewById(R.id.share_content);
        contentEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type straight into contentEdit, which has
        // just taken focus.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        MyRelativeLayout rootRelativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
        rootRelativeLayout.setActivity(activity);
        rootRelativeLayout.setEditText(contentEdit);
        TextView overWordCount = (TextView) findViewById(R.id.overWordCount);
        // The watcher updates overWordCount as the text changes; the first count is shown before
        // it is attached.
        WordCountWatcher watcher = new WordCountWatcher(contentEdit, overWordCount);
        overWordCount.setText("" + watcher.getWordCount());
        contentEdit.addTextChangedListener(watcher);
        if (!AppUtils.isEmpty(defaultContent)) {
            // defaultContent is only a hint, not text, so sending with an untouched box is still
            // rejected by the empty check in onClick.
            contentEdit.setHint(defaultContent);
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with transition 1; true is returned for every key, so other keys are
        // consumed too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityTransition.applyTransition(activity, 1);// 动画
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        String text = contentEdit.getText().toString() + "  ";
        // Sends the pending QQ post only if authorization was started and
        // ShareHelper.isQqAuthorized now returns false. waitingForQq is cleared when the post is
        // sent, so later resumes do not send it again.
        if (waitingForQq && !ShareHelper.isQqAuthorized(activity) && !AppUtils.isEmpty(text)) {
            waitingForQq = false;
            shareInBackground(text);
        }
    }



}
