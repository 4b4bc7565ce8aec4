/*
 * Lists either votes or surveys, chosen by the "isVote" extra, in a pull-to-refresh list. Rows
 * saved as JSON are shown at once, and a network refresh then runs in SurveyLoadTask. A pull-down
 * fetches the newest page and replaces the list unless its first item matches the first saved row.
 * A scroll to the end appends the next page. voteType picks the cache key, the page lookup, the
 * adapter mode and the detail screen. The handler maps message codes to UI states, and
 * onPause/onResume force a refresh after more than 300 seconds away.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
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
import com.valnorel.mobile.adapter.VoteSurveyListAdapter;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.model.ContentItem2;
import com.valnorel.mobile.model.ListPage;
import com.valnorel.mobile.model.NewsItem;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroVoteAndSurveys extends DrabeTroAbscractActivity implements View.OnClickListener {
	private ListView listView;
	List<ContentItem2> items;
	VoteSurveyListAdapter adapter;
	private ImageView reloadImageView;
	private ProgressBar progressBar;
	private PullToRefreshListView refreshListView;
	private boolean isReload = true;
	private boolean hasMore = true;
	private int voteType;
	private Activity activity;
	boolean isTab = false;
	/**
	 * Codes: 2 means no network during a pull and ends both refresh animations; 3 sets the reload
	 * icon from whether items is empty; 4 shows a toast and then posts 3; 5 shows saved rows; 11
	 * starts a pull-down. Unlike the video page, codes 2 and 11 leave the progress bar as it is.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				AppUtils.showMessage(activity, getString(R.string.net_isnot_response));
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
				AppUtils.showMessage(activity, getString(R.string.net_isnot_response));
				AppUtils.sendMessage(handler, 3);
				break;
			}

			case 5:// 先用缓存的情况
				progressBar.setVisibility(View.GONE);
				reloadImageView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;

			case 11:
				refreshListView.doPullRefreshing(true, 50);
				break;
			default:
				break;
			}
		}
	};

	private void updateRefreshTime() {
		String label = DateUtil.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(label);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	/**
	 * isReload, set by the listener before execute, picks load-more or reload. The newItems and
	 * replace fields carry the result to onPostExecute; newItems stays null when the list should
	 * not change.
	 */
	private class SurveyLoadTask extends AsyncTask<Void, Void, String[]> {
		private List<ContentItem2> newItems;
		private boolean replace = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			if (!isReload) {
				try {
					List<ContentItem2> result = adapter.loadMore(null);
					if (!AppUtils.isEmptyList(result) && result.size() > 0) {
						newItems = result;
						// The page state comes from AppUtils.getVoteSurveyPage for the current
						// voteType, so votes and surveys keep separate paging.
						ListPage listpage = AppUtils.getVoteSurveyPage(activity, voteType);
						hasMore = listpage.hasNextPage();
					} else {
						hasMore = false;
					}
				} catch (ApiException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Saved rows for this voteType are re-read on every reload and compared with
					// the network result, not with the rows on screen.
					List<ContentItem2> localItems = getCachedItems();
					List<ContentItem2> result = adapter.loadLatest(null);
					ListPage listpage = AppUtils.getVoteSurveyPage(activity, voteType);
					int resultSize = result.size();
					if (!AppUtils.isEmptyList(result) && resultSize > 0) {
						if (localItems.size() > 0) {
							NewsItem newFirstItem = (NewsItem)result.get(0);
							NewsItem oldFirstItem = (NewsItem)localItems.get(0);
							// Equal first keys mean nothing new. For example, if the saved and
							// fetched lists both start with the same survey, returning here leaves
							// newItems null and the list untouched.
							if (newFirstItem.getUniqueKey().equals(oldFirstItem.getUniqueKey())) {
								return null;
							} else {
								replace = true;
								newItems = result;
								hasMore = listpage.hasMore();
								adapter.setShowType(2);
							}
						} else {
							replace = true;
							newItems = result;
							hasMore = listpage.hasMore();
							adapter.setShowType(2);
						}
					} else {
						// An empty result keeps the current rows; code 3 shows the reload icon
						// only if none exist.
						AppUtils.sendMessage(handler, 3);
					}
				} catch (ApiException e) {
					AppUtils.sendMessage(handler, 3);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The refresh animations end before the merge. Both run on the UI thread, in the same
			// call.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMore);
			updateRefreshTime();
			// replace is true only after a successful reload, so load-more appends to the existing
			// rows.
			if (newItems != null) {
				if (replace)
					items.clear();
				items.addAll(newItems);
			}
			adapter.notifyDataSetChanged();
			AppUtils.sendMessage(handler, 3);
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the saved first page for the current voteType as a JSON object holding a "time" string
	 * and a "data" array, and builds one NewsItem per array entry.
	 */
	public List<ContentItem2> getCachedItems() {
		List<ContentItem2> list = new ArrayList<ContentItem2>();
		String content = "";
		try {
			// voteType 1 reads the vote cache and 0 the survey cache. Any other value leaves
			// content empty, so an empty list is returned.
			if (voteType == 1)// 投票
				content = AppUtils.getCache(activity,
						"first_page_vote_info");
			else if (voteType == 0)// 问卷
				content = AppUtils.getCache(activity,
						"first_page_survey_info");

			if (!AppUtils.isEmpty(content)) {
				JSONObject newsinfo = new JSONObject(content);
				// A single time value is passed to every item built from this array.
				String time = newsinfo.getString("time");
				JSONArray newsArray = newsinfo.getJSONArray("data");
				int size = newsArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject news = newsArray.getJSONObject(i);
					NewsItem currentItem = new NewsItem(news, time);
					list.add(currentItem);
				}
			}

		} catch (Exception e) {
			// Any parse failure posts code 3 and returns whatever entries were added before the
			// failure.
			AppUtils.sendMessage(handler, 3);
		}

		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.initActivity(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;

		IconFontUtil.init(activity);

		TextView titleTv = (TextView)findViewById(R.id.title_tv);
		// Defaults to 1 (vote) when the extra is absent; the title, adapter, cache key and detail
		// page all follow this value.
		voteType = getIntent().getIntExtra("isVote", 1);// 0 问卷，1 投票
		String titleName = activity.getIntent().getStringExtra("titleName");
		titleTv.setText(AppUtils.isEmpty(titleName) ? (voteType == 0 ? getString(R.string.SurveyApp)
				: getString(R.string.TouPiaoApp)) : titleName + "");

		TextView send_btn = (TextView)findViewById(R.id.send_btn);
		final TextView cancel_btn = (TextView)findViewById(R.id.cancel_btn);

		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);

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
		reloadImageView.setVisibility(View.GONE);
		reloadImageView.setOnClickListener(this);
		refreshListView = (PullToRefreshListView)findViewById(R.id.lv_item_news);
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
					isReload = false;
					new SurveyLoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新 最新的一条
				if (AppUtils.isNetworkAvailable(activity)) {
					isReload = true;
					new SurveyLoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

		});

		updateRefreshTime();
		items = new ArrayList<ContentItem2>();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = activity.getIntent();
				intent.putExtra("contentid", ((NewsItem)items.get(position)).getContentId());
				// Picks the detail screen from voteType; contentid is put on the activity's own
				// Intent, so its other extras go along too.
				switch (voteType) { // 答题类型（1为投票，0为问卷）
				case 0:
					intent.setClass(activity, DrabeTroSurveyDetail.class);
					break;
				case 1:
					intent.setClass(activity, DrabeTroVoteDetail.class);
					break;
				}
				ColorStateList color = activity.getBaseContext().getResources()
						.getColorStateList(R.color.text_secondtext_color);
				((TextView)view.findViewById(R.id.news_list_item_title)).setTextColor(color);

				activity.startActivity(intent);
				ActivityTransition.animate(activity, 0);

			}
		});

		items = new ArrayList<ContentItem2>();
		// The adapter and the click listener both use this second list, because the listener reads
		// the items field when a row is tapped.
		adapter = new VoteSurveyListAdapter(activity, items, voteType);
		listView.setAdapter(adapter);

		try {
			List<ContentItem2> tempCacheItem = getCachedItems();
			// Saved rows appear at once through code 5, while the network refresh below runs
			// afterward.
			if (tempCacheItem.size() > 0) {
				items.clear();
				items.addAll(tempCacheItem);
				AppUtils.sendMessage(handler, 5);
			}

		} catch (Exception e) {
		}
		if (AppUtils.isNetworkAvailable(activity)) {
			progressBar.setVisibility(View.VISIBLE);
			// With no network, code 4 shows a toast, and code 3 then shows the reload icon if no
			// saved rows were found.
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

	private long lastPauseTime = 0;

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.log("保存");
		lastPauseTime = System.currentTimeMillis() / 1000;
		// Saved under "refresh_survey", a key separate from the video page, so each page keeps its
		// own timer; the value is in seconds.
		AppUtils.saveLong(activity, "refresh_survey", "time", lastPauseTime);
	}

	@Override
	protected void onResume() {
		// A stored -1 is ignored; otherwise the stored value, possibly the 0 written after the
		// last resume, decides below whether a pause is pending.
		long pauseTime = AppUtils.getLong(activity, "refresh_survey", "time");
		if (pauseTime != -1)
			lastPauseTime = pauseTime;

		if (lastPauseTime != 0) { // 执行过onPause()，lastPauseTime就不为0
			long timeNow = System.currentTimeMillis() / 1000;
			long timeInterval = timeNow - lastPauseTime;
			// Example: paused at 5000 s and resumed at 5301 s gives 301, which is over 300, so
			// code 11 refreshes; resumed at 5300 s gives exactly 300 and does not.
			if (timeInterval > 300) {// 离开当前页面的时间 大于 设定的时间
				AppUtils.sendMessage(handler, 11);
			}
			// Cleared in memory and in storage so one pause triggers at most one refresh.
			lastPauseTime = 0;
			AppUtils.saveLong(activity, "refresh_survey", "time", lastPauseTime);
		}

		super.onResume();
	}

	private long lastExitPressTime = 0;

	/**
	 * The first press, or any press more than 2000 ms after the last recorded one, shows a toast
	 * and records the time; a second press within 2000 ms finishes the page.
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
		// Back is consumed in both modes: tab mode needs a double press, otherwise the page closes
		// with transition 1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				exitOnBackPress();
			} else {
				activity.finish();
				ActivityTransition.animate(activity, 1);
			}
			return true;
		}
		// Only back is consumed here; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
