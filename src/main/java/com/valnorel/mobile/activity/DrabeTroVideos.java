/*
 * Shows a pull-to-refresh list of video items and keeps it current. A pull-down or a scroll to the
 * end starts a VideoLoadTask, which fetches a page through the adapter on a worker thread and then
 * merges it into the shared items list on the UI thread. The handler turns message codes into
 * progress-bar, reload-icon, toast and refresh states. onCreate must build items and adapter
 * before the first refresh starts, because the task and the handler read both. onPause records
 * when the page was left, in seconds, and onResume triggers a refresh if more than 300 seconds
 * have passed.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.VideoListAdapter;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.model.ContentItem2;
import com.valnorel.mobile.model.ListPage;
import com.valnorel.mobile.model.VideoItem;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroVideos extends DrabeTroAbscractActivity implements View.OnClickListener {
	private ListView listView;
	List<ContentItem2> items;
	VideoListAdapter adapter;
	private ImageView reloadImageView;
	private ProgressBar progressBar;
	private PullToRefreshListView refreshListView;
	private boolean isReload = true;
	private boolean hasMore = true;
	private Activity activity;
	boolean isTab = false;
	/**
	 * Message codes: 2 means no network during a pull and ends both refresh animations; 3 shows
	 * the reload icon only when items is empty; 4 shows a toast and then posts 3; 5 shows rows
	 * already in items; 6 forces the reload icon; 11 starts a pull-down refresh. Every code hides
	 * the progress bar first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 2: {
				AppUtils.showMessage(activity, activity.getString(R.string.net_isnot_response));
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateRefreshTime();
				break;
			}
			case 3: {
				if (items.size() > 0) {
					progressBar.setVisibility(View.GONE);
					reloadImageView.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.GONE);
					reloadImageView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 4: {
				AppUtils.showMessage(activity, activity.getString(R.string.net_isnot_response));
				// Passing on to code 3 means the reload icon appears only when no rows are loaded,
				// so a network failure keeps any visible list in place.
				AppUtils.sendMessage(handler, 3);
				break;
			}
			case 5:// 先用缓存的情况
				progressBar.setVisibility(View.GONE);
				reloadImageView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 6:
				progressBar.setVisibility(View.GONE);
				reloadImageView.setVisibility(View.VISIBLE);
				break;
			case 11:
				// Posted by onResume after a long absence from the page.
				refreshListView.doPullRefreshing(true, 50);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stamps the pull header with the current time; called after every completed or failed
	 * refresh, and once during setup.
	 */
	private void updateRefreshTime() {
		String label = DateUtil.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(label);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	/**
	 * Held in seconds; 0 means there is no pause to compare against. The value is also saved under
	 * "refresh_video"/"time", so onResume can read it even in a new instance of the activity.
	 */
	private long lastPauseTime = 0;//上次离开当前页面时间
	@Override
	public void onPause() {
		super.onPause();
		lastPauseTime = System.currentTimeMillis() / 1000; //系统时间/1000 是秒
		AppUtils.saveLong(activity, "refresh_video", "time", lastPauseTime);
	}

	@Override
	protected void onResume() {
		// A stored -1 is ignored. Any other stored value replaces the field, including the 0
		// written back after the previous resume.
		long pauseTime = AppUtils.getLong(activity, "refresh_video", "time");
		if (pauseTime != -1)
			lastPauseTime = pauseTime;

		if (lastPauseTime != 0) { //执行过onPause()，lastPauseTime就不为0
			long timeNow = System.currentTimeMillis() / 1000;
			// Example: paused at 1000 s and resumed at 1400 s gives 400, which is over 300, so
			// code 11 posts a refresh. Resumed at 1200 s gives 200, and nothing refreshes.
			long timeInterval = timeNow - lastPauseTime;
			if (timeInterval > 300) {//离开当前页面的时间 大于 设定的时间
				AppUtils.sendMessage(handler, 11);
			}
			// Cleared in memory and in storage so the same pause is not measured again on a later
			// resume.
			lastPauseTime = 0;
			AppUtils.saveLong(activity, "refresh_video", "time", lastPauseTime);
		}

		super.onResume();
	}

	/**
	 * Runs one load. The isReload field, set by the refresh listener just before execute, picks
	 * the branch: load-more appends the next page, and reload fetches the newest page and replaces
	 * the list. The loaded and replace fields carry the outcome to onPostExecute; loaded stays
	 * null when the list should not change.
	 */
	private class VideoLoadTask extends AsyncTask<Void, Void, String[]> {
		private List<ContentItem2> loaded;
		private boolean replace;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Load-more only collects the page on the worker thread; items is changed and the adapter
			// notified in onPostExecute.
			if (!isReload) {
				try {
					List<ContentItem2> result = adapter.loadMore(null);
					// An empty result clears hasMore, which onPostExecute passes to setHasMoreData
					// so scroll loading stops.
					if (!AppUtils.isEmptyList(result) && result.size() > 0) {
						loaded = result;
						// Same page lookup as the reload branch: "app:video" with id -40000.
						ListPage listpage = ColumnDao.getListPage((Context) activity, -40000, "app:video");
						hasMore = listpage.hasNextPage();
					} else {
						hasMore = false;
					}
				} catch (ApiException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// getCachedItems in this class returns a new empty list, so a non-empty result
					// reaches the else branch below and replaces the list.
					List<ContentItem2> localItems = getCachedItems();
					List<ContentItem2> result = adapter.loadLatest(null);
					ListPage listpage = ColumnDao.getListPage((Context) activity, -40000, "app:video");
					int resultSize = result.size();
					if (!AppUtils.isEmptyList(result) && resultSize > 0) {
						if (localItems.size() > 0) {
							VideoItem newFirstItem = (VideoItem)result.get(0);
							VideoItem oldFirstItem = (VideoItem)localItems.get(0);
							// The same unique key on both first items means the newest page starts
							// where the shown list does. The early return leaves loaded null, so
							// onPostExecute only ends the refresh.
							if (newFirstItem.getUniqueKey().equals(oldFirstItem.getUniqueKey())) {
								return null;
							} else {
								replace = true;
								loaded = result;
								// Reload reads hasMore() while load-more reads hasNextPage(), both
								// from the same ListPage lookup.
								hasMore = listpage.hasMore();
								adapter.setShowType(2);
							}
						} else {
							replace = true;
							loaded = result;
							hasMore = listpage.hasMore();
							adapter.setShowType(2);
						}
					} else {
						// 和有没有缓存无关
						AppUtils.sendMessage(handler, 3);
					}
				} catch (ApiException e) {
					// An API failure is handled like an empty result: code 3 keeps existing rows
					// and shows the reload icon only when none are loaded.
					AppUtils.sendMessage(handler, 3);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Clearing only on replace keeps earlier pages for load-more. Example: 20 shown rows
			// plus a 10-row page give 30, while a reload that returns 10 rows leaves 10.
			if (loaded != null) {
				if (replace) {
					items.clear();
				}
				items.addAll(loaded);
			}
			adapter.notifyDataSetChanged();

			// Code 3 hides the progress bar and shows the reload icon according to items after the
			// merge.
			AppUtils.sendMessage(handler, 3);

			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			// Passes on the page flag so the list stops offering scroll loading once the last page
			// is reached.
			refreshListView.setHasMoreData(hasMore);
			updateRefreshTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds and returns a fresh empty list on every call, so onCreate has no cached rows to show
	 * before the network load.
	 */
	public List<ContentItem2> getCachedItems() {
		List<ContentItem2> items = new ArrayList<ContentItem2>();
		return items;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// In tab mode with menus enabled, the left button toggles the left menu of the shared
			// DrabeTro instance; otherwise it closes the page with transition 1.
			if (isTab && AppUtils.isMenuEnabled()) {
				DrabeTro.getInstance().toggleLeftMenu();
			} else {
				finish();
				ActivityTransition.animate(activity, 1);
			}
			break;

		case R.id.send_btn:
			if (isTab && AppUtils.isMenuEnabled()) {
				DrabeTro.getInstance().toggleRightMenu();
			}
			break;

		case R.id.reload_imageView:
			// Retries only when a network is available; otherwise code 4 shows a toast and
			// re-evaluates the reload icon.
			if (AppUtils.isNetworkAvailable(activity)) {
				progressBar.setVisibility(View.VISIBLE);
				reloadImageView.setVisibility(View.GONE);
				refreshListView.doPullRefreshing(true, 50);
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested first, since Android accepts window features only before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.initActivity(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;

		IconFontUtil.init(activity);

		TextView titleTv = (TextView)findViewById(R.id.title_tv);
		String titleName = activity.getIntent().getStringExtra("titleName");
		// A missing or empty titleName extra falls back to the default video title.
		titleTv.setText(AppUtils.isEmpty(titleName) ? getString(R.string.newsVideos) : titleName + "");

		TextView send_btn = (TextView)findViewById(R.id.send_btn);
		final TextView cancel_btn = (TextView)findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);

		// isTab and the menu setting choose one of three headers: both menu icons, no buttons, or
		// a single back button.
		isTab = getIntent().getBooleanExtra("isTab", false);
		if (isTab && AppUtils.isMenuEnabled()) {
			send_btn.setVisibility(View.VISIBLE);
			IconFontUtil.setIcon(activity, cancel_btn, R.string.txicon_leftmenu_btn);
			IconFontUtil.setIcon(activity, send_btn, R.string.txicon_rightmenu_btn);
		} else if (isTab && !AppUtils.isMenuEnabled()) {
			cancel_btn.setVisibility(View.GONE);
			send_btn.setVisibility(View.GONE);
		} else {
			((MyRelativeLayout)findViewById(R.id.all_layout)).setActivity(activity);
			send_btn.setVisibility(View.GONE);
			IconFontUtil.setIcon(activity, cancel_btn, R.string.txicon_goback_btn);
		}

		progressBar = (ProgressBar)findViewById(R.id.loading_progressBar);
		progressBar.setVisibility(View.VISIBLE);

		reloadImageView = (ImageView)findViewById(R.id.reload_imageView);
		reloadImageView.setOnClickListener(this);
		refreshListView = (PullToRefreshListView)findViewById(R.id.lv_item_news);
		// At the bottom of the list, only scroll-to-end loading is enabled.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载 更多
				if (AppUtils.isNetworkAvailable(activity)) {
					// The task reads isReload, a shared field, on its worker thread, so it must be
					// set before execute.
					isReload = false;
					new VideoLoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新 最新的一条
				if (AppUtils.isNetworkAvailable(activity)) {
					isReload = true;
					new VideoLoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

		});

		updateRefreshTime();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The activity's own Intent is reused, so its extras, such as titleName and isTab,
				// travel with contentid to the detail page.
				Intent intent = activity.getIntent();
				intent.putExtra("contentid", ((VideoItem)items.get(position)).getContentId());
				intent.setClass(activity, DrabeTroVideosDetail.class);
				ColorStateList colorStateList = activity.getBaseContext().getResources()
						.getColorStateList(R.color.text_secondtext_color);
				((TextView)view.findViewById(R.id.news_list_item_title)).setTextColor(colorStateList);
				activity.startActivity(intent);
				ActivityTransition.animate(activity, 0);
			}
		});

		// This one list is shared by the adapter, the task and the handler, so it must exist
		// before the first refresh below.
		items = new ArrayList<ContentItem2>();
		adapter = new VideoListAdapter(activity, items);
		listView.setAdapter(adapter);

		// 首屏面板
		try {
			// 加载缓存文件
			List<ContentItem2> tempCacheItem = getCachedItems();
			if (tempCacheItem.size() > 0) {
				items.clear();
				items.addAll(tempCacheItem);
				AppUtils.sendMessage(handler, 5);
			}

		} catch (Exception e) {
		}
		if (AppUtils.isNetworkAvailable(activity)) {
			progressBar.setVisibility(View.VISIBLE);
			// The first load goes through the pull widget, passing 500 where the other triggers
			// pass 50. With no network, code 4 leaves the reload icon visible, because items is
			// empty.
			refreshListView.doPullRefreshing(true, 500);
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}

	private long lastExitPressTime = 0;

	/**
	 * Two presses within 2000 ms close the page. Example: a press at 0 ms shows the toast and
	 * records the time; a press at 1500 ms finishes the page, while one at 2500 ms shows the toast
	 * again.
	 */
	public void exitOnBackPress() {
		if (System.currentTimeMillis() - lastExitPressTime > 2000) {
			ToastUtil.showShort(activity, R.string.AgainToExit);
			lastExitPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so no key, back or otherwise, reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				exitOnBackPress();
			} else {
				activity.finish();
				ActivityTransition.animate(activity, 1);
			}
		}
		return true;
	}

}
