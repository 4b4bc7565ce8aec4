/*
 * Shows one live article in a WebView and routes the page's links, the toolbar and the share popup
 * to other screens. onCreate reads contentid from the launching intent, builds the WebView,
 * toolbar and popup, sets the favorite icon from FavDBHelper and, for a nonzero id, calls
 * loadArticle. ArticleLoadThread fetches the article on a worker thread and passes code 1, 2 or 4
 * to messageHandler on the main thread, which either shows the article URL or shows an error
 * toast. Every page navigation goes through LinkWebViewClient to handleLink, which picks a target
 * by the URL's prefix. Horizontal swipes act as back and comment shortcuts, and the article,
 * contentId and sharePopup fields are shared by all these paths.
 */
package com.valnorel.mobile.activity;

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

import com.valnorel.mobile.R;
import com.valnorel.mobile.d.Article;
import com.valnorel.mobile.d.AppConfig;
import com.valnorel.mobile.d.DrabeTroItemBase;
import com.valnorel.mobile.d.FavoriteItem;
import com.valnorel.mobile.d.NewsDealRecord;
import com.valnorel.mobile.db.FavDBHelper;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.DateUtil;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.LoadingHelper;
import com.valnorel.mobile.g.ScreenHelper;

/**
 * 类描述：专门用来处于直播中的新闻
 * 
 */
public class DrabeTroArticleLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {

	private WebView webView;
	private WebSettings webSettings;
	private PopupWindow sharePopup;
	private View sharePopupView;
	private Activity activity;
	private TextView titleView;
	/**
	 * A single Toast reused by every feedback path; its text is replaced before each show, so a
	 * path that shows it without setting text repeats the previous message.
	 */
	Toast toast;

	/**
	 * Assigned by ArticleLoadThread on a worker thread and read on the main thread; it stays null
	 * until a fetch returns, and a fetch that throws leaves it unchanged.
	 */
	Article article;
	/**
	 * Stays 0 unless the launching intent carries a nonzero contentid; a value of 0 blocks
	 * loading, commenting and favoriting.
	 */
	private int contentId;

	private LoadingHelper loader;

	private LayoutInflater inflater;

	private float downX, downY;
	private AppConfig userSession;

	private TextView favoriteIcon;
	/**
	 * Replaced in onCreate by the mDrabeTroItemBase extra; when that extra is absent
	 * getSerializableExtra returns null, so this becomes null before FavoriteItem is built from
	 * it.
	 */
	DrabeTroItemBase topItem = new DrabeTroItemBase();

	/**
	 * Created in a field initializer during activity construction, so the no-argument Handler is
	 * bound to the main looper and the UI calls below run on the main thread. Code 1 shows the
	 * fetched article, while codes 2 and 4 call loader.a(true) and toast an error.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loader.a();
				titleView.setText(article.p());
				AppUtils.a(AppUtils.g(article.y()));
				webView.loadUrl(AppUtils.g(article.y()));
				break;
			case 2:
				loader.a(true);
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			case 4:
				loader.a(true);
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pending file-chooser callbacks; onActivityResult delivers a result to one of them and then
	 * clears it.
	 */
	public ValueCallback<Uri> mUploadMsg;
	public ValueCallback<Uri[]> mUploadMsgs_Array;

	class LinkWebViewClient extends WebViewClient {

