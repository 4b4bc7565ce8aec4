/*
 * Shows a pull-to-refresh list of action items. onCreate sets up the title bar, the list and the
 * refresh listeners, shows any cached first page at once, then starts a pull-down refresh when
 * online. Each refresh runs LoadActionsTask: it loads the first or next page through the adapter
 * off the UI thread, then replaces or appends to actionList, the list the adapter also holds. The
 * handler turns numeric codes into view changes so background code never touches views directly.
 * onPause and onResume keep the pause time in preferences so a return after more than 300 seconds
 * refreshes automatically.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.ActionListAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SignActivity2;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroActions extends DrabeTroAbscractActivity implements View.OnClickListener {

	/**
	 * Backing list shared with the adapter; after onCreate it is only cleared and refilled, never
	 * reassigned, so the adapter always sees the same instance.
	 */
	List<CacheableItem> actionList;
	ActionListAdapter adapter;
	private Activity activity;
	private ImageView reloadImage;
	private ProgressBar progressBar;
	private PullToRefreshListView pullListView;
	private ListView listView;
	/**
	 * Set by the refresh listener just before each LoadActionsTask starts; doInBackground reads it
	 * to choose between the first page and the next page.
	 */
	private boolean refreshFromTop = true;
	/**
	 * Written by the task on its background thread and read in finishLoading to turn scroll
	 * loading on or off.
	 */
	private boolean hasMoreData = true;
	/**
	 * Read from the intent in onCreate; decides whether cancel and back work the drawer or close
	 * the screen.
	 */
	boolean isTab = false;
	/**
	 * Created on the UI thread, so messages sent from the task's background code are handled where
	 * views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Pull started without network: the refresh indicators are closed here, otherwise the
			// list would stay in its refreshing state.
			case 2:
				AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				updateLastUpdatedTime();
				break;
			// Sent by finishLoading after each task and by the failure paths, so the spinner is
			// hidden at the end of every load.
			case 3:
				// 列表为空时显示重新加载按钮
				if (actionList.size() > 0) {
					progressBar.setVisibility(View.GONE);
					reloadImage.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.GONE);
					reloadImage.setVisibility(View.VISIBLE);
				}
				break;
			// No network at startup or on a reload tap: shows the notice, then asks for case 3 so
			// the reload image appears if nothing was cached.
			case 4:
				AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
				AppUtils.sendMessage(handler, 3);
				break;

			// Cached items are already in actionList; this only hides the indicators and redraws.
			case 5:
				progressBar.setVisibility(View.GONE);
				reloadImage.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;

			case 11:
				pullListView.doPullRefreshing(true, 50);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called after completed and after aborted refreshes, so the label shows the last attempt, not
	 * only the last success.
	 */
	private void updateLastUpdatedTime() {
		String label = DateUtil.formatMonthDayTime(System.currentTimeMillis());
		pullListView.setLastUpdatedLabel(label);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_actions;
	}

	/**
	 * Parses the stored first page, an object with a "time" string and a "data" array; each array
	 * entry becomes a SignActivity2 carrying that shared time, so a two-entry array yields two
	 * items. A missing or empty string gives an empty list; a parse failure asks the handler for
	 * case 3 and returns the items parsed before the error.
	 */
	public List<CacheableItem> loadCachedActions() {
		List<CacheableItem> list = new ArrayList<CacheableItem>();
		try {
			String data = AppUtils.getFirstPageInfo(activity, "first_page_action_info");
			if (!AppUtils.isEmptyString(data)) {
				JSONObject jsonObject = new JSONObject(data);
				String time = jsonObject.getString("time");
				JSONArray array = jsonObject.getJSONArray("data");
				int length = array.length();
				for (int index = 0; index < length; index++) {
					SignActivity2 sa = new SignActivity2(array.getJSONObject(index), time, 0, "app:activity");
					list.add(sa);
				}
			}
		} catch (Exception e) {
			AppUtils.sendMessage(handler, 3);
		}
		return list;
	}

	/**
	 * Pause time in seconds since the epoch; 0 means no pause is pending.
	 */
	private long pauseTime = 0;

	@Override
	public void onPause() {
		super.onPause();
		// Saved to preferences so the value outlives this instance if the activity is recreated.
		pauseTime = System.currentTimeMillis() / 1000;
		AppUtils.saveLongPreference(activity, "refresh_actions", "time", pauseTime);
	}

	@Override
	protected void onResume() {
		// A stored value other than -1 overrides the in-memory one.
		long time = AppUtils.getLongPreference(activity, "refresh_actions", "time");
		if (time != -1) {
			pauseTime = time;
		}
		if (pauseTime != 0) {
			// Example: paused at 1000 s and resumed at 1400 s gives 400 > 300, so a refresh is
			// requested; resumed at 1200 s gives 200, no refresh. In both cases the time is reset
			// to 0 and saved, so the next resume does not reuse it.
			if (System.currentTimeMillis() / 1000 - pauseTime > 300) {
				AppUtils.sendMessage(handler, 11);
			}
			pauseTime = 0;
			AppUtils.saveLongPreference(activity, "refresh_actions", "time", pauseTime);
		}

		super.onResume();
	}

	private long lastBackPressTime = 0;

	/**
	 * Two-press exit: a press more than 2000 ms after the last one shows a notice and records the
	 * time; a press within 2000 ms finishes. Presses at 0 and 1500 ms exit; presses at 0 and 2500
	 * ms only show the notice again.
	 */
	public void handleBackExit() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			AppUtils.setPageName(activity, activity.getString(R.string.AgainToExit));
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			if (isTab && AppUtils.isDrawerMode()) {
				DrabeTro.getSlidingMenu().toggle();
			} else {
				finish();
				ShareHelper.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			if (isTab && AppUtils.isDrawerMode()) {
				DrabeTro.getSlidingMenu().toggleSecondaryMenu();
			}
			break;
		// The reload image is visible only when the list is empty; it retries the refresh, or
		// shows the no-network notice again.
		case R.id.reload_imageView:
			if (AppUtils.isNetworkConnected(activity)) {
				progressBar.setVisibility(View.VISIBLE);
				reloadImage.setVisibility(View.GONE);
				pullListView.doPullRefreshing(true, 50);
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Window features must be requested before any content view is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		ActivityRegistry.addActivity(this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		String titleText = activity.getIntent().getStringExtra("titleName");
		// Falls back to the default title when the extra is absent or empty.
		titleTextView.setText(AppUtils.isEmptyString(titleText) ? getString(R.string.ActionApp) : "" + titleText);
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		isTab = getIntent().getBooleanExtra("isTab", false);
		// Three layouts: a drawer tab shows menu icons on both buttons, a plain tab hides both,
		// and a standalone screen keeps only a back button and hands MyRelativeLayout this
		// activity.
		if (isTab && AppUtils.isDrawerMode()) {
			sendBtn.setVisibility(View.VISIBLE);
			ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_leftmenu_btn);
			ThemeUtils.setIconText(activity, sendBtn, R.string.txicon_rightmenu_btn);
		} else if (isTab && !AppUtils.isDrawerMode()) {
			cancelBtn.setVisibility(View.GONE);
			sendBtn.setVisibility(View.GONE);
		} else {
			MyRelativeLayout relativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
			relativeLayout.setActivity(activity);
			sendBtn.setVisibility(View.GONE);
			ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		}
		progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		reloadImage = (ImageView) findViewById(R.id.reload_imageView);
		reloadImage.setOnClickListener(this);
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// More items load by scrolling to the end instead of by a pull-up gesture.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(Color.TRANSPARENT);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkConnected(activity)) {
					refreshFromTop = true;
					new LoadActionsTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkConnected(activity)) {
					refreshFromTop = false;
					new LoadActionsTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}
		});
		updateLastUpdatedTime();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Reuses this screen's own intent, so its extras such as titleName and isTab
				// travel to the detail screen with contentid; the cast relies on every entry being
				// a SignActivity2.
				Intent intent = activity.getIntent();
				intent.putExtra("contentid", ((SignActivity2) actionList.get(position)).getContentId2());
				intent.setClass(activity, DrabeTroActionDetail.class);
				activity.startActivity(intent);
				ShareHelper.applyTransition(activity, 0);
			}
		});
		// The adapter gets the same list instance that loadCachedActions results and
		// LoadActionsTask later fill.
		actionList = new ArrayList<CacheableItem>();
		adapter = new ActionListAdapter(activity, actionList);
		listView.setAdapter(adapter);
		// Cached items are shown before any network request; an empty cache leaves the list empty
		// with the spinner still visible.
		try {
			List<CacheableItem> fromCache = loadCachedActions();
			if (fromCache.size() > 0) {
				actionList.clear();
				actionList.addAll(fromCache);
				AppUtils.sendMessage(handler, 5);
			}
		} catch (Exception e) {
		}
		// Online: spinner plus a pull-down refresh; offline: case 4, which shows the reload image
		// when the cache was empty.
		if (AppUtils.isNetworkConnected(activity)) {
			progressBar.setVisibility(View.VISIBLE);
			pullListView.doPullRefreshing(true, 500);
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Tabs use the two-press exit; a standalone screen closes at once with transition 1.
			if (isTab) {
				handleBackExit();
			} else {
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			}
			return true;
		}
		// Only back is consumed; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Results are parked in replaceWith or appended during doInBackground and applied to
	 * actionList in finishLoading on the UI thread; fields left null mean no change.
	 */
	private class LoadActionsTask extends AsyncTask<Void, Void, String[]> {

		private List<CacheableItem> replaceWith;
		private List<CacheableItem> appended;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Runs off the UI thread; loaded items are applied to actionList and the adapter is
			// notified in onPostExecute.
			if (refreshFromTop) {
				// Top refresh: if the newest network item has the same sort time as the first
				// cached item, nothing is new and the method returns early, leaving replaceWith
				// null and the list untouched. Otherwise the whole page replaces the list and the
				// adapter's page index becomes 2, so the next scroll load fetches the page after
				// the first.
				try {
					List<CacheableItem> cachedActions = loadCachedActions();
					List<CacheableItem> signActions = adapter.loadFirstPage(null);
					SwitchState refreshInfo = ContentDbFacade.getRefreshInfo(activity, -1, "app:activity");
					if (!AppUtils.isEmptyObject(signActions) && signActions.size() > 0) {
						if (cachedActions.size() > 0) {
							SignActivity2 newestSignAction = (SignActivity2) signActions.get(0);
							SignActivity2 cachedNewAction = (SignActivity2) cachedActions.get(0);
							if (newestSignAction.getSortTime().equals(cachedNewAction.getSortTime())) {
								return null;
							} else {
								replaceWith = signActions;
								hasMoreData = refreshInfo.isOn();
								adapter.setPageIndex(2);
							}
						} else {
							replaceWith = signActions;
							hasMoreData = refreshInfo.isOn();
							adapter.setPageIndex(2);
						}
					} else {
						// Empty first page: nothing replaced; the handler shows the reload image
						// if the list is empty.
						AppUtils.sendMessage(handler, 3);
					}
				} catch (NoMoreDataException e) {
					AppUtils.sendMessage(handler, 3);
				}
			} else {
				try {
					// Next page: a non-empty result is appended; an empty one sets hasMoreData to
					// false, which stops scroll loading in finishLoading.
					List<CacheableItem> actions = adapter.loadNextPage(null);
					if (!AppUtils.isEmptyObject(actions) && actions.size() > 0) {
						appended = actions;
						SwitchState refreshInfo = ContentDbFacade.getRefreshInfo(activity, -1, "app:activity");
						hasMoreData = refreshInfo.isChecked();
					} else {
						hasMoreData = false;
					}
				} catch (NoMoreDataException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String[] result) {
			finishLoading(result);
		};

		/**
		 * Runs even after an early return, so the refresh indicators always close. clear and
		 * addAll keep the list instance the adapter holds; replacement happens before appending,
		 * and each run sets at most one of the two.
		 */
		protected void finishLoading(String[] result) {
			if (replaceWith != null) {
				actionList.clear();
				actionList.addAll(replaceWith);
			}
			if (appended != null) {
				actionList.addAll(appended);
			}
			adapter.notifyDataSetChanged();
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
			pullListView.setHasMoreData(hasMoreData);
			updateLastUpdatedTime();
			AppUtils.sendMessage(handler, 3);
			super.onPostExecute(result);
		}
	}
}
