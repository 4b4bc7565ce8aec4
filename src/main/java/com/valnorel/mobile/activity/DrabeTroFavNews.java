/*
 * Shows the user's saved news as a pull-to-refresh list. onCreate reads the first page of
 * favorites from ColumnDao into displayedItems, the list the NewsAdapter renders, and onResume
 * then swaps in the adapter's own favorites. When the list is pulled up at its bottom, a
 * FavNewsLoadTask appends the next batch. The adapter, the two lists and the paging flags are
 * shared between the UI thread, the background task and the handler.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.NewsAdapter;
import com.valnorel.mobile.d.ContentItem2;
import com.valnorel.mobile.d.FavoriteItem;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.DateUtil;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏新闻列表
 */
public class DrabeTroFavNews extends DrabeTroAbscractActivity implements android.view.View.OnClickListener {
	private Activity activity;
	private TextView titleView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private NewsAdapter favAdapter;
	/**
	 * Used as the size of the first query and as the threshold for a full batch. A pull-up batch
	 * of 9 rows means more may follow; a batch of 4 means the data has ended.
	 */
	public static int pageSize = 9; 
	List<FavoriteItem> favoriteNews;
	List<ContentItem2> displayedItems;
	private int page = 1;
	/**
	 * Order passed to the favorites query, so pages come back by ascending id.
	 */
	private String sortOrder = "id asc";
	/**
	 * Set by the refresh listener before each task starts; the task loads rows only when it is
	 * true.
	 */
	private boolean isPullUp = false;
	/**
	 * Passed to setHasMoreData after each task. It keeps its previous value if the load throws.
	 */
	private boolean hasMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested first, because Android accepts window features only before any content view
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;
		IconFontUtil.init(activity);
		final MyRelativeLayout all = (MyRelativeLayout) this.findViewById(R.id.all_layout);
		all.setActivity(activity);
		this.findViewById(R.id.search_framlayout).setVisibility(View.GONE);
		
		TextView sendButton = (TextView) findViewById(R.id.send_btn);
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
		sendButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_tv);
		// 顶部栏文字设置
		sendButton.setText(getString(R.string.myFav));
		titleView.setText(getString(R.string.myFav));

		IconFontUtil.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
		// 返回按钮
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(Color.TRANSPARENT);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// 下拉更新数据
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullUp = false;
				new FavNewsLoadTask().execute();
			}

			// 上拉获取更多数据
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullUp = true;
				new FavNewsLoadTask().execute();
			}

		});

		updateLastUpdatedLabel();
		
		displayedItems = new ArrayList<ContentItem2>();
		favoriteNews = new ArrayList<FavoriteItem>();
		favAdapter = new NewsAdapter(this, this, displayedItems);
		listView.setAdapter(favAdapter);
		// Page 1 of favorites. An empty result posts message 2, which shows the add-favorites hint
		// instead of filling the list.
		favoriteNews = ColumnDao.queryFavorites(activity, page, pageSize, sortOrder);
		if (favoriteNews.size() > 0) {
			displayedItems.addAll(favoriteNews);
			favAdapter.notifyDataSetChanged();
		}else {
			AppUtils.sendMessage(handler, 2);
		}

	}


	private void updateLastUpdatedLabel() {
		String label = "";
		label = DateUtil.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(label);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_search;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ActivityTransition.applyTransition((Activity) this, 1);
		}
		return true;
	}

	/** View Click */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
			case R.id.cancel_btn:
				this.finish();
				ActivityTransition.applyTransition((Activity) this, 1);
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
		// Runs after onCreate as well, so the page queried there is replaced by the adapter's
		// favorites. The lists are cleared only when the previous favorites list held rows.
		if (favoriteNews.size() > 0) {
			favoriteNews.clear();
			displayedItems.clear();
		}
		favoriteNews = favAdapter.getFavorites();
		if (favoriteNews.size() > 0) {
			displayedItems.addAll(favoriteNews);
		}
		AppUtils.sendMessage(handler, 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 redraws the list; message 2 tells the user to add favorites.
			switch (msg.what) {
				case 0:
					favAdapter.notifyDataSetChanged();
					break;
				case 2:
					AppUtils.showMessage(activity, activity.getString(R.string.addFav));
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Loads the next batch off the UI thread and merges it in onPostExecute, where changing
	 * displayedItems and the views is allowed.
	 */
	private class FavNewsLoadTask extends AsyncTask<Void, Void, String[]> {
		private List<FavoriteItem> loadedItems;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... voids) {
			// When isPullUp is true, the next batch is fetched after the id of the last shown
			// item. When it is false, the flag is only reset and nothing is loaded.
			if (isPullUp) {
				try {
					// The cast holds because every row added to displayedItems comes from a
					// FavoriteItem list. The last row's id is the cursor for loadMore, and an
					// empty list throws here and is caught.
					FavoriteItem lastItem = (FavoriteItem) displayedItems.get(displayedItems.size() - 1);
					List<FavoriteItem> more = favAdapter.loadMore(lastItem.getId());
					if (more.size() > 0) {
						loadedItems = more;
						if (more.size() >= pageSize) {
							hasMoreData = true;
							return null;
						} else {
							hasMoreData = false;
						}
					} else {
						hasMoreData = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isPullUp = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (loadedItems != null) {
				displayedItems.addAll(loadedItems);
			}
			favAdapter.notifyDataSetChanged();
			AppUtils.sendMessage(handler, 0);
			// Both indicators are completed whichever direction started the task.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			updateLastUpdatedLabel();
			super.onPostExecute(result);
		}
	}

}
