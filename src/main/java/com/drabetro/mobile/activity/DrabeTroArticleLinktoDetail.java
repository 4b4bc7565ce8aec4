/*
 * Shows one article's page in a WebView and puts favorite, comment and share actions around it.
 * onCreate reads the content id from the launching intent, sets up the WebView and toolbar,
 * records the id in the read-news table and starts a ContentLoadThread. That thread fetches the
 * ArticleDetail and posts a message code to mHandler, which then either loads the article URL or
 * shows a failure state. Links the page tries to open are caught by CustomWebViewClient and sent
 * through handleLink to image, video, share, detail or in-app browser screens. The back key, the
 * back buttons and a right swipe step back through WebView history before finishing, and favorite,
 * comment and share all need a loaded article.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comments.DrabeTroCyComment;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.ArticleDetail;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.WebViewCacheCleaner;

public class DrabeTroArticleLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Pending single-file chooser callback; onActivityResult answers it for request code 1 and
	 * then clears it so it is answered only once.
	 */
	public ValueCallback<Uri> uploadMessage;
	/**
	 * Pending multi-file chooser callback, answered the same way for request code 2.
	 */
	public ValueCallback<Uri[]> uploadMessageArray;
	private WebView webView;
	private WebSettings webSettings;
	private LayoutInflater inflater;
	private Activity activity;
	private LoadingHelper loadingDialog;
	private PopupWindow sharePopup;
	private View sharePopupView;
	private int contentId;
	private TextView titleView;
	private TextView favIcon;
	/**
	 * Written by ContentLoadThread on a background thread and read on the main thread after
	 * mHandler gets code 1; it stays null until a load succeeds.
	 */
	ArticleDetail article;
	Article itemBase = new Article();
	private AppConfig userSettings;
	/**
	 * One shared toast whose text is replaced before each show, so quick repeated messages reuse
	 * the same view.
	 */
	Toast t;
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where view updates are allowed. Codes: 1 means the article loaded, 2 means the data was
	 * empty or no id was given, 4 means a network or request failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				loadingDialog.showFailure(true);
				t.setText(R.string.net_isnot_response);
				t.show();
				break;

			// The page itself loads only here, after the article is fetched, because its URL comes
			// from article.getUrl().
			case 1:
				loadingDialog.hideLoading();
				titleView.setText(article.getTitle());

				AppUtils.noOpLog(AppUtils.buildApiUrl(article.getUrl()));
				webView.loadUrl(AppUtils.buildApiUrl(article.getUrl()));
				break;
			case 2:
				loadingDialog.showFailure(true);
				t.setText(R.string.wrong_data_null);
				t.show();
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_live;
	}

	/**
	 * 处理页内链接
	 */
	private String handleLink(String url) {
		Intent intent = getIntent();
		if (AppUtils.isLocationCoordinate(url) && url.contains("://")) {
			String longitudeLatitude[] = url.split("//", 2)[1].split(",", 2);
			intent.putExtra("contentid", Integer.valueOf(longitudeLatitude[0]));
			ShareHelper.startDetailActivity(activity, intent, Integer.valueOf(longitudeLatitude[1]));
		} else if (url.contains("pic:")) {// 查看图片
			url = url.replace("pic:", "");
			// Nothing is left after removing the prefix, so no image screen is opened.
			if (AppUtils.isEmptyString(url)) {
				return url;
			}
			intent.setClass(activity, DrabeTroSingleImageShow.class);
			url = url.replace("file://", "");
			intent.putExtra("url", url);
			activity.startActivity(intent);
		} else if (url.contains("video:")) { // 全屏播放视频
			url = url.replace("video:", "");
			Uri fileUri = Uri.parse(url);
			Intent mediaIntent = new Intent(Intent.ACTION_VIEW, fileUri);
			mediaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mediaIntent.setType("video/*");
			// Intent.setType clears any data URI set earlier, so data and type are set together
			// here to keep both.
			mediaIntent.setDataAndType(fileUri, "video/*");
			activity.startActivity(mediaIntent);
		} else if (url.contains("share:")) { // 分享
			url = url.replace("share:", "");
			// The first part of the link becomes the share URL and the second, once URL-decoded,
			// becomes the share text. Example: "share:A|B%20C" gives URL "A" and text "B C". A
			// link with no "|" makes index 1 throw.
			String[] shareinfor = url.split("\\|", 2);
			String urlDecode = AppUtils.urlDecode(shareinfor[1]);
			AppUtils.showShareDialog(activity, false, null, urlDecode, shareinfor[0], article.getThumb(),
					article.getTitle());
			return url;
		} else {// 再去webview不会解析的特殊链接 处理成 webview
			if (url.contains("link:")) {
				url = url.replace("link:", "");
			}

			intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
			intent.putExtra("vedioUrl", url);
			intent.putExtra("title", "内部跳转");
			activity.startActivity(intent);
		}
		ShareHelper.applyTransition(activity, 0);
		return url;
	}

	/**
	 * Closes the share popup, then steps back in the WebView history if there is any. Otherwise it
	 * finishes with transition 1, the value this class uses after finishing; it uses 0 after
	 * starting a screen.
	 */
	public void goBack() {
		if (sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
		}
	}

	public void loadContent(int id) {
		// An id of 0 or no network goes straight to the failure state (code 4) without starting a
		// thread.
		if (id == 0 || !AppUtils.isNetworkConnected(activity)) {
			AppUtils.sendMessage(mHandler, 4);
		} else {
			new ContentLoadThread(id).start();
		}
	}

	/**
	 * Runs the blocking article request off the main thread and reports the outcome to mHandler as
	 * a message code.
	 */
	public class ContentLoadThread extends Thread {
		int requestId;

		public ContentLoadThread(int id) {
			super();
			this.requestId = id;
		}

		@Override
		public void run() {
			try {
				// The request uses the activity's contentId field.
				article = DrabeTro.getApiClient().getArticle(contentId);
				if (AppUtils.isEmptyObject(article)) {
					AppUtils.sendMessage(mHandler, 2);
				} else {
					AppUtils.sendMessage(mHandler, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(mHandler, 4);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (null == uploadMessage) {
				return;
			}
			// A cancelled chooser or one that returns no intent reports null, so the page's file
			// input is released instead of waiting.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			uploadMessage.onReceiveValue(result);
			uploadMessage = null;

		} else if (requestCode == 2) {
			if (null == uploadMessageArray) {
				return;
			}
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (result != null) {
				uploadMessageArray.onReceiveValue(new Uri[] { result });
			} else {
				// The multi-file callback gets an empty array instead of null when nothing was
				// picked.
				uploadMessageArray.onReceiveValue(new Uri[] {});
			}
			uploadMessageArray = null;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		String content = " ";
		// The getters throw while article is still null, so the catch leaves content as a single
		// space and the share actions can still run.
		try {
			content = article.getTitle() + "###" + article.getShareUrl() + "###" + article.getDescription();
			content = article.getDescription();
		} catch (Exception e) {
		}
		switch (v.getId()) {
		case R.id.re_content_with_imageView:
			// Tapping the page after a failure retries the load, but only when the network is up.
			if (AppUtils.isNetworkConnected(activity)) {
				loadingDialog.showLoading();
				loadContent(contentId);
			} else {
				AppUtils.sendMessage(mHandler, 4);
			}
			break;

		case R.id.cancel_btn:
			goBack();
			break;

		case R.id.tool_back_imgBtn:
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			goBack();
			break;
		case R.id.tool_favorite_imgBtn:
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			// An id of 0 or an article that has not loaded leaves nothing to save, so a "can't be
			// used" toast is shown instead.
			if (contentId == 0 || AppUtils.isEmptyObject(article)) {
				t.setText(R.string.FuntionCantBeUsed);
				t.show();
				return;
			}
			SavedArticle newArticle = new SavedArticle(itemBase);
			newArticle.setContentId(contentId);
			newArticle.setModelId(11);
			newArticle.setCacheKey(article.getCacheKey());
			newArticle.setTitle(article.getTitle());
			try {
				// The note holds the save time, formatted from whole seconds since the epoch; if
				// formatting fails, the favorite is saved without it.
				newArticle.setNote(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
			} catch (Exception e) {
			}
			FavDBHelper favdb = new FavDBHelper(activity);
			// Toggles the favorite: an id already stored is removed, otherwise it is added. The
			// icon is changed only when the database call returns true.
			if (favdb.isFavorite(contentId)) {
				if (favdb.removeFavorite(contentId)) {
					t.setText(R.string.UnFav);
					ThemeUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_to_favorite,
							R.color.black);
				}
			} else {
				if (favdb.addFavorite(newArticle)) {
					t.setText(R.string.ToFav);
					ThemeUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_favorited,
							R.color.black);
				}
			}
			favdb.close();
			t.show();
			break;
		case R.id.tool_comment_imgBtn:
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			if (contentId == 0 || AppUtils.isEmptyObject(article)) {
				t.setText(R.string.FuntionCantBeUsed);
				t.show();
				return;
			}
			// Comments open only when all three are nonzero: the article allows comments, comments
			// are enabled in the app config, and the article has a topic id.
			if (article.getAllowComment() == 0 || userSettings.getCommentOpen() == 0
					|| article.getTopicId() == 0) {
				AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
						activity.getString(R.string.CantComment));
				return;
			}
			// The config value chooses which comment screen opens. Both get the same title and
			// topicid extras.
			if (AppUtils.isNonZero(userSettings.getSohuChangyan())) { // 使用搜狐评论
				intent.setClass(activity, DrabeTroCyComment.class);
			} else {
				intent.setClass(activity, DrabeTroComment.class);
			}
			intent.putExtra("title", article.getTitle());
			intent.putExtra("topicid", article.getTopicId());
			activity.startActivity(intent);
			ShareHelper.applyTransition(activity, 0);
			break;
		case R.id.tool_free_imgBtn:
			// Sharing needs a loaded article. Without one a toast is shown instead.
			if (AppUtils.isEmptyObject(article)) {
				t.setText(R.string.FuntionCantBeUsed);
				t.show();
				return;
			}
			AppUtils.showShareDialog(activity, false, null, content, article.getShareUrl(),
					article.getThumb(), article.getTitle());
			break;
		// Each popup share button dismisses the popup. The SMS app is opened with the text filled
		// in, and a toast is shown if no app can take it.
		case R.id.share_sms_btn:
			sharePopup.dismiss();
			try {
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", content);
				activity.startActivity(mIntent);
			} catch (Exception e) {
				t.setText(R.string.FuntionCantBeUsed);
				t.show();
			}
			break;
		case R.id.share_email_btn:
			Intent email = new Intent(Intent.ACTION_SEND);
			String[] emailReciver = new String[] { "share@mail.example" };
			String[] emailCc = new String[] { "share@mail.example" };
			email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
			email.putExtra(Intent.EXTRA_CC, emailCc);
			email.putExtra(Intent.EXTRA_TEXT, content);
			email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
			email.setType("message/rfc822");
			// The chooser lets the user pick a mail app. The "message/rfc822" type limits the list
			// to apps that handle mail.
			startActivity(Intent.createChooser(email, activity.getString(R.string.Send)));
			sharePopup.dismiss();
			break;

		case R.id.share_qq_btn:
			// The QQ and Sina buttons both open DrabeTroShare and pass the platform name in
			// "shareType". transmitOrComent is set to 0 in both.
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", content);
			intent.putExtra("transmitOrComent", 0);
			activity.startActivity(intent);
			sharePopup.dismiss();
			break;

		case R.id.share_sina_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", content);
			intent.putExtra("transmitOrComent", 0);
			activity.startActivity(intent);
			sharePopup.dismiss();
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
		// The config is loaded before any click or touch handler reads userSettings.
		userSettings = AppUtils.loadAppConfig(activity);
		
		// The loading helper has to exist before loadContent or mHandler can show or hide it.
		loadingDialog = new LoadingHelper(activity, this);
		loadingDialog.showLoading();

		ThemeUtils.setTitleBarColor(activity);
		findViewById(R.id.send_btn).setVisibility(View.GONE);

		TextView cancelIcon = (TextView) findViewById(R.id.cancel_btn);
		cancelIcon.setOnClickListener(this);
		ThemeUtils.setIconText(activity, cancelIcon, R.string.txicon_goback_btn);

		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("图文直播");

		// The toast is created before any handler message can be posted, including the code 2 sent
		// at the end of onCreate.
		t = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// contentId keeps its default of 0 when the extra is missing, and 0 later blocks loading,
		// favorites and comments.
		if(getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}

		try {
			// getSerializableExtra returns null when the extra is absent, so itemBase is null in
			// that case rather than the empty Article it starts with.
			itemBase = (Article) getIntent().getSerializableExtra("mDrabeTroItemBase");
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView = (WebView) findViewById(R.id.news_content_webview);
		webView.setVisibility(View.VISIBLE);

		webView.setOnClickListener(this);

		// Both the WebView cache and its on-disk cache are cleared, so each visit fetches the page
		// fresh.
		webView.clearCache(true);
		WebViewCacheCleaner.clearWebViewCache(activity);
		webSettings = webView.getSettings();

		// JavaScript is needed for the page's own scripts and for the leave() call made in
		// onPause.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true); // 在webview中启用dom存储api。默认情况下为禁用状态。
		webSettings.setSupportZoom(false); // 不支持变焦actionbar
		webSettings.setTextSize(WebSettings.TextSize.NORMAL); // 设置文章的大小
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new CustomWebChromeClient());

		TextView commentIcon = (TextView) findViewById(R.id.tool_comment_imgBtn);
		commentIcon.setOnClickListener(this);

		TextView backIcon = (TextView) findViewById(R.id.tool_back_imgBtn);
		backIcon.setOnClickListener(this);

		favIcon = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favIcon.setOnClickListener(this);

		TextView shareIcon = (TextView) findViewById(R.id.tool_free_imgBtn);
		shareIcon.setOnClickListener(this);

		ThemeUtils.setIconTextWithColor(activity, backIcon, R.string.txicon_goback_btn, R.color.black);
		ThemeUtils.setIconTextWithColor(activity, commentIcon, R.string.txicon_comment_btn,
				R.color.black);
		ThemeUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_favorited, R.color.black);
		ThemeUtils.setIconTextWithColor(activity, shareIcon, R.string.txicon_share_btn,
				R.color.black);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		sharePopupView = inflater.inflate(R.layout.share_pop_layout, null);
		// The popup is as wide as the screen and 350 pixels tall.
		sharePopup = new PopupWindow(sharePopupView, dm.widthPixels, 350);
		sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_sina_btn).setOnClickListener(this);
		// 设置收藏按钮状态
		FavDBHelper favdb = new FavDBHelper(activity);
		// The favorite icon starts out matching the database, so a later tap toggles from the
		// right state.
		if (favdb.isFavorite(contentId)) {
			ThemeUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_favorited, R.color.black);
		} else {
			ThemeUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_to_favorite, R.color.black);
		}
		favdb.close();

		// 记录用户阅读新闻列表
		if (contentId != 0) {
			Padding newsDeal = new Padding();
			newsDeal.setLeft(contentId);
			newsDeal.setBottom(0);
			newsDeal.setTop(1);

			NewsDealDBHelper newsDealDB = new NewsDealDBHelper(this);
			if (!newsDealDB.existsByContentId(contentId)) {
				newsDealDB.saveNewsDeal(newsDeal);
			}
			newsDealDB.close();
			loadContent(contentId);
		} else {
			AppUtils.sendMessage(mHandler, 2);
		}

	}

	@Override
	protected void onDestroy() {
		// Undoes the addActivity call made in onCreate.
		ActivityRegistry.removeActivity(this);
		System.gc();
		ShareSDK.stopSDK(activity);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through the page's history first and closes the screen only when
		// there is none. Other keys return false so the system handles them.
		if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return false;
	}

	/**
	 * Returns true for every URL, so the WebView never follows a link by itself. "tel:" links open
	 * the dialer and all others go through handleLink.
	 */
	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("tel:")) {
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(i);// 打开拨号软件
			} else {
				handleLink(url);
			}
			return true;
		}
	}

	class CustomWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String massage, JsResult result) {
			new AlertDialog.Builder(activity).setTitle("提示").setMessage(massage)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.noOpLog("test");
						}
					}).create().show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.noOpLog("test");
						}
					}).create().show();
			// Confirming right away means a JavaScript confirm() always comes back true, whatever
			// the user does with the dialog.
			result.confirm();

			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				JsPromptResult result) {
			new AlertDialog.Builder(activity).setTitle("提示" + defaultValue).setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.noOpLog("test");
						}
					}).create().show();
			// confirm() is called with no value, so the prompt returns without any text the user
			// might type. The default value is shown only in the dialog title.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			DrabeTroArticleLinktoDetail.this.setTitle("页面加载中，请稍候..." + progress + "%");
			AppUtils.noOpLog("进度" + progress + "%");
			// WebView progress runs from 0 to 100 but the window progress bar runs from 0 to
			// 10000, so it is multiplied by 100; 50% becomes 5000.
			DrabeTroArticleLinktoDetail.this.setProgress(progress * 100);

			// At 100% the loading title is replaced by the app name.
			if (progress == 100) {
				DrabeTroArticleLinktoDetail.this.setTitle(R.string.app_name);
			}
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

	}

	@Override
	public void onPause() { // 通知网页页面即将离开
		// Calls the page's leave() function before pausing so the page can react to the screen
		// going away.
		webView.loadUrl("javascript:leave()");
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private float downX;
	private float downY;
	private boolean isScrolling = false;

	float startX;

	/**
	 * Once a move counts as a scroll it stays one until the next ACTION_DOWN resets it. Otherwise
	 * it needs more than 10 pixels of horizontal travel.
	 */
	private boolean isMovedHorizontally(MotionEvent ev) {
		return isScrolling || Math.abs(ev.getX() - downX) > 10;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// The result starts as the activity's own touch handling and becomes true only when a
		// swipe is acted on.
		boolean result = super.onTouchEvent(arg1);
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = arg1.getX();
			downY = arg1.getY();
			startX = arg1.getX();
			isScrolling = false;
			break;

		case MotionEvent.ACTION_MOVE:
			isScrolling = isMovedHorizontally(arg1);
			break;

		case MotionEvent.ACTION_UP:
			float endX = arg1.getX();
			float absdistanceX = Math.abs(startX - endX);
			float absdistanceY = Math.abs(downY - arg1.getY());
			// A swipe counts only if it moves more than 200 pixels sideways and less than 100
			// pixels up or down. Example: down at (100,300), up at (350,340) gives 250 and 40, a
			// right swipe, so goBack runs.
			if (startX < endX && absdistanceX > 200 && absdistanceY < 100) {// 向右滑动
				goBack();
				result = true;
			} else if (startX > endX && absdistanceX > 200 && absdistanceY < 100) {// 向左滑动
				if (sharePopup.isShowing()) {
					sharePopup.dismiss();
				}
				if (contentId == 0 || AppUtils.isEmptyObject(article)) {
					return true;
				}
				if (article.getAllowComment() == 0 || userSettings.getCommentOpen() == 0
						|| article.getTopicId() == 0) {
					return true;
				}
				Intent intent = getIntent();
				if (AppUtils.isNonZero(userSettings.getSohuChangyan())) { // 使用搜狐评论
					intent.setClass(activity, DrabeTroCyComment.class);
				} else {
					intent.setClass(activity, DrabeTroComment.class);
				}

				intent.putExtra("title", article.getTitle());
				intent.putExtra("topicid", article.getTopicId());
				activity.startActivity(intent);
				ShareHelper.applyTransition(activity, 0);
				result = true;
			}
			break;
		}
		return result;
	}
}
