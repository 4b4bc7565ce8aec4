/*
 * Shows a pull-to-refresh list of live items, filled first from a cached JSON first page and then
 * from the adapter's paged fetches on a background task. Results and failures reach the UI through
 * a Handler whose message codes drive the loading and empty view via updateLoadState. The
 * isRefresh and hasMoreData fields are shared between the refresh listener, the task and that
 * state logic. Tapping an item opens the detail screen with its content id. A pause time stored in
 * onPause lets onResume refresh automatically after more than five minutes away.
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
import android.widget.ListView;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.LiveAdapter;
import com.valnorel.mobile.api.ApiException;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.model.ContentItem2;
import com.valnorel.mobile.model.ListPage;
import com.valnorel.mobile.model.LiveItem;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.LoadingHelper;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroLives extends DrabeTroAbscractActivity implements View.OnClickListener {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	LiveAdapter adapter;
	/**
	 * Backs the adapter directly; it is only replaced or extended on the UI thread, in onCreate
	 * and onPostExecute.
	 */
	List<ContentItem2> liveItems;
	private LoadingHelper liveLoader;
	private Activity activity;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_zhibos;
	}

	/**
	 * Set by the refresh listener before each task starts. The task reads it to choose first page
	 * or next page, and updateLoadState shows the empty view only while it is true.
	 */
	private boolean isRefresh = true;
	/**
	 * Written by the background task and passed to setHasMoreData in onPostExecute, which turns
	 * scroll loading on or off.
	 */
	private boolean hasMoreData = true;

	/**
	 * Codes 0 and 4 toast the no-network text and show the empty view as active. Code 2 also
	 * closes both pull indicators. Code 3 hides the loader or shows an inactive empty view. Code
	 * 11 starts a refresh after 50 ms.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				updateLoadState(true);
				break;
			case 1:
				break;
			case 2:
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				updateLoadState(true);
				refreshListView.completePullDown();
				refreshListView.completePullUp();
				updateLastUpdatedLabel();
				break;
			case 3:
				updateLoadState(false);
				break;
			case 4:
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				updateLoadState(true);
				break;
			// No break here, so code 5 also runs code 6's updateLoadState(false) once the adapter
			// has been notified.
			case 5:
				adapter.notifyDataSetChanged();
			case 6:
				updateLoadState(false);
				break;
			case 11:
				refreshListView.startRefresh(true, 50);
				break;
			}
		};
	};
	/**
	 * Held in seconds, not milliseconds, to match the stored value read in onResume.
	 */
	private long lastPauseTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.initLayout(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;
		IconFontUtil.init(activity);
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		String strTitle = activity.getIntent().getStringExtra("titleName");
		titleTv.setText(AppUtils.isBlank(strTitle)?	getString(R.string.newsLives) : (strTitle + ""));
		final TextView sendButton = (TextView) findViewById(R.id.send_btn);
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Three header layouts. A tab with a side menu shows both menu icons, a tab without one
		// hides both buttons, and anything else shows only a back icon.
		isTab = getIntent().getBooleanExtra("isTab",false);
			if (isTab&&AppUtils.hasSideMenu()) {
				sendButton.setVisibility(View.VISIBLE);
				
				
				IconFontUtil.setIcon(activity, cancelButton,R.string.txicon_leftmenu_btn);
				IconFontUtil.setIcon(activity, sendButton,R.string.txicon_rightmenu_btn);
			}else if(isTab&&!AppUtils.hasSideMenu()){
				cancelButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
			}
			else{
				MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
				allLayout.setActivity(activity);
				sendButton.setVisibility(View.GONE);
				IconFontUtil.setIcon(activity, cancelButton,R.string.txicon_goback_btn);
			}
			

		liveLoader = new LoadingHelper(activity, this);
		liveLoader.showLoading();

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Pull-up is off, so reaching the list bottom by scrolling is what calls loadMore.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void loadMore(PullToRefreshBase<ListView> refreshView) {
				// When offline, message 2 closes the pull indicator without starting a task.
				if (!(AppUtils.isNetworkAvailable(activity))) {
					AppUtils.sendMessage(handler, 2);
					return;
				} else {
					// Must be set before execute, because doInBackground reads it to pick the next
					// page.
					isRefresh = false;
					new LiveListLoadTask().execute();
				}
			}

			@Override
			public void refresh(PullToRefreshBase<ListView> refreshView) {
				if (!(AppUtils.isNetworkAvailable(activity))) {
					AppUtils.sendMessage(handler, 2);
					return;
				} else {
					isRefresh = true;
					new LiveListLoadTask().execute();
				}
			}
		});
		updateLastUpdatedLabel();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				if (!AppUtils.isNetworkAvailable(activity)) {
					AppUtils.sendMessage(handler, 0);
					return;
				}
				// Reuses this activity's own intent, so its existing extras such as titleName and
				// isTab also reach the detail screen.
				Intent intent = activity.getIntent();
				// The cast assumes every list element is a LiveItem, which is what loadCachedLives
				// builds.
				intent.putExtra("contentid", ((LiveItem) liveItems.get(position)).getContentId());
				intent.setClass(activity, DrabeTroLivesDetail.class);
				ColorStateList grayColor = activity.getBaseContext()
						.getResources()
						.getColorStateList(R.color.text_secondtext_color);
				TextView newsListItemTitle = (TextView) view
						.findViewById(R.id.news_list_item_title);
				newsListItemTitle.setTextColor(grayColor);
				activity.startActivity(intent);
				ActivityTransition.applyTransition(activity, 0);
			}
		});
		liveItems = new ArrayList<ContentItem2>();
		adapter = new LiveAdapter(activity, liveItems);
		listView.setAdapter(adapter);
		// Cached items are shown at once. Any failure is ignored and leaves the list empty until
		// the network refresh.
		try {
			List<ContentItem2> cache = loadCachedLives();
			if (cache.size() > 0) {
				liveItems.clear();
				liveItems.addAll(cache);
				AppUtils.sendMessage(handler, 5);
			}
		} catch (Exception e) {
		}
		// Online, the refresh starts after 500 ms. Offline, message 4 leaves an active empty view
		// in place of the spinner.
		if(AppUtils.isNetworkAvailable(activity)){
			refreshListView.startRefresh(true, 500);
		}else{
			AppUtils.sendMessage(handler, 4);
		}
	}

	/**
	 * Reads the cached first page, expected as an object with a "time" string and a "data" array;
	 * each array entry becomes a LiveItem carrying that shared time. A blank cache gives an empty
	 * list. A parse error sends message 3 and returns whatever entries were parsed before it. It
	 * is called both on the UI thread and from doInBackground.
	 */
	public List<ContentItem2> loadCachedLives() {
		List<ContentItem2> items = new ArrayList<ContentItem2>();
		try {
			String cache = AppUtils.readCache(activity,"first_page_live_info");
			if (AppUtils.isBlank(cache)) {
				return items;
			}
			JSONObject temp = new JSONObject(cache);
			String time = temp.getString("time");
			JSONArray data = temp.getJSONArray("data");
			int length = data.length();
			for (int i = 0; i < length; i++) {
				LiveItem newsItem = new LiveItem(data.getJSONObject(i), time);
				items.add(newsItem);
			}
		} catch (Exception e) {
			AppUtils.sendMessage(handler, 3);
		}
		return items;
	}

	private long lastExitClickTime = 0;
	boolean isTab = false;

	/**
	 * The first press shows a toast and records the time, and a second press within 2000 ms
	 * finishes. Example: a press at 10000 ms toasts; at 11500 the gap is 1500, so it exits; at
	 * 12500 instead the gap is 2500, so it toasts again and resets.
	 */
	public void onBackExit() {
		long now = System.currentTimeMillis();
		if (now - lastExitClickTime > 2000) {
			ToastUtil.show(activity, R.string.AgainToExit);
			lastExitClickTime = now;
			return;
		} else {
			activity.finish();
		}
	}

	/**
	 * Handles the back key here; other keys go on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isTab){
				onBackExit();
				return true;
			}else{
				activity.finish();
				ActivityTransition.applyTransition(activity, 1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stored in seconds under refresh_lives/time so that onResume can read it back.
		lastPauseTime = System.currentTimeMillis() / 1000;
		AppUtils.saveLong(activity, "refresh_lives", "time", lastPauseTime);
	}

	@Override
	protected void onResume() {
		// A stored -1 is treated as no value and keeps the in-memory time.
		long temp = AppUtils.readLong(activity, "refresh_lives", "time");
		if (temp != -1) {
			lastPauseTime = temp;
		}
		if (lastPauseTime != 0) {
			long now = System.currentTimeMillis() / 1000;
			// Example: paused at 1000 s and resumed at 1301 s gives 301 > 300, so message 11
			// refreshes. At exactly 1300 s nothing happens. The stored time is then reset to 0.
			if (now - lastPauseTime > 5 * 60) {
				AppUtils.sendMessage(handler, 11);
			}
			lastPauseTime = 0;
			AppUtils.saveLong(activity, "refresh_lives", "time",
					lastPauseTime);
		}
		super.onResume();
	}

	private void updateLastUpdatedLabel() {
		String str = DateUtil.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(str);
	}

	/**
	 * Load-more failures never show the empty view, because isRefresh is false then. The active
	 * flag is passed on to showEmptyView.
	 */
	public void updateLoadState(boolean active) {
		if (isRefresh
				&& (AppUtils.isNull(liveItems) || liveItems
						.size() == 0)) {
			liveLoader.showEmptyView(active);
		} else {
			liveLoader.hide();
		}
	}

	/**
	 * doInBackground does the network fetch and leaves its results in the two fields.
	 * onPostExecute then applies them on the UI thread. The String[] result is always null.
	 */
	private class LiveListLoadTask extends
			AsyncTask<Void, Void, String[]> {
		private List<ContentItem2> refreshedItems;
		private List<ContentItem2> moreItems;

		@Override
		protected void onPostExecute(String[] result) {
			// A refresh replaces the list and a load-more appends to it. If both are null the list
			// is unchanged, but the pull indicators still close.
			if (refreshedItems != null) {
				liveItems.clear();
				liveItems.addAll(refreshedItems);
			}
			if (moreItems != null) {
				liveItems.addAll(moreItems);
			}
			adapter.notifyDataSetChanged();
			AppUtils.sendMessage(handler, 3);
			refreshListView.completePullDown();
			refreshListView.completePullUp();
			refreshListView.setHasMoreData(hasMoreData);
			updateLastUpdatedLabel();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(
				Void... params) {

			if (isRefresh) {
				try {
					// The fetched first item is compared with the first cached item, not with
					// liveItems. When their update keys match it returns early, so refreshedItems
					// stays null and hasMoreData keeps its old value.
					List<ContentItem2> items = loadCachedLives();
					List<ContentItem2> addingItems = adapter
							.fetchFirstPage(null);
					ListPage listPage = ColumnDao.getListPage(activity,-7,"app:live");
					int level = AppUtils.isNull(addingItems) ? 0 : addingItems.size();
					if (!AppUtils.isNull(addingItems)
							&& level > 0) {
						if (items.size() > 0) {
							LiveItem oldFirst = (LiveItem) addingItems
									.get(0);
							LiveItem newFirst = (LiveItem) items
									.get(0);
							// nothing new since the cached list
							if (oldFirst.getUpdateKey().equals(newFirst.getUpdateKey())) {
								return null;
							}
							refreshedItems = addingItems;
							hasMoreData = listPage.hasMoreAfterRefresh();
							// After a successful refresh, the next loadMore asks the adapter for
							// page 2.
							adapter.setNextPage(2);
						} else {
							refreshedItems = addingItems;
							hasMoreData = listPage.hasMoreAfterRefresh();
							adapter.setNextPage(2);
						}
					} else {
						// A null or empty first page hides the loader and leaves the list
						// untouched.
						AppUtils.sendMessage(handler, 3);
						return null;
					}
				} catch (ApiException e) {
					// On an API error, refreshedItems stays null, so onPostExecute keeps the
					// current list.
					AppUtils.sendMessage(handler, 3);
				}
			} else {
				try {
					List<ContentItem2> addingItems = adapter
							.fetchNextPage(null);
					if(!AppUtils.isNull(addingItems) &&addingItems.size() > 0){
						moreItems = addingItems;
						ListPage listPage = ColumnDao.getListPage(activity,-7,"app:live");
						hasMoreData = listPage.hasMoreAfterLoad();
					}else{
						// An empty next page turns off further scroll loading through
						// setHasMoreData in onPostExecute.
						hasMoreData = false;
					}
					
				} catch (ApiException e) {
					// On an API error, hasMoreData keeps its previous value.
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			// In a tab with a side menu this button opens the left menu; otherwise it closes the
			// screen with transition 1.
			if(isTab&&AppUtils.hasSideMenu()){
				DrabeTro.getMainTab().showLeftMenu();
			}else{
				finish();
				ActivityTransition.applyTransition(activity, 1);
			}
			break;
		// Restarts loading: the spinner shows, then a refresh starts after 50 ms, or message 4 is
		// sent when offline.
		case R.id.re_content_with_imageView:
			if (AppUtils.isNetworkAvailable(activity)) {
				liveLoader.showLoading();
				refreshListView.startRefresh(true, 50);
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		
		case R.id.send_btn:
			if(isTab&&AppUtils.hasSideMenu()){
				DrabeTro.getMainTab().showRightMenu();
			}
			break;
		}
		
	}
}
