/*
 * Bottom-anchored dialog that fetches a vote verification code and passes the user's entry to a
 * callback. CodeLoadThread asks the API client for the code of voteId on a background thread and
 * posts message 0 or 1 to handler. The handler then hides the spinner and either sizes the WebView
 * and loads the code image or reports a failure. The submit button sends the typed text and the
 * loaded session id to callback and closes the dialog, and the refresh button starts a new load.
 */
package com.drabetro.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.base.NoOpListener;
import com.drabetro.mobile.model.CaptchaInfo;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DensityUtils;
import com.drabetro.mobile.util.ToastUtil;

/**
 * Dialog asking for the vote verification code.
 */
public class VoteCodeDialog extends Dialog {

    public EditText codeInput;
    public NoOpListener callback;//回调接口
    private Activity activity;
    private WebView codeWebView;
    private ProgressBar loadingBar;
    private TextView tipView;
    /**
     * Passed to the API client to fetch the code for this vote.
     */
    private int voteId;
    /**
     * Written by CodeLoadThread and read by the handler and the submit button; it is null until
     * the first load returns.
     */
    private CaptchaInfo voteCodeInfo;

    /**
     * Built with the no-argument Handler, so messages run on the thread that created the dialog.
     * Message 0 means a code with an image arrived; message 1 means the result was empty or had no
     * image.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    loadingBar.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) codeWebView.getLayoutParams());
                    // With no colour text the tip is hidden and the image area is 80 dp wide; with
                    // text the tip is shown and the area is 250 dp. The value is converted to
                    // pixels, so 80 dp at density 2 gives 160 px.
                    if (AppUtils.isEmptyString(voteCodeInfo.getColorTxt())) {
                        tipView.setVisibility(View.GONE);
                        params.width = DensityUtils.dpToPx(activity, 80f);
                    } else {
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(voteCodeInfo.getColorTxt());
                        params.width = DensityUtils.dpToPx(activity, 250f);
                    }
                    AppUtils.noOpLog("" + params.width);
                    codeWebView.setLayoutParams(params);
                    // The code image is shown by loading its URL in the WebView.
                    codeWebView.loadUrl(voteCodeInfo.getImage());
                    break;
                case 1:
                    loadingBar.setVisibility(View.GONE);
                    AppUtils.setPageName(activity, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25,\u8bf7\u91cd\u8bd5");
                    break;
            }
        }
    };

    /**
     * Stores the host activity, which onCreate and the handler use for inflation, dp conversion
     * and toasts, along with the callback and the vote id.
     */
    public VoteCodeDialog(Activity context, NoOpListener cb, int voteId) {
        super(context, R.style.no_title_dialog);
        this.activity = context;
        this.callback = cb;
        this.voteId = voteId;
    }

    public VoteCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The keyboard starts hidden, and the window resizes rather than being covered when the
        // keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View v = View.inflate(activity, R.layout.vote_popup_window, null);
        codeInput = (EditText) v.findViewById(R.id.comment_text);
        codeInput.requestFocus();
        codeWebView = (WebView) v.findViewById(R.id.code_im);
        codeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        loadingBar = (ProgressBar) v.findViewById(R.id.vote_loading_progressBar);
        tipView = (TextView) v.findViewById(R.id.image_tip);
        loadingBar.setVisibility(View.VISIBLE);
        // The first code is fetched off the main thread, and the spinner stays visible until the
        // handler receives a message.
        new CodeLoadThread().start();
        View button = v.findViewById(R.id.sure_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // An empty entry only shows a toast and keeps the dialog open.
                    if (AppUtils.isEmptyString(codeInput.getText().toString())) {
                        ToastUtil.showLongToast(activity, "\u9a8c\u8bc1\u7801\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                        return;
                    }
                    CaptchaInfo info = voteCodeInfo;
                    // If no code has loaded yet there is no session id to send, so the tap is
                    // ignored.
                    if (info == null) {
                        return;
                    }
                    // The typed text goes to the callback together with the session id from the
                    // same CaptchaInfo, and then the dialog closes.
                    callback.onEvent(codeInput.getText().toString(), info.getSessionId());
                    dismiss();
                }
            }
        });
        // Refresh shows the spinner and starts another load. voteCodeInfo is replaced when the
        // load returns, so a later submit uses the new session id.
        v.findViewById(R.id.changecode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingBar.setVisibility(View.VISIBLE);
                new CodeLoadThread().start();
            }
        });
        View cancelBtn = v.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap on the root view's own background dismiss the dialog. Child views that have their
        // own listeners handle their taps first.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The content spans DrabeTro.screenWidth, and with gravity BOTTOM below the dialog sits
        // full-width at the bottom of the screen.
        setContentView(v, new ViewGroup.LayoutParams(DrabeTro.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.window_anim1);
    }

    /**
     * Fetches the code for voteId and signals the handler. If an exception is thrown, it is
     * printed and no message is sent.
     */
    public class CodeLoadThread extends Thread {
        @Override
        public void run() {
            try {
                voteCodeInfo = DrabeTro.getApiClient().getVoteSeccode(voteId);
                // A null or empty result and a missing image URL both count as failure and send
                // message 1.
                if (AppUtils.isEmptyObject(voteCodeInfo) || AppUtils.isEmptyString(voteCodeInfo.getImage())) {
                    AppUtils.sendMessage(handler, 1);
                } else {
                    AppUtils.sendMessage(handler, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
