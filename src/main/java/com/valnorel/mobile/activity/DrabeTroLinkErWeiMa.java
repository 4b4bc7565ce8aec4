/*
 * Shows a web page whose address AppUtils.buildUrl derives from the "content" intent extra, and
 * gives the page a share bridge named "JavaJs" and an image chooser for file uploads. onCreate
 * sets up the header buttons from the isTab extra and the sliding-menu setting, configures the
 * WebView, then posts a message to the handler: 1 loads the page, 4 reports no network and 3
 * reports empty content. The page's title replaces the header text once it arrives. Back goes
 * through the WebView's history before closing the screen, and a rightward swipe handled by
 * onTouch also closes it.
 */
package com.valnorel.mobile.activity;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.LoadingHelper;
import com.valnorel.mobile.util.ScreenHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
public class DrabeTroLinkErWeiMa extends DrabeTroAbscractActivity implements OnClickListener, OnTouchListener {
	private TextView titleView;

	private WebView webView;
	private WebSettings webSettings;

	private Button backButton;

	String content = "";

	

	private Activity activity;

	private LoadingHelper loader;
	boolean isTab = false;

	public ValueCallback<Uri[]> uploadCallbackArray;
	public ValueCallback<Uri> uploadCallback;

	// Keeps the page's callback and starts a chooser for images with request code 2, which
	// onActivityResult answers.
	@SuppressLint("NewApi")
	private void openFileChooser(ValueCallback<Uri[]> uploadCallbackArray) {
		this.uploadCallbackArray = uploadCallbackArray;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		
		Intent fileSelectorIntent = new Intent(Intent.ACTION_CHOOSER);
		fileSelectorIntent.putExtra(Intent.EXTRA_INTENT, i);
		fileSelectorIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

		startActivityForResult(fileSelectorIntent, 2);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 delivers a single Uri, or null when nothing was picked, to uploadCallback and
		// then clears it.
		if (requestCode == 1) {
			if (null == uploadCallback)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			uploadCallback.onReceiveValue(result);
			uploadCallback = null;

		} else if (requestCode == 2) {
			if (null == uploadCallbackArray)
				return;
			 
			 // Request 2 gets one Uri, or an empty array when the pick was cancelled; clearing the
			 // callback afterwards means each callback is answered only once.
			 Uri uri = data != null && resultCode == RESULT_OK ? data.getData()  : null;
			 if (uri!=null) {
				 uploadCallbackArray.onReceiveValue(new Uri[]{uri});
			 } else {
				 uploadCallbackArray.onReceiveValue(new Uri[0]);
			 }
			uploadCallbackArray = null;
 
		}
	}

	class ViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {

