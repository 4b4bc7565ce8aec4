/*
 * Shows a list of special-topic items under a header gallery of slides, filling both from cached
 * JSON first and then from the network. onCreate shows the cached list and, when a network is
 * available, starts a pull-down refresh; each refresh or scroll-to-end runs a SpecialLoadTask. The
 * task fetches slides and the first page in the background, or the next page, and passes numeric
 * codes through AppUtils.sendMessage to the handler, which changes views. onPostExecute merges the
 * fetched items into specialList, the list the adapter reads. onStart rebuilds the gallery from
 * cache each time, and onPause/onResume keep a pause time in preferences so a return after more
 * than five minutes triggers a refresh.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.NewsListAdapter3;
import com.drabetro.mobile.adapter.SpecialPage_imagesAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SpecialItem;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.TopicGallery;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题
 */
public class DrabeTroSpTopic extends DrabeTroAbscractActivity implements View.OnClickListener{
	/**
	 * The same object as this, kept so the anonymous listeners, the handler and the task can reach
	 * the activity.
	 */
	private Activity activity;
	private TextView titleText;
	
	public TopicGallery gallery;
	private RelativeLayout galleryDescLayout;
	private LinearLayout pointLayout;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private NewsListAdapter3 adapter;
	private ProgressBar loadingBar;
	private ImageView reloadImage;
	private View headerView;
	/**
	 * The adapter's backing list; it is created in onCreate and then changed in place with
	 * clear/addAll, so the adapter keeps seeing the same object.
	 */
	List<CacheableItem> specialList;
	/**
	 * Slides for the header gallery; initViews and the task assign a new list here, and message 1
	 * builds its gallery adapter from whichever list is current when it runs.
	 */
	List<CacheableItem> topicList = new ArrayList<CacheableItem>();
	/**
	 * Position of the highlighted dot under the gallery; updateIndicator moves it and message 1
	 * resets it to 0.
	 */
	public int currentIndex = 0; 
	// true: pull-down refresh, false: load next page
	private boolean isRefresh = true;
	/**
	 * Written by the background task and read in onPostExecute, where it tells the list whether
	 * more pages can load.
	 */
	private boolean hasMoreData = true;
	/**
	 * From the "isTab" intent extra; it selects the title-bar buttons in onCreate and what the
	 * back key and cancel button do.
	 */
	boolean isTab = false;
	/**
	 * Message codes: 1 rebuilds the gallery, 3 only shows or hides it, 2 ends a pull when offline,
	 * 4 reports no network at start, 5 shows cached items, 6 shows the reload icon, 8 sets the
	 * loading icons from whether specialList is empty, 11 starts a pull-down refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				@SuppressWarnings("unchecked")
				SpecialPage_imagesAdapter galleryAdapter = new SpecialPage_imagesAdapter(activity, activity, topicList);
				gallery.setAdapter(galleryAdapter);
				if(topicList.size()>0){
					gallery.setVisibility(View.VISIBLE);
					galleryDescLayout.setVisibility(View.VISIBLE);
				}else{
					gallery.setVisibility(View.GONE);
					galleryDescLayout.setVisibility(View.GONE);
					
				}
				galleryAdapter.notifyDataSetChanged();
				pointLayout.removeAllViews();
	    		int count = topicList.size();
	    		//添加图片轮播切换提示点
	    		for(int i=0; i<count; i++) {
	    			ImageView point = new ImageView(activity);
	    			point.setBackgroundResource(i == 0 ? R.drawable.feature_point_cur : R.drawable.feature_point);
	    			pointLayout.addView(point);
				}
	    		// With exactly one slide the dots are hidden; with zero slides the layout stays
	    		// visible but has no children.
	    		if(topicList.size()>0 && topicList.size() == 1) {
					pointLayout.setVisibility(View.GONE);
				} else {
					pointLayout.setVisibility(View.VISIBLE);
				}
	    		// currentIndex is reset on a reload, so the title is taken from the first slide,
	    		// which the first dot marks.
	    		currentIndex = 0;
	    		SpecialItem slideItem =(SpecialItem)topicList.get(currentIndex);
	    		titleText.setText(slideItem.getTitle());
				break;
			case 2:
				// Shows the no-network text and ends both pull states, so the refresh header does
				// not stay in its loading state.
				AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshUpdateLabel();
				break;
			case 3:
				if(topicList.size()>0){
					gallery.setVisibility(View.VISIBLE);
					galleryDescLayout.setVisibility(View.VISIBLE);
				}else{
					gallery.setVisibility(View.GONE);
					galleryDescLayout.setVisibility(View.GONE);
				}
				break;
			case 4:
				AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
				// Chains to message 8, so the reload icon appears only when there is no cached
				// list to show.
				AppUtils.sendMessage(handler, 8);
				break;
			case 5:
				loadingBar.setVisibility(View.GONE);
				reloadImage.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 6:
				loadingBar.setVisibility(View.GONE);
				reloadImage.setVisibility(View.VISIBLE);
				break;
			case 8:
				if(specialList.size()>0){
					loadingBar.setVisibility(View.GONE);
					reloadImage.setVisibility(View.GONE);
				}else{
					loadingBar.setVisibility(View.GONE);
					reloadImage.setVisibility(View.VISIBLE);
				}
				break;
			case 11:
				// Runs the same refresh path as a manual pull: onPullDownToRefresh is called and
				// starts a new task.
				refreshListView.doPullRefreshing(true, 50);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate because Android needs window features to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		TextView titleView = (TextView)findViewById(R.id.title_tv);
		String titleName = activity.getIntent().getStringExtra("titleName");
		titleView.setText(AppUtils.isEmptyString(titleName) ? getString(R.string.newsSpTopic): titleName + "");
		
		TextView send_btn = (TextView)findViewById(R.id.send_btn);
		TextView cancel_btn = (TextView)findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		// There are three button layouts: a tab in drawer mode gets two menu buttons, a tab
		// without drawer mode gets none, and any other launch gets only a back button.
		isTab = getIntent().getBooleanExtra("isTab", false);
		if(isTab && AppUtils.isDrawerMode()){
			send_btn.setVisibility(View.VISIBLE);
			ThemeUtils.setIconText(activity, cancel_btn, R.string.txicon_leftmenu_btn);
			ThemeUtils.setIconText(activity, send_btn, R.string.txicon_rightmenu_btn);
		}else if(isTab && !AppUtils.isDrawerMode()){
			cancel_btn.setVisibility(View.GONE);
			send_btn.setVisibility(View.GONE);
		}else{
			((MyRelativeLayout)findViewById(R.id.all_layout)).setActivity(activity);
			send_btn.setVisibility(View.GONE);
			ThemeUtils.setIconText(activity, cancel_btn, R.string.txicon_goback_btn);
		}
		
		loadingBar = (ProgressBar)findViewById(R.id.loading_progressBar);
		loadingBar.setVisibility(View.VISIBLE);
		reloadImage = (ImageView)findViewById(R.id.reload_imageView);
		reloadImage.setOnClickListener(this);
		refreshListView = (PullToRefreshListView)findViewById(R.id.lv_item_news);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);
		// The header is added before setAdapter; on older Android versions addHeaderView fails
		// once an adapter is set.
		headerView = LayoutInflater.from(activity).inflate(R.layout.gallery_topic_image, null);
		listView.addHeaderView(headerView);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(AppUtils.isNetworkConnected(activity)){
					// isRefresh is a shared field that the task reads in doInBackground, so it
					// must be set before execute.
					isRefresh = true;
					new SpecialLoadTask().execute();
				}else{
					AppUtils.sendMessage(handler, 2);
				}
				
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(AppUtils.isNetworkConnected(activity)){
					isRefresh = false;
					new SpecialLoadTask().execute();
				}else {
					AppUtils.sendMessage(handler, 2);
				}
				
			}
		});
		refreshUpdateLabel();
		// 设置列表项的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getIntent();
				// The list has one header view (the gallery), so adapter positions are shifted by
				// one; a tap on the header or on the footer row opens nothing.
				if (position < 1 || position > specialList.size()) return;
				intent.putExtra("contentid", ((SpecialItem) specialList.get(position - 1)).getContentId2());
				intent.setClass(activity, DrabeTroSpTopicDetail.class);
				
				ColorStateList csl = activity.getBaseContext().
				getResources().getColorStateList(R.color.text_secondtext_color);
				TextView tv = (TextView) view.findViewById(R.id.news_list_item_title);
				tv.setTextColor(csl);
				activity.startActivity(intent);
				ShareHelper.applyTransition(activity, 0);
			}
		});
		// The list must exist before the adapter is built, because the adapter receives this same
		// list object.
		specialList = new ArrayList<CacheableItem>();
		adapter = new NewsListAdapter3(activity, activity, specialList, "");
		listView.setAdapter(adapter);
		// Cached items appear at once; any failure here is swallowed and the list stays empty
		// until the network load finishes.
		try {
			List<CacheableItem> itemList = loadSpecialList();
			if(itemList.size()>0){
				specialList.clear();
				specialList.addAll(itemList);
				AppUtils.sendMessage(handler, 5);
			}
		} catch (Exception e) {}
		if(AppUtils.isNetworkConnected(activity)){
			loadingBar.setVisibility(View.VISIBLE);
			refreshListView.doPullRefreshing(true, 500);
		}else{
			AppUtils.sendMessage(handler, 4);
		}
	}
	private void refreshUpdateLabel() {
		// The label shows the current time, set both at startup and after each load, failed or
		// not.
		String label = DateUtil.formatMonthDayTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(label);
	}

	public void initViews(){
		// Called from onStart, so listeners are set again and the slides are reloaded from cache
		// each time the activity becomes visible.
		gallery = (TopicGallery)headerView.findViewById(R.id.image_wall_gallery);
		galleryDescLayout = (RelativeLayout)headerView.findViewById(R.id.iamge_dec_layout);
		
		
		/**		* 模拟一个滑屏响应 按住头条拖动 可以滚动图片		*/
			float x1 = 89.333336F;
			float y1 = 265.33334F;
			
