/*
 * Shows one article, chosen by content id, in a WebView. onCreate reads the id and the offline
 * flag from the launching intent and records the id in the news-deal table. It then calls
 * loadArticle, which shows a cached copy from ColumnDao and/or starts ArticleLoadThread to fetch
 * the article from the API. Both paths report back to the Handler by message code, and case 1
 * writes the article HTML into the WebView. The WebView and chrome clients route link taps to
 * other screens, answer JavaScript dialogs and file choosers, and reapply the font size while
 * pages load. Click and touch listeners drive favourites, sharing, comments and swipe navigation.
 */
package com.valnorel.mobile.activity;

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

import com.valnorel.mobile.R;
import com.valnorel.mobile.a.ApiException2;
import com.valnorel.mobile.d.AppConfig;
import com.valnorel.mobile.d.CmsArticle;
import com.valnorel.mobile.d.DrabeTroItemBase;
import com.valnorel.mobile.d.FavoriteItem;
import com.valnorel.mobile.d.NewsDealRecord;
import com.valnorel.mobile.d.OfflineItem;
import com.valnorel.mobile.db.FavDBHelper;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.db.OfflineDBHelper;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.DateUtil;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.LoadingHelper;
import com.valnorel.mobile.g.ScreenHelper;
import com.valnorel.mobile.view.ArticleWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章内容详情
 */