			resend.sendToTarget();

		}
	}

	class ChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {

			if (!AppUtils.isEmpty(title)) {
				titleView.setText(title);
			}

			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
										 WebChromeClient.FileChooserParams fileChooserParams)  {
			openFileChooser(filePathCallback);
			return true;
		}


	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the loader and the WebView are updated: 1 hides the
			// loader and loads the built url, 4 shows a failure state with a no-network toast, and
			// 3 shows a failure state with an empty-data toast.
			switch (msg.what) {
			case 1:
				loader.hideLoading();
				String url = AppUtils.buildUrl(content);
				webView.loadUrl(url);
				break;

			case 4:
				loader.showFailure(true);
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				break;

			case 3:
				loader.showFailure(false);
				AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_erweima_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		activity = this;

		IconFontUtil.init(activity);
		TextView commitBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);

		commitBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);


		backButton = (Button) findViewById(R.id.backbtn);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.GONE);

		// The header buttons depend on isTab and the sliding menu: a tab with the menu shows both
		// menu icons, a tab without the menu uses the tab header, and any other case shows only a
		// back icon.
		isTab = getIntent().getBooleanExtra("isTab", false);

		if (isTab&&AppUtils.isSlidingMenuEnabled()) {
			commitBtn.setVisibility(View.VISIBLE);
			IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_leftmenu_btn);
			IconFontUtil.setIcon(activity, commitBtn, R.string.txicon_rightmenu_btn);
		}else if (isTab&&!AppUtils.isSlidingMenuEnabled()) {
			IconFontUtil.applyTabHeader(activity);
		} else{
			commitBtn.setVisibility(View.GONE);

			IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);
		}
		
		
		loader = new LoadingHelper(activity, this);
		loader.showLoading();

		titleView = (TextView) findViewById(R.id.title_tv);
		String titleName = activity.getIntent().getStringExtra("titleName");
		if (AppUtils.isEmpty(titleName)) {
			titleView.setText(getString(R.string.detail));
		} else {
			titleView.setText(titleName);
		}

		content = getIntent().getStringExtra("content");

		webView = (WebView) findViewById(R.id.news_content_webview);
		webView.setVisibility(View.VISIBLE);
		webView.setOnClickListener(this);

		webView.clearCache(true);
		ScreenHelper.init(activity);

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);

		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// The cache mode set here is replaced below by the network check.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webSettings.setAllowFileAccess(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			// 设置混合加载模式
		}
		 // On API 16 and above, the setting is switched off through reflection; getMethod throws
		 // rather than returning null when the method is missing, and every failure is only
		 // printed, so setup carries on.
		 try {
		 if (Build.VERSION.SDK_INT >= 16) {
		 Class<?> clazz = webView.getSettings().getClass();
		 Method method =
		 clazz.getMethod("setAllowUniversalAccessFromFileURLs",
		 boolean.class);
		 if (method != null) {
		 method.invoke(webView.getSettings(), false);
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
		
		 // The network check decides the cache mode that actually applies.
		 if (AppUtils.isNetworkAvailable(activity)) {
		 //如果有网络，停用缓存
		 webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		 } else {
		 //如果没有网络，使用缓存
		 webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		 }
		 //通过添加addJavascriptInterface让js和java进行交互
		 webView.addJavascriptInterface(new JsBridge(this), "JavaJs");


		webView.setWebViewClient(new ViewClient());
		webView.setWebChromeClient(new ChromeClient());

		// Empty content posts 3 without checking the network; otherwise connectivity picks 1 or 4.
		if (!AppUtils.isEmpty(content)) {
			if (AppUtils.isNetworkAvailable(activity)) {
				AppUtils.sendMessage(handler, 1);
			} else {
				AppUtils.sendMessage(handler, 4);
			}

		} else {
			AppUtils.sendMessage(handler, 3);
		}
	}

	 private static class JsBridge {

		 private Activity activity;
		 JsBridge(Activity activity) {
			this.activity = activity;
		}

		 /**
		 * 分享页面
		 */
		 @JavascriptInterface
		 public void share(String url, String title, String content, String imgUrl) {
				// Passes the page's url, title, text and image straight to AppUtils.share, with
				// false and null for its other two arguments.
				AppUtils.share(activity,false, null, url, title, content, imgUrl);
		 }
	 }

	// Once a move has passed 10 pixels from startX, it stays a swipe until the next ACTION_DOWN.
	private boolean isHorizontalMove(MotionEvent ev) {
		return isSwiping || Math.abs(ev.getX() - startX) > 10;
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean result = super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			downY = event.getY();
			downX = event.getX();
			isSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isSwiping = isHorizontalMove(event);

			break;
		case MotionEvent.ACTION_UP:
			float currentX = event.getX();
			float currentY = event.getY();
			float moveDownX = Math.abs(downX - currentX);
			float moveDownY = Math.abs(downY - currentY);
			// A rightward swipe closes the screen; for example, down at (50, 300) and up at (300,
			// 340) give 250 > 200 across and 40 < 100 down, so it finishes with a slide-out
			// animation.
			if ((downX < currentX) && moveDownX > 200 && moveDownY < 100) {
				DrabeTroLinkErWeiMa.this.finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
				result = true;
			}
			break;

		}
		return result;
	}

	private float startX;
	private boolean isSwiping = false;
	float downX;
	private float downY;

	private long lastBackTime = 0;

	// Same double-press rule as the home screen: only a second press within 2000 ms of the toast
	// finishes the activity.
	public void handleBackPress() {
		if ((System.currentTimeMillis() - lastBackTime) > 2 * 1000) {
			AppUtils.showToast(activity, activity.getString(R.string.AgainToExit));
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Retry: checks the network again and posts 1 or 4, as onCreate does.
		case R.id.re_content_with_imageView:

			if (AppUtils.isNetworkAvailable(activity)) {
				AppUtils.sendMessage(handler, 1);
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		case R.id.send_btn:
			DrabeTro.getSlidingMenu().toggleRightMenu();
			break;
		case R.id.cancel_btn:
			// Inside a tab with the sliding menu, the left button toggles the left menu; otherwise
			// it closes the screen.
			if (isTab&&AppUtils.isSlidingMenuEnabled()) {
				DrabeTro.getSlidingMenu().toggleLeftMenu();
			} else {
				finish();
			}
			break;
		case R.id.backbtn:
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				if(isTab&&AppUtils.isSlidingMenuEnabled()){
					DrabeTro.getSlidingMenu().toggleLeftMenu();
				} else {
					finish();
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, WebView history comes first; then a tab uses the double-press exit and any
		// other screen finishes with transition 1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			} else if (isTab) {
				handleBackPress();

			} else {
				activity.finish();
				ActivityTransition.apply(activity, 1);
			}
		}
		// Returns true for every key code, so no key reaches the default handling.
		return true;
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
