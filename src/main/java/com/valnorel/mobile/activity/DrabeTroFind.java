/*
 * Shows a grid or list of discoverable channels, built from a cached JSON reply, an API fetch and
 * the locally known nav items. onCreate fills items from the cache, posts message 6 to show them
 * and then, if the network is up, starts FindFetchThread, which replaces items with fresh channels
 * plus the local ones. Handler message 6 merges in local items, drops duplicate links and picks a
 * grid above eight entries or a list otherwise. updateStatusView shows the empty or network-error
 * overlay while items is empty, and tapping that overlay retries without rereading the cache.
 */
package com.valnorel.mobile.activity;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnorel.mobile.R;
import com.valnorel.mobile.a.EmptyDataException;
import com.valnorel.mobile.adapter.ChannelGridAdapter;
import com.valnorel.mobile.d.Channel;
import com.valnorel.mobile.d.NavItem;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroFind extends DrabeTroAbscractActivity implements android.view.View.OnClickListener {

	private Activity activity;

	private GridView gridView;

	private ChannelGridAdapter adapter;

	private RelativeLayout contentLayout;

	private ProgressBar loadProgress;

	private ImageView loadImage;

	private TextView loadText;

	private ListView listView;

	private TextView titleView;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Backs the adapters. Message 6 replaces it with the merged result, and the fetch thread
	 * rewrites it on the UI thread.
	 */
	private ArrayList<Channel> items = new ArrayList<Channel>();
	
	/**
	 * Time of the last warning back press; 0 means there has been none yet.
	 */
	private long lastBackPressTime = 0;

	/** 初始化view */
	public void initViews() {
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		findViewById(R.id.cancel_btn).setVisibility(View.GONE);
		// 重载标题
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.activity_new_find));
		gridView = (GridView) findViewById(R.id.find_gridview);
		listView = (ListView) findView(R.id.model_listview);
		gridView.setSelector(new ColorDrawable(0));
		contentLayout = (RelativeLayout) findViewById(R.id.re_content_with_imageView);
		contentLayout.setOnClickListener(this);
		loadImage = (ImageView) findViewById(R.id.add_load_image);
		loadProgress = (ProgressBar) findViewById(R.id.add_load_progress);
		loadProgress.setVisibility(View.GONE);
		loadText = (TextView) findViewById(R.id.add_load_text);
	}

	/** 加载数据显示 */
	public void startLoading() {
		// Without network, message 4 shows a toast and, if nothing is cached, the net-error
		// overlay.
		if (AppUtils.isNetworkAvailable(activity)) {
			IconFontUtil.showLoadState(contentLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_loading, R.string.loading);
			new FindFetchThread().start();
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	/** 先显示缓存数据，再调用接口刷新 */
	private void loadFindList(boolean isFirst) {
		if (isFirst) {
			// The cache is JSON with a boolean state and a data array. Each entry becomes a
			// Channel, except entries carrying the one excluded link.
			String result = AppUtils.getFindCache(activity);
			if (!AppUtils.isEmpty(result)) {
				try {
					JSONObject jsStr = new JSONObject(result);
					if (jsStr.getBoolean("state")) {
						JSONArray jsonArray = jsStr.getJSONArray("data");
						int localSize = jsonArray.length();

						// An empty array throws into the empty catch below, and so does any parse
						// error; in both cases items is left as it was.
						if (localSize == 0) {
							throw new EmptyDataException();
						}
						if (localSize != 0) {
							items.clear();
							for (int i = 0; i < localSize; i++) {
								Channel tmp = new Channel(jsonArray.getJSONObject(i));
								if (!"app:weibo".equals(tmp.getLink()))
									items.add(tmp);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		// Cached items are shown first, then a live fetch is started.
		AppUtils.sendMessage(handler, 6);
		startLoading();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_find;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;
		IconFontUtil.init(activity);
		initViews();
		loadFindList(true);
	}

	public class FindFetchThread extends Thread {
		@Override
		public void run() {
			try {
				final ArrayList<Channel> mFindChannels = DrabeTro.getApi().getFindChannels(activity);
				// Items are replaced only when the API returns channels, so a failed or empty
				// fetch keeps the cached ones. The list is changed on the UI thread, before
				// message 6 merges it there.
				if (mFindChannels.size() > 0) {
					if (!AppUtils.isNull(mFindChannels)) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								items.clear();
								items.addAll(mFindChannels);
								items.addAll(getLocalItems());
							}
						});
					}
				}
				// An exception from the API is only logged, and no message follows it.
				AppUtils.sendMessage(handler, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityRegistry.remove(this);
		System.gc();
	}

	/** 合并本地频道并去重 */
	public ArrayList<Channel> mergeFindItems(ArrayList<Channel> shares) {
		if (!AppUtils.isNull(shares) && shares.size() >= 1) {
			shares.addAll(getLocalItems());
			// Local items are appended first. Then, for each position, every later entry with the
			// same link is removed, walking j downward so removals never shift entries that are
			// still unchecked. For example, fetched [X, Y] plus local [L] arrive as [X, Y, L];
			// adding L again gives [X, Y, L, L], and the trailing duplicate is dropped.
			for (int i = 0; i < shares.size() - 1; i++) {
				for (int j = shares.size() - 1; j > i; j--) {
					if (shares.get(j).getLink().equals(shares.get(i).getLink())) {
						shares.remove(j);
					}
				}
			}
		} else {
			// A null or empty input yields just the local items, in a new list.
			ArrayList<Channel> mNewGroup = new ArrayList<Channel>();
			mNewGroup.addAll(getLocalItems());
			return mNewGroup;
		}
		return shares;
	}

	/** 本地数据模拟 */
	public ArrayList<Channel> getLocalItems() {
		ArrayList<Channel> localItems = new ArrayList<Channel>();
		ArrayList<NavItem> shareItems = DrabeTro.getNavItems();
		// A null or empty nav list gives an empty result.
		if (AppUtils.isNull(shareItems) || shareItems.size() == 0) {
		} else {
			for (NavItem item : shareItems) {
				localItems.add(new Channel(item));
			}
		}
		return localItems;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
		}
		// Every key is consumed; only back has an effect.
		return true;
	}
	
	public void handleBackPress() {
		long backPressTime = System.currentTimeMillis();
		// A press more than 2000 ms after the last warning only warns again and restarts the
		// window. For example, presses at t and t+1500 ms close the screen, while presses at t and
		// t+2500 ms warn twice.
		if(backPressTime - lastBackPressTime > 2000l){
			ToastUtil.toastRes(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		}else{
			this.finish();
			ActivityTransition.applyTransition((Activity) this, 1);
		}
	}

	/** View Click */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				this.finish();
				ActivityTransition.applyTransition((Activity) this, 1);
				break;
			// 点击重试
			case R.id.re_content_with_imageView:
				// Retry skips the cache and reloads from the API.
				if (AppUtils.isNetworkAvailable(activity)) {
					IconFontUtil.showLoadState(contentLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_loading, R.string.loading);
					loadFindList(false);
				} else {
					AppUtils.sendMessage(handler, 4);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					items = mergeFindItems(items);
					// 去除点击点
					gridView.setSelector(new ColorDrawable(0));
					// More than eight channels, e.g. 9, use the grid with adapter flag true, and
					// one to eight use the list. Zero leaves both views untouched, so only the
					// overlay changes.
					if (items.size() > 8) {
						gridView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						adapter = new ChannelGridAdapter(items, activity, true);
						gridView.setAdapter(adapter);
					} else if (items.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						adapter = new ChannelGridAdapter(items, activity, false);
						listView.setAdapter(adapter);
					}
					updateStatusView(false);
					break;
				case 7:
					// Refreshes only the overlay and leaves the adapters as they are.
					updateStatusView(false);
					break;
				case 4:
					AppUtils.showMessage(activity, getString(R.string.net_isnot_response));
					updateStatusView(true);
					break;
				default:
					break;
			}
		}
	};

	/** 加载数据显示处理 */
	public void updateStatusView(boolean isNetError) {
		// The overlay stays only while items is empty: it shows the net-error image for message 4
		// and the no-data image otherwise. Any item hides it.
		if (AppUtils.isNull(items) || items.size() == 0) {
			if (isNetError) {
				IconFontUtil.showLoadState(contentLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_net_down, R.string.net_error);
			} else {
				IconFontUtil.showLoadState(contentLayout, loadText, loadImage, loadProgress, R.drawable.icon_load_data_none, R.string.collectisnull);
			}
		} else {
			contentLayout.setVisibility(View.GONE);
		}
	}

}