		/**
		 * Returning true for every URL stops the WebView from loading any navigation itself, so
		 * each link is handled here: tel: URLs open the dialer and all other URLs go to
		 * handleLink.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else {
				handleLink(url);
			}
			return true;
		}
	}

	private String handleLink(String url) {

		// Reuses this activity's own intent, so the extras added here are stacked on the original
		// ones and all of them travel to the next screen.
		Intent i = getIntent();
		if (AppUtils.e(url) && url.contains("://")) {
			String temp = url.split("//", 2)[1];
			String[] localTem = temp.split(",", 2);
			i.putExtra("contentid", Integer.valueOf(localTem[0]));
			ActivityTransition.a(activity, i, Integer.valueOf(localTem[1]));
		} else if (url.contains("pic:")) {
			url = url.replace("pic:", "");
			// When AppUtils.j accepts the stripped URL, the method returns here and skips the
			// image screen and the closing transition.
			if (AppUtils.j(url)) {
				return url;
			}
			i.setClass(activity, DrabeTroSingleImageShow.class);
			url = url.replace("file://", "");
			i.putExtra("url", url);
			activity.startActivity(i);
		} else if (url.contains("video:")) {
			url = url.replace("video:", "");
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.setType("video/*");
			it.setDataAndType(uri, "video/*");
			activity.startActivity(it);
		} else if (url.contains("share:")) {
			url = url.replace("share:", "");
			String[] conn = url.split("\\|", 2);
			String lUrl = conn[0];
			String desc = conn[1];

			desc = AppUtils.n(desc);
			AppUtils.a(activity, false, null, desc, lUrl, article.m(), article.p());
			// Returns before the transition call at the end, so sharing runs no
			// ActivityTransition.
			return url;
		} else if (url.contains("link:")) {
			url = url.replace("link:", "");
			i.setClass(activity, DrabeTroWeiboLinkDetail.class);
			i.putExtra("vedioUrl", url);
			i.putExtra("title", "内部跳转");
			activity.startActivity(i);
		} else {
			i.setClass(activity, DrabeTroWeiboLinkDetail.class);
			i.putExtra("vedioUrl", url);
			i.putExtra("title", "内部跳转");
			activity.startActivity(i);
		}

		// Reached by every branch except the two early returns above.
		ActivityTransition.a(activity, 0);
		return url;
	}

	class DialogWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Activity.setProgress expects 0 to 10000, so the WebView's 0 to 100 value is scaled
			// by 100; for example, 45 becomes 4500.
			setTitle("页面加载中，请稍候..." + newProgress + "%");
			AppUtils.a("进度" + newProgress + "%");
			setProgress(newProgress * 100);
			if (newProgress == 100) {
				setTitle(R.string.app_name);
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

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Shows the message in a native dialog whose button only logs.
			new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppUtils.a("test");
				}
			}).create().show();
			// Confirmed right away rather than from the button, so the page's script resumes while
			// the dialog is still open; returning true tells the WebView the dialog was handled.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppUtils.a("test");
				}
			}).create().show();
			// Confirmed without waiting for the user, so the page's confirm() call always returns
			// true.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			new AlertDialog.Builder(activity).setTitle("提示" + defaultValue).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppUtils.a("test");
				}
			}).create().show();
			// Confirmed immediately, like the alert and confirm handlers above, without taking any
			// input from the user.
			result.confirm();
			return true;
		}

	}

	public class ArticleLoadThread extends Thread {

		/**
		 * The argument is not stored; run reads the outer contentId field, so loadArticle's
		 * parameter and that field must agree.
		 */
		public ArticleLoadThread(int contentid) {

		}

