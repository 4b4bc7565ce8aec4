/*
 * Shows a web page for the link passed in the "content" intent extra, in a WebView that sends both
 * the first load and each link the page follows through AppUtils.buildApiUrl. onCreate sets up the
 * WebView, then picks a message code from whether content is empty and whether the network is up.
 * The Handler acts on that code by loading the page or by showing a failure state. goHome leaves
 * the page and is reached from the back key, the close button, a rightward swipe, or the back
 * button once WebView history runs out. Image uploads from the page start in openFileChooser and
 * are answered in onActivityResult under request code 2.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.WebViewCacheCleaner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrabeTroLinkHomeAd extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Holds the link read from the "content" extra; the Handler reads it when message 1 arrives,
     * and a retry tap reuses the same value.
     */
    String content = "";

    @Override
	protected int getLayoutId() {
		return R.layout.activity_erweima_detail;
	}

	private Button backButton;
    private TextView titleView;
    private Activity activity;
    private LoadingHelper loadingHelper;
    private WebView webView;
    private WebSettings webSettings; 
    // what: 1 = load content, 3 = content empty, 4 = no network
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingHelper.hideLoading();
                    // Message 1 is also what a retry tap sends, so a retry reloads the same
                    // content without asking for it again.
                    webView.loadUrl(AppUtils.buildApiUrl(content));
                    break;
                case 3:
                    // The flag passed to showFailure is false for empty data and true for no
                    // network, and the page name text states which case it is.
                    loadingHelper.showFailure(false);
                    AppUtils.setPageName(activity,activity.getString(R.string.wrong_data_null));
                	break;
                case 4:
                    loadingHelper.showFailure(true);
                    AppUtils.setPageName(activity,activity.getString(R.string.net_isnot_response));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity(this);
        activity = this;
        ThemeUtils.setTitleBarColor(activity);
        
        
        TextView rightButton = (TextView) findViewById(R.id.send_btn);

        TextView close_btn = (TextView) findViewById(R.id.cancel_btn);

        rightButton.setVisibility(View.GONE);
        close_btn.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        
        backButton = (Button) findViewById(R.id.backbtn);
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        
        ThemeUtils.setIconText(activity,close_btn, R.string.txicon_goback_btn);
        loadingHelper = new LoadingHelper(activity, this);
        // The loading view stays up until the Handler runs; message 1 hides it, while messages 3
        // and 4 replace it with a failure view.
        loadingHelper.showLoading();
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.app_name));
        content = getIntent().getStringExtra("content");

        webView = (WebView) findViewById(R.id.news_content_webview);

        webView.setOnClickListener(this);
        webView.setOnTouchListener(this);

        // Clearing both the WebView cache and the app-level WebView cache before setup keeps the
        // first load from reusing stored pages.
        webView.clearCache(true);
        
        WebViewCacheCleaner.clearWebViewCache(activity);
        
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        
        // Both file-URL access setters are called by reflection, and only from API 16 on. A failed
        // lookup is printed and setup goes on, but if the first lookup fails the second setter is
        // never reached.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[] {
                        boolean.class });
                if (m != null) {
                    m.invoke(webView.getSettings(), false);
                }
                Method f = webView.getSettings().getClass().getMethod("setAllowFileAccessFromFileURLs", new Class[] {
                        boolean.class });
                if (f != null) {
                    f.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Offline, cached copies are preferred. Online, the cache is bypassed so the page is
        // fetched fresh.
        if (!AppUtils.isNetworkConnected(activity)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());

        // Example: non-empty content while online gives 1 (load), non-empty content while offline
        // gives 4, and empty content gives 3 whatever the network state.
        int what;
        if (!AppUtils.isEmptyString(content)) {
            if (AppUtils.isNetworkConnected(activity)) {
                what = 1;
            } else {
                what = 4;
            }
        } else {
            what = 3;
        }
        AppUtils.sendMessage(handler, what);
    }

    class ViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Sending the resend message always lets a form be posted again, so a page reload
            // never stops to ask.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link the page follows is rewritten by buildApiUrl and loaded in this same
            // WebView. Returning true stops the WebView from also loading the raw url.
            view.loadUrl(AppUtils.buildApiUrl(url));
            return true;
        }

    }

    class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            // Returning true tells the WebView its callback will be answered later, which happens
            // in onActivityResult once the chooser returns.
            DrabeTroLinkHomeAd.this.openFileChooser(filePathCallback);

            return true;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    float touchDownX;

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // ret starts as the activity's own touch result and is forced to true only when a swipe
        // triggers goHome.
        boolean ret = super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchDownX = ev.getX();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // moved latches: once a drag passes 10 px horizontally it stays true until the
                // next ACTION_DOWN resets it.
                moved = isMoveBeyondThreshold(ev);
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at x=50 and up at x=300 with 40 px of vertical drift gives value
                // 250 > 200 and aY 40 < 100, so the page goes home. A leftward drag or one steeper
                // than 100 px does nothing.
                float x = ev.getX();
                float value = Math.abs(touchDownX - x);

                float aY = Math.abs(downY - ev.getY());

                // a mostly horizontal swipe to the right goes back home
                if (touchDownX < x && value > 200 && aY < 100) {
                    ret = true;
                    goHome();
                    overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                }
                break;

            default:
                break;
        }

        return ret;
    }

    /**
     * Opens the drawer-style or tab-style main screen depending on isDrawerMode. It then finishes
     * this activity so the page is not left on the back stack.
     */
    public void goHome() {
        Intent intent = new Intent();
        if (AppUtils.isDrawerMode()) {
            intent.setClass(this, DrabeTroActivity.class);
        } else {
            intent.setClass(this, DrabeTroTabActivity.class);
        }
        startActivity(intent);
        finish();
        ShareHelper.applyTransition(activity, 0);
    }

    private float downX;
    private float downY;
    private boolean moved = false;

    private boolean isMoveBeyondThreshold(MotionEvent ev) {
        if (moved) {
            return true;
        }
        // Only horizontal distance counts toward the 10 px threshold; vertical movement never sets
        // moved.
        return Math.abs(ev.getX() - downX) > 10;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here mirrors the addActivity call in onCreate, so the registry drops this
        // instance when it is destroyed.
        ActivityRegistry.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; other keys are passed on to the default handling.
        // Back skips the WebView history and goes straight home.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backbtn:
                // The back button walks the WebView history first and leaves only from the first
                // page. The close button leaves at once.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    goHome();
                }
                break;
            case R.id.cancel_btn:
                goHome();
                break;
            case R.id.re_content_with_imageView:
                // A tap on the failure view retries after rechecking only the network. Content is
                // not checked for emptiness again here, unlike in onCreate.
                int what;
                if (AppUtils.isNetworkConnected(activity)) {
                    what = 1;
                } else {
                    what = 4;
                }
                AppUtils.sendMessage(handler, what);
                break;

            default:
                break;
        }
    }

    /**
     * Pending file-chooser callbacks: uploadMessage answers request code 1 with a single Uri, and
     * uploadMessageAboveL answers request code 2 with an array. Each is cleared after its one
     * answer.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (null == uploadMessage)
                return;
            // A cancelled pick or a missing result intent passes null to the callback.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;

        } else if (requestCode == 2) {
            if (null == uploadMessageAboveL)
                return;

            Uri s = null;

            if (data != null) {
                if (resultCode == RESULT_OK) {
                    s = data.getData();
                }
            }

            // When nothing was picked, an empty array is passed instead of skipping the call, so
            // the page's callback is still completed.
            if (s != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[] {
                        s });
            } else {
                uploadMessageAboveL.onReceiveValue(new Uri[] {});
            }

            uploadMessageAboveL = null;
        }
    }

    private void openFileChooser(ValueCallback<Uri[]> uploadMsg) {
        // The callback is stored before the chooser starts so onActivityResult can answer it. The
        // intent offers only image content, and request code 2 ties the result back to it.
        uploadMessageAboveL = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        DrabeTroLinkHomeAd.this.startActivityForResult(chooserIntent, 2);
    }
}
