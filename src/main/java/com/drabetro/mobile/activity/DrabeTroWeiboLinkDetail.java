/*
 * Shows a web page in a WebView for the URL passed as the "vedioUrl" extra, with a title bar taken
 * from the "title" extra or from the page itself. onCreate reads the extras, sets up the WebView
 * and posts code 1 or 3 to the handler. Code 1 runs loadVideo, which shows the WebView when the
 * network is up and posts code 4 otherwise. Codes 3 and 4 swap the WebView for a tappable blank
 * image that retries the load. Every link goes back through AppUtils.buildApiUrl into the same
 * WebView, and page file-chooser requests open a system image picker whose result returns through
 * onActivityResult.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrabeTroWeiboLinkDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

    /**
     * Always this activity, kept so the inner classes and the handler can pass it as a Context.
     */
    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Stays empty unless onCreate copies a non-empty "vedioUrl" extra; both the handler's code 1
     * and a tap on the blank image reload it.
     */
    private String videoUrl = "";
    private String title = "";
    private TextView titleView;
    private WebView webView;
    private WebSettings webSettings;
    private ImageView bigImageView;

    // for show file chooser
    public ValueCallback<Uri> uploadCallback;
    /**
     * Pending WebView file-chooser callback; openImageChooser sets it and onActivityResult clears
     * it after answering request code 2.
     */
    public ValueCallback<Uri[]> filePathCallback;

    private Button backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.app_weibo_vedio_detail;
    }

    /**
     * Leaves the WebView untouched when offline: code 4 makes the handler show the blank image,
     * and tapping that image calls this again.
     */
    public void loadVideo(String url) {
        if (AppUtils.isNetworkConnected((Context) activity)) {
            webView.setVisibility(View.VISIBLE);
            bigImageView.setVisibility(View.GONE);
            webView.loadUrl(AppUtils.buildApiUrl(url));
        } else {
            AppUtils.sendMessage(handler, 4);
        }
    }

    class LinkWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(AppUtils.buildApiUrl(url));
            return true;
        }
    }

    class LinkWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // An empty page title keeps whatever the title bar already shows, either the extra's
            // title or the default.
            if (!AppUtils.isEmptyString(title)) {
                titleView.setText(title);
            }

            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            DrabeTroWeiboLinkDetail.this.openImageChooser(filePathCallback);
            return true;
        }
    }

    private void openImageChooser(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooser, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (uploadCallback == null) return;
            // A cancelled pick or missing data gives null.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == 2) {
            if (filePathCallback == null) return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // Every answer ends the pending request: a one-element array when a picture was
            // picked, or an empty array on cancel or missing data.
            if (result != null) {
                filePathCallback.onReceiveValue(new Uri[]{result});
            } else {
                filePathCallback.onReceiveValue(new Uri[]{});
            }
            // Cleared so a later request-2 result is ignored until a new chooser is opened.
            filePathCallback = null;
        }
    }

    /**
     * Message codes: 1 loads videoUrl, 3 shows the blank image with the no-data page name, 4 shows
     * it with the no-network page name; other codes do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadVideo(videoUrl);
                    break;
                case 3:
                    webView.setVisibility(View.GONE);
                    bigImageView.setVisibility(View.VISIBLE);
                    AppUtils.setPageName(activity, getString(R.string.wrong_data_null));
                    break;
                case 4:
                    webView.setVisibility(View.GONE);
                    bigImageView.setVisibility(View.VISIBLE);
                    AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_content_BigImageView:
                loadVideo(videoUrl);
                break;
            case R.id.cancel_btn:
                activity.finish();
                ShareHelper.applyTransition(activity, 1);
                break;
            case R.id.backbtn:
                // The in-page back button walks the WebView history first and finishes the
                // activity only when no history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    DrabeTroWeiboLinkDetail.this.finish();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity(this);
        activity = this;

        ThemeUtils.setTitleBarColor(activity);

        MyRelativeLayout mRootView = (MyRelativeLayout) this.findViewById(R.id.all_layout);
        mRootView.setActivity(activity);

        if (!AppUtils.isEmptyString(getIntent().getStringExtra("vedioUrl"))) {
            videoUrl = getIntent().getStringExtra("vedioUrl");
        }

        if (!AppUtils.isEmptyString(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");

            // keep only the part after the last '#'
            int length = title.split("#").length;
            // For example "topic#Title" becomes "Title"; split drops trailing empty pieces, so
            // "Title#" also keeps "Title".
            String list[] = title.split("#");
            title = list[length - 1];
        }

        TextView mTVCancel = (TextView) findViewById(R.id.send_btn);
        TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
        mTVCancel.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);

        titleView = (TextView) findViewById(R.id.title_tv);
        // Falls back to the officWeibo string when no title extra was given.
        titleView.setText(AppUtils.isEmptyString(title) ? getString(R.string.officWeibo) : String.valueOf(title));
        webView = (WebView) findViewById(R.id.news_content_webview);
        webView.setVisibility(View.VISIBLE);
        webView.setOnClickListener(this);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // LOAD_NO_CACHE sends each load to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new LinkWebChromeClient());

        // blank image view
        bigImageView = (ImageView) this.findViewById(R.id.news_content_BigImageView);
        bigImageView.setOnClickListener(this);

        // loading progressbar
        progressBar = (ProgressBar) this.findViewById(R.id.loading_progressBar);
        progressBar.setVisibility(View.GONE);
        backButton = (Button) findViewById(R.id.backbtn);
        backButton.setOnClickListener(this);
        // Starts the first load: code 1 when a URL extra was present, otherwise code 3, which
        // shows the blank image.
        AppUtils.sendMessage(!AppUtils.isEmptyString(videoUrl) ? handler : handler, !AppUtils.isEmptyString(videoUrl) ? 1 : 3);

    }

    @Override
    protected void onDestroy() {
        // Paired with addActivity in onCreate.
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back steps through the page history before leaving; any other key returns false so
        // default handling applies.
        if (webView.canGoBack() && paramInt == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        } else if (paramInt == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            ShareHelper.applyTransition(activity, 1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's own processing along with the activity; onResume resumes it the
        // same way.
        invokeWebViewMethod("onPause");
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection; any
     * lookup or invocation failure is swallowed so the lifecycle callback still completes.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
    }

}