			float x2 = 300.0F;
			float y2 = 238.00003F;
			long eventTime = SystemClock.uptimeMillis();
			MotionEvent motionEventDown = MotionEvent.obtain(eventTime,eventTime, MotionEvent.ACTION_DOWN, x1,y1, 0);
	
			long eventTime2 = SystemClock.uptimeMillis();
			MotionEvent motionEventUp = MotionEvent.obtain(eventTime2,eventTime2, MotionEvent.ACTION_UP, x2,y2, 0);
			
			gallery.onFling(motionEventDown, motionEventUp, -800, 0);
		
		pointLayout = (LinearLayout)headerView.findViewById(R.id.gallery_point_linear);
		titleText = (TextView)headerView.findViewById(R.id.txt_gallerytitle);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();			
				// The position indexes topicList directly, since the gallery, unlike the list, has
				// no header row.
				intent.putExtra("contentid", ((SpecialItem) topicList.get(position)).getContentId2());
				intent.setClass(activity, DrabeTroSpTopicDetail.class);
				activity.startActivity(intent);
				ShareHelper.applyTransition(activity, 0);
			}
		});
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	    		// The title and the highlighted dot follow the selected slide.
	    		SpecialItem slideItem = (SpecialItem)topicList.get(position);
				titleText.setText(slideItem.getTitle());
				updateIndicator(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});		
		
		gallery.setVisibility(View.VISIBLE);
		galleryDescLayout.setVisibility(View.VISIBLE);
		
		// Cached slides are shown here; a later network refresh replaces this list in
		// SpecialLoadTask.
		topicList = loadSlideList();
		if(topicList.size()>0){
			AppUtils.sendMessage(handler, 1);
		}else{
			AppUtils.sendMessage(handler, 3);
		}
		
	
	}	
	
	/**
	 * 更新当前选中的indicator
	 * @param index
	 */
	public void updateIndicator(int index) {
		// Example: with three dots, currentIndex 0 and index 2, dot 0 turns plain, dot 2 turns
		// current and currentIndex becomes 2. If either dot is missing, nothing changes and
		// currentIndex stays the same.
		View current = pointLayout.getChildAt(currentIndex);
		View select = pointLayout.getChildAt(index);
		if(current != null && select != null) {
			ImageView currentImg = (ImageView)current;
			ImageView selectImg = (ImageView)select;
			currentImg.setBackgroundResource(R.drawable.feature_point);
			selectImg.setBackgroundResource(R.drawable.feature_point_cur);
			currentIndex = index;
		}
	}
	
	//加载幻灯片
	public List<CacheableItem> loadSlideList() {
		List<CacheableItem> itemList = new ArrayList<CacheableItem>();
		try {
			// The cache holds a JSON object with a "time" string and a "data" array, and each
			// element becomes a SpecialItem stamped with that time. A parse error is swallowed and
			// returns whatever items were added before it.
			String output =AppUtils.getFirstPageInfo(activity,"first_page_special_info_slide");
			if(!AppUtils.isEmptyString(output)){
				JSONObject jasonObject = new JSONObject(output);
				String refreshTime = jasonObject.getString("time");
				JSONArray array = jasonObject.getJSONArray("data");
				for (int i = 0, len = array.length(); i < len; i++) {
					JSONObject contentObj = array.getJSONObject(i);
					itemList.add(new SpecialItem(contentObj, refreshTime, 0));
				}
			}
		} catch (Exception e) {}
		return itemList;
	}
	//加载缓存
	public List<CacheableItem> loadSpecialList() {
		List<CacheableItem> itemList = new ArrayList<CacheableItem>();
		try {
					
			// This uses the same format as the slide cache, but an error also sends message 8.
			// Items parsed before the error are still returned.
			String output = AppUtils.getFirstPageInfo(activity,"first_page_special_info");
			if(!AppUtils.isEmptyString(output)){
				JSONObject jasonObject = new JSONObject(output);
				String refreshTime = jasonObject.getString("time");
				JSONArray array = jasonObject.getJSONArray("data");
				for (int i = 0, len = array.length(); i < len; i++) {
					JSONObject contentObj = array.getJSONObject(i);
					itemList.add(new SpecialItem(contentObj, refreshTime, 0));
				}
			}
		} catch (Exception e) {
			AppUtils.sendMessage(handler, 8);
		}
		return itemList;
	}
	/**
	 * 处理返回键:两次退出
	 */
	public void handleBackPress() {
		// lastBackPressTime starts at 0, so the first press only shows the toast, and a second
		// press within 2000 ms finishes the activity.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {// 两次按返回键推出。
			ToastUtil.showToastById(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// In tab and drawer mode this button opens the left menu instead of closing the
			// screen.
			if(isTab && AppUtils.isDrawerMode()){
				DrabeTro.getSlidingMenu().showMenu();
			}else{
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			if(isTab && AppUtils.isDrawerMode()){
				DrabeTro.getSlidingMenu().showSecondaryMenu();
			}
			break;
		case R.id.reload_imageView:
			// The reload icon retries through a pull-down refresh, or, when offline, shows the
			// no-network state again.
			if(AppUtils.isNetworkConnected(activity)){
				loadingBar.setVisibility(View.VISIBLE);
				reloadImage.setVisibility(View.GONE);
				refreshListView.doPullRefreshing(true, 50);
			}else{
				AppUtils.sendMessage(handler, 4);
			}
			break;
		default:
					break;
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
		// Back is handled here; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a tab screen uses the press-twice rule; any other launch closes at once with
			// the same transition as the cancel button.
			if (isTab) {
				handleBackPress();
			} else {
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 

	
	private long lastPauseTime = 0;
	private long lastBackPressTime = 0;
	@Override
	public void onPause() {
		super.onPause();
		AppUtils.noOpLog("保存");
		// Stored in seconds under "refresh_zt"/"time", and onResume compares it in seconds.
		lastPauseTime = System.currentTimeMillis() / 1000;
		AppUtils.saveLongPreference(activity, "refresh_zt", "time", lastPauseTime);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume runs after onStart, so this uses the slides that initViews just loaded.
		if(topicList.size()>0){
			gallery.setVisibility(View.VISIBLE);
			galleryDescLayout.setVisibility(View.VISIBLE);
		}else{
			gallery.setVisibility(View.GONE);
			galleryDescLayout.setVisibility(View.GONE);
		}
		
		// -1 means no stored value, and the in-memory time is used instead.
		long temp = AppUtils.getLongPreference(activity, "refresh_zt", "time");
		if(temp != -1){
			lastPauseTime = temp;
		}
		// Example: paused at 1000 s and resumed at 1400 s gives 400 > 300, so message 11
		// refreshes. The time is then reset and saved as 0, so only the first resume after a pause
		// checks it.
		if(lastPauseTime != 0){
			long timePassed = System.currentTimeMillis() / 1000- lastPauseTime;
			if ( timePassed > 5 * 60 ) {
				AppUtils.sendMessage(handler, 11);
			}
			lastPauseTime = 0;
			AppUtils.saveLongPreference(activity, "refresh_zt", "time", lastPauseTime);
		}
		
	}
	@Override
	public void onStart() {
		super.onStart();
		initViews();
	}
	
	private class SpecialLoadTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Left null when nothing should be merged; replaceItems chooses between clearing
		 * specialList and appending to it.
		 */
		private List<CacheableItem> newItems;
		private boolean replaceItems;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// isRefresh is read when the background work starts, so it reflects whichever listener
			// ran last.
			if(!isRefresh){
				try{
					NewsListAdapter3 l_adapter = adapter;
					// The adapter tracks the page number. A NoMoreDataException leaves newItems
					// null and hasMoreData unchanged.
					List<CacheableItem> list = l_adapter.loadNextPage(null);
					if(!AppUtils.isEmptyObject(list)&&list.size() > 0) {
						newItems = list;
						SwitchState refreshInfo = ContentDbFacade.getRefreshInfo((Context) activity, -5, "app:special");
						hasMoreData = refreshInfo.isChecked();
					}else{
						hasMoreData = false;
					} 
				}catch (NoMoreDataException e) {
					e.printStackTrace();
				}
				
			}else{
				try {
					// Messages 1 and 3 are sent from the background thread but handled on the
					// thread that created the handler.
					topicList = DrabeTro.getApiClient().getSpecialSlides(activity, "");
					if(topicList.size()>0){
						AppUtils.sendMessage(handler, 1);
					}else{
						AppUtils.sendMessage(handler, 3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// Runs in finally, so the first page loads even when fetching the slides
						// fails.
						List<CacheableItem> itemList = loadSpecialList();
						List<CacheableItem> datas = adapter.loadFirstPage(null);
						SwitchState refreshInfo = ContentDbFacade.getRefreshInfo((Context) activity, -5, "app:special");
						if(!AppUtils.isEmptyObject(datas)&&datas.size() > 0) {
							if(itemList.size() > 0){
								// The first fetched item is compared with the first cached item by
								// sort time. If they are equal, newItems stays null and the shown
								// list is kept; if they differ, the list is replaced and the
								// adapter's page index is set to 2 for the next scroll load.
								if(!(((SpecialItem)datas.get(0)).getSortTime()).equals(((SpecialItem)itemList.get(0)).getSortTime())) {
									replaceItems = true;
									newItems = datas;
									hasMoreData = refreshInfo.isOn();
									adapter.setPageIndex(2);
								} 
							}else{
								replaceItems = true;
								newItems = datas;
								hasMoreData = refreshInfo.isOn();
								adapter.setPageIndex(2);
							}
						}else{
							// An empty first page keeps the current list and only refreshes the
							// loading icons.
							AppUtils.sendMessage(handler, 8);
						} 
					} catch (NoMoreDataException e) {
						AppUtils.sendMessage(handler, 8);
					}
				}	
			}
			return null;
		}
		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(String[] result) {
			// After this, both pull states always end and the loading icons are refreshed, whether
			// or not any items arrived.
			if (newItems != null) {
				if (replaceItems) {
					specialList.clear();
				}
				specialList.addAll(newItems);
			}
			adapter.notifyDataSetChanged();
			AppUtils.sendMessage(handler, 8);
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			refreshUpdateLabel();
			super.onPostExecute(result);
		}
	}
}
