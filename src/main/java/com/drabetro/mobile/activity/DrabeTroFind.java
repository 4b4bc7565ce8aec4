/*
 * Shows a directory of apps as a grid or a list. onCreate builds the views and calls
 * loadData(true), which parses cached JSON into items, posts message 6 to render it, then calls
 * requestData. requestData starts LoadFindThread when a connection exists and otherwise posts
 * message 4. On the UI thread the thread replaces items with the network apps plus the selected
 * channels, then posts 6 again. Message 6 merges items with the channel items through mergeItems,
 * which drops duplicate URLs, and picks a grid or list layout by count. Tapping the placeholder
 * retries over the network, and Back must be pressed twice within 2 seconds to leave.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.NoNewDataException;
import com.drabetro.mobile.adapter.AppAdapter;
import com.drabetro.mobile.model.LinkItem;
import com.drabetro.mobile.model.AppInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroFind extends DrabeTroAbscractActivity implements View.OnClickListener{

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Activity activity;
	
	private ListView listView;
	private GridView gridView;
	private TextView titleView;

	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private ImageView emptyImage;
	private ProgressBar emptyProgress;
	
	/**
	 * The cache loader, the network thread and message 6 all change this list, and each does so on
	 * the main thread.
	 */
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
	private AppAdapter adapter;
	/**
	 * Time of the last Back press that showed the exit toast. Starting at 0 means the first press
	 * always shows it.
	 */
	private long lastBackPressTime = 0;
	
	/**
	 * Message 6 renders items and then falls into 7, which updates the placeholder; message 4
	 * reports that the network is unavailable.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:

				items = mergeItems(items);
				gridView.setSelector(new ColorDrawable(0));
				// More than 8 apps use the grid and 1 to 8 use the single-column list. With none,
				// neither view gets an adapter and the no-data placeholder takes over.
				if (items.size() > 8) {
					gridView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					adapter = new AppAdapter(items, activity, true);
					gridView.setAdapter(adapter);
				} else if (items.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					adapter = new AppAdapter(items, activity, false);
					listView.setAdapter(adapter);
				}
				// falls through
			case 7:

				showEmptyState(false);
				break;
			case 4:
				AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
				showEmptyState(true);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_find;
	}
	/**
	 * 合并应用
	 * @param apps
	 * @return ArrayList<AppInfo>
	 */
	public ArrayList<AppInfo> mergeItems(ArrayList<AppInfo> apps) {
		ArrayList<AppInfo> newApps = new ArrayList<AppInfo>();
		ArrayList<AppInfo> originApps = buildChannelItems();
		// A non-empty input list is extended in place with the channel items and returned as the
		// same object. An empty or null input gives a new list holding only the channels.
		if (!AppUtils.isEmptyObject(apps) && apps.size() >= 1) {
			//合并两个集合，并去重
			apps.addAll(originApps);
			// Removes later entries whose URL matches an earlier one, keeping the first of each. j
			// runs downward so that a removal cannot shift indexes still to be checked. Example:
			// URLs [a,b] plus channels [b,c] become [a,b,b,c]; at i=1 the b at index 2 is removed,
			// leaving [a,b,c].
			for (int i = 0 ;i < apps.size() - 1;i++){
				for(int j= apps.size() - 1; j > i; j--){

					if(apps.get(j).getUrl().equals(apps.get(i).getUrl())){
						apps.remove(j);
					}
				}
			}
			return apps;
		}
		//若网络加载数据失败返回APP默认数据
		newApps.addAll(originApps);
		return newApps;
	}
	/**
	 * 展示空页面状态
	 * @param isNetError
	 */
	public void showEmptyState(boolean isNetError) {
		// Only an empty list shows the placeholder, with either the no-data or the network-error
		// image and text; otherwise the placeholder is hidden.
		if (AppUtils.isEmptyObject(items) || items.size() == 0) {
			if (!isNetError) {
				ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, emptyProgress, 
						R.drawable.icon_load_data_none, R.string.collectisnull);
			}else {
				ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, emptyProgress, 
						R.drawable.icon_load_net_down, R.string.net_error);
			}
		}else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化界面
	 */
	public void initViews() {
		// 按钮布局控制
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		findViewById(R.id.cancel_btn).setVisibility(View.GONE);
		// 标题
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.activity_new_find));
		
		gridView = (GridView) findViewById(R.id.find_gridview);
		listView = (ListView) findView(R.id.model_listview);
		gridView.setSelector(new ColorDrawable(0));

		emptyLayout = (RelativeLayout) findViewById(R.id.re_content_with_imageView);
		emptyLayout.setOnClickListener(this);
		emptyImage = (ImageView) findViewById(R.id.add_load_image);
		emptyProgress = (ProgressBar) findViewById(R.id.add_load_progress);
		emptyProgress.setVisibility(View.GONE);
		emptyText = (TextView) findViewById(R.id.add_load_text);
	}
	/**
	 * 构建应用列表
	 * @return ArrayList<AppInfo>
	 */
	public ArrayList<AppInfo> buildChannelItems() {
		ArrayList<AppInfo> channelItems = new ArrayList<AppInfo>();
		// Each selected channel becomes one AppInfo, and with none selected the returned list is
		// empty.
		ArrayList<LinkItem> links = DrabeTro.getSelectedChannels();
		if (!AppUtils.isEmptyObject(links) && links.size() != 0) {
			for (LinkItem link : links) {
				AppInfo item = new AppInfo(link);
				channelItems.add(item);
			}	

		}
		return channelItems;
	}
	/**
	 * 加载应用显示数据
	 */
	private void loadData(boolean isCached) {
		// 判断是否有缓存，若无，则从网络加载
		if (isCached) {
			String appString = AppUtils.loadAllApp(activity);
			// A blank cache skips parsing, leaving items unchanged.
			if (!AppUtils.isEmptyString(appString)) {
				try {
					// The cache is read as a JSON object whose "state" is true and whose "data"
					// array holds the apps.
					JSONObject jResult = new JSONObject(appString);
					if (jResult.getBoolean("state")) {
						JSONArray jArray = jResult.getJSONArray("data");
						int appNum = jArray.length();
						// An empty array throws into the catch below, which swallows it like any
						// parse error, so items keeps its earlier contents.
						if (appNum == 0) {
							throw new NoNewDataException();
						}
						
						if (appNum != 0) {
							items.clear();
							for (int i = 0; i < appNum; i++) {
								AppInfo item = new AppInfo(
										jArray.getJSONObject(i));
								// 去除微应用
								if (!"app:weibo".equals(item.getUrl())) {
									items.add(item);
								}
							}
						}
					}
				} catch (Exception e) {
					
				}
			}
		}
		// Posted whether or not the cache was read, so cached or channel items appear before the
		// network result; requestData then always runs.
		AppUtils.sendMessage(handler, 6);

		requestData();
	}
	/**
	 * 判断网络状态，若可用则从网络加载数据
	 */
	public void requestData() {
		// Without a connection, message 4 shows the network-error placeholder and no thread is
		// started.
		if (AppUtils.isNetworkConnected(activity)) {
			ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, emptyProgress, 
					R.drawable.icon_load_loading, R.string.loading);
			new LoadFindThread().start();
		}else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	/**
	 * 监听返回按钮
	 */
	public void handleBackPress() {
		// Example: a press at 10,000 ms shows the toast; a press at 11,500 ms (1,500 ms later)
		// closes the screen, while one at 12,500 ms would show the toast again and restart the
		// window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
			ToastUtil.showToastById(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		}
		else {
			finish();
			ShareHelper.applyTransition(activity, 1);
		}
	}
	/**
	 * 加载网络数据的线程
	 */
	public class LoadFindThread extends Thread{
		@Override
		public void run() {
			try {
				// If this call throws, the catch only prints the error and no message is sent, so
				// the loading placeholder shown by requestData stays visible.
				final ArrayList<AppInfo> netItems = DrabeTro.getApiClient().getAppList(activity);
				
				// Items are replaced only when the server returns entries. Channels are appended
				// here, and mergeItems later drops the duplicates. The list is changed on the UI
				// thread, before message 6 merges it there.
				if (netItems.size() > 0 && !AppUtils.isEmptyObject(netItems)) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							items.clear();
							items.addAll(netItems);
							items.addAll(buildChannelItems());
						}
					});
				}
				AppUtils.sendMessage(handler, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.cancel_btn) {
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
		}else if (i == R.id.re_content_with_imageView) {
			// Tapping the placeholder retries from the network only and skips the cache.
			if (AppUtils.isNetworkConnected(activity)) {
				ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, emptyProgress, 
						R.drawable.icon_load_loading, R.string.loading);
				loadData(false);
			}else {
				AppUtils.sendMessage(handler, 4);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		initViews();
		loadData(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityRegistry.removeActivity(this);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because true is returned in all cases, and only Back does
		// anything.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			handleBackPress();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