		public void run() {

			try {
				// The shared article field is assigned before code 1 or 2 is chosen, so the
				// handler reads the fresh value; any exception maps to code 4.
				article = DrabeTro.d().d(contentId);
				if (AppUtils.a(article)) {
					AppUtils.a(messageHandler, 2);
				} else {
					AppUtils.a(messageHandler, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.a(messageHandler, 4);
			}
		}
	};

	/**
	 * Sticky within a gesture: once moved is true it stays true until the next ACTION_DOWN resets
	 * it. Only the X offset counts; for example, down at 100 and now at 112 gives 12 > 10, so it
	 * returns true.
	 */
	private boolean isTouchMoved(MotionEvent motionEvent) {

		// 如果就滑动过一次，那么返回true
		if (moved) {
			return true;
		}
		// 每次计算当前触点和按下触点的偏移量
		float offsetX = Math.abs(motionEvent.getX() - downX);
		if (offsetX > 10) {
			return true;
		}
		return false;
	}

	private boolean moved = false;
	float startX;

	@Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		// Keeps the activity's own touch result to return when the gesture is not a swipe.
		boolean bool = super.onTouchEvent(paramMotionEvent);
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = paramMotionEvent.getX();
			downY = paramMotionEvent.getY();

			startX = paramMotionEvent.getX();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			moved = isTouchMoved(paramMotionEvent);
			break;
		case MotionEvent.ACTION_UP:

			float endX = paramMotionEvent.getX();
			float endY = paramMotionEvent.getY();
			float absX = Math.abs(startX - endX);// x轴产生的绝对滑动距离
			float absY = Math.abs(downY - endY);// y轴产生的绝对滑动距离
			// A swipe needs more than 200 px across and less than 100 px of vertical drift. For
			// example, down at (50, 300) and up at (300, 340) gives absX 250 and absY 40, moving
			// right, so this goes back.
			if (startX < endX && absX > 200 && absY < 100) {// x轴滑动超过200且y轴上下不乱动
															// 如果是向右移动

				closeOrGoBack();
				return true;
			} else if (startX > endX && absX > 200 && absY < 100) {// x轴左移
																	// 到评论界面

				if (sharePopup.isShowing()) {
					sharePopup.dismiss();
				}

				// Same gate as the comment button, but a failed check here ends the gesture
				// silently instead of showing a toast.
				if (contentId == 0 || AppUtils.a(article)) {
					return true;
				}
				if (article.s() != 0 && userSession.s() != 0 && article.A() != 0) {
					Intent i = getIntent();
					i.setClass(activity, DrabeTroComment.class);
					i.putExtra("title", article.p());
					i.putExtra("topicid", article.A());
					activity.startActivity(i);
					ActivityTransition.a(activity, 0);
				}
				return true;
			}
			break;
		}

		return bool;
	}

	/**
	 * 说明：关闭或者退回上一个WEBVIEW
	 */
	public void closeOrGoBack() {
		if (sharePopup.isShowing()) {
			sharePopup.dismiss();
		}

		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			activity.finish();
			ActivityTransition.a(activity, 1);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_live;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 feeds the single-Uri callback and request 2 the array callback; a cancelled
		// result or a missing intent gives null, or an empty array for request 2. Each callback is
		// cleared after delivery so it receives one value.
		if (requestCode == 1) {
			if (null == mUploadMsg) {
				return;
			}
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMsg.onReceiveValue(result);
			mUploadMsg = null;

		} else if (requestCode == 2) {
			if (null == mUploadMsgs_Array) {
				return;
			}

			Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
			if (result != null) {
				mUploadMsgs_Array.onReceiveValue(new Uri[] { result });
			} else {
				mUploadMsgs_Array.onReceiveValue(new Uri[] {});
			}

			mUploadMsgs_Array = null;
		}

	}

