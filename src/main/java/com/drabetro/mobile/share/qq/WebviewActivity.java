/*
 * Shows the authorize page full-screen in a WebView, intercepts every navigation, and completes
 * the OAuth exchange when a URL carries an oauth_verifier. The verifier and token from that URL
 * are set on the OAuth held in TencentWeiboHelper.oauth and exchanged through
 * TencentWeiboHelper.oauthClient on a background thread. On success the result is saved through
 * AppUtils.saveQqToken. Results reach the UI thread as handler messages: 0 shows an error toast
 * and keeps the page open, 1 shows the same error and closes, and 2 shows the access message and
 * closes. Other URLs are loaded back into the same WebView, and JavaScript alerts and confirms
 * appear as native dialogs.
 */
package com.drabetro.mobile.share.qq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.AppUtils;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

/**
 * Webview for authorization.
 */
public class WebviewActivity extends Activity {


    /**
     * Assigned from TencentWeiboHelper's static state on the worker thread, then replaced by the
     * access-token result.
     */
    private OAuth auth;
    private OAuthClient authClient;

    /**
     * Load page elements
     */
    private WebView webView;
    /**
     * Gates progress updates; it is never cleared, so the dialog is dismissed only when a page
     * reaches 100.
     */
    private boolean showProgress = true;
    private ProgressDialog progressDialog;

    /**
     * On create, set properties to activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout layout = new LinearLayout(this);
        webView = new WebView(this);
        layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        setContentView(layout);

        //显示进度条
        progressDialog = new ProgressDialog(this);
        showProgress = true;
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.isLoading));
        // The spinner stays up until onProgressChanged reports 100 for a page.
        progressDialog.show();
        // Every navigation goes through OAuthWebViewClient, which returns true, so the WebView
        // never loads a link on its own.
        webView.setWebViewClient(new OAuthWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Answers the page's alert with a non-cancelable dialog; returning true tells the
                // WebView the alert is handled, and the script resumes only when OK calls confirm.
                Builder localBuilder = new Builder(
                        WebviewActivity.this);
                localBuilder.setTitle(getString(R.string.WenXinTip));
                localBuilder.setMessage(message);
                localBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                localBuilder.setCancelable(false);
                AlertDialog localAlertDialog = localBuilder.create();
                localBuilder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // Same as the alert, except that Cancel calls result.cancel, so the page's
                // confirm() returns false.
                AlertDialog.Builder localBuilder = new Builder(
                        WebviewActivity.this);
                localBuilder.setTitle(getString(R.string.WenXinTip));
                localBuilder.setMessage(message);
                localBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });

                localBuilder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                localBuilder.setCancelable(false);
                AlertDialog localAlertDialog = localBuilder.create();
                localBuilder.show();
                return true;
            }


            /**
             * 设置进度条的进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (showProgress) {
                    // WebView reports progress from 0 to 100, while the window progress feature
                    // counts up to 10000, hence the factor of 100.
                    getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                            newProgress * 100);

                    if (newProgress == 100) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings webSettings = webView.getSettings();

        // Keeps the WebView from storing form data or passwords typed on the login page.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);

        //支持javaScript
        webSettings.setJavaScriptEnabled(true);
        //支持DOM Storage
        webSettings.setDomStorageEnabled(true);
        //启用轻触模式
        webSettings.setLightTouchEnabled(true);

        // Only a "wv" extra with an http or https scheme is loaded; without one, nothing is
        // loaded.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String tempUrl = bundle.getString("wv");
            // 显示网址
            if (isWebUrl(tempUrl)) {
                webView.loadUrl(tempUrl);
            }
        }

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    //js定义的接口类
    class JsBridge {
    }

    /**
     * Created while the activity is built on the main thread, so messages sent from the worker
     * thread run their toasts and finish there.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Case 0 only shows the error; the page stays open.
                case 0:
                    Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ERROR), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ERROR), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ACCESS), Toast.LENGTH_LONG).show();

                    finish();
                    break;
            }

        }

        ;
    };

    private class OAuthWebViewClient extends WebViewClient {
        public OAuthWebViewClient(Context paramContext) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Runs on a new thread because the access-token exchange is a network call; loadUrl
            // for other URLs is posted back to the WebView's thread.
            new Thread(new Runnable() {
                public void run() {
                    if (url.indexOf("&oauth_verifier=") > -1) {
                        Uri uri = Uri.parse(url);
                        // Relies on requestAuthorization having set both static fields in this
                        // process; otherwise auth or authClient is null.
                        auth = TencentWeiboHelper.oauth;
                        authClient = TencentWeiboHelper.oauthClient;

                        String verifier = uri.getQueryParameter("oauth_verifier");
                        String apptoken = uri.getQueryParameter("oauth_token");

                        // The exchange needs both the verifier and the token echoed back in the
                        // redirect.
                        auth.setOauth_verifier(verifier);
                        auth.setOauth_token(apptoken);

                        try {
                            auth = authClient.accessToken(auth);
                        } catch (Exception e) {
                            // A failed exchange reports the error and stops here.
                            AppUtils.sendMessage(handler, 0);
                            return;
                        }
                        // A status of 2 is reported with the same error message as a thrown
                        // exchange, and the page stays open.
                        if (auth.getStatus() == 2) {
                            AppUtils.sendMessage(handler, 0);

                        } else {
                            String token = auth.getOauth_token();
                            String secret = auth.getOauth_token_secret();
                            // Token and secret must both be non-empty; otherwise message 1 closes
                            // the activity without storing anything.
                            if (token == null || "".equals(token) || secret == null || "".equals(secret)) {
                                AppUtils.sendMessage(handler, 1);
                            } else {
                                // Saved before message 2 is sent, so the pair is stored by the
                                // time the activity finishes.
                                AppUtils.saveQqToken(WebviewActivity.this, auth);
                                AppUtils.sendMessage(handler, 2);
                            }

                        }
                    } else {
                        view.post(new Runnable() {
                            public void run() {
                                view.loadUrl(url);
                            }
                        });
                    }
                }
            }).start();
            // Returning true stops the WebView from loading the URL itself; any load happens only
            // through the posted loadUrl.
            return true;
        }
    }
}
