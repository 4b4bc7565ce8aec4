/*
 * Shows one account's microblog feed under a header with that account's photo, name and follower
 * and following counts, plus a button that first reloads the feed and later follows the account on
 * QQ or Sina Weibo. A background thread fetches the first page and posts message 1, which fills
 * the header and builds a WeiboAdapter around the shared feedItems list. Pull-down runs
 * RefreshTask to replace the list with a fresh first page; scrolling to the end runs it to append
 * the next page. Every result returns to the main thread as a numbered message to the handler.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.WeiboAdapter;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.FeedPage;
import com.drabetro.mobile.model.MicroBlog;
import com.drabetro.mobile.model.SharePlatform;
import com.drabetro.mobile.model.UserInfo2;
import com.drabetro.mobile.share.ShareHelper;
import com.drabetro.mobile.share.TokenInfo;
import com.drabetro.mobile.share.TokenStore;
import com.drabetro.mobile.share.WeiboShare;
import com.drabetro.mobile.share.qq.TencentWeiboHelper;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroWeibo extends DrabeTroAbscractActivity implements View.OnClickListener {

	/**
	 * The list the adapter is built around; the loader thread, finishLoad and the adapter all work
	 * on this same instance, so finishLoad changes it in place instead of assigning a new list.
	 */
	List<MicroBlog> feedItems;
	private ImageView headerImage;
	private TextView usernameView;
	private TextView audienceView;
	private TextView listenView;
	private TextView titleView;
	private Button sendButton;
	/**
	 * Compared against "qq" and "sina" to pick the follow flow and the bound-account check; any
	 * other value makes the send button show the wrong_data_null toast.
	 */
	private String shareType;
	private ListView listView;
	private WeiboAdapter adapter;
	private Activity activity;
	private PullToRefreshListView refreshListView;
	private ProgressBar progressBar;

	/**
	 * The most recently loaded page; it supplies the header user and is passed back to the adapter
	 * as the cursor for the next or first page.
	 */
	private FeedPage weiboData = null;

	private int audienceCount = 0;
	private int listenCount = 0;
	private UserInfo2 userInfo = null;
	/**
	 * Written by a background follow thread and read on the main thread when message 3 arrives, so
	 * the thread always assigns it before sending 3.
	 */
	private String responseJson = "";
	boolean isFirstLoad = true;
	/**
	 * Set when a QQ follow has to authorize first, so that onResume can finish the follow once
	 * credentials exist.
	 */
	boolean pendingQqShare = false;
	/**
	 * Set by the refresh listener just before each RefreshTask starts; it chooses between
	 * first-page and next-page loading and which message finishLoad sends.
	 */
	private boolean isRefresh = true;
	private boolean hasMore = true;
	/**
	 * Comes from the "isTab" intent extra and changes what the back button and back key do.
	 */
	boolean fromTab = false;

	/**
	 * Runs on the main thread and applies every background result by message code, so views are
	 * only touched here or in UI callbacks.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Hidden for every message code, so any result ends the spinner shown by
			// loadWeiboData.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 20: {
				if (WeiboShare.isSucceeded()) {
					AppUtils.saveListenedState(activity, "sinaWeibo", true);
					AppUtils.sendMessage(handler, 7);
				}
				break;
			}
			case 1: {
				// Message 1 rebuilds the header and a new adapter from weiboData; it follows both
				// the first load and each pull-down refresh.
				AppConfig appConfig = AppUtils.loadAppConfig(activity);
				sendButton.setVisibility(View.GONE);
				// The follow button stays hidden unless the current platform has both an app key
				// and secret configured.
				if (("qq".equals(shareType) && isAccountBound(appConfig, "TencentWeibo"))
						|| "sina".equals(shareType) && isAccountBound(appConfig, "SinaWeibo")) {
					updateListenButton();
				}
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weiboData.getUser().getPhoto(), headerImage,
						AppUtils.buildExactDisplayOptions(R.drawable.tx));
				usernameView.setText(weiboData.getUser().getName());
				audienceView.setText(weiboData.getUser().getFollowers() + "听众");
				listenView.setText(weiboData.getUser().getFollowing() + "收听");
				audienceCount = weiboData.getUser().getFollowers();
				listenCount = weiboData.getUser().getFollowing();
				userInfo = weiboData.getUser();
				// The adapter gets feedItems itself, so later clear and addAll calls in finishLoad
				// show up after notifyDataSetChanged.
				adapter = new WeiboAdapter(DrabeTroWeibo.this, feedItems, audienceCount, listenCount);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			}
			// Message 2 is sent when a pull starts offline; both pull states are completed so the
			// list does not stay in its loading state.
			case 2: {
				AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateLastUpdateTime();
				break;
			}
			case 4: {
				ToastUtil.showToastById(activity, R.string.net_isnot_response);
				break;
			}
			case 6: {
				sendButton.setClickable(true);
				break;
			}
			case 7: {
				sendButton.setText(getString(R.string.AlreadyTolisten));
				sendButton.setClickable(false);
				break;
			}
			case 3: {
				try {
					// An empty or unparsable response falls through to the failure text below;
					// success needs msg equal to "ok" and a true value under the followed user's
					// name in data.
					if (!AppUtils.isEmptyString(responseJson)) {
						// just use the status returned by API server
						JSONObject result = new JSONObject(responseJson);
						if ("ok".equals(result.get("msg"))
								&& result.getJSONObject("data").getBoolean(userInfo.getName())) {
							AppUtils.setPageName(DrabeTroWeibo.this, getString(R.string.DoneWell));
							AppUtils.saveListenedState(DrabeTroWeibo.this, "qqWeibo", true);
							sendButton.setText(getString(R.string.AlreadyTolisten));
							sendButton.setClickable(false);
						} else {
							AppUtils.setPageName(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
						}
						// Returning here skips the failure text that follows the try block.
						return;
					}
				} catch (JSONException e) {
				}
				AppUtils.setPageName(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
				break;
			}
			case 8: {
				// 加载微博更新
				adapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackTime = 0l;

	/**
	 * The button is disabled while loading and re-enabled through message 6 when the page is
	 * empty or the load fails, or directly when offline, so the user can retry.
	 */
	private void loadWeiboData() {
		if (AppUtils.isNetworkConnected(DrabeTroWeibo.this)) {
			sendButton.setClickable(false);
			progressBar.setVisibility(View.VISIBLE);
			WeiboLoaderThread loaderThread = new WeiboLoaderThread();
			loaderThread.start();
		} else {
			sendButton.setClickable(true);
			AppUtils.sendMessage(handler, 4);
		}
	}

	/**
	 * Background loader for the first page; an empty result, an empty item list or any exception
	 * sends 6 so the button can be pressed again, and only a non-empty list sends 1.
	 */
	public class WeiboLoaderThread extends Thread {
		public void run() {
			try {
				weiboData = DrabeTro.getApiClient().getWeiboList("", "");
				if (AppUtils.isEmptyObject(weiboData)) {
					AppUtils.sendMessage(handler, 6);
				} else {
					feedItems = weiboData.getItems();
					if (feedItems.size() > 0)
						AppUtils.sendMessage(handler, 1);
					else
						AppUtils.sendMessage(handler, 6);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 6);
			}
		}
	}

	/**
	 * Loads a page off the main thread in loadInBackground and merges it on the main thread in
	 * finishLoad; the return value is always null.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {
		private List<MicroBlog> newItems = null;
		/**
		 * True when newItems should replace the shown list rather than extend it.
		 */
		private boolean replaceItems = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * For a next page, a non-empty result replaces weiboData with the new page even when it
		 * has no items, and hasMore is cleared in that case. For a first page, a page without
		 * items changes nothing, while an empty result sends 6.
		 */
		protected String[] loadInBackground(Void... params) {
			if (!isRefresh) {
				try {
					// The adapter returns a list whose first element is taken as the new FeedPage.
					List<CacheableItem> result = adapter.loadNextPage(weiboData);
					if (!AppUtils.isEmptyObject(result) && result.size() > 0) {
						weiboData = (FeedPage) result.get(0);
						if (AppUtils.isEmptyObject(weiboData) || AppUtils.isEmptyObject(weiboData.getItems()) || weiboData.getItems().size() <= 0) {
							hasMore = false;
						} else {
							newItems = weiboData.getItems();
							hasMore = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					List<CacheableItem> result = adapter.loadFirstPage(weiboData);
					if (!AppUtils.isEmptyObject(result) && result.size() > 0) {
						FeedPage wbData = (FeedPage) result.get(0);
						if (AppUtils.isEmptyObject(wbData) || AppUtils.isEmptyObject(wbData.getItems()) || wbData.getItems().size() <= 0) {
							// 没更多微博数据
						} else {
							if (feedItems.size() > 0) {
								// Replacing the list in finishLoad keeps duplicates out when the
								// refreshed page overlaps what is already shown.
								replaceItems = true;
								weiboData = wbData;
								newItems = weiboData.getItems();
								if (newItems.size() > 0) {
									hasMore = true;
								} else {
									hasMore = false;
								}
							} else {
								replaceItems = true;
								weiboData = wbData;
								newItems = weiboData.getItems();
								if (newItems.size() > 0) {
									hasMore = true;
								} else {
									hasMore = false;
								}
							}
						}
					} else {
						// 没有更新的微博数据
						AppUtils.sendMessage(handler, 6);
					}
				} catch (NoMoreDataException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		/**
		 * Both pull states are completed whichever direction started the task, then the hasMore
		 * flag and the update time are applied before the list changes.
		 */
		protected void finishLoad(String[] result) {
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();

			refreshListView.setHasMoreData(hasMore);
			updateLastUpdateTime();
			// newItems stays null when nothing new was loaded or loading threw, so the shown list
			// is kept as it is.
			if (newItems != null) {
				if (replaceItems) {
					feedItems.clear();
				}
				feedItems.addAll(newItems);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			// A refresh sends 1, which rebuilds the header and the adapter from the new weiboData;
			// loading more only sends 8 to redraw the existing adapter.
			if (isRefresh)
				AppUtils.sendMessage(handler, 1);
			else
				AppUtils.sendMessage(handler, 8);

			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The work is split into loadInBackground and finishLoad; doInBackground and
			// onPostExecute only delegate to them.
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			finishLoad(result);
		}
	}

	private void updateLastUpdateTime() {
		String updateTime = DateUtil.formatMonthDayTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(updateTime);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_weibo;
	}

	/**
	 * True only when the platform found under key has a non-empty app key and a non-empty app
	 * secret.
	 */
	public boolean isAccountBound(AppConfig appConfig, String key) {
		SharePlatform sharePlatform = AppConfig.findSharePlatform(appConfig, key);
		if (!AppUtils.isEmptyString(sharePlatform.getAppKey()) && !AppUtils.isEmptyString(sharePlatform.getAppSecret()))
			return true;
		return false;
	}

	/**
	 * Shows the button as already followed and disabled when ShareHelper.isPlatformInstalled is
	 * true, and otherwise as a clickable follow button.
	 */
	public void updateListenButton() {
		sendButton.setVisibility(View.VISIBLE);
		if (ShareHelper.isPlatformInstalled(activity)) {
			sendButton.setText(getString(R.string.AlreadyTolisten));
			sendButton.setClickable(false);
		} else {
			sendButton.setClickable(true);
			sendButton.setText(getString(R.string.tolisten));
		}
	}

	public void handleBackExit() {
		// Exits on a second press within 2000 ms: a press at 10000 ms stores that time, then a
		// press at 11500 ms (1500 later) finishes, while one at 12500 ms (2500 later) shows the
		// toast again.
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			ToastUtil.showToastById(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Opened as a tab in drawer mode, the back button opens or closes the sliding menu
			// instead of closing the screen.
			if (fromTab && AppUtils.isDrawerMode()) {
				DrabeTro.getSlidingMenu().toggle();
			} else {
				finish();
				com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn: {
			if (!AppUtils.isNetworkConnected(DrabeTroWeibo.this)) {
				AppUtils.sendMessage(handler, 4);
			} else if (getString(R.string.refresh).equals(sendButton.getText().toString())) {
				loadWeiboData();
			} else if ("qq".equals(shareType)) {
				// The follow request runs off the main thread; its response goes to responseJson
				// and is handled by message 3.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// With credentials missing, authorize first and let onResume finish the
							// follow once pendingQqShare is set.
							if (ShareHelper.isCredentialMissing(activity)) {
								pendingQqShare = true;
								TencentWeiboHelper.authorize(activity);
							} else {
								responseJson = TencentWeiboHelper.addStatusIfAbsent(activity, userInfo.getName());
								AppUtils.sendMessage(handler, 3);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else if ("sina".equals(shareType)) {
				// The Sina API is set up lazily before the token store is read.
				if (WeiboShare.isSinaApiMissing()) {
					WeiboShare.initSinaApi(this);
				}

				TokenStore store = TokenStore.getInstance(this);
				final TokenInfo tokenInfo = store.getToken();
				if (tokenInfo != null) {
					// The dialog is stored in a static WeiboShare field and shown before the
					// follow thread starts.
					WeiboShare.progressDialog = new ProgressDialog(this);
					WeiboShare.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					WeiboShare.progressDialog.setMessage(getString(R.string.sharing));
					WeiboShare.progressDialog.setCancelable(true);
					WeiboShare.progressDialog.show();
					new Thread() {
						@Override
						public void run() {
							// The follow uses the stored token and the header user's id; success
							// saves the listened state and sends 7 to disable the button.
							WeiboShare.storeAccessToken(tokenInfo.getAccessSecret(), tokenInfo.getUid(), tokenInfo.getExpiresIn());
							tokenInfo.getAccessToken();
							if (WeiboShare.followUser2(DrabeTroWeibo.this, userInfo.getId())) {
								AppUtils.saveListenedState(DrabeTroWeibo.this, "sinaWeibo", true);
								AppUtils.sendMessage(handler, 7);
							}
						}
					}.start();
				} else {
					// Without a stored token, authorization is started with the handler; handler
					// case 20 checks WeiboShare.isSucceeded and then saves the state and sends 7.
					WeiboShare.authorizeAndShare(activity, "", 10, userInfo.getId(), handler);
				}


			} else {
				ToastUtil.showToastById(activity, R.string.wrong_data_null);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this stays ahead of
		// super.onCreate, after which the views can be found.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		activity = this;

		ThemeUtils.setTitleBarColor(activity);
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setBackgroundResource(R.drawable.btn_blue_status);
		sendButton.setOnClickListener(this);
		sendButton.setText(getString(R.string.refresh));

		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		backBtn.setOnClickListener(this);

		try {
			// Three layouts of the back button: a menu button in drawer mode, hidden for other
			// tabs, and a back icon otherwise; any exception here falls back to the back icon.
			fromTab = getIntent().getBooleanExtra("isTab", false);
			if (fromTab && AppUtils.isDrawerMode()) {
				backBtn.setBackgroundResource(R.drawable.top_navi_btn);
			} else if (fromTab && !AppUtils.isDrawerMode()) {
				backBtn.setVisibility(View.GONE);
			} else {
				MyRelativeLayout mylayout = (MyRelativeLayout) findViewById(R.id.all_layout);
				mylayout.setActivity(activity);
				ThemeUtils.setIconText(activity, backBtn, R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
			ThemeUtils.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		}

		titleView = (TextView) findViewById(R.id.title_tv);
		Intent intent = activity.getIntent();
		String title = intent.getStringExtra("titleName");
		if (AppUtils.isEmptyString(title))
			titleView.setText(getString(R.string.officWeibo));
		else
			titleView.setText("" + title);

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Pull-up is turned off and scroll loading on, so onPullUpToRefresh fires when the list is
		// scrolled to its end.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);

		View headerView = LayoutInflater.from(this).inflate(R.layout.weibo_header_view, null);
		headerView.setClickable(false);
		// The header is added before any adapter is set, because the adapter is created only later
		// in handler case 1.
		listView.addHeaderView(headerView);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 获取更新的数据
				if (AppUtils.isNetworkConnected(activity)) {
					isRefresh = true;
					// Before an adapter exists, a RefreshTask could not run because it needs one,
					// so the pull is completed and the full first load runs again.
					if (adapter == null) {
						refreshListView.onPullDownRefreshComplete();
						loadWeiboData();
					} else {
						new RefreshTask().execute();
					}
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 获取之前下的数据
				if (AppUtils.isNetworkConnected(activity)) {
					// Loading more always goes through RefreshTask with isRefresh cleared.
					isRefresh = false;
					new RefreshTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}
		});

		updateLastUpdateTime();
		// Created before loadWeiboData so RefreshTask and finishLoad have a list even before the
		// first page arrives.
		feedItems = new ArrayList<MicroBlog>();
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		headerImage = (ImageView) findViewById(R.id.weibo_header_image);
		usernameView = (TextView) findViewById(R.id.username_tv);
		audienceView = (TextView) findViewById(R.id.user_audience_tv);
		listenView = (TextView) findViewById(R.id.user_listen_tv);
		// Read once here; the click handler and handler case 1 use it.
		shareType = ShareHelper.getPlatformName(activity);
		loadWeiboData();
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	// 捕获返回键的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromTab) {
				handleBackExit();
			} else {
				finish();
				com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the screen, including after QQ authorization; with pendingQqShare
		// set and credentials now present, the follow goes ahead as in the click handler.
		if (ShareHelper.isPlatformInstalled(activity)) {
			sendButton.setText(getString(R.string.AlreadyTolisten));
			sendButton.setClickable(false);
		} else if (pendingQqShare && !ShareHelper.isCredentialMissing(activity)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						responseJson = TencentWeiboHelper.addStatusIfAbsent(activity, userInfo.getName());
						AppUtils.sendMessage(handler, 3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

}