	/**
	 * 在有网络时开启线程加载文章内容
	 */
	public void loadArticle(int contentid) {
		// A zero id and a failed AppUtils.z check both report code 4 without starting the thread.
		if (contentid == 0 || !AppUtils.z(activity)) {
			AppUtils.a(messageHandler, 4);
		} else {
			new ArticleLoadThread(contentid).start();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String content = " ";
		Intent j = getIntent();

		String tem0 = null;

		// Reading the article inside a try means a null article makes these lines throw, so
		// content keeps its " " default.
		try {
			tem0 = article.p() + "###" + article.z() + "###" + article.e();
			content = article.e();
		} catch (Exception e) {

		}

		switch (id) {
		case R.id.tool_free_imgBtn:

			// This branch is outside the try, so it checks that the article has loaded before
			// reading it.
			if (article == null) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			AppUtils.a(activity, false, null, content, article.z(), article.m(), article.p());

			break;
		case R.id.tool_comment_imgBtn:
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}

			if (contentId == 0 || AppUtils.a(article)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			// Opens the comment screen only when article.s(), userSession.s() and article.A() are
			// all nonzero; otherwise it shows a tip dialog.
			if (article.s() != 0 && userSession.s() != 0 && article.A() != 0) {
				Intent i = getIntent();
				i.setClass(activity, DrabeTroComment.class);
				i.putExtra("title", article.p());
				i.putExtra("topicid", article.A());
				activity.startActivity(i);
				ActivityTransition.a(activity, 0);
			} else {
				AppUtils.b(activity, getString(R.string.WenXinTip), activity.getString(R.string.CantComment));
			}
			break;

		case R.id.tool_favorite_imgBtn:

			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}

			if (contentId == 0 || AppUtils.a(article)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}

			// The item's type is set to 11, and the id, article fields and a timestamp come from
			// this screen.
			FavoriteItem fav = new FavoriteItem(topItem);
			fav.b(contentId);
			fav.f(11);
			fav.a(article.w());
			fav.h(article.p());
			try {
				// Seconds since the epoch as a string: 1500 ms becomes "1". If DateUtil throws,
				// fav.i is simply not called.
				fav.i(DateUtil.a(String.valueOf(System.currentTimeMillis() / 1000)));
			} catch (Exception e) {
			}

			FavDBHelper favDBHelper = new FavDBHelper(activity);

			final boolean favIsInDB = favDBHelper.b(contentId);

			// Toggles the favorite: an entry already in the database is removed, and a missing one
			// is added. The toast text and icon change only when the database call returns true;
			// otherwise the toast repeats its previous text.
			if (favIsInDB) {// true时收藏夹已经存在此条信息
				if (favDBHelper.a(contentId)) {
					toast.setText(R.string.UnFav);
					IconFontUtil.a(activity, favoriteIcon, R.string.txicon_to_favorite, R.color.black);
				}
			} else {// 此条收藏不在收藏夹内
				if (favDBHelper.a(fav)) {
					toast.setText(R.string.ToFav);
					IconFontUtil.a(activity, favoriteIcon, R.string.txicon_favorited, R.color.black);
				}
			}

			// Called after each FavDBHelper use, both here and in onCreate.
			favDBHelper.a();
			toast.show();
			break;
		case R.id.tool_back_imgBtn:

			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}

			closeOrGoBack();
			break;
		case R.id.cancel_btn:

			closeOrGoBack();
			break;
		case R.id.re_content_with_imageView:
			// Retry path: loader.b() runs again before loadArticle, so the code-1 or error
			// handling can follow.
			if (!AppUtils.z(activity)) {
				AppUtils.a(messageHandler, 4);
			} else {
				loader.b();
				loadArticle(contentId);
			}
			break;
		case R.id.share_qq_btn:

			// Reuses the launching intent, so all of its extras go to the share screen along with
			// these.
			j.setClass(activity, DrabeTroShare.class);
			j.putExtra("transmitOrComent", 0);
			j.putExtra("shareType", "qq");
			j.putExtra("defaultContent", content);
			activity.startActivity(j);
			sharePopup.dismiss();

			break;

		case R.id.share_email_btn:

			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			String[] emailReciver1 = { "share@mail.example" };
			String[] emailReciver2 = { "share@mail.example" };
			String emailBody = content;
			email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver1);
			email.putExtra(android.content.Intent.EXTRA_CC, emailReciver2);
			email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