public class DrabeTroArticaleDetail extends DrabeTroAbscractActivity
		implements
			View.OnClickListener,
			View.OnTouchListener {
	private ArticleWebView webView;
	private WebSettings webSettings;
	private OfflineItem offlineItem;
	Toast toast;
	private ImageView collectIcon;
	/**
	 * Y of the last ACTION_DOWN; onTouch compares it with the lift position to reject mostly
	 * vertical swipes.
	 */
	private float downY;
	private Activity activity;
	private TextView commentCount;
	private AppConfig userProfile;
	private View bottomToolLayout;
	private TextView favoriteButton;
	private LoadingHelper loadingHelper;
	/**
	 * Zero means no article id was passed; the favourite, share and comment actions check this and
	 * show FuntionCantBeUsed.
	 */
	private int contentId = 0;
	/**
	 * Written by ArticleLoadThread on a background thread and read on the main thread by
	 * handleMessage and the listeners; null until a load or cache read succeeds.
	 */
	CmsArticle article = null;
	/**
	 * Taken from the intent extra "offlilne"; when true, content comes from a downloaded package
	 * on disk and image paths are rewritten to local files.
	 */
	boolean offline = false;
	/**
	 * May be replaced in onCreate by the serialized extra mDrabeTroItemBase; onClick builds the
	 * FavoriteItem from it.
	 */
	DrabeTroItemBase item = new DrabeTroItemBase();

	/**
	 * Main-thread dispatcher for load results. 1 renders the article, 2 and 8 report missing data
	 * (8 also closes the screen), 3 hides the loading view, 4 handles a failed or network-less
	 * load, and 9 reports no network.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 :
					// Case 1 needs article to be set; otherwise the loading view shows its error
					// state.
					if (!AppUtils.isEmpty(article)) {
						int m = article.getCommentCount();
						commentCount.setText(m + "");
						if (offline && !AppUtils.isEmpty(offlineItem)) {
							String content = article
									.getContent()
									.replace(
											"url(image/",
											"url(file://" + offlineItem.getDirectory()
													+ "/image/")
									.replace(
											"img src=\"image/",
											"img src=\"file://"
													+ offlineItem.getDirectory()
													+ "/image/")
									.replace(
											"src=\"image/",
											"src=\"file://" + offlineItem.getDirectory()
													+ "/image/")
									.replace(
											"offline://image/",
											"file://" + offlineItem.getDirectory()
													+ "/image/");
							loadingHelper.hide();
							// The base URL is the offline directory, so remaining relative
							// references resolve against local files; about:blank is the history
							// URL.
							webView.loadDataWithBaseURL(
									"file://" + offlineItem.getDirectory() + "/", content,
									"text/html", "UTF-8", "about:blank");
						} else {
							loadingHelper.hide();
							// The online path uses the article's own base URL, or null when it is
							// blank, so relative links resolve against the server.
							webView.loadDataWithBaseURL(
									AppUtils.isBlank(article.getBaseUrl()) ? null : article
											.getBaseUrl(), article.getContent(), "text/html",
									"UTF-8", "about:blank");
						}

					} else {
						loadingHelper.showError(false);
					}
					break;
				case 2 :
					toast.setText(R.string.wrong_data_null);
					toast.show();
					break;
				case 4 :
					// Case 4 arrives when there is no network or the fetch threw. The error view
					// shows only if no article, for example a cached one, is already set.
					if (AppUtils.isEmpty(article)) {
						toast.setText(R.string.net_isnot_response);
						toast.show();
						loadingHelper.showError(true);
					} else {
						loadingHelper.hide();
					}
					// In offline mode the stored JSON package is read from disk even without a
					// network. Only a response with state true and data.modelid 1 becomes an
					// article, which is cached and then rendered by posting message 1.
					if (offline) {
						OfflineDBHelper helper = new OfflineDBHelper(activity);
						offlineItem = helper.getOfflineItem(contentId);
						helper.close();
						try {
							if (!AppUtils.isEmpty(offlineItem)) {
								String content = AppUtils.readFile(offlineItem
										.getFilePath());
								JSONObject object = new JSONObject(content);
								if (object.getBoolean("state")) {
									if (object.getJSONObject("data").getInt(
											"modelid") == 1) {
										article = new CmsArticle(object
												.getJSONObject("data"),
												offlineItem.getDirectory());
										if (!AppUtils.isEmpty(article)) {
											ColumnDao.saveArticle(activity,
													article);
										}
										AppUtils.sendMessage(handler, 1);
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ApiException2 e) {
							e.printStackTrace();
						}
					}
					break;
				case 8 :
					toast.setText(R.string.wrong_data_null);
					toast.show();
					ActivityTransition.finishActivity(activity);
					break;
				// Posted from onProgressChanged once progress reaches 100.
				case 3 :
					loadingHelper.hide();
					break;
				case 9 :
					toast.setText(R.string.net_isnot_response);
					toast.show();
					break;
				default :
					break;
			}
		}
	};
	public ValueCallback<Uri> filePathCallback;
	/**
	 * Holds the WebView's file chooser callback between openImageChooser and onActivityResult
	 * (request code 2); it is cleared after one delivery.
	 */
	public ValueCallback<Uri[]> filePathCallbacks;
	/**
	 * Opens a system chooser over apps that can return an openable image; the pick comes back
	 * through onActivityResult with request code 2.
	 */
	private void openImageChooser(ValueCallback<Uri[]> uploadMsg) {
		filePathCallbacks = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		startActivityForResult(chooser, 2);
	}
	/**
	 * Reset on ACTION_DOWN and recomputed on each ACTION_MOVE.
	 */
	private boolean touchMoved = false;

	/**
	 * 判断是否用户在WebView上拖动
	 */
	private boolean isTouchMoved(MotionEvent ev) {
		// Once true, this stays true until the next down. Otherwise a move counts when it is more
		// than 10 px horizontally from lastTouchX: with a down at x=100, a move to x=112 counts
		// and x=108 does not.
		return touchMoved ||
				Math.abs(ev.getX() - lastTouchX) > 10;
	}

	/**
	 * Fetches the article from the API off the main thread and stores it in the outer article
	 * field. In cacheOnly mode it stores the field and refreshes the local cache but posts
	 * nothing, so the screen keeps what it shows. Otherwise it posts 8 for an empty result, 1
	 * after caching a good one, and 4 on any exception.
	 */
	public class ArticleLoadThread extends Thread {
		boolean cacheOnly;

		public ArticleLoadThread(int contentId, boolean cacheOnly) {
			this.cacheOnly = cacheOnly;
		}

		@Override
		public void run() {
			try {
				article = DrabeTro.getApi().requestArticle(
						contentId);
				if (cacheOnly) {
					ColumnDao.saveArticle(activity, article);
				} else {
					if (AppUtils.isEmpty(article)) {
						AppUtils.sendMessage(handler, 8);
					} else {
						ColumnDao.saveArticle(activity, article);
						AppUtils.sendMessage(handler, 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!cacheOnly) {
					AppUtils.sendMessage(handler, 4);
				}
			}
		}
	}

	/**
	 * Answers page alert, confirm and prompt calls with a native dialog, reports load progress to
	 * the window title and progress bar, and forwards file chooser requests.
	 */
	class ArticleWebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppUtils.log("test");
								}
							}).create().show();
			// The result is confirmed at once rather than from the button, so the page script
			// continues without waiting for the dialog.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppUtils.log("test");
								}
							}).create().show();
			// confirm() runs before the user acts, so the page always gets OK from its confirm
			// call.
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
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppUtils.log("test");
								}
							}).create().show();
			// The prompt is confirmed without passing any text value back to the page.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			setTitle("页面加载中，请稍候..." + progress + "%");
			AppUtils.log("进度" + progress + "%");
			// Activity.setProgress takes 0 to 10000, so page progress 0 to 100 is scaled by 100;
			// for example, 45% becomes 4500.
			setProgress(progress * 100);
			// Injects the font script on each progress callback, and onPageFinished does so again;
			// calls made before the page defines $.controlFontSize have no effect.
			applyFontSize();
			if (progress >= 100) {
				AppUtils.sendMessage(handler, 3);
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
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
			// Returning true means the app now owns the callback; onActivityResult later delivers
			// either the picked Uri or an empty array.
			openImageChooser(filePathCallback);
			return true;
		}
	}

	/**
	 * 处理文章内链接的点击跳转
	 */
	private class ArticleWebViewClient extends WebViewClient {
		/**
		 * 处理字符串
		 */
		private String handleUrl(String urlString) {
			// With no network it returns null and posts the no-network toast, without opening
			// anything.
			if (!AppUtils.isNetworkAvailable(activity)) {
				AppUtils.sendMessage(handler, 9);
				return null;
			}
			// Reuses this activity's launch intent, so its existing extras travel to the next
			// screen along with the new ones.
			Intent intent = getIntent();
			if (AppUtils.isInternalLink(urlString) && urlString.contains("://")) {
				String[] urlInfoStrings = urlString.split("//", 2)[1]
						.split(",", 2);
				intent.putExtra("contentid",
						Integer.valueOf(urlInfoStrings[0]));
				ActivityTransition.openContent(activity, intent,
						Integer.valueOf(urlInfoStrings[1]));
			} else if (urlString.contains("pic:")) {
				urlString = urlString.replace("pic:", "");
				if (AppUtils.isBlank(urlString)) {
					return urlString;
				}
				intent.setClass(activity,
						DrabeTroSingleImageShow.class);
				urlString = urlString.replace("file://", "");
				intent.putExtra("url", urlString);
				activity.startActivity(intent);
			} else if (urlString.contains(".mp4")) {
				Uri uri = Uri.parse(urlString);
				// 调用系统自带的播放器
				Intent mediaplayerIntent = new Intent(Intent.ACTION_VIEW,
					uri);
				mediaplayerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mediaplayerIntent.setType("video/*");
				// setType on its own clears the data Uri, so the Uri and type are set together
				// here.
				mediaplayerIntent.setDataAndType(uri,"video/*");
				activity.startActivity(mediaplayerIntent);
			} else {
				if (urlString.contains("link:")) {
					String[] urlInfoStrings = urlString.split(":", 2);
					intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
					intent.putExtra("vedioUrl", urlInfoStrings[1]);
				} else {
					intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
					intent.putExtra("vedioUrl", urlString);
				}
				intent.putExtra("title", "内部跳转");
				activity.startActivity(intent);
			}
			ActivityTransition.applyTransition(activity, 0);
			return urlString;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reapplies the user's font size once the page has finished.
			applyFontSize();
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
				AppUtils.log("error");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Any certificate error cancels that load instead of proceeding.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation from the article goes to handleUrl; returning true stops the
			// WebView loading it itself, whatever handleUrl returns.
			handleUrl(url);
			return true;
		}
	};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_detail;
	};

	/**
	 * 按设置调整网页字体大小
	 */
	private void applyFontSize() {
		// Settings 0 to 3 map to small, normal, big and superbig in the page's $.controlFontSize
		// script; any other value leaves the page as it is.
		switch (AppUtils.getFontSetting(activity).getFontSize()) {
			case 0 :
				webView.loadUrl("javascript:$.controlFontSize.small()");
				break;
			case 1 :
				webView.loadUrl("javascript:$.controlFontSize.normal()");
				break;
			case 2 :
				webView.loadUrl("javascript:$.controlFontSize.big()");
				break;
			case 3 :
				webView.loadUrl("javascript:$.controlFontSize.superbig()");
				break;
			default :
				break;
		}
	}

	/**
	 * 加载文章：有缓存时先显示缓存，有网络时再从网络加载，无网络时提示网络状态
	 */
	public void loadArticle(int contentid) {
		CmsArticle cacheArticle = ColumnDao.getArticle(activity, contentid);
		// A cached entry counts only with a non-zero content id and non-blank content. Otherwise a
		// full fetch runs, or message 4 reports no network.
		if (AppUtils.isEmpty(cacheArticle) || cacheArticle.getContentId() == 0
				|| AppUtils.isBlank(cacheArticle.getContent())) {
			if (AppUtils.isNetworkAvailable(activity)) {
				new ArticleLoadThread(contentid, false).start();
			} else {
				AppUtils.sendMessage(handler, 4);
			}
		} else {
			// show cache
			if (!offline) {
				article = cacheArticle;
				AppUtils.sendMessage(handler, 1);
			}
			if (AppUtils.isNetworkAvailable(activity)) {
				// Offline with a network: the offline record is read first, then the cached
				// article is rendered with local image paths.
				if (offline) {
					OfflineDBHelper helper = new OfflineDBHelper(activity);
					offlineItem = helper.getOfflineItem(contentid);
					helper.close();
					article = cacheArticle;
					AppUtils.sendMessage(handler, 1);
				}
				// This background refresh updates the stored copy without posting a render, so the
				// cached version stays on screen.
				new ArticleLoadThread(contentid, true).start();
			} else {
				// Without a network, case 4 keeps the cached article on screen in online mode; in
				// offline mode, where article is still unset, it loads the downloaded package
				// instead.
				AppUtils.sendMessage(handler, 4);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Code 1 delivers a single Uri, null on cancel; code 2 delivers an array, empty on cancel.
		// Each callback is cleared after one delivery so it is not called twice.
		if(requestCode == 1) {
			if (filePathCallback == null) {
				return;
			}
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		} else if (requestCode == 2) {
			if (filePathCallbacks == null) {
				return;
			}
			Uri result = resultCode == RESULT_OK && data != null? data.getData() : null;
			if (result != null) {
				Uri[] results = new Uri[]{result};
				filePathCallbacks.onReceiveValue(results);
			} else {
				filePathCallbacks.onReceiveValue(new Uri[0]);
			}
			filePathCallbacks = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Screens opened below reuse the launch intent and so receive its extras.
		Intent intent = getIntent();
		String send = " ";
		// send ends up as the share URL; if article is null, the exception is swallowed and send
		// stays a single space.
		try {
			send = article.getTitle() + "###" + article.getSummary()
					+ "###" + article.getShareUrl();
			send = article.getShareUrl();
		} catch (Exception e) {
		}
		switch (v.getId()) {
			case R.id.tool_back_imgBtn :
				ActivityTransition.finishActivity(activity);
				break;
			case R.id.tool_favorite_imgBtn :
			case R.id.newsdetail_bottom_operation_collect :
				// Favourite, share and comment need both a content id and a loaded article.
				if (contentId == 0 || AppUtils.isEmpty(article)) {
					toast.setText(R.string.FuntionCantBeUsed);
					toast.show();
					return;
				} else {
					FavoriteItem favoriteItem = new FavoriteItem(item);
					favoriteItem.setContentId(contentId);
					favoriteItem.setType(1);
					favoriteItem.setThumb(article.getThumb());
					favoriteItem.setTitle(article.getTitle());
					try {
						// The current time is passed to DateUtil as seconds since the epoch in
						// string form; a formatting failure is ignored and the favourite is still
						// saved.
						favoriteItem.setTime(DateUtil.format(System.currentTimeMillis() / 1000L + ""));
					} catch (Exception e) {
					}

					FavDBHelper favDb = new FavDBHelper(activity);
					// Toggles the favourite: an existing one is removed, otherwise one is added.
					// The icons change only when the database call succeeds, and the toast is
					// shown either way.
					if (favDb.isFavorite(contentId)) {
						if (favDb.removeFavorite(contentId)) {
							toast.setText(R.string.UnFav);
							IconFontUtil.setIcon(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
							collectIcon.setBackgroundResource(R.drawable.second_un_fav);
						}
					} else {
						if (favDb.addFavorite(favoriteItem)) {
							toast.setText(R.string.ToFav);
							IconFontUtil.setIcon(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
							collectIcon.setBackgroundResource(R.drawable.second_fav);
						}
					}
					favDb.close();
					toast.show();
				}
				break;
			case R.id.tool_free_imgBtn :
			case R.id.newsdetail_bottom_operation_share :
				if (contentId == 0 || AppUtils.isEmpty(article)) {
					toast.setText(R.string.FuntionCantBeUsed);
					toast.show();
					return;
				} else {
					AppUtils.showShare(activity, false, null, send, article.getSummary(), article.getImageUrl(), article.getTitle());
				}
				break;
			case R.id.newsdetail_top_back :
				ActivityTransition.finishActivity(activity);
				break;
			case R.id.newsdetail_bottom_operation_write_layout :
			case R.id.tool_comment_imgBtn :
			case R.id.newsdetail_top_commentnum :
				if (contentId == 0 || AppUtils.isEmpty(article)) {
					toast.setText(R.string.FuntionCantBeUsed);
					toast.show();
					return;
				} else {
					// Comments open only if the article allows them, the app config enables them
					// and the article has a topic id; a zero in any of these shows the tip dialog
					// instead. onTouch applies the same rule.
					if (article.getAllowComment() == 0 || userProfile.getCommentEnabled() == 0 || article.getTopicId() == 0) {
						AppUtils.showTipDialog(activity, activity.getString(R.string.WenXinTip),
								activity.getString(R.string.CantComment));
					} else {
						intent.setClass(activity, DrabeTroComment.class);
						intent.putExtra("topicid", article.getTopicId());
						intent.putExtra("title", article.getTitle());
						activity.startActivity(intent);
						ActivityTransition.applyTransition(activity, 0);
					}
				}
				break;
			// Retry from the loading error view: shows the spinner again and repeats loadArticle.
			case R.id.re_content_with_imageView :
				if (AppUtils.isNetworkAvailable(activity)) {
					loadingHelper.showLoading();
					loadArticle(contentId);
				} else {
					AppUtils.sendMessage(handler, 4);// 请检测网络连接状态
				}
				break;
			case R.id.share_qq_btn :
				intent.setClass(activity, DrabeTroShare.class);
				intent.putExtra("transmitOrComent", 0);
				intent.putExtra("shareType", "qq");
				intent.putExtra("defaultContent", send);
				activity.startActivity(intent);
				break;
			case R.id.share_sina_btn :
				intent.setClass(activity, DrabeTroShare.class);
				intent.putExtra("transmitOrComent", 0);
				intent.putExtra("shareType", "sina");
				intent.putExtra("defaultContent", send);
				activity.startActivity(intent);
				break;
			case R.id.share_email_btn :
				Intent data = new Intent(Intent.ACTION_SEND);
				String[] emailReciver = new String[]{
						"contact@mail.example"
				};
				String[] emailMyCc = new String[]{
						"contact@mail.example"
				};
				data.putExtra(Intent.EXTRA_EMAIL, emailReciver);
				data.putExtra(Intent.EXTRA_CC, emailMyCc);
				data.putExtra(Intent.EXTRA_TEXT, send);
				data.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
				// The message/rfc822 type limits the chooser to apps that send email; the body is
				// send.
				data.setType("message/rfc822");
				startActivity(Intent.createChooser(data, activity.getString(R.string.Send)));
				break;
			case R.id.share_sms_btn :
				try {
					// ACTION_SENDTO with an empty smsto: Uri opens a messaging app with send
					// prefilled; if no app handles it, the caught exception shows
					// FuntionCantBeUsed.
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("smsto:"));
					smsIntent.putExtra("sms_body", send);
					activity.startActivity(smsIntent);
				} catch (Exception e) {
					toast.setText(R.string.FuntionCantBeUsed);
					toast.show();
				}
				break;
			default :
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy.
		ActivityRegistry.add(this);
		activity = this;
		userProfile = AppUtils.getAppConfig(activity);
		ScreenHelper.init(activity);
		// The loading view stays until handler case 1, 3 or 4 hides it or switches it to an error.
		loadingHelper = new LoadingHelper(activity, this);
		loadingHelper.showLoading();
		bottomToolLayout = findViewById(R.id.bottom_tool_layout);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Extras read here: contentid (0 if absent), the offlilne flag, and a serialized item used
		// for favourites.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		if (getIntent().getBooleanExtra("offlilne", false)) {
			offline = getIntent().getBooleanExtra("offlilne", false);
		}
		try {
			// getSerializableExtra returns null when the extra is absent, and that null then
			// replaces the default item.
			item = (DrabeTroItemBase) getIntent().getSerializableExtra("mDrabeTroItemBase");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 文章正文
		webView = (ArticleWebView) findViewById(R.id.news_content_webview);
		webView.setWebViewClient(new ArticleWebViewClient());
		webView.setWebChromeClient(new ArticleWebChromeClient());
		webSettings = webView.getSettings();
		// Mixed-content mode exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		try {
			// Looked up by reflection; if the method is missing or the call fails, the error is
			// only logged and setup continues.
			if (Build.VERSION.SDK_INT >= 16) {
				Class<?> clazz = webView.getSettings().getClass();
				Method method = clazz.getMethod(
					"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(webView.getSettings(), false);
				}
			}
		} catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		// Cached resources are used when present, even if stale, before the network is tried.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		TextView hMenu = (TextView) findViewById(R.id.newsdetail_top_back);
		hMenu.setOnClickListener(this);
		IconFontUtil.setIcon(activity, hMenu, R.string.txicon_app_return, R.color.color_999999);
		TextView comment = (TextView) findViewById(R.id.tool_comment_imgBtn);
		comment.setOnClickListener(this);

		TextView back = (TextView) findViewById(R.id.tool_back_imgBtn);
		back.setOnClickListener(this);

		favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favoriteButton.setOnClickListener(this);

		TextView share = (TextView) findViewById(R.id.tool_free_imgBtn);
		share.setOnClickListener(this);

		IconFontUtil.setIcon(activity, back, R.string.txicon_goback_btn, R.color.black);
		IconFontUtil.setIcon(activity, comment, R.string.txicon_comment_btn, R.color.black);
		IconFontUtil.setIcon(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
		IconFontUtil.setIcon(activity, share, R.string.txicon_share_btn, R.color.black);
		collectIcon = (ImageView) findViewById(R.id.newsdetail_bottom_operation_collect);
		collectIcon.setOnClickListener(this);
		// Either the bottom tool layout is shown, or bottom_tool_layout1 together with the top
		// bar; the share and write controls get listeners only in the second case.
		if (AppUtils.useBottomToolLayout()) {
			bottomToolLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
			findViewById(R.id.top_bar_layout).setVisibility(View.GONE);

		} else {
			findViewById(R.id.bottom_tool_layout1).setVisibility(View.VISIBLE);
			findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
			bottomToolLayout.setVisibility(View.GONE);
			TextView writeText = (TextView) findViewById(R.id.newsdetail_bottom_operation_write);
			IconFontUtil.setIcon(activity, writeText, R.string.txicon_reply_btn, R.color.color_999999);

			findViewById(R.id.newsdetail_bottom_operation_share)
					.setOnClickListener(this);
			findViewById(R.id.newsdetail_bottom_operation_write_layout)
					.setOnClickListener(this);
		}
		commentCount = (TextView) findViewById(R.id.newsdetail_top_commentnum);
		commentCount.setOnClickListener(this);

		FavDBHelper favDb = new FavDBHelper(activity);
		// Sets the starting favourite icons; the lookup also runs when contentId is 0.
		if (favDb.isFavorite(contentId)) {
			IconFontUtil.setIcon(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
			collectIcon.setBackgroundResource(R.drawable.second_fav);
		} else {
			IconFontUtil.setIcon(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
			collectIcon.setBackgroundResource(R.drawable.second_un_fav);
		}
		favDb.close();

		// Records the article in the news-deal table once per content id (status 0, type 1) before
		// loading. With no id, message 2 only shows a toast and the screen stays open.
		if (contentId != 0) {
			NewsDealRecord project=new NewsDealRecord();
			project.setContentId(contentId);
			project.setStatus(0);
			project.setType(1);
			NewsDealDBHelper helper=new NewsDealDBHelper(activity);
			if (!helper.exists(contentId)){
				helper.insert(project);
			}
			helper.close();
			loadArticle(contentId);
		} else {
			AppUtils.sendMessage(handler, 2);// 内容为空
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		// Stops the share SDK for this activity as it is destroyed.
		ShareSDK.stopSDK(activity);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history, then closes the screen through
		// ActivityTransition; other keys are not consumed.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			// 使用当前加载好的数据进行回退操作
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTransition.finishActivity(activity);
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	float downX;
	long downTime;
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		// The activity's default touch handling runs first, and its result is returned unless a
		// swipe is recognised.
		boolean value = super.onTouchEvent(e);
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN :
				AppUtils.log("lastTouchX" + lastTouchX);
				lastTouchX = e.getX();
				downY = e.getY();
				downX = e.getX();
				downTime = e.getEventTime();
				touchMoved = false;
				break;
			case MotionEvent.ACTION_UP :
				float upX = e.getX();
				long upTime = e.getEventTime();
				float distanceX = Math.abs(downX - upX);
				float distanceY = Math.abs(downY - e.getY());
				AppUtils.log("" + "Touch Event========Distance: " + distanceX + "px Time: " + (upTime - downTime) + "ms");
				// A swipe needs more than 200 px in x and under 100 px in y. Left to right, such
				// as down at x=50 and up at x=300 with 40 px of y drift, closes the screen. Right
				// to left opens comments under the same rule as the comment button. Either swipe
				// consumes the event even when nothing opens.
				if (downX < upX && distanceX > 200 && distanceY < 100) {
					ActivityTransition.finishActivity(activity);
					return true;
				} else if (downX > upX && distanceX > 200 && distanceY < 100) {
					if (contentId != 0 && !AppUtils.isEmpty(article)) {
						if (!(article.getAllowComment() == 0
								|| userProfile.getCommentEnabled() == 0 || article.getTopicId() == 0)) {
							Intent intent = getIntent();
							intent.setClass(activity, DrabeTroComment.class);
							intent.putExtra("title", article.getTitle());
							intent.putExtra("topicid", article.getTopicId());
							activity.startActivity(intent);
							ActivityTransition.applyTransition(activity, 0);
						}
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE :
				// touchMoved stays true once any move has passed the 10 px threshold.
				touchMoved = isTouchMoved(e);
				break;
		}
		return value;
	}
	/**
	 * X at the last ACTION_DOWN; it is logged before being overwritten, so the log shows the
	 * previous gesture's starting point.
	 */
	private float lastTouchX;
}
