/*
 * Shows one article in a WebView, chosen by the "contentid" intent extra, and adds comment,
 * favorite, share and swipe actions around it. onCreate sets up the WebView and toolbars, then
 * calls loadContent. loadContent chooses between the local article cache, a background
 * ContentLoader fetch and offline files, and each of its paths posts at least one message. The
 * handler reacts to those messages on the main thread by rendering the page, hiding the loading
 * view or showing a failure. The content field is shared: the loader thread and handler case 4
 * write it, while the click and touch code read it.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comments.DrabeTroCyComment;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.ArticleDetail;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.DetailItem;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.WebViewCacheCleaner;
import com.drabetro.mobile.view.ArticleWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情Activity
 */
public class DrabeTroArticaleDetail extends DrabeTroAbscractActivity implements	View.OnClickListener, View.OnTouchListener {

	boolean loadEnabled = true;
	private int contentId = 0;
	private Activity activity;
	private ArticleWebView webView;
	/**
	 * Null until a load succeeds, so every action that uses the article first checks it with
	 * AppUtils.isEmptyObject.
	 */
	ArticleDetail content = null;
	private WebSettings webSettings;
	Toast toast;
	private TextView favoriteButton;
	private TextView commentCountView;
	private View bottomToolLayout;
	private ImageView favoriteIcon;
	private LoadingHelper loadingHelper;
	/**
	 * Answered and cleared in onActivityResult under request code 1; nothing shown in this class
	 * assigns it.
	 */
	public ValueCallback<Uri> filePathCallback;
	/**
	 * Set by openFileChooser and answered under request code 2, which is the request code that
	 * method starts the chooser with.
	 */
	public ValueCallback<Uri[]> filePathCallbacks;
	/**
	 * Taken from the "offlilne" extra. When true, a cached copy is not shown directly; the article
	 * is read from offline files in handler case 4 instead.
	 */
	boolean offline = false;
	/**
	 * Row from OfflineDBHelper for this article. getCategory is the local directory used to
	 * resolve images, and getKeyword is the path of the saved JSON file.
	 */
	private DetailItem offlineInfo;
	/**
	 * Starts as an empty Article and is replaced by the serializable "mDrabeTroItemBase" extra;
	 * favoriting copies it into a SavedArticle.
	 */
	Article item = new Article();
	private AppConfig userInfo;

	public class ContentLoader extends Thread {

		int contentId;

		public ContentLoader(int id, boolean offline) {
			contentId = id;
			this.offlineMode = offline;
		}

		boolean offlineMode;

