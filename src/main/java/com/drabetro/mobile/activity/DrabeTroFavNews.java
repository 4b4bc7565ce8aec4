/*
 * Shows the saved favorite articles as a list that grows page by page. onCreate reads the first
 * page from ContentDbFacade.getFavorites into displayList, the list that backs NewsListAdapter2.
 * onResume runs after onCreate and clears that page, then refills it through
 * adapter.loadFirstPage. Reaching the end of the list runs LoadFavTask, which asks the adapter in
 * the background for the items after the last one shown. It then appends them on the UI thread and
 * updates hasMore and the refresh header.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.NewsListAdapter2;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroFavNews extends DrabeTroAbscractActivity implements View.OnClickListener{

	private Activity activity;
	private ListView listView;
	
	private NewsListAdapter2 adapter;
	/**
	 * favNews holds only the latest first-page result; displayList is what the adapter shows, and
	 * it also collects the pages appended later.
	 */
	List<SavedArticle> favNews;
	List<CacheableItem> displayList ;
	private TextView titleView;

	
	
	private PullToRefreshListView refreshListView;
	

	
	/**
	 * Used only by the first query in onCreate; later pages are found from the last item's
	 * position, not from this counter.
	 */
	private int page = 1;
	/**
	 * Page length; a fetched page shorter than this ends paging.
	 */
	public static int pageSize = 9;

	private String sortOrder = "id asc";
	
	/**
	 * Set by pull-down so that the next LoadFavTask skips fetching; loadMore clears it again.
	 */
	private boolean isRefreshing = false;
	private boolean hasMore = true;
	
	/**
	 * Message 0 redraws the list after its data changes. Message 2 is sent from onCreate only when
	 * no favorites exist, and it passes the addFav string to AppUtils.setPageName.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 2:
				AppUtils.setPageName(activity, activity.getString(R.string.addFav));
				break;	
			default:
				break;
			}
		}

	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_search;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.cancel_btn) {
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		this.activity = this;
		ThemeUtils.setTitleBarColor(activity);
		
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
		// The search screen's layout is reused, so its search box and send button are hidden and
		// only the title and back button remain.
		findViewById(R.id.search_framlayout).setVisibility(View.GONE);
		TextView cancelBtn = (TextView) this.findViewById(R.id.cancel_btn);
		TextView sendBtn = (TextView)this.findViewById(R.id.send_btn);
		sendBtn.setVisibility(View.GONE);
		titleView = (TextView) this.findViewById(R.id.title_tv);
		sendBtn.setText(getString(R.string.myFav));
		titleView.setText(getString(R.string.myFav));

		ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		
		
		refreshListView = (PullToRefreshListView)findViewById(R.id.lv_item_news);

		// Pulling up past the end is disabled; loading more is left to scrolling.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down fetches nothing: the flag makes loadMore only clear it, so finishLoad
				// just redraws the list and closes the header.
				isRefreshing = true;
				new LoadFavTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = false;
				new LoadFavTask().execute();
			}
		});

		updateRefreshTime();
		
		displayList = new ArrayList<CacheableItem>();

		favNews = new ArrayList<SavedArticle>();
		adapter = new NewsListAdapter2(activity,activity,displayList);
		listView.setAdapter(adapter);
		
		// Rows come sorted by sortOrder ("id asc"); when nothing is saved the list stays empty and
		// message 2 is posted.
		favNews = ContentDbFacade.getFavorites(activity, page, pageSize, sortOrder);
		if (favNews.size()>0){
			displayList.addAll(favNews);
			adapter.notifyDataSetChanged();
		}else{//empty state
			AppUtils.sendMessage(handler, 2);
		}
	}
	
	private void updateRefreshTime() {
		String label = DateUtil.formatMonthDayTime(System.currentTimeMillis());

		refreshListView.setLastUpdatedLabel(label);
	}

	private class LoadFavTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Belongs to one task instance. It stays null when the fetch throws, returns no rows, or
		 * the task came from pull-down, and in each case nothing is appended.
		 */
		private List<SavedArticle> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			return loadMore(params);
		}

		protected String[] loadMore(Void... params) {
			if(!isRefreshing){
				try {
					// The next page starts after the last shown item's position. On an empty list
					// get(-1) throws; the catch prints it and leaves loaded and hasMore unchanged.
					SavedArticle lastItem = (SavedArticle)displayList.get(displayList.size()-1);
					List<SavedArticle> chArticles = adapter.loadPage(lastItem.getPosition());
					if (chArticles.size() > 0) {
						loaded = chArticles;
						// With pageSize 9, a page of 5 rows sets hasMore to false and a full page
						// of 9 keeps it true. An empty page also sets it to false.
						if(chArticles.size()<pageSize)
							hasMore = false;
						else
							hasMore = true;
					}else
						hasMore = false;
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				isRefreshing = false;
			}
			return null ;
		}

		@Override
		protected void onPostExecute(String[] result) {
			finishLoad(result);
		}
		
		protected void finishLoad(String[] result) {
			if (loaded != null)
				displayList.addAll(loaded);
			// Both header states are closed whichever gesture started the task, and setHasMoreData
			// receives the flag that loadMore computed.
			adapter.notifyDataSetChanged();
			AppUtils.sendMessage(handler, 0);
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMore);
			updateRefreshTime();
			super.onPostExecute(result);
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
		// Only Back is consumed; other keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// Every resume restarts the list from the first page and drops any pages added by
		// scrolling. Because onResume follows onCreate, the first page is read twice at startup.
		if (favNews.size()>0){
			favNews.clear();
			displayList.clear();
		}
		favNews = adapter.loadFirstPage();
		if(favNews.size()>0){
			displayList.addAll(favNews);
		}
		AppUtils.sendMessage(handler, 0);
	}

}
