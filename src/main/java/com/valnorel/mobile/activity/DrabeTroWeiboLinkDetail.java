/*
 * Shows a web page, whose URL comes in the "vedioUrl" intent extra, in a WebView, and falls back
 * to a placeholder image when there is no URL or no network. onCreate reads the extras, sets up
 * the WebView and then posts message 1 or 3 to the handler. Message 1 calls loadVideo, which loads
 * the page or posts message 4. Back handling walks the WebView history before it finishes the
 * activity. When the page asks for a file, openImageChooser stores the page's callback, and
 * onActivityResult answers and clears it.
 */
package com.valnorel.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.view.MyRelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 视频播放
 * 
 */
public class DrabeTroWeiboLinkDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	private TextView titleView; // 新闻所属栏目title
	private ProgressBar progressBar;
	private ImageView bigImageView;
	private String videoUrl = "";
	private String title = "";
	private Button backButton;
	private Activity activity;

	private WebView webView;
	private WebSettings webSettings;

	@SuppressLint("NewApi")
	private void openImageChooser(ValueCallback<Uri[]> uploadMsg) {
		this.fileUploadCallbackArray = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		startActivityForResult(chooserIntent, 2);

	}

	/**
	 * Calls a public no-argument WebView method by name through reflection, as onPause and
	 * onResume do with "onPause" and "onResume"; if the method is missing or the call throws, the
	 * exception is swallowed and the caller gets no signal.
	 */
	private void invokeWebViewMethod(String name) {
		if (this.webView == null) {
			return;
		}

		Class<WebView> cls = WebView.class;
		Method method;
		try {
			method = cls.getMethod(name);
			method.invoke(this.webView);

		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
			// NOOP
		} catch (InvocationTargetException e) {
			// NOOP
		}
	}

	/**
	 * Runs the URL through AppUtils.formatUrl before loading it; without network it posts message
	 * 4 instead, so the placeholder and toast are shown on the handler's thread.
	 */
	public void loadVideo(String videoUrl) {
		if (AppUtils.isNetworkAvailable(activity)) {
			webView.setVisibility(View.VISIBLE);
			bigImageView.setVisibility(View.GONE);
			webView.loadUrl(AppUtils.formatUrl(videoUrl));
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	/**
	 * Message codes: 1 loads videoUrl, 3 shows the placeholder with the empty-data toast, 4 shows
	 * the placeholder with the no-network toast; any other code is ignored.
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
				AppUtils.showToast(activity, getString(R.string.wrong_data_null));
				break;
			case 4:
				webView.setVisibility(View.GONE);
				bigImageView.setVisibility(View.VISIBLE);
				AppUtils.showToast(activity, getString(R.string.net_isnot_response));
				break;

			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.app_weibo_vedio_detail;
	}

	/**
	 * Single-Uri callback answered for request code 1 with the picked Uri, or null if nothing was
	 * picked.
	 */
	public ValueCallback<Uri> fileUploadCallback;

	/**
	 * Array callback set by openImageChooser and answered, then cleared, for request code 2.
	 */
	public ValueCallback<Uri[]> fileUploadCallbackArray;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Each branch returns early when its callback is null, delivers the result, then nulls the
		// callback so one request is answered only once; for code 2 a cancelled pick or missing
		// intent gives an empty array, not null.
		if (requestCode == 1) {
			if (null == this.fileUploadCallback) {
				return;
			}

			Uri result = null;

			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}

			fileUploadCallback.onReceiveValue(result);

			fileUploadCallback = null;
		} else if (requestCode == 2) {
			if (null == this.fileUploadCallbackArray) {
				return;
			}

			Uri result = null;

			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}

			if (result != null) {
				fileUploadCallbackArray
						.onReceiveValue(new Uri[] { result });
			} else {
				fileUploadCallbackArray.onReceiveValue(new Uri[] {});
			}

			fileUploadCallbackArray = null;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_content_BigImageView:
			loadVideo(videoUrl);
			break;
		// The title-bar back button steps back through page history first, and finishes only when
		// there is none; unlike cancel_btn it plays no transition animation.
		case R.id.backbtn:
			if (webView.canGoBack()) {
				this.webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.cancel_btn:
			activity.finish();
			ActivityTransition.animate(activity,1);
			break;

		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityRegistry.add(this);
		activity = this;
		IconFontUtil.init(activity);
		MyRelativeLayout funRelative = (MyRelativeLayout) findViewById(R.id.all_layout);
		funRelative.setActivity(activity);

		if (!AppUtils.isEmpty(getIntent().getStringExtra("vedioUrl"))) {
			this.videoUrl = getIntent().getStringExtra("vedioUrl");
		}
		if (!AppUtils.isEmpty(getIntent().getStringExtra("title"))) {
			this.title = getIntent().getStringExtra("title");
			// Keeps the text after the last '#', so "news#weibo#Topic" becomes "Topic"; a title
			// without '#' stays whole.
			String[] temp = title.split("#");
			title = temp[temp.length - 1];
		}
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		sendBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(this);
		IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);

		this.titleView = (TextView) this.findViewById(R.id.title_tv);
		this.titleView.setText(!AppUtils.isEmpty(title) ? String
				.valueOf(title) : getString(R.string.officWeibo));

		this.webView = (WebView) this.findViewById(R.id.news_content_webview);
		this.webView.setVisibility(View.VISIBLE);
		webView.setOnClickListener(this);

		this.webSettings = this.webView.getSettings();
		// JavaScript and DOM storage are enabled, and LOAD_NO_CACHE makes every load go to the
		// network rather than the cache.
		this.webSettings.setJavaScriptEnabled(true);
		this.webSettings.setDomStorageEnabled(true);
		this.webSettings.setSupportZoom(false);
		this.webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.webView.setWebViewClient(new LinkWebViewClient());
		this.webView.setWebChromeClient(new LinkWebChromeClient());

		bigImageView = (ImageView) findViewById(R.id.news_content_BigImageView);
		progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		this.progressBar.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.backbtn);
		backButton.setOnClickListener(this);
		// Loading goes through the handler instead of running directly, so it happens after
		// onCreate returns.
		if (!AppUtils.isEmpty(videoUrl)) {
			AppUtils.sendMessage(handler, 1);
		} else {
			AppUtils.sendMessage(handler, 3);
		}

	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the back button, but finishing here also
		// plays the transition animation; other keys return false.
		if (this.webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			this.webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			ActivityTransition.animate(activity,1);
			return true;
		}
		return false;
	}

	class LinkWebViewClient extends WebViewClient {
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(AppUtils.formatUrl(url));
			return true;
		}
	}

	class LinkWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String t) {
			// The header takes the page's title only when it is non-empty, so the value set in
			// onCreate stays otherwise.
			if (!AppUtils.isEmpty(t)) {
				DrabeTroWeiboLinkDetail.this.titleView.setText(t);
			}
			super.onReceivedTitle(view, t);
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true commits to answering filePathCallback later, which onActivityResult
			// does.
			openImageChooser(filePathCallback);
			return true;
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
	}

}