			email.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));

			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, activity.getString(R.string.Send)));
			sharePopup.dismiss();

			break;

		case R.id.share_sms_btn:

			sharePopup.dismiss();

			// The catch turns a failure of startActivity, such as no app handling smsto:, into a
			// toast.
			try {
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", content);
				activity.startActivity(mIntent);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;

		case R.id.share_sina_btn:

			j.setClass(activity, DrabeTroShare.class);
			j.putExtra("transmitOrComent", 0);
			j.putExtra("shareType", "sina");
			j.putExtra("defaultContent", content);
			activity.startActivity(j);
			sharePopup.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityRegistry.a(this);
		activity = this;
		userSession = AppUtils.r(activity);
		loader = new LoadingHelper(activity, this);
		// Called before any fetch starts, so the handler's later loader.a calls follow it.
		loader.b();

		IconFontUtil.a(activity);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		TextView leftButton = (TextView) findViewById(R.id.cancel_btn);
		leftButton.setOnClickListener(this);
		IconFontUtil.a(activity, leftButton, R.string.txicon_goback_btn);

		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("图文直播");
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// contentId keeps its default 0 when the extra is missing or 0.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}

		try {
			topItem = (DrabeTroItemBase) getIntent().getSerializableExtra("mDrabeTroItemBase");

		} catch (Exception e) {
			e.printStackTrace();
		}

		webView = (WebView) findViewById(R.id.news_content_webview);
		webView.setVisibility(View.VISIBLE);
		webView.setOnClickListener(this);
		webView.clearCache(true);
		ScreenHelper.a(activity);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		// Both clients are installed before loadArticle, so the URL loaded by handler code 1 is
		// already routed through them.
		webView.setWebViewClient(new LinkWebViewClient());
		webView.setWebChromeClient(new DialogWebChromeClient());

		TextView commentButton = (TextView) findViewById(R.id.tool_comment_imgBtn);
		commentButton.setOnClickListener(this);

		TextView backButton = (TextView) findViewById(R.id.tool_back_imgBtn);
		backButton.setOnClickListener(this);

		favoriteIcon = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favoriteIcon.setOnClickListener(this);

		TextView shareButton = (TextView) findViewById(R.id.tool_free_imgBtn);
		shareButton.setOnClickListener(this);

		IconFontUtil.a(activity, backButton, R.string.txicon_goback_btn, R.color.black);
		IconFontUtil.a(activity, commentButton, R.string.txicon_comment_btn, R.color.black);
		IconFontUtil.a(activity, favoriteIcon, R.string.txicon_favorited, R.color.black);
		IconFontUtil.a(activity, shareButton, R.string.txicon_share_btn, R.color.black);

		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		sharePopupView = inflater.inflate(R.layout.share_pop_layout, null);
		// The popup spans the full screen width measured above and is 350 px tall.
		sharePopup = new PopupWindow(sharePopupView, dm.widthPixels, 350);
		sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_sina_btn).setOnClickListener(this);

		FavDBHelper favDBHelper = new FavDBHelper(activity);

		// The favorite icon starts from the database state, which the toggle in onClick then keeps
		// in step.
		if (favDBHelper.b(contentId)) {
			IconFontUtil.a(activity, favoriteIcon, R.string.txicon_favorited, R.color.black);
		} else {
			IconFontUtil.a(activity, favoriteIcon, R.string.txicon_to_favorite, R.color.black);
		}
		favDBHelper.a();

		if (contentId != 0) {

			NewsDealRecord tem = new NewsDealRecord();
			tem.a(contentId);
			tem.b(0);
			tem.c(1);

			NewsDealDBHelper dealDBHelper = new NewsDealDBHelper(this);
			// A NewsDealRecord is inserted only when none exists for this id, so reopening the
			// article adds no duplicate.
			if (!dealDBHelper.a(contentId)) {
				dealDBHelper.a(tem);
			}
			dealDBHelper.a();
			loadArticle(contentId);
		} else {
			// A missing id takes the same path as an empty fetch: code 2 and its toast.
			AppUtils.a(messageHandler, 2);
		}

	}

	@Override
	protected void onDestroy() {

		ActivityRegistry.b(this);
		// ActivityRegistry.b, System.gc() and ShareSDK.stopSDK run before the superclass teardown.
		System.gc();
		ShareSDK.stopSDK(activity);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back first steps through the WebView's history and finishes only when there is none. Other
	// keys return false without calling the superclass.
	if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			activity.finish();
			ActivityTransition.a(activity, 1);
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		// Runs the page's leave() script on every pause, including before the activity finishes.
		webView.loadUrl("javascript:leave()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
