/*
 * Shows one microblog account's profile and timeline in a pull-to-refresh list, and lets the user
 * follow that account on the QQ or Sina platform. onCreate wires the views and starts FetchThread,
 * which fetches the first page in the background and reports to handler through numeric message
 * codes; case 1 fills the header and builds the adapter. Later pulls run LoadTask, which passes
 * weiboData to the adapter as the paging cursor and merges the returned page into statusList
 * before messaging the handler again. The share button's label also sets its mode: it reloads
 * while it reads the refresh text and follows otherwise. A QQ follow interrupted by OAuth is
 * retried in onResume.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.adapter.WeiboAdapter;
import com.valnorel.mobile.model.AccountInfo;
import com.valnorel.mobile.model.AppConfig;
import com.valnorel.mobile.model.ContentItem2;
import com.valnorel.mobile.model.WeiboInfo;
import com.valnorel.mobile.model.WeiboResult;
import com.valnorel.mobile.model.WeiboUser;
import com.valnorel.mobile.weibo.ShareHelper;
import com.valnorel.mobile.weibo.ShareManager;
import com.valnorel.mobile.weibo.ShareSession;
import com.valnorel.mobile.weibo.ShareSessionProvider;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.share.qq.OAuthConfig;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroWeibo extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	/**
	 * Latest page returned by the server; FetchThread and LoadTask replace it, and LoadTask hands
	 * it to the adapter so the next load continues from it.
	 */
	private WeiboResult weiboData = null;

	private ImageView avatarView; // 微博头像
	private TextView nameView; // 微博名称
	private TextView audienceView; // 微博听众数
	private TextView listenView; // 微博收听数
	private TextView titleView; // 标题
	private Button shareButton;

	private WeiboAdapter adapter;
	List<WeiboInfo> statusList; // 微博条目列表
	private ListView listView;
	private Activity activity; // 上下文
	/**
	 * Written by a background follow thread and read by handler case 3 on the main thread.
	 */
	private String responseJson = "";
	private String platform; // 微博平台

	private PullToRefreshListView refreshListView;
	private ProgressBar progressBar;

	private WeiboUser user = null; // 微博用户信息
	boolean isFromTab = false;

	/**
	 * Copied from the user in handler case 1 and passed to each new WeiboAdapter.
	 */
	private int audienceCount = 0;
	private int listenCount = 0;
	/**
	 * Chooses the LoadTask branch (load new vs. load more) and which message its onPostExecute
	 * sends.
	 */
	private boolean isRefresh = true;
	private boolean hasMoreData = true;
	/**
	 * Set just before the QQ OAuth screen is launched so onResume knows to retry the follow when
	 * the user returns.
	 */
	boolean pendingQqAuth = false; // 标记腾讯微博登录授权Activity打开

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_app_weibo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setupLayout(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;
		IconFontUtil.init(activity);
		shareButton = (Button)findViewById(R.id.send_btn);
		// The label starts as the refresh text, so a click reloads until updateShareButton or a
		// follow result changes it.
		shareButton.setBackgroundResource(R.drawable.btn_blue_status);
		shareButton.setOnClickListener(this);
		shareButton.setText(getString(R.string.refresh));
		TextView cancelBtn = (TextView)findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this); 
		
		try {
			// Any failure reading the intent falls back to the plain back icon in the catch below.
			isFromTab = getIntent().getBooleanExtra("isTab", false);
			// From a tab with the menu enabled the button opens the side menu; from a tab without
			// the menu it is hidden; opened normally it shows a back icon, and the layout gets the
			// activity reference.
			if (isFromTab && AppUtils.isMenuEnabled()) {
				cancelBtn.setBackgroundResource(R.drawable.top_navi_btn);
			} else if (isFromTab && !AppUtils.isMenuEnabled()) {
				cancelBtn.setVisibility(View.GONE);
			} else {
				((MyRelativeLayout) findViewById(R.id.all_layout))
				.setActivity(activity);
				IconFontUtil.setIcon(activity,cancelBtn, R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
			IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);
		}
		
		titleView =(TextView) findViewById(R.id.title_tv);
		String titleName=activity.getIntent().getStringExtra("titleName");
		// A missing or empty titleName falls back to the default official-weibo title.
		if (AppUtils.isEmpty(titleName)==true) {
			titleView.setText(getString(R.string.officWeibo));
		}else {
			titleView.setText(""+titleName);
		}
	
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Pull-up loading is turned off and scroll loading is turned on, so more items are fetched
		// by scrolling rather than by a pull gesture.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		// 设置listview的间隔线
		listView.setDivider(getResources().getDrawable(
				R.drawable.news_list_line));
		listView.setSelector(R.color.transparent); // 透明选择器
		// A zero (transparent) cache color hint keeps rows from flashing a solid color while
		// scrolling.
		listView.setCacheColorHint(0);

		// 添加头部View
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.weibo_header_view, null);
		headerView.setClickable(false);
		// The header is added before any adapter is set, which older ListView versions require.
		listView.addHeaderView(headerView);
		// 为refreshListView设置监听器
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							isRefresh = false; // 上拉加载更多数据
							new LoadTask().execute();
						} else {
							AppUtils.sendMessage(handler, 2);
						}
					}

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							isRefresh = true; // 下拉刷新
							// With no adapter the first fetch never succeeded and LoadTask cannot
							// call loadNew, so the pull is closed at once and the full FetchThread
							// load runs instead.
							if (adapter == null) {
								refreshListView.onPullDownRefreshComplete();
								loadWeiboData();
							} else {
								new LoadTask().execute();
							}
						} else {
							AppUtils.sendMessage(handler, 2);
						}
					}
				});
		// 设置上次更新时间
		updateRefreshTime();
		statusList = new ArrayList<WeiboInfo>(); // 数据集合
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		avatarView = (ImageView) findViewById(R.id.weibo_header_image);
		nameView = (TextView) findViewById(R.id.username_tv);
		audienceView = (TextView) findViewById(R.id.user_audience_tv);
		listenView = (TextView) findViewById(R.id.user_listen_tv);
		platform = ShareHelper.getPlatform(activity);
		loadWeiboData();
	}

	/**
	 * 加载微博数据
	 */
	private void loadWeiboData() {
		if (AppUtils.isNetworkAvailable(activity) == true) { // 判断网络是否连接
			// The button stays unclickable until the handler gets a result; message 6 makes it
			// clickable again for a retry.
			shareButton.setClickable(false);
			progressBar.setVisibility(View.VISIBLE);
			new FetchThread().start();
		} else {
			shareButton.setClickable(true);
			AppUtils.sendMessage(handler, 4);
		}
	}
	
	/**
	 * 两次按返回键退出
	 */
	private long lastBackPressTime = 0;
	
	public void exitOnBackPressed() {
		// lastBackPressTime starts at 0, so the first press only shows the toast; a second press
		// within 2000 ms, e.g. 1500 ms later, finishes the activity.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.show(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	
	/**
	 * 刷新上次更新标签
	 */
	private void updateRefreshTime() {
		String updateTime = DateUtil.format(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(updateTime);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromTab) {
				exitOnBackPressed();
			} else {
				finish();
				ActivityTransition.applyAnimation(activity, 1);	
			}
		}
		// Returns true for every key, so all key events count as handled, not only BACK.
		return true;
	}
	public void updateShareButton() {
		shareButton.setVisibility(View.VISIBLE);
		// Once the account is followed the button shows the already-following text and ignores
		// clicks; otherwise it offers to follow.
		if (ShareHelper.isFollowed(activity)){
			shareButton.setText(getString(R.string.AlreadyTolisten));
			shareButton.setClickable(false);
		}else{
			shareButton.setClickable(true);
			shareButton.setText(getString(R.string.tolisten));
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message code, including ones that do not come
			// from a load.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1: // 从服务端获取数据
				AppConfig configInfo = AppUtils.getConfig(activity);
				// The button stays hidden unless the current platform's account is bound; only
				// then does updateShareButton show it with the follow state.
				shareButton.setVisibility(View.GONE);
				/**
				 * 检测腾讯微博或新浪微博是否已经绑定
				 */
				if (("qq".equals(platform) && isAccountBound(configInfo, "TencentWeibo"))
						|| ("sina".equals(platform) && isAccountBound(configInfo, "SinaWeibo"))) {
					updateShareButton();
				}
				
				AppUtils.displayImage(AppUtils.getImageLoader(), weiboData.getUser().getAvatarUrl(),avatarView,
						AppUtils.getImageOptions(R.drawable.tx));
				nameView.setText(weiboData.getUser().getName());
				audienceView.setText(weiboData.getUser().getAudienceCount() + "听众");
				listenView.setText(weiboData.getUser().getListenCount() + "收听");
				audienceCount = weiboData.getUser().getAudienceCount(); // 听众数
				listenCount = weiboData.getUser().getListenCount(); // 收听数
				user = weiboData.getUser(); // 微博用户信息
				// A new adapter wraps the current statusList object, so LoadTask's later in-place
				// changes to that list are what it displays.
				adapter = new WeiboAdapter(DrabeTroWeibo.this, statusList,
						audienceCount, listenCount);
				listView.setAdapter(adapter);
				break;
			case 2:// 连接不到网络
				AppUtils.showToast(activity,getString(R.string.net_isnot_response));
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateRefreshTime();
				// Codes 2, 3, 4, 6, 7 and 20 return instead of breaking, because adapter can still
				// be null and the notify call after the switch would throw.
				return;
			case 3: // 收听腾讯微博的结果
				if (!AppUtils.isEmpty(responseJson)) {
					try {
						JSONObject jsonObj = new JSONObject(responseJson);
						// Success requires msg equal to "ok" and a true entry under the followed
						// user's name in the data object; anything else, including a parse error,
						// shows the failure toast.
						if ("ok".equals(jsonObj.get("msg"))) {
							boolean state = jsonObj.getJSONObject("data").getBoolean(
									user.getName());
							if (state == true) {
								AppUtils.showToast(DrabeTroWeibo.this, getString(R.string.DoneWell));
								// The stored flag is written so later checks treat the account as
								// already followed.
								AppUtils.putBoolean(DrabeTroWeibo.this, "qqWeibo", true);
								shareButton.setText(getString(R.string.AlreadyTolisten));
								shareButton.setClickable(false);
							} else {
								AppUtils.showToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
							}
						} else {
							AppUtils.showToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
						}
					} catch (JSONException e) {
						AppUtils.showToast(activity,getString(R.string.DoneFaliuer));
					}
				} else {
					AppUtils.showToast(activity, getString(R.string.DoneFaliuer));
				}
				return;
			case 4: // 网络不可用
				ToastUtil.show(activity, R.string.net_isnot_response);
				return;
			case 6:  //不能从服务端获取数据
				shareButton.setClickable(true);
				return;
			case 7:
				shareButton.setText(getString(R.string.AlreadyTolisten));
				shareButton.setClickable(false);
				return;
			case 8:// 加载更多之后刷新列表
				// Reached after a load-more; it only falls through to notify the existing adapter.
				break;
			case 20:
				//微博授权成功
				if(ShareManager.isAuthorized()){
					AppUtils.putBoolean(activity, "sinaWeibo", true);
					// Message 7 is posted rather than applied here, so the button update goes
					// through the same code as a direct Sina follow.
					AppUtils.sendMessage(handler, 7);
				}
				return;
			default:
				return;
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * QQ或新浪微博登录信息
	 */
	public boolean isAccountBound(AppConfig config, String platform) {
		AccountInfo account = AppConfig.getAccount(config, platform);
		// An account counts as bound only when both its token and token secret are non-empty.
		if (AppUtils.isEmpty(account.getToken())
				|| AppUtils.isEmpty(account.getTokenSecret()))
			return false;
		return true;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.cancel_btn:// 取消分享退出
			if (isFromTab && AppUtils.isMenuEnabled()) {
				DrabeTro.getMainActivity().showMenu();
			} else {
				finish();
				ActivityTransition.applyAnimation(activity, 1);
			}
			break;
		case R.id.send_btn:
			// 如果网络不可用不提交数据到服务端
			if (!AppUtils
					.isNetworkAvailable(activity)) {
				AppUtils.sendMessage(handler, 4);
			} else{
				// The label text decides the action: the refresh string reloads, any other text
				// runs the follow for the current platform.
				if(getString(R.string.refresh).equals(shareButton.getText().toString())){
					//刷新微博数据
					loadWeiboData();
				}else{
					// 采用异步方式收听腾讯微博
					if ("qq".equals(platform)) {
						// The QQ follow runs off the main thread; its result comes back through
						// responseJson and message 3.
						new Thread(new Runnable() {
							public void run() {
								try {
									//判断是否需要腾讯微博授权
									if(ShareHelper.needsQqAuth(activity)){
										pendingQqAuth=true;
										OAuthConfig.authorize(activity); // 启动腾讯微博OAuth认证
									}else{
										responseJson = OAuthConfig.follow(activity,user.getName());
										AppUtils.sendMessage(handler, 3); 
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if ("sina".equals(platform)) {
						if (ShareManager.needsInit()) {
		                    // Pass-through init happens only when ShareManager reports it is
		                    // needed, before a session is read.
		                    ShareManager.init(this);
		                }
		                ShareSession session = ShareSessionProvider.getInstance(this).getSession();
		                if (session != null) {
		                    //收听新浪微博
		                	ShareManager.progressDialog = new ProgressDialog(this);
		                	ShareManager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		                	ShareManager.progressDialog.setMessage(getString(R.string.sharing));
		                	ShareManager.progressDialog.setCancelable(true);
		                	ShareManager.progressDialog.show();
		                    new Thread() {
		                        @Override
		                        public void run() {  	
		                            // The session's token, expiry and uid are handed to
		                            // ShareManager before the session is released and the follow
		                            // by weibo id runs.
		                            ShareManager.setAccessToken(session.getToken(), session.getExpiresIn(), session.getUid());
		                            session.release();
		                    	    if(ShareManager.follow(DrabeTroWeibo.this,user.getWeiboId())){
		                    	    	AppUtils.putBoolean(activity, "sinaWeibo", true);
		                    	    	AppUtils.sendMessage(handler, 7);
		                    	    }
		                        }
		                    }.start();
		                } else {
		                	// Without a session the user is sent to authorize; the handler is
		                	// passed along, and case 20 checks ShareManager.isAuthorized before
		                	// marking the account followed.
		                	ShareManager.authorize(activity, "", 10,user.getWeiboId(),handler);
		                }
					}else{
						ToastUtil.show(activity, R.string.wrong_data_null);
					}
				}
			}
			break;
		}
	}

	/**
	 * 获取微博数据
	 */
	public class FetchThread extends Thread {
		@Override
		public void run() {
			try {
				// An empty result and a failed call are both reported as message 6, which only
				// makes the share button clickable again.
				weiboData = DrabeTro.getApi().getWeibo("", "");
				if (AppUtils.isNull(weiboData)) {
					AppUtils.sendMessage(handler, 6);
				} else {
					// statusList is replaced by the result's own list; the adapter created in case
					// 1 is built over this object.
					statusList = weiboData.getStatusList();
					if (statusList.size() > 0) {
						AppUtils.sendMessage(handler, 1);
					} else {
						AppUtils.sendMessage(handler, 6);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 6);
			}
		}
	}

	// 加载数据
	private class LoadTask extends AsyncTask<Void, Void, String[]> {
		private List<WeiboInfo> newItems = null;
		/**
		 * When true, onPostExecute clears statusList before appending, turning a refresh into a
		 * full replacement.
		 */
		private boolean replaceItems = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String[] result) {
			// Both pull indicators are closed on every completion, since either gesture may have
			// started the task.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			// 更新上次的刷新时间
			updateRefreshTime();
			// newItems stays null when the load failed or returned nothing, leaving the list
			// untouched.
			if (newItems != null) {
				if (replaceItems) {
					statusList.clear();
				}
				statusList.addAll(newItems);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			// A refresh sends 1, which re-reads the header from weiboData and builds a new
			// adapter; a load-more sends 8, which only notifies the current adapter.
			if (isRefresh) {
				AppUtils.sendMessage(handler, 1); //刷新数据
			} else {
				AppUtils.sendMessage(handler, 8);
			}
			super.onPostExecute(result);
		}
		@Override
		protected String[] doInBackground(Void... params) {
			if (!isRefresh) { // 上拉加载更多
				try {
					// Only the first element of the returned list is used, cast to WeiboResult,
					// and it becomes the cursor for the next load.
					List<ContentItem2> content = adapter.loadMore(weiboData);
					if (!AppUtils.isNull(content)
							&& content.size() > 0) {
						weiboData = (WeiboResult) content.get(0);
						if (!AppUtils.isNull(weiboData)
								&& !AppUtils.isNull(weiboData.getStatusList())
								&& weiboData.getStatusList().size() > 0) {
							newItems = weiboData.getStatusList();
							hasMoreData = true;
						} else {
							// An empty or missing page turns hasMoreData off for setHasMoreData in
							// onPostExecute; if the call itself returns nothing, hasMoreData keeps
							// its previous value.
							hasMoreData = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { // 下拉刷新
				try {
					List<ContentItem2> content = adapter.loadNew(weiboData);
					if (AppUtils.isNull(content) == false
							&& content.size() > 0) {
						WeiboResult newTopicList = (WeiboResult) content.get(0);
						if (!AppUtils.isNull(newTopicList)
								&& !AppUtils.isNull(newTopicList.getStatusList())
								&& newTopicList.getStatusList().size() > 0) {
							if (statusList.size() > 0) {
								// Either way a fresh page replaces the whole list rather than
								// being prepended.
								replaceItems = true;
								weiboData = newTopicList;
								newItems = weiboData.getStatusList();
							} else {
								replaceItems = true;
								weiboData = newTopicList;
								newItems = weiboData.getStatusList();
							}
							if (newItems.size() > 0) {
								hasMoreData = true;
							} else {
								hasMoreData = false;
							}
						}
					}else{
						//获取新数据不成功
						AppUtils.sendMessage(handler, 6);
					}
				} catch (ApiException e) {
					// 捕获错误信息
					e.printStackTrace();
				}
			}
			// The result is unused; onPostExecute reads newItems and replaceItems instead.
			return null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate and on return from the QQ OAuth screen.
		if (ShareHelper.isFollowed(activity)) {
			shareButton.setText(getString(R.string.AlreadyTolisten));
			shareButton.setClickable(false);
		} else {
			// After the user returns from OAuth and no further QQ authorization is needed, the
			// follow is retried automatically and reported through message 3.
			if (pendingQqAuth && !ShareHelper.needsQqAuth(activity)) {
				new Thread(new Runnable() {
					public void run() {
						try {
							responseJson = OAuthConfig.follow(
									activity, user.getName());
							AppUtils.sendMessage(handler, 3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		// System.gc is only a hint to the VM to collect garbage.
		System.gc();
		super.onDestroy();
	}
}
