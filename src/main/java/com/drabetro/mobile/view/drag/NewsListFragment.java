/*
 * Shows one category's items in a pull-to-refresh list, first from the local cache and then from a
 * network load when a connection exists. Pull-down and scroll-load gestures start a LoadTask in
 * the background. The task does not touch the list itself; it posts each loaded page to the
 * handler, which either replaces the list (messageInsert) or appends to it (messageAppend) on the
 * UI thread. The isRefresh flag is shared by the listeners, the task and the empty view, and it
 * selects first-page or next-page loading. onCreate reads the arguments, onCreateView binds the
 * views, and onActivityCreated builds the adapter from both, so loading cannot start earlier.
 */
package com.drabetro.mobile.view.drag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.ActionListAdapter2;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SignActivity2;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends Fragment implements OnClickListener {

	Activity activity;

	private PullToRefreshListView refreshListView;
	private ActionListAdapter2 adapter;
	private ListView listView;

	public boolean autoLoad = true;
	public int retryCount = 0;
	public Thread loadThread = null;

	/**
	 * Read from the "catID" argument in onCreate, or -1 when there are no arguments, and passed to
	 * the adapter and to every cache query.
	 */
	private int catId = 0;

	private String catName;
	/**
	 * Seconds since the epoch when the fragment was last paused or hidden; 0 means no stale-data
	 * check is pending.
	 */
	private long lastPauseTime = 0;

	private RelativeLayout emptyContainer;
	private TextView emptyText;
	private ProgressBar progressBar;
	private ImageView emptyImage;

	/**
	 * The same list instance is handed to the adapter, so it is changed in place and then followed
	 * by notifyDataSetChanged instead of being reassigned.
	 */
	List<CacheableItem> newsList = new ArrayList<CacheableItem>();

	/**
	 * True for a pull-down refresh and false for a scroll load; updateEmptyView only shows the
	 * empty state while this is true.
	 */
	private boolean isRefresh = true;

	/**
	 * Computed in doInBackground and applied to the list view in onPostExecute.
	 */
	private boolean hasMoreData = true; // 是否有更多数据

	/**
	 * These codes are kept apart from the plain codes 0, 4 and 8 that the handler also handles.
	 */
	private final int messageAppend = 0x0100;
	private final int messageInsert = 0x0101;
	/**
	 * Replaced in onCreate by the "appName" argument, or by "" when there are no arguments.
	 */
	private String appName = "app:activity";// 用来标明是哪个app里的数据

	private boolean hasLoaded = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 8 comes from a gesture made while offline, so both refresh indicators are
			// stopped here; code 4 comes from startup or a retry tap, where no gesture is in
			// progress.
			switch (msg.what) {
			case 0:// load net data or local data
				adapter.notifyDataSetChanged();
				updateEmptyView(false);
				break;

			case 8:// no net data show and local data
				updateEmptyView(true);
				ToastUtil.showToast(activity, "网络不给力，请稍后重试");
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateRefreshTime();
				break;

			case 4:
				updateEmptyView(true);
				ToastUtil.showToast(activity, "网络不给力，请稍后重试");
				break;
			// 加载更多

			case messageAppend:
				if (msg.obj != null) {
					List<CacheableItem> tem = (List<CacheableItem>) msg.obj;
					newsList.addAll(tem);
					adapter.notifyDataSetChanged();
				}
				break;

			// 刷新
			case messageInsert:
				if (msg.obj != null) {
					List<CacheableItem> refresh = (List<CacheableItem>) msg.obj;
					// Clearing first means a refresh replaces the old rows; inserting at index 0
					// of an empty list is the same as appending.
					newsList.clear();

					// 插入头部
					newsList.addAll(0, refresh);
					adapter.notifyDataSetChanged();
					updateEmptyView(false);
				}
				break;

			default:
				break;
			}
		}
	};

	private void updateRefreshTime() {
		String label = DateUtil.formatMonthDayTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(label);
	}

	/**
	 * An empty or null cache leaves the current list untouched, and the adapter is only notified
	 * when there is something to show.
	 */
	public void loadLocalData() {

		List<SignActivity2> is = ContentDbFacade.getActions(activity, catId,
				appName);

		if (is != null && is.size() > 0) {
			newsList.clear();
			newsList.addAll(is);
		}
		if (newsList != null && newsList.size() > 0) {
			AppUtils.sendMessage(handler, 0);
		}
	}

	/**
	 * A failed or empty scroll load never shows the empty view because isRefresh is false then;
	 * with a non-empty list the container is hidden in either mode.
	 */
	public void updateEmptyView(boolean isError) {

		if (isRefresh
				&& (newsList == null || newsList.size() == 0)) {
			if (isError) {
				ThemeUtils.showLoadingState(emptyContainer, emptyText, emptyImage, progressBar,
						R.drawable.icon_load_net_down, R.string.net_error);
			} else {
				ThemeUtils.showLoadingState(emptyContainer, emptyText, emptyImage, progressBar,
						R.drawable.icon_load_data_none,
						R.string.collectisnull);
			}
		} else
			emptyContainer.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		// Built here rather than in onCreateView because it needs the activity, which is also used
		// as the context for database and network calls.
		adapter = new ActionListAdapter2(activity, newsList, catId, "",
				catName, appName);
		listView.setAdapter(adapter);
		// Cached rows appear at once, so the list is not blank while the network request runs.
		loadLocalData();
		if (AppUtils.isNetworkConnected(activity)) {
			ThemeUtils.showLoadingState(emptyContainer, emptyText, emptyImage, progressBar,
					R.drawable.icon_load_loading, R.string.loading);
			refreshListView.doPullRefreshing(true, 50);
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The empty container doubles as a retry button after an error or an empty result.
		case R.id.re_content_with_imageView:
			if (AppUtils.isNetworkConnected(activity)) {
				ThemeUtils.showLoadingState(emptyContainer, emptyText, emptyImage, progressBar,
						R.drawable.icon_load_loading, R.string.loading);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		catId = getArguments() != null ? getArguments().getInt("catID") : -1;
		catName = getArguments() != null ? getArguments().getString("catName")
				: "";
		appName = getArguments() != null ? getArguments().getString("appName")
				: "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_news_fragment, container,
				false);

		emptyContainer = (RelativeLayout) v
				.findViewById(R.id.re_content_with_imageView);
		emptyContainer.setOnClickListener(this);

		emptyImage = (ImageView) v.findViewById(R.id.add_load_image);

		progressBar = (ProgressBar) v.findViewById(R.id.add_load_progress);
		progressBar.setVisibility(View.GONE);

		emptyText = (TextView) v.findViewById(R.id.add_load_text);

		refreshListView = (PullToRefreshListView) v
				.findViewById(R.id.lv_item_news);
		// Further pages come from scroll loading instead of a pull-up gesture.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkConnected(activity)) {
							// Set before execute so that doInBackground reads the mode this
							// gesture asked for.
							isRefresh = true;
							new LoadTask().execute();
						} else
							AppUtils.sendMessage(handler, 8);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkConnected(activity)) {
							isRefresh = false;
							new LoadTask().execute();
						} else
							AppUtils.sendMessage(handler, 8);
					}
				});

		updateRefreshTime();

		return v;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		lastPauseTime = System.currentTimeMillis() / 1000;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// For example, hidden at 1000 s and shown again at 1400 s gives 400 > 300, so the list
			// refreshes; shown at 1200 s gives 200, so the timestamp is reset to 0 and no check
			// waits on it.
			long timeSpace = System.currentTimeMillis() / 1000 - lastPauseTime;
			if (lastPauseTime != 0 && timeSpace > 300) {
				refreshListView.doPullRefreshing(true, 50);
			} else {
				lastPauseTime = 0;
			}
		} else {
			lastPauseTime = System.currentTimeMillis() / 1000;
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... arg0) {

			// A scroll load appends the next page, and an empty page ends paging. A
			// NoMoreDataException is only printed and leaves hasMoreData as it was.
			if (!isRefresh) {
				try {
					List<CacheableItem> tem = adapter.loadNextPage(null);
					if (tem != null && tem.size() > 0) {
						AppUtils.sendMessageWithObject(handler, messageAppend, tem);
						SwitchState refreshInfo = ContentDbFacade
								.getRefreshInfo(activity, catId,
										appName);
						hasMoreData = refreshInfo.isChecked();
					} else {
						hasMoreData = false;
					}

				} catch (NoMoreDataException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// A refresh replaces the list with the first page, saves it for the next
					// loadLocalData, and sets the page index to 2 so the next scroll load fetches
					// the page after it. Any exception leaves the list and hasMoreData unchanged.
					List<CacheableItem> tem = adapter.loadFirstPage(null);
					SwitchState refreshInfo = ContentDbFacade
							.getRefreshInfo(activity, catId,
									appName);
					AppUtils.sendMessageWithObject(handler, messageInsert, tem);
					ContentDbFacade.saveActions(activity,
							tem, catId, catName, appName);
					hasMoreData = refreshInfo.isOn();
					adapter.setPageIndex(2);
				} catch (Exception e) {
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// This runs on the UI thread after the page message was queued, so message 0 is
			// handled after the list change. It stops both indicators whichever mode ran.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			updateRefreshTime();
			AppUtils.sendMessage(handler, 0);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
