/*
 * Shows a page named by the "content" extra in a WebView inside a title bar whose buttons depend
 * on the isTab extra and drawer mode. onCreate configures the WebView and registers JsBridge as
 * "JavaJs" so page script can open the share dialog. It then posts one message to handler: 1 loads
 * AppUtils.buildApiUrl(content), 4 shows a network failure and 3 reports empty content. A file
 * picker requested by the page flows from ChromeClient through openFileChooser and is answered in
 * onActivityResult under request code 2. Back first walks WebView history before the activity
 * finishes.
 */
package com.drabetro.mobile.activity;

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
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.WebViewCacheCleaner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrabeTroLinkErWeiMa extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {
       // 供js调用的本地方法，方便js调用分享
       private static class JsBridge {
              private Activity activity;

              JsBridge(Activity activity) {
                     this.activity = activity;
              }

              /**
               * Exposed to page script on API 17 and later because of the annotation; WebView runs
               * such calls on its own background thread, not the main thread.
               */
              @JavascriptInterface
              public void share(String title, String content, String url, String thumb) {
                     AppUtils.showShareDialog(activity, false, null, title, content, url, thumb);
              }
       }

       // WebView管理器
       private WebSettings webSettings;
       /**
        * Given settings and clients in onCreate before any URL is loaded by handler message 1.
        */
       private WebView webView;
       // 上个界面传递的内容
       String content = "";
       // 是否以标签页方式打开
       boolean isTab = false;
       private Activity activity;
       private TextView titleView;
       private long lastBackTime = 0;
       private Button backButton;
       /**
        * startX and downX are both set on ACTION_DOWN. startX measures the exit swipe, and downX
        * feeds the 10-pixel move test.
        */
       float startX;// 手指点击下来时，x的坐标
       private float downX;
       private float downY;
       /**
        * uploadCallback is answered under request code 1, and uploadCallbacks, the array form set
        * by openFileChooser, under request code 2.
        */
       public ValueCallback<Uri> uploadCallback;
       public ValueCallback<Uri[]> uploadCallbacks;
       private LoadingHelper loader;

       /**
        * H5上传图片使用
        *
        * @param callback
        */
       private void openFileChooser(ValueCallback<Uri[]> callback) {
              // The callback is stored before the chooser starts, and onActivityResult clears it
              // after delivering a value.
              uploadCallbacks = callback;
              Intent i = new Intent(Intent.ACTION_GET_CONTENT);
              i.addCategory(Intent.CATEGORY_OPENABLE);
              i.setType("image/*");
              Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
              chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
              chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
              // Request code 2 selects the array-callback branch of onActivityResult.
              startActivityForResult(chooserIntent, 2);
       }

       /**
        * 判断手指是否已横向滑动
        *
        * @param event
        * @return
        */
       private boolean isScrolling(MotionEvent event) {
              // Once a move exceeds 10 pixels horizontally the flag stays true until the next
              // ACTION_DOWN. Example: down at x=100 and a move to x=112 gives 12 > 10, so it
              // counts as scrolling.
              if (moved || Math.abs(event.getX() - downX) > 10) {
                     return true;
              } else {
                     return false;
              }
       }

       private boolean moved = false;

       @Override
       protected int getLayoutId() {
              return R.layout.activity_erweima_detail;
       }

       /**
        * First press, or one more than 2000 ms after the last, passes the AgainToExit string to
        * AppUtils.setPageName and records the time. A second press within that window finishes.
        */
       public void handleBack() {
              if (System.currentTimeMillis() - lastBackTime > 2 * 1000) {
                     AppUtils.setPageName(activity, activity.getString(R.string.AgainToExit));
                     lastBackTime = System.currentTimeMillis();
              } else {
                     finish();
              }
       }

       // webview上传图片需要的回调
       @Override
       protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
              // A missing intent or a result other than RESULT_OK delivers null. The callback is
              // cleared so it is answered only once.
              if (requestCode == 1) {

                     if (null == uploadCallback)
                            return;
                     Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                     uploadCallback.onReceiveValue(result);
                     uploadCallback = null;
              } else if (requestCode == 2) {
                     if (null == uploadCallbacks)
                            return;
                     Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                     // A cancelled pick still answers with an empty array, which completes the
                     // page's pending file request.
                     if (result != null) {
                            uploadCallbacks.onReceiveValue(new Uri[] { result });
                     } else {
                            uploadCallbacks.onReceiveValue(new Uri[] {});
                     }
                     uploadCallbacks = null;
              }

       }

       /**
        * 监听点击事件
        */
       @Override
       public void onClick(View arg0) {
              // backbtn steps back through WebView history when possible. Otherwise both buttons
              // toggle the sliding menu in tab-plus-drawer mode, and finish in every other case.
              switch (arg0.getId()) {
              case R.id.cancel_btn:
              case R.id.backbtn:
                     if (arg0.getId() == R.id.backbtn) {
                            if (webView.canGoBack()) {
                                   webView.goBack();
                                   break;
                            }
                     }
                     if (arg0.getId() == R.id.backbtn || arg0.getId() == R.id.cancel_btn) {
                            if (isTab && AppUtils.isDrawerMode()) {
                                   DrabeTro.getSlidingMenu().toggle();
                                   break;
                            }
                     }
                     finish();
                     break;

              case R.id.send_btn:
                     // 侧滑菜单
                     DrabeTro.getSlidingMenu().toggleSecondaryMenu();
                     break;
              // Retry after a failure: reloads when the network is up, or shows the failure state
              // again.
              case R.id.re_content_with_imageView:
                     AppUtils.sendMessage(handler, AppUtils.isNetworkConnected(activity) ? 1 : 4);
                     break;
              default:
                     break;
              }
       }

       @Override
       protected void onCreate(Bundle bundle) {
              super.onCreate(bundle);
              ActivityRegistry.addActivity(this);
              activity = this;
              ThemeUtils.setTitleBarColor(activity);
              // The local named backButton is the send_btn view; the button field is reached only
              // as this.backButton.
              TextView backButton = (TextView) findViewById(R.id.send_btn);
              TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
              backButton.setVisibility(View.GONE);
              cancelButton.setOnClickListener(this);
              backButton.setOnClickListener(this);
              this.backButton = (Button) findViewById(R.id.backbtn);
              this.backButton.setOnClickListener(this);
              this.backButton.setVisibility(View.GONE);
              isTab = getIntent().getBooleanExtra("isTab", false);
              // Three layouts: in drawer-mode tabs both menu buttons are shown, in other tabs the
              // title bar is hidden, and outside tabs cancel_btn becomes a go-back icon.
              if (isTab && AppUtils.isDrawerMode()) {
                     backButton.setVisibility(View.VISIBLE);
                     ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
                     ThemeUtils.setIconText(activity, backButton, R.string.txicon_rightmenu_btn);
              } else if (isTab && !AppUtils.isDrawerMode()) {
                     ThemeUtils.hideTitleBar(activity);
              } else {
                     backButton.setVisibility(View.GONE);
                     ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
              }
              // The loading state stays visible until handler message 1 hides it or a failure
              // message replaces it.
              loader = new LoadingHelper(activity, this);
              loader.showLoading();
              titleView = (TextView) findViewById(R.id.title_tv);
              String title = activity.getIntent().getStringExtra("titleName");
              if (AppUtils.isEmptyString(title)) {
                     titleView.setText(getString(R.string.detail));
              } else {
                     titleView.setText(title);
              }
              content = getIntent().getStringExtra("content");
              webView = (WebView) findViewById(R.id.news_content_webview);
              webView.setVisibility(View.VISIBLE);
              webView.setOnClickListener(this);
              webView.clearCache(true);
              WebViewCacheCleaner.clearWebViewCache(activity);
              webSettings = webView.getSettings();
              webSettings.setJavaScriptEnabled(true);
              webSettings.setDomStorageEnabled(true);
              webSettings.setSupportZoom(false);
              webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
              webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
              webSettings.setAllowFileAccess(true);
              webSettings.setUseWideViewPort(true);
              webSettings.setLoadWithOverviewMode(true);
              webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
              }
              try {
                     // The setting is applied by reflection on API 16 and later, and any
                     // reflection failure is only printed.
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Method ee = webView.getSettings().getClass()
                                          .getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                            if (ee != null) {
                                   ee.invoke(webView.getSettings(), false);
                            }
                     }
              } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException
                            | InvocationTargetException e) {
                     e.printStackTrace();
              }
              // Sets the final cache mode: online loads skip the cache, and offline loads use a
              // cached copy when one exists.
              if (AppUtils.isNetworkConnected(activity)) {
                     webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
              } else {
                     webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
              }
              webView.addJavascriptInterface(new JsBridge(this), "JavaJs");
              webView.setWebViewClient(new WebClient());
              webView.setWebChromeClient(new ChromeClient());
              // Empty content always gives message 3. Otherwise message 1 or 4 is chosen by
              // network state.
              AppUtils.sendMessage(handler,
                            !(AppUtils.isEmptyString(content)) ? (AppUtils.isNetworkConnected(activity) ? 1 : 4) : 3);
       }

       private Handler handler = new Handler() {
              public void handleMessage(android.os.Message msg) {
                     switch (msg.what) {
                     case 1:
                            loader.hideLoading();
                            // Loading is hidden first, and the URL is built from content by
                            // AppUtils.buildApiUrl.
                            webView.loadUrl(AppUtils.buildApiUrl(content));
                            break;
                     case 4:
                            loader.showFailure(true);
                            AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
                            break;
                     case 3:
                            loader.showFailure(false);
                            AppUtils.setPageName(activity, activity.getString(R.string.wrong_data_null));
                            break;
                     default:
                            break;
                     }
              }

       };

       @Override
       protected void onDestroy() {
              ActivityRegistry.removeActivity(this);
              System.gc();
              super.onDestroy();
       }

       /**
        * Back is always consumed. It walks WebView history first, then uses the double-press exit
        * in tab mode; outside tab mode it finishes at once and applies ShareHelper's transition
        * with argument 1.
        */
       @Override
       public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {

              if (paramInt == KeyEvent.KEYCODE_BACK) {
                     if (webView.canGoBack()) {
                            webView.goBack();
                     } else {
                            if (isTab) {
                                   handleBack();
                            } else {
                                   activity.finish();
                                   ShareHelper.applyTransition(activity, 1);
                            }
                     }
              }
              return paramInt == KeyEvent.KEYCODE_BACK || super.onKeyDown(paramInt, paramKeyEvent);
       }

       @Override
       public void onPause() {
              super.onPause();
       }

       @Override
       protected void onResume() {
              super.onResume();
       }

       /**
        * The activity's own onTouchEvent runs first and its result is returned unless an exit
        * swipe is seen. An exit swipe goes rightward, more than 200 pixels horizontally and under
        * 100 vertically. Example: down at (50,300) and up at (300,340) gives 250 and 40, so the
        * screen finishes with the slide animation.
        */
       @Override
       public boolean onTouch(View v, MotionEvent event) {
              boolean ret = super.onTouchEvent(event);
              switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                     downX = event.getX();
                     downY = event.getY();
                     startX = event.getX();
                     moved = false;
                     break;
              case MotionEvent.ACTION_MOVE:
                     moved = isScrolling(event);// 这里如果发生滚动，则重置滚动状态
                     break;
              case MotionEvent.ACTION_UP:
                     // 手指离开屏幕时的x坐标
                     float endX = event.getX();
                     float disX = Math.abs(startX - endX);
                     float disY = Math.abs(downY - event.getY());
                     if (startX < endX && disX > 200 && disY < 100) {
                            ret = true;
                            finish();
                            overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                     }
              }

              return ret;
       }

       /**
        * 针对标题与文件选择处理
        *
        */
       class ChromeClient extends WebChromeClient {
              @Override
              public void onReceivedTitle(WebView paramWebView, String paramString) {

                     if (!AppUtils.isEmptyString(paramString)) {
                            titleView.setText(paramString);
                     }
                     super.onReceivedTitle(paramWebView, paramString);
              }

              @Override
              public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                            FileChooserParams fileChooserParams) {
                     DrabeTroLinkErWeiMa.this.openFileChooser(filePathCallback);
                     // Returning true means this activity now owns the callback and must answer
                     // it, which onActivityResult does.
                     return true;
              }
       }

       /**
        * 针对H5处理
        *
        */
       class WebClient extends WebViewClient {
              @Override
              public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                     resend.sendToTarget();
              }

              @Override
              public void onPageFinished(WebView paramWebView, String paramString) {
                     super.onPageFinished(paramWebView, paramString);
              }

              @Override
              public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
                     return super.shouldOverrideUrlLoading(paramWebView, paramString);
              }
       }

}
