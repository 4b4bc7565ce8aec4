/*
 * Shows a pull-to-refresh list of picture items. On creation the adapter is filled from a cached
 * first-page JSON group, then a background load of page 1 starts. Pull-down and load-more
 * callbacks go through loadPage, which lets only one LoadPageTask run at a time; the task fetches
 * a page through the API client off the UI thread and then replaces (refresh) or appends (load
 * more) the adapter contents on the UI thread. onPause stores a timestamp in preferences, and
 * onResume refreshes when more than five minutes have passed.
 */
package com.drabetro.mobile.picture.pull;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.adapter.PicNewsAdapter;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.picture.view.XListView;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullToRefreshSampleActivity extends Activity implements View.OnClickListener, XListView.RefreshListener {

	private XListView listView = null;
	private PicNewsAdapter adapter = null;
	/**
	 * Last page loaded with data; onLoadMore asks for page + 1, and only updateList changes it.
	 */
	private int page = 1;
	/**
	 * Created but never executed, so its status is PENDING and the first loadPage call can start a
	 * new task.
	 */
	LoadPageTask loadTask = new LoadPageTask(this, 1);
	/**
	 * Seconds since the epoch; 0 means no pause is waiting to be checked in onResume.
	 */
	private long lastPauseTime = 0;
	private ProgressBar progressBar;
	private ImageView backgroundImage;
	private long lastBackPressTime = 0;
	private Activity activity;
	public static LinkedList<PictureItem> items;
	boolean isTab = false;

	public static LinkedList<PictureItem> getItems() {
		return items;
	}

	/**
	 * Method 1 is refresh and 2 is load more; while a task is running the request is dropped, and
	 * the matching indicator is stopped so the pull gesture does not stay stuck.
	 */
	private void loadPage(int page, int method) {
		if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new LoadPageTask(this, method);
			loadTask.execute(new String[] { String.valueOf(page) });
		} else if (method == 1) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
	}

	public static void setItems(LinkedList<PictureItem> _items) {
		items = _items;
	}

	private void initView() {
		initTitle();
		progressBar = (ProgressBar) findViewById(R.id.addHeadProgress);
		backgroundImage = (ImageView) findViewById(R.id.image_bg);
		progressBar.setVisibility(View.GONE);
		backgroundImage.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new PicNewsAdapter(this, listView);
		// loadCachedList reads through the activity field, which initTitle sets, so initTitle must
		// run first.
		List<PictureItem> itemList = loadCachedList();
		adapter.addItems(itemList);
		listView.setAdapter(adapter);
		loadPage(page, 1);
	}

	private void initTitle() {
		activity = this;
		TextView title = (TextView) findViewById(R.id.title_tv);
		String titleName = activity.getIntent().getStringExtra("titleName");
		// Falls back to the newsPics string when the intent carries no titleName.
		title.setText((AppUtils.isEmptyString(titleName) ? getString(R.string.newsPics) : "" + titleName));
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView back = (TextView) findViewById(R.id.cancel_btn);
		back.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		ThemeUtils.setTitleBarColor(activity);
		isTab = getIntent().getBooleanExtra("isTab", false);
		// Drawer tabs get menu icons on both buttons, plain tabs hide both buttons, and a
		// standalone screen shows only a go-back button.
		if (isTab && AppUtils.isDrawerMode()) {
			sendBtn.setVisibility(View.VISIBLE);
			//设置左上角按钮
			ThemeUtils.setIconText(activity, back, R.string.txicon_leftmenu_btn);
			//设置右上角按钮
			ThemeUtils.setIconText(activity, sendBtn, R.string.txicon_rightmenu_btn);

		} else if (isTab && !AppUtils.isDrawerMode()) {
			back.setVisibility(View.GONE);
			sendBtn.setVisibility(View.GONE);
		} else {
			MyRelativeLayout relativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
			relativeLayout.setActivity(activity);
			sendBtn.setVisibility(View.GONE);
			ThemeUtils.setIconText(activity, back, R.string.txicon_goback_btn);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always asks for page 1; page itself is reset only when updateList receives
		// items.
		int targetPage = 1;
		loadPage(targetPage, 1);
	}

	@Override
	public void onLoadMore() {
		int targetPage = page + 1;
		loadPage(targetPage, 2);
	}

	public void handleBackPress() {
		long thisTime = System.currentTimeMillis();
		// A second press within 2000 ms finishes the activity. Example: a press at 10000 ms shows
		// the message, and a press at 11500 ms gives 1500, which is not over 2000, so the activity
		// finishes.
		if (thisTime - lastBackPressTime > 2000) {
			AppUtils.setPageIndex(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		} else
			this.finish();
	}

	/**
	 * Takes a String array holding the page number and returns a List of PictureItem, which is
	 * unchecked because the AsyncTask is raw.
	 */
	private class LoadPageTask extends AsyncTask {
		private Activity activity;
		private int mode = 1;

		public LoadPageTask(Activity host, int method) {
			activity = host;
			mode = method;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			String page = ((String[]) params)[0];
			return fetchPages(page);
		}

		@Override
		protected void onPostExecute(Object obj) {
			List<PictureItem> itemList = (List<PictureItem>) obj;
			updateList(itemList);
		}

		/**
		 * Returns an empty list for any fetch exception listed below, because items are only added
		 * at the end of the try block.
		 */
		public List<PictureItem> fetchPages(String startPage) {
			List<PictureItem> dataList = new ArrayList<PictureItem>();
			try {
				List<PictureItem> pictureItems = loadCachedList();
				int page = Integer.valueOf(startPage);
				List<PictureItem> list = DrabeTro.getApiClient().getPictureList(activity, page, "");
				// On the first page, skip the update when the newest item matches the cached one
				if (page == 1 && pictureItems.size() > 0) {
					// With a non-empty cache, a page-1 result that is empty or whose first item
					// has the same source name as the cached first item yields an empty list, so
					// updateList keeps the current rows.
					if (!AppUtils.isEmptyObject(list) && list.size() > 0) {
						PictureItem localPictureItem = list.get(0);
						PictureItem pictureItem1 = pictureItems.get(0);
						String oldDate = localPictureItem.getSourceName();
						if (oldDate.equals(pictureItem1.getSourceName())) {
							return dataList;
						}
					} else {
						return dataList;
					}
				}

				List<PictureItem> news = list;
				if (!AppUtils.isEmptyObject(news)) {
					dataList.addAll(news);
				}
			} catch (NoMoreDataException e) {
				e.printStackTrace();
			} catch (DrabeTroException e) {
				e.printStackTrace();
			}
			return dataList;
		}

		/**
		 * Runs on the UI thread from onPostExecute; an empty list changes no rows but still stops
		 * the indicator.
		 */
		protected void updateList(List<PictureItem> news) {
			if (mode == 1) {
				// 刷新
				listView.setRefreshTime(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
				if (!AppUtils.isEmptyObject(news) && news.size() > 0) {
					page = 1;
					adapter.clearItems();
					adapter.addItems(news);
					adapter.notifyDataSetChanged();
				}
				listView.stopRefresh();
			} else if (mode == 2) {
				// 加载更多
				if (!AppUtils.isEmptyObject(news) && news.size() > 0) {
					// Advanced only on success, so a failed load-more retries the same page next
					// time.
					page++;
					adapter.addItems(news);
					adapter.notifyDataSetChanged();
				}
				listView.stopLoadMore();
			}
		}
	}

	/**
	 * Parses the stored group JSON: every element of "data" becomes a PictureItem that shares the
	 * group's "time" value. A missing key or bad element stops parsing and returns the items built
	 * so far.
	 */
	public List<PictureItem> loadCachedList() {
		List<PictureItem> listItem = new ArrayList<PictureItem>();
		try {
			String groupJSON = AppUtils.getFirstPageInfo(activity, "first_page_group_info");
			if (!AppUtils.isEmptyString(groupJSON)) {
				JSONObject groupInfo = new JSONObject(groupJSON);
				String time = groupInfo.getString("time");
				JSONArray pictures = groupInfo.getJSONArray("data");
				int length = pictures.length();
				for (int i = 0; i < length; i++) {
					JSONObject data = pictures.getJSONObject(i);
					PictureItem item = new PictureItem(data, time);
					listItem.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listItem;
	}

	/**
	 * 标题框按钮
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			// In drawer-mode tabs the left button opens the sliding menu instead of closing the
			// screen.
			if (isTab && AppUtils.isDrawerMode())
				DrabeTro.getSlidingMenu().showMenu();
			else {
				finish();
				ShareHelper.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			DrabeTro.getSlidingMenu().showSecondaryMenu();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_act_pull_to_refresh_sample);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Tabs need a double press to exit, while standalone screens close at once with the
			// transition.
			if (isTab)
				handleBackPress();
			else {
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			}
			return true;
		}
		// Only the back key is consumed here.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stored in seconds so that onResume can compare it with its own seconds value.
		lastPauseTime = System.currentTimeMillis() / 1000;
		AppUtils.saveLongPreference(activity, "refresh_pic", "time", lastPauseTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		long pauseTime = AppUtils.getLongPreference(activity, "refresh_pic", "time");
		// A stored value other than -1 takes precedence over the in-memory one.
		if (pauseTime != -1)
			lastPauseTime = pauseTime;
		if (lastPauseTime != 0) {
			long now = System.currentTimeMillis() / 1000;
			// Example: a pause at 1000 s and a resume at 1400 s gives 400, which is over 300, so
			// the list refreshes.
			if ((now - lastPauseTime) > 5 * 60) {
				AppUtils.noOpLog("测试服务器");
				onRefresh();
			}
			// Cleared and saved so that a later resume without a new pause does not refresh again.
			lastPauseTime = 0;
			AppUtils.saveLongPreference(activity, "refresh_pic", "time", lastPauseTime);
		}
	}
}
