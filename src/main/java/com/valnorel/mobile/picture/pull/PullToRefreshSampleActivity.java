/*
 * Shows picture content items in a pull-to-refresh list. At creation the adapter is first filled
 * from a cached first page stored as JSON, and then a refresh is started. PageLoadTask fetches a
 * page from the API off the main thread. Back on the main thread it either replaces the adapter
 * contents (mode 1, refresh) or appends to them (mode 2, load more), and it moves the page
 * counter. Only one task runs at a time. onPause and onResume store the pause time in seconds, and
 * returning after more than 300 seconds away triggers an automatic refresh.
 */
package com.valnorel.mobile.picture.pull;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.a.ApiException;
import com.valnorel.mobile.a.ApiException3;
import com.valnorel.mobile.a.ParseException2;
import com.valnorel.mobile.activity.DrabeTro;
import com.valnorel.mobile.adapter.PictureAdapter;
import com.valnorel.mobile.d.DrabeTroItemBase;
import com.valnorel.mobile.d.ContentItem;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.DateUtil;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.picture.view.XListView;
import com.valnorel.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * com.valnorel.mobile.picture.pull.PullToRefreshSampleActivity
 * 新闻图片-页
 */
public class PullToRefreshSampleActivity extends Activity
		implements XListView.LoadListener, View.OnClickListener {

	private XListView listView = null;
	private PictureAdapter adapter = null;
	private Activity activity;
	private ProgressBar progressBar;
	private ImageView backgroundImage;
	/**
	 * Number of the last page held in the adapter: a refresh resets it to 1, a load more asks for
	 * page + 1, and only a non-empty result advances it.
	 */
	private int page = 1; // 当前页数
	/**
	 * This placeholder is never executed, so its status is PENDING and the first startLoad call
	 * can replace it.
	 */
	PageLoadTask loadTask = new PageLoadTask(this, 1);
	private long lastPauseTime = 0;
	private long lastBackPressTime = 0; // 上次按退出键时间
	boolean isTab = false;
	/**
	 * 页数据列表
	 */
	public static LinkedList<ContentItem> pageList;

	/**
	 * 启动加载任务
	 *
	 * @param page 页码
	 * @param mode 加载模式（1 刷新，2 加载更多）
	 */
	private void startLoad(int page, int mode) {
		// An AsyncTask can execute only once, so a new task is created unless one is RUNNING. A
		// request made while a task is running is dropped, and only the spinner for its mode is
		// stopped so the list does not stay stuck loading.
		if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new PageLoadTask(this, mode);
			loadTask.execute(String.valueOf(page));
		} else if (mode == 1) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
	}

	/**
	 * 设置页数据列表
	 *
	 * @param list 页数据列表
	 */
	public static void setPageList(LinkedList<ContentItem> list) {
		pageList = list;
	}

	/**
	 * 获取页数据列表
	 *
	 * @return 页数据列表
	 */
	public static LinkedList<ContentItem> getPageList() {
		return pageList;
	}

	private class PageLoadTask extends AsyncTask<String, Integer, List<ContentItem>> {
		private int mode = 1;
		private Activity activity;

		public PageLoadTask(Activity activity, int mode) {
			this.activity = activity;
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<ContentItem> doInBackground(String... params) {
			// The single parameter is the page number as a string, sent by startLoad.
			String pageNum = params[0];
			return fetchPage(pageNum);
		}

		/**
		 * 调用API获取数据
		 *
		 * @param pageNum 页码
		 * @return 返回页数据
		 */
		public List<ContentItem> fetchPage(String pageNum) {
			List<ContentItem> drabeTroItems = new ArrayList<ContentItem>();
			try {

				// For page 1 with a non-empty cache, a null API result or an unchanged first item
				// id returns an empty list, so onPostExecute keeps the current items. For example,
				// if the cached and fetched first ids are both "a", nothing is replaced. Any of
				// the three caught exceptions also yields an empty list.
				List<ContentItem> cachePageList = loadCachedPages();
				int page = Integer.valueOf(pageNum);
				List<ContentItem> pageList = DrabeTro.getApi().getContentList(activity, page, "", 0);

				if (page == 1 && cachePageList.size() > 0) {

					if (AppUtils.isNull(pageList)) {
						return drabeTroItems;
					}
					if (pageList.size() > 0) {
						DrabeTroItemBase firstNew = pageList.get(0);
						DrabeTroItemBase firstOld = cachePageList.get(0);

						// 首条数据未变化时不刷新
						if (firstNew.getId().equals(firstOld.getId())) {
							return drabeTroItems;
						}
					}
				}
				if (!AppUtils.isNull(pageList)) {
					drabeTroItems.addAll(pageList);
				}
			}
			catch (ApiException3 e) {
				e.printStackTrace();
			}
			catch (ApiException e) {
				e.printStackTrace();
			}
			catch (ParseException2 e) {
				e.printStackTrace();
			}
			return drabeTroItems;
		}

		@Override
		protected void onPostExecute(List<ContentItem> list) {
			if (mode == 1) {
				// The refresh time is set even when nothing changed.
				listView.setRefreshTime(DateUtil.formatTime(System.currentTimeMillis()));
				if (!AppUtils.isNull(list) && list.size() > 0) {
					// 处理更新之前清空记录
					page = 1;
					adapter.clear();
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
				}
				listView.stopRefresh();
			}
			else if (mode == 2) {
				if (!AppUtils.isNull(list) && list.size() > 0) {
					// Only a non-empty page advances the counter, so a failed or empty load more
					// asks for the same page again next time.
					page++;
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
				}
				listView.stopLoadMore();
			}
		}
	}

	@Override
	public void onLoadMore() {
		startLoad(page + 1, 2);
	}

	/**
	 * 返回键退出应用
	 */
	public void handleBackExit() {
		// 2秒内连续两次点击退出键退出应用
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			// The first press, or any press more than 2000 ms after the last, shows a toast and
			// records the time. A press within 2000 ms finishes the activity, for example presses
			// at 10000 ms and 11500 ms differ by 1500.
			AppUtils.showToast(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		}
		else {
			finish();
		}
	}

	/**
	 * 获取缓存的列表
	 *
	 * @return 缓存的数据列表
	 */
	public List<ContentItem> loadCachedPages() {
		List<ContentItem> cachedPage = new ArrayList<ContentItem>();
		try {
			// The cache is expected to hold an object with a "time" string and a "data" array, and
			// each element becomes a ContentItem that shares that update time. If parsing fails
			// partway, the items built so far are still returned.
			String firstPageString = AppUtils.readCache(activity, "first_page_group_info");
			if (!AppUtils.isEmpty(firstPageString)) {
				JSONObject object = new JSONObject(firstPageString);
				String updateTime = object.getString("time");
				JSONArray jsonArray = object.getJSONArray("data");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					ContentItem drabeTroItem = new ContentItem(jsonArray.getJSONObject(i),
							updateTime);
					cachedPage.add(drabeTroItem);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return cachedPage;
	}

	private void initTitleBar() {
		// The activity field is set here, so initTitleBar must run before loadCachedPages and the
		// other code that passes activity.
		activity = this;
		TextView title = (TextView) findViewById(R.id.title_tv);
		Intent intent = activity.getIntent();
		String titleName = intent.getStringExtra("titleName");
		if (AppUtils.isEmpty(titleName)) {
			title.setText(getString(R.string.newsPics));
		}
		else {
			title.setText(titleName + "");
		}
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
		TextView sendButton = (TextView) findViewById(R.id.send_btn);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		IconFontUtil.init(activity);
		isTab = getIntent().getBooleanExtra("isTab", false);
		// There are three layouts: a tab with side menus shows both menu icons, a tab without side
		// menus hides both buttons, and a non-tab screen shows only a back icon.
		if (isTab && AppUtils.hasSideMenu()) {
			sendButton.setVisibility(View.VISIBLE);
			IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_leftmenu_btn);
			IconFontUtil.setIcon(activity, sendButton, R.string.txicon_rightmenu_btn);
		}
		else if (isTab && !AppUtils.hasSideMenu()) {
			cancelButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
		}
		else {
			MyRelativeLayout rootLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
			rootLayout.setActivity(activity);
			sendButton.setVisibility(View.GONE);
			IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
		}
	}

	private void initViews() {
		initTitleBar();
		progressBar = (ProgressBar) findViewById(R.id.addHeadProgress);
		backgroundImage = (ImageView) findViewById(R.id.image_bg);
		progressBar.setVisibility(View.GONE);
		backgroundImage.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new PictureAdapter(this, listView);
		// Cached items appear at once, and the refresh that follows replaces them only when the
		// server's first item differs.
		List<ContentItem> cachedPage = loadCachedPages();
		adapter.addItems(cachedPage);
		listView.setAdapter(adapter);
		startLoad(page, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_act_pull_to_refresh_sample);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				handleBackExit();
			}
			else {
				activity.finish();
				ActivityTransition.apply(activity, 1);
			}
		}
		// Every key event is consumed, so keys other than back do nothing here.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stored in seconds so that onResume can compare against the 300 second threshold.
		lastPauseTime = System.currentTimeMillis() / 1000;
		AppUtils.saveLong(activity, "refresh_pic", "time", lastPauseTime);
	}

	@Override
	public void onRefresh() {
		startLoad(1, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		long lastTime = AppUtils.readLong(activity, "refresh_pic", "time");
		if (lastTime != -1) {
			// A stored value of -1 leaves the in-memory pause time as it is.
			lastPauseTime = lastTime;
		}
		if (lastPauseTime != 0) {
			long time = System.currentTimeMillis() / 1000;
			// 离开超过 300 秒后自动刷新
			if ((time - lastPauseTime) > 300L) {
				AppUtils.log("测试服务器");
				onRefresh();
			}
			// The time is cleared and saved, so a later resume without a new pause does not
			// refresh again.
			lastPauseTime = 0;
			AppUtils.saveLong(activity, "refresh_pic", "time", lastPauseTime);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				// The left button opens the left menu only in tab mode with side menus, and
				// otherwise acts as back.
				if (isTab && AppUtils.hasSideMenu()) {
					DrabeTro.getInstance().showLeftMenu();
				}
				else {
					finish();
					ActivityTransition.apply(activity, 1);
				}
				break;
			case R.id.send_btn:
				DrabeTro.getInstance().showRightMenu();
				break;
		}
	}
}