		@Override
		public void run() {
			// Runs on a worker thread and reads the outer contentId, not its own field. It only
			// posts messages, so every UI change happens in the handler on the main thread.
			// A failed fetch posts 4, so the handler can show the failure view when nothing has
			// been loaded.
			try {
				
				// The network call runs off the main thread, so this can block without freezing
				// the UI. Its result is published through the shared content field before any
				// message is sent.
				content = com.drabetro.mobile.activity.DrabeTro.getApiClient()
						.getArticle(DrabeTroArticaleDetail.this.contentId);
				// 清除数据库中该id对应的缓存，并写入新的内容
				if (offlineMode) {
					// In refresh mode the result is stored but no message is posted, because
					// loadContent already posted one for this case.
					ContentDbFacade.deleteArticle(activity, content);
				} else {
					if (AppUtils.isEmptyObject(content)) {
						// An empty response posts 8, which shows a toast and closes the activity.
						AppUtils.sendMessage(handler, 8);
					} else {
						ContentDbFacade.deleteArticle(activity, content);
						AppUtils.sendMessage(handler, 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 4);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_detail;
	}

	/**
	 * First looks in the local article store. If no usable copy exists, it fetches over the
	 * network, or posts 4 when offline. If a copy exists, it shows it right away (unless in
	 * offline mode) and refreshes it in the background when a network is available.
	 */
	public void loadContent(int contentId) {
		ContentLoader loader;
		// 从数据库获取界面JSON
		ArticleDetail json = ContentDbFacade.getArticle(
				activity, contentId);
		// A cached row counts as missing when it is empty, has id 0, or has empty HTML content.
		if (AppUtils.isEmptyObject(json) || json.getContentId() == 0
				|| AppUtils.isEmptyString(json.getContent())) {
			if (AppUtils.isNetworkConnected(activity)) {
				loader = new ContentLoader(contentId, false);
				loader.start();
			} else
				AppUtils.sendMessage(handler, 4);
		} else {
			// In offline mode the cached copy is skipped, because message 4 builds the article
			// from offline files.
			if (!offline) {
				content = json;
				AppUtils.sendMessage(handler, 1);
			}
			if (AppUtils.isNetworkConnected(activity)) {
				loader = new ContentLoader(contentId, true);
				loader.start();
				// With offline set, message 4 is posted while the refresh runs, so the offline
				// files are still rendered.
				if (offline)
					AppUtils.sendMessage(handler, 4);
			} else {
				AppUtils.sendMessage(handler, 4);
			}
		}
	}

	/**
	 * Message codes: 1 renders content, 2 reports a missing id, 3 hides the loading view, 4
	 * handles a failed or offline load, 8 reports empty data and closes, 9 reports no network for
	 * a tapped link.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (AppUtils.isEmptyObject(content)) {
						break;
					}
					// Renders the comment count, for example "12".
					int count = content.getComments();
					commentCountView.setText("" + count);
					if (offline) {
						if (!AppUtils.isEmptyObject(offlineInfo)) {
							String result = content.getContent().replace("url(image/", "url(file://" + offlineInfo.getCategory() + "/image/");
							result = result.replace("img src=\"image/", "img src=\"file://" + offlineInfo.getCategory() + "/image/");
							result = result.replace("src=\"image/", "src=\"file://" + offlineInfo.getCategory() + "/image/");
							result = result.replace("offline://image/", "file://" + offlineInfo.getCategory() + "/image/");
							loadingHelper.hideLoading();
							// The base URL is the offline directory, so any relative path left in
							// the HTML also resolves against the local files.
							webView.loadDataWithBaseURL("file://" + offlineInfo.getCategory() + "/", result, "text/html", "UTF-8", "about:blank");
							return;
					}
					}
					loadingHelper.hideLoading();
					// An empty ad script gives a null base URL, which leaves relative links
					// unresolved; otherwise the ad script string is the base.
					webView.loadDataWithBaseURL(AppUtils.isEmptyString(content.getAdScript()) ? null : content.getAdScript(), content.getContent(), "text/html", "UTF-8", "about:blank");
					return;
				case 2:
					toast.setText(R.string.wrong_data_null);
					toast.show();
					break;
				case 3:
					loadingHelper.hideLoading();
					return;
				case 4:
					// Shows the failure view only when nothing has been displayed yet; if cached
					// content is on screen, it just hides the loading view.
					if (AppUtils.isEmptyObject(content)) {
						toast.setText(R.string.net_isnot_response);
						toast.show();
						loadingHelper.showFailure(true);
					} else {
						loadingHelper.hideLoading();
					}
					if (offline) {
						OfflineDBHelper offlineDBHelper = new OfflineDBHelper(
								activity);
						offlineInfo = offlineDBHelper
								.getByContentId(contentId);
						offlineDBHelper.close();
						try {
							if (!AppUtils.isEmptyObject(offlineInfo)) {
								String jsonString = AppUtils
										.readTextFile(offlineInfo
												.getKeyword());
								// The offline file is JSON with a boolean "state" and a "data"
								// object. Only data with modelid 1 becomes an ArticleDetail; any
								// other model is ignored and nothing more is shown.
								JSONObject json = new JSONObject(jsonString);
								if (Boolean.valueOf(json.getBoolean("state"))
										&& json.getJSONObject("data")
												.getInt("modelid") == 1) {
									content = new ArticleDetail(
											json.getJSONObject("data"),
											offlineInfo.getCategory());
									if (!AppUtils.isEmptyObject(content))
										ContentDbFacade.deleteArticle(activity,
												content);
									// Posts 1 again so the offline article goes through case 1,
									// where the offlineInfo that is now set triggers the file path
									// rewrite.
									AppUtils.sendMessage(handler, 1);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DataException e) {
							e.printStackTrace();
						}
					}
					return;
				case 8:
					toast.setText(R.string.wrong_data_null);
					toast.show();
					ShareHelper.finishWithAnimation(activity);
					return;
				case 9:
					toast.setText(R.string.net_isnot_response);
					toast.show();
					return;
				default:
					return;
			}
			// Reached only through break: case 1 with no content and case 2.
			loadingHelper.showFailure(false);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 serves the single-Uri callback and request code 2 the array callback.
		// Each callback is nulled after one answer so the WebView never receives a second result.
		if (requestCode == 1) {
			if (filePathCallback == null)
				return;
			// A cancelled pick or a missing intent yields null.
			Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
					: intent.getData();
			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		}
		else if(requestCode==2)
		{
			if (filePathCallbacks == null)
				return;
			Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
					: intent.getData();
			if (result != null) {
				filePathCallbacks.onReceiveValue(new Uri[] { result });
			} else {
				// For the array callback, a cancel is reported as an empty array.
				filePathCallbacks.onReceiveValue(new Uri[0]);
			}
			filePathCallbacks = null;
		}
		return;
	}

	@Override
	public void onClick(View v) {
		// The activity's own intent is reused, so its extras, such as contentid, travel along to
		// the comment and share screens.
		Intent it = getIntent();
		String shareContent = " ";
		// If content is null, the getter throws, the catch swallows it, and shareContent stays a
		// single space.
		try {
			shareContent = content.getTitle() + "###"
							+ content.getShareUrl() + "###"
							+ content.getDescription();
			shareContent = content.getDescription();
		} catch (Exception e) {
		}
		switch (v.getId()) {
		case R.id.re_content_with_imageView:
			if (AppUtils.isNetworkConnected(activity)) {
				loadingHelper.showLoading();
				loadContent(this.contentId);
			} else
				AppUtils.sendMessage(handler, 4);
			break;

		case R.id.newsdetail_top_commentnum:
		case R.id.newsdetail_bottom_operation_write_layout:
		case R.id.tool_comment_imgBtn:
			if (contentId != 0 && !AppUtils.isEmptyObject(content)) {
				// Comments are refused when the article disallows them, the app config has
				// comments closed, or there is no topic id.
				if (content.getAllowComment() == 0
						|| userInfo.getCommentOpen() == 0
						|| content.getTopicId() == 0) {
					AppUtils.showAlertDialog(activity,
									getString(R.string.WenXinTip),
									activity.getString(R.string.CantComment));
					return;
				}
				// A non-zero config flag selects DrabeTroCyComment; otherwise DrabeTroComment
				// opens.
				if (AppUtils.isNonZero(userInfo
								.getSohuChangyan()))
					it.setClass(activity, DrabeTroCyComment.class);
				else
					it.setClass(activity, DrabeTroComment.class);

				// 将要公布的信息放入bundle中
				it.putExtra("topicid", content.getTopicId());
				it.putExtra("title", content.getTitle());
				activity.startActivity(it);
				ShareHelper.applyTransition(activity, 0);
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.newsdetail_bottom_operation_collect:
		case R.id.tool_favorite_imgBtn:
			// Toggles the favorite: the entry is removed if it exists and added otherwise, and the
			// toolbar text and icon are switched to match.
			if (contentId != 0 && !AppUtils.isEmptyObject(content)) {
				SavedArticle collection = new SavedArticle(item);
				collection.setContentId(contentId);
				collection.setModelId(1);
				collection.setDescription(content.getThumb());
				collection.setTitle(content.getTitle());
				try {
					// The note is the current time in seconds, formatted by DateUtil, for example
					// 1700000000 ms gives "1700000"... seconds from millis divided by 1000; a
					// formatting failure leaves the note unset.
					collection.setNote(DateUtil
							.formatTimestamp(String.valueOf(System
									.currentTimeMillis() / 1000)));
				} catch (Exception e) {

				}
				FavDBHelper db = new FavDBHelper(activity);
				// 判断表中数据是否为空，为空说明没有收藏过

				if (db.isFavorite(contentId)) {
					if (db.removeFavorite(contentId)) {
						toast.setText(R.string.UnFav);
						ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
						favoriteIcon
								.setBackgroundResource(R.drawable.second_un_fav);
					}
				} else {
					if (db.addFavorite(collection)) {
						toast.setText(R.string.ToFav);
						ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
						favoriteIcon.setBackgroundResource(R.drawable.second_fav);
					}
				}
				db.close();
				// If the add or remove returns false, the toast text is not changed, so it shows
				// whatever text it last held.
				toast.show();
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.tool_back_imgBtn:
		case R.id.newsdetail_top_back:
			ShareHelper.finishWithAnimation(activity);
			break;
		case R.id.tool_free_imgBtn:
		case R.id.newsdetail_bottom_operation_share:
			if (contentId != 0 && !AppUtils.isEmptyObject(content)) {
				// The share URL is passed twice, once as the link and once as the image or site
				// argument of showShareDialog.
				AppUtils.showShareDialog(activity, false, null, shareContent, content.getShareUrl(), content.getShareUrl(), content.getTitle());
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.share_email_btn:
			// Builds an email intent with fixed recipient and CC and the share text as body, then
			// lets the user choose a mail app.
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			 
			String[] emailReciver = new String[] { "share@news.example" };
			String[] emailMyCc = new String[] { "share@news.example" };
			 
			email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
			 
			email.putExtra(android.content.Intent.EXTRA_CC, emailMyCc);
			 
			email.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
			// 主题
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,this.activity.getString(R.string.ShareArticalLink));
			 
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email,
					this.activity.getString(R.string.Send)));
			break;
		case R.id.share_sms_btn:
			try {
				// "smsto:" with no number opens the SMS composer with only the body filled in. If
				// no app handles it, startActivity throws and a toast is shown.
				Uri smsToUri = Uri.parse("smsto:");
		        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		        sendIntent.putExtra("sms_body", shareContent);         
		        this.activity.startActivity(sendIntent );				
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				return;	
			}			
				 			
			break;
		case R.id.share_sina_btn:
			// Opens DrabeTroShare with transmitOrComent 0 and shareType "sina"; the qq case below
			// differs only in shareType.
			it.setClass(this.activity, DrabeTroShare.class);
			it.putExtra("transmitOrComent", 0);
			it.putExtra("shareType", "sina");
			it.putExtra("defaultContent", shareContent);
			this.activity.startActivity(it);
			break;
		case R.id.share_qq_btn:
			it.setClass(this.activity, DrabeTroShare.class);
			it.putExtra("transmitOrComent", 0);
			it.putExtra("shareType", "qq");
			it.putExtra("defaultContent", shareContent);
			this.activity.startActivity(it);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Registered here and removed in onDestroy.
		com.drabetro.mobile.util.ActivityRegistry.addActivity(this);
		activity = this;
		userInfo = AppUtils
				.loadAppConfig(activity);
		WebViewCacheCleaner.clearWebViewCache(activity);
		loadingHelper = new LoadingHelper(activity, this);
		loadingHelper.showLoading();
		bottomToolLayout = findViewById(R.id.bottom_tool_layout);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// An id of 0 or a missing id leaves contentId at 0, which later posts message 2 instead of
		// loading.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		if (getIntent().getBooleanExtra("offlilne", false)) {
			offline = getIntent().getBooleanExtra("offlilne", false);
		}
		try {

			if (getIntent().hasExtra("mDrabeTroItemBase")) {
				// A failed cast or deserialization is caught, and the default empty Article is
				// kept.
				item = (Article) getIntent().getSerializableExtra("mDrabeTroItemBase");
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}

		// 设定webview
		webView = (ArticleWebView) findViewById(R.id.news_content_webview);
		webView.setWebViewClient(new DetailWebViewClient());
		webView.setWebChromeClient(new DetailChromeClient());
		webSettings = webView.getSettings();
		// From API 21 on, http resources may load inside https pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
		try {
			// Called through reflection so the setting is applied only where the method exists.
			// Universal access from file URLs is turned off, while file access itself stays on for
			// the offline images.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Method method = webView.getSettings().getClass()
						.getMethod("setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
				if (method != null) {
					method.invoke(webView.getSettings(), new Object[] { false });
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

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		// The WebView cache is used first, even when stale, and the network only on a miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		TextView returnButton = (TextView) findViewById(R.id.newsdetail_top_back);
		returnButton.setOnClickListener(this);
		ThemeUtils.setIconTextWithColor(activity, returnButton, R.string.txicon_app_return, R.color.color_999999);
		
		
		TextView newsdetailAimBtn = (TextView) findViewById(R.id.tool_comment_imgBtn);
		newsdetailAimBtn.setOnClickListener(this);

		TextView newsdetailPictureMode = (TextView) findViewById(R.id.tool_back_imgBtn);
		newsdetailPictureMode.setOnClickListener(this);
		
		favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favoriteButton.setOnClickListener(this);
		TextView shareButton = (TextView) findViewById(R.id.tool_free_imgBtn);
		shareButton.setOnClickListener(this);
		
		ThemeUtils.setIconTextWithColor(activity, newsdetailPictureMode, R.string.txicon_goback_btn, R.color.black);
		ThemeUtils.setIconTextWithColor(activity, newsdetailAimBtn, R.string.txicon_comment_btn, R.color.black);
		ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
		ThemeUtils.setIconTextWithColor(activity, shareButton, R.string.txicon_share_btn, R.color.black);
		favoriteIcon = (ImageView) findViewById(R.id.newsdetail_bottom_operation_collect);
		favoriteIcon.setOnClickListener(this);

		
		// Drawer mode shows bottom_tool_layout and hides the second toolbar and top bar; otherwise
		// the reverse, and the share and comment buttons of the second toolbar are wired.
		if (AppUtils.isDrawerMode()) {
			bottomToolLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
			findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bottom_tool_layout1).setVisibility(View.VISIBLE);
			findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
			bottomToolLayout.setVisibility(View.GONE);

			TextView reply = (TextView) findViewById(R.id.newsdetail_bottom_operation_write);
			ThemeUtils.setIconTextWithColor(activity, reply, R.string.txicon_reply_btn, R.color.color_999999);

			findViewById(R.id.newsdetail_bottom_operation_share)
					.setOnClickListener(this);
			// 底部评论按钮
			findViewById(R.id.newsdetail_bottom_operation_write_layout)
					.setOnClickListener(this);
		}

		commentCountView = (TextView) findViewById(R.id.newsdetail_top_commentnum);
		commentCountView.setOnClickListener(this);

		// Sets the initial favorite icon from the database before any article is loaded, keyed
		// only by contentId.
		FavDBHelper db = new FavDBHelper(activity);
		// 判断表中数据是否为空，为空说明没有收藏过
		if (db.isFavorite(contentId)) {
			ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
			favoriteIcon.setBackgroundResource(R.drawable.second_fav);
		} else {
			ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
			favoriteIcon.setBackgroundResource(R.drawable.second_un_fav);
		}
		db.close();

		AppUtils.preloadAppImages(userInfo, activity);

		
		if (contentId != 0) {
			// Records a Padding row with left set to contentId, bottom 0 and top 1, but only if no
			// row exists for this id, so opening the article again does not add duplicates.
			Padding pad = new Padding();
			pad.setLeft(contentId);
			pad.setBottom(0);
			pad.setTop(1);
			NewsDealDBHelper ndDB = new NewsDealDBHelper(activity);
			boolean ndIsExist = ndDB
					.existsByContentId(contentId);
			if (!ndIsExist)
				ndDB.saveNewsDeal(pad);
			ndDB.close();
			loadContent(contentId);
		} else {
			AppUtils.sendMessage(handler, 2);
		}
	}

	private boolean touchMoved = false;

	/**
	 * Sticky: once a move has been seen, it stays true until the next ACTION_DOWN resets it. Only
	 * the horizontal distance counts, with a 10 px threshold.
	 */
	private boolean isMovedBeyondSlop(MotionEvent ev) {
		if (touchMoved)
			return true;
		if (Math.abs(ev.getX() - downX) > 10) {
			return true;
		}
		return false;
	}

	private void openFileChooser(ValueCallback<Uri[]> uploadMsg) {
		filePathCallbacks = uploadMsg;
		// Limits the picker to openable images and wraps it in a chooser; the result returns under
		// request code 2.
		Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
		intentFile.addCategory(Intent.CATEGORY_OPENABLE);
		intentFile.setType("image/*");
		
		Intent intent=new Intent(Intent.ACTION_CHOOSER);
		intent.putExtra(Intent.EXTRA_INTENT, intentFile);
		intent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");		
		startActivityForResult(intent, 2);
	}
	class DetailChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			// Shows the message but confirms at once, so the page script continues without waiting
			// for the dialog button.
			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									AppUtils.noOpLog("test");
								}
							}).create().show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {

			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									AppUtils.noOpLog("test");
								}
							}).create().show();
			// Always confirming means a page confirm() is treated as accepted, whatever the user
			// does with the dialog.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {

			new AlertDialog.Builder(activity)
					.setTitle("提示" + defaultValue)
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									AppUtils.noOpLog("test");
								}
							}).create().show();
			// The prompt title shows the default value, and the result is confirmed without
			// passing back any user text.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			setTitle("页面加载中，请稍候..." + newProgress + "%");
			AppUtils.noOpLog("进度" + newProgress + "%");
			// Window progress runs from 0 to 10000, so 45 percent becomes 4500.
			setProgress(newProgress * 100);
			// The font script is rerun on every progress step so it applies as soon as the page's
			// script is available.
			updateFontSize();
			if (newProgress >= 100) {
				// At 100 percent the loading view is hidden through message 3.
				AppUtils.sendMessage(handler, 3);
				setTitle(R.string.app_name);
			}
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}

		@Override
		public void onShowCustomView(View view,
				android.webkit.WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
		@Override
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			DrabeTroArticaleDetail.this.openFileChooser(filePathCallback);
			// Returning true tells the WebView this activity will answer filePathCallback, which
			// happens in onActivityResult.
			return true;
		}

	}

	private class DetailWebViewClient extends WebViewClient {

		/**
		 * Handles a tapped link: it opens another article, an image viewer, a video player or a
		 * web page, and returns the handled URL. Without network it posts 9 and returns null. Its
		 * return value is not used by shouldOverrideUrlLoading.
		 */
		private String handleUrl(String url) {
			if (AppUtils.isNetworkConnected(activity)) {
				Intent it = getIntent();
				if (AppUtils.isLocationCoordinate(url) && url.contains("://")) {
					String parts[] = url.split("//", 2);
					String ids[] = parts[1].split(",", 2);
					it.putExtra(
							"contentid",
							Integer.valueOf(ids[0]));
					ShareHelper
							.startDetailActivity(
									activity, it,
									Integer.valueOf(ids[1]));
				} else if (url.contains("pic:")) {
					url = url.replace("pic:", "");
					if (AppUtils.isEmptyString(url)) {
						return url;
					}
					it.setClass(activity,
							DrabeTroSingleImageShow.class);
					url = url.replace("file://", "");
					it.putExtra("url", url);
					activity.startActivity(it);

				} else if (url.contains(".mp4")) {
					
					 Uri uri = Uri.parse(url);
				     Intent vedioIntent = new Intent(Intent.ACTION_VIEW,uri);
				     vedioIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				     vedioIntent.setType("video/*");
				     vedioIntent.setDataAndType(uri, "video/*");
					 activity.startActivity (vedioIntent);
				}else {
					if (url.contains("link:")) {
						String[] links = url.split(":", 2);
						it.setClass(activity,
								DrabeTroWeiboLinkDetail.class);
						it.putExtra("vedioUrl", links[1]);
					}else
					{	
						it.setClass(activity, DrabeTroWeiboLinkDetail.class);
						it.putExtra("vedioUrl", url);
					}
					it.putExtra("title", "内部跳转");
					activity.startActivity(it);
				}
				
				ShareHelper.applyTransition(activity, 0);
				return url;
			} else {
				AppUtils.sendMessage(handler, 9);
			}
			return null;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			updateFontSize();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (errorCode == 404) {
				AppUtils.noOpLog("error");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels that load; no exception path lets it continue.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from navigating itself, so every link goes through
			// handleUrl.
			handleUrl(url);
			return true;
		}

	}

	long downEventTime;
	float downTime;

	/**
	 * 更新字体
	 */
	private void updateFontSize() {

		// Settings values 0 to 3 call the page's small, normal, big and superbig font functions;
		// any other value does nothing. This has an effect only if the loaded page defines
		// $.controlFontSize.
		int i = AppUtils.loadSettingConfig(activity).getFirst();
		switch (i) {
		case 0:
			webView.loadUrl("javascript:$.controlFontSize.small()");
			break;
		case 1:
			webView.loadUrl("javascript:$.controlFontSize.normal()");
			break;
		case 2:
			webView.loadUrl("javascript:$.controlFontSize.big()");
			break;
		case 3:
			webView.loadUrl("javascript:$.controlFontSize.superbig()");
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The activity's own gesture handling runs first, and its result is returned when no swipe
		// is recognized.
		boolean gestureState = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			AppUtils.noOpLog("lastTouchX" + downX);
			downX = event.getX();
			downY = event.getY();

			// downTime holds the X coordinate of the press and is compared with the release X
			// below.
			downTime = event.getX();
			downEventTime = event.getEventTime();

			touchMoved = false;
			break;
		case MotionEvent.ACTION_UP:
			float lastTouchX = event.getX();
			long endTime = event.getEventTime();
			AppUtils.noOpLog("Touch Event========Distance: "
							+ Math.abs(downTime - lastTouchX) + "px Time: "
							+ (endTime - downEventTime) + "ms");
			
			// A swipe counts when the horizontal distance exceeds 200 px and the vertical distance
			// stays under 100 px. For example, a press at (50,300) and release at (320,340) moves
			// 270 px right and 40 px down, so the activity closes.
			if (downTime < event.getX()
					&& Math.abs(downTime - event.getX()) > 200
					&& Math.abs(downY - event.getY()) < 100) {
				ShareHelper.finishWithAnimation(activity);
				return true;
			} else if (downTime > event.getX()
					&& Math.abs(downTime - event.getX()) > 200
					&& Math.abs(downY - event.getY()) < 100) {
				// A left swipe opens comments under the same rules as the comment button, and it
				// is consumed even when comments are not allowed.
				if (contentId != 0 && !AppUtils.isEmptyObject(content)) {
					if (content.getAllowComment() == 0
							|| userInfo.getCommentOpen() == 0
							|| content.getTopicId() == 0) {
						return true;
					}
					Intent it = getIntent();

					if (AppUtils.isNonZero(userInfo
									.getSohuChangyan()))
						it.setClass(activity, DrabeTroCyComment.class);
					else
						it.setClass(activity, DrabeTroComment.class);

					// 将要公布的信息放入bundle中
					it.putExtra("title", content.getTitle());
					it.putExtra("topicid", content.getTopicId());
					activity.startActivity(it);
					ShareHelper.applyTransition(activity, 0);
				}

				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			touchMoved = isMovedBeyondSlop(event);
			break;
		}
		return gestureState;
	};

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    }

	@Override
	protected void onDestroy() {
		com.drabetro.mobile.util.ActivityRegistry.removeActivity(this);
		// Stops the share SDK started for this screen before the activity is torn down.
		ShareSDK.stopSDK(activity);
		System.gc();
		super.onDestroy();

	}

	float downX;
	private float downY;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when there is none does it close the activity
		// with the transition.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShareHelper.finishWithAnimation(activity);
			return true;
		}
		return false;
	}

}
