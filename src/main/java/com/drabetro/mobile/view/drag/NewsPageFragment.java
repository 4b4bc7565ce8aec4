/*
 * Shows one news category as a pull-to-refresh list with an auto-advancing slide gallery as its
 * header. Slides and articles are first read from the local database and shown, then a RefreshTask
 * reloads them in the background: pulling down fetches the slides from the network, and scrolling
 * up loads the next page through the adapter. Background work never touches views directly; it
 * posts numbered messages to the handler, which changes the shared lists and views on the UI
 * thread. A scheduled executor advances the gallery every few seconds while autoPlay is set, and
 * visibility changes pause or resume it.
 */
package com.drabetro.mobile.view.drag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.adapter.NewsPageSlidesAdapter;
import com.drabetro.mobile.adapter.PagedNewsAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.model.ContentItem;
import com.drabetro.mobile.model.ContentList;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.GuideGallery;
import com.drabetro.mobile.view.PageIndicatorView;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NewsPageFragment extends Fragment implements View.OnClickListener {

	Activity activity;

	/**
	 * Runs on the main thread, so only it changes newsEntries and the views after background
	 * loads. Codes 0, 2 to 8, appendMessage and replaceMessage come from the loaders and the
	 * refresh listener, while slideMessage comes from AutoScrollTask.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent after every RefreshTask and after a non-empty database load; it shows or hides
			// the header to match items and clears the empty-state panel when there is content.
			case 0:
				updateGalleryVisibility();
				listAdapter.notifyDataSetChanged();
				updateEmptyState(false);
				break;
			// Adds the next page after the current entries; the adapter was built on this same
			// list object, so notifying it is enough.
			case 256 /* appendMessage */:
				if (msg.obj != null) {
					List<CacheableItem> list = (List<CacheableItem>) msg.obj;
					newsEntries.addAll(list);
					listAdapter.notifyDataSetChanged();
				}
				break;

			// A pull-down refresh swaps in the whole first page, dropping older pages that were
			// already loaded.
			case 257 /* replaceMessage */:
				if (msg.obj != null) {
					List<CacheableItem> list = (List<CacheableItem>) msg.obj;
					newsEntries.clear();
					newsEntries.addAll(0, list);
					listAdapter.notifyDataSetChanged();
					updateEmptyState(false);
				}
				break;
			case 2:
				// newsResponse was filled by loadFromNetwork on the worker thread; items is read
				// from it again here before the gallery adapter is built.
				items = newsResponse.getItems();
				setupGallery();
				startAutoScroll();
				break;
			case 3:
				setupGallery();
				startAutoScroll();
				break;
			case 4:
				ThemeUtils.showLoadingState(loadLayout, loadText, loadImage, loadProgress,
						R.drawable.icon_load_net_down, R.string.net_error);
				AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				break;
			// Codes 5 and 6 mean that the network or the database returned no slides.
			case 5:
			case 6:
				galleryLayout.setVisibility(View.GONE);
				break;
			case 7:
				AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				updateEmptyState(true);
				break;
			// The refresh was never started, so the pull indicators must be reset here.
			case 8:
				AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				updateEmptyState(true);
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateRefreshTime();
				break;
			default:
				// currentSlide is set on the scheduler thread, so it is checked against the list
				// size before items is indexed.
				if (msg.what == slideMessage) {
					gallery.setSelection(currentSlide);
					if (currentSlide >= items.size()) {
						break;
					}
					ContentItem item = items.get(currentSlide);
					pageIndicator.setCurrentPage(currentSlide);
					galleryTitle.setText(item.getTitle());
				}
				break;
			}
		};
	};

	/**
	 * Must differ from every other code the handler switches on, or the slide branch under default
	 * is never reached.
	 */
	private final int slideMessage = 259;

	private TextView galleryTitle;

	/**
	 * Slides for the gallery; the loaders replace this reference rather than filling it, so views
	 * must not keep the old list.
	 */
	private List<ContentItem> items = new ArrayList<ContentItem>();

	private ScheduledExecutorService scheduler = null;
	private PagedNewsAdapter listAdapter;

	/**
	 * Set on the RefreshTask thread and read in finishLoad on the main thread to tell the list
	 * whether to keep loading at the bottom.
	 */
	private boolean hasMoreData = true;

	private NewsPageSlidesAdapter slidesAdapter;

	private boolean autoPlay = true;
	private int currentSlide = 0;

	private PullToRefreshListView refreshListView;

	private View headerView;

	private PageIndicatorView pageIndicator;

	public GuideGallery gallery;

	/**
	 * True for a pull-down refresh and false for loading the next page; it selects the RefreshTask
	 * branch and decides whether updateEmptyState may show the empty panel.
	 */
	private boolean refreshFromTop = true;

	/**
	 * Seconds, not milliseconds; 0 means there is no pending pause to measure.
	 */
	private long lastPauseTime = 0;

	private RelativeLayout galleryLayout;

	private RelativeLayout loadLayout;

	private TextView loadText;

	private ImageView loadImage;

	private ProgressBar loadProgress;

	private ListView listView;

	private boolean initialized = false;

	private String catName;

    /** 列表 BEGIN **/
	private final int appendMessage = 256;
	private final int replaceMessage = 257;
	List<CacheableItem> newsEntries = new ArrayList<CacheableItem>();
	List<ArticleItem> offlineItems = new ArrayList<ArticleItem>();
    /** 列表 END **/

    /*** 栏目Fragment BEGIN **/
	private ContentList newsResponse = new ContentList();

    /*** 栏目Fragment END **/

	public boolean enabled = true;
	int position = 0;
	public int selected = 0;
	public Thread worker = null;

    /** 栏目ID BEGIN **/
	private int catId = 0;
    /** 栏目ID END **/

	private class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			if (autoPlay) {
				try {
					Thread.sleep(3000);
					synchronized (gallery) {
						currentSlide = (currentSlide + 1)
								% gallery.getAdapter().getCount();
						handler.sendEmptyMessage(slideMessage);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Stores the id under the key "resId" in the fragment arguments.
	 */
	public static NewsPageFragment newInstance(int id) {
		NewsPageFragment f = new NewsPageFragment();
		Bundle args = new Bundle();
		args.putInt("resId", id);
		f.setArguments(args);
		return f;
	}

	/**
	 * Replaces the gallery adapter with one built on the current items; the page indicator is
	 * hidden when there are zero or one slides.
	 */
	private void setupGallery() {
		updateGalleryVisibility();
		slidesAdapter = new NewsPageSlidesAdapter(activity, activity, items);
		gallery.setAdapter(slidesAdapter);
		pageIndicator.setVisibility(gallery.getAdapter().getCount() <= 1 ? View.GONE
				: View.VISIBLE);
		pageIndicator.setTotalPage(gallery.getAdapter().getCount());

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				currentSlide = position;
				// Guards against a position equal to the slide count so that items.get does not
				// throw.
				if (items.size() == position) {
					return;
				}
				ContentItem item = items.get(position);
				pageIndicator.setCurrentPage(position);
				galleryTitle.setText(item.getTitle());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 设置刷新时间
	 */
	private void updateRefreshTime() {
		// 设置上次刷新的标签
		String currentTime = DateUtil.formatMonthDayTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(currentTime);
	}

	/**
	 * 开始自动滚动切换传媒
	 */
	private void startAutoScroll() {
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 3, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * Must run after onCreateView has inflated headerView. The gallery height is width * 9 / 16 in
	 * integer pixels; for example, a 1080-pixel-wide screen gives 9720 / 16 = 607.
	 */
	public void initViews() {
		gallery = (GuideGallery) headerView
				.findViewById(R.id.image_wall_gallery);
		pageIndicator = (PageIndicatorView) headerView
				.findViewById(R.id.pageIndicatorView);
		galleryLayout = (RelativeLayout) headerView
				.findViewById(R.id.need_gone_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				headerView.getResources().getDisplayMetrics().widthPixels,
				(headerView.getResources().getDisplayMetrics().widthPixels * 9) / 16);
		galleryLayout.setLayoutParams(params);
		headerView.setVisibility(View.GONE);
		galleryLayout.setVisibility(View.GONE);
		galleryTitle = (TextView) headerView.findViewById(R.id.gallery_title);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 取得点击的ITEM
				Intent intent = activity.getIntent();
				ContentItem item = items.get(position);
				intent.putExtra("offlilne", false);
				intent.putExtra("contentid", item.getContentId2());
				intent.putExtra("mDrabeTroItemBase", item);
				if (AppUtils.isNetworkConnected(activity)) {
					ShareHelper.startDetailActivity(activity, intent,
							item.getModelId());
				}else{
					AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				}
			}
		});
	}

	/**
	 * <p>
	 * 设置加载数据错误或错误提示
	 * </p>
	 * <p>
	 * 下拉刷新时，列表与幻灯片均为空则显示提示，否则隐藏提示。
	 * </p>
	 * 
	 * @param isNetworkError
	 *            　是否是网络引发的错误，是则显示网络错误提示，否则显示无数据提示
	 * @see ThemeUtils#showLoadingState(RelativeLayout, TextView, ImageView,
	 *      ProgressBar, int, int)
	 */
	public void updateEmptyState(boolean isNetworkError) {
		// The panel appears only for a pull-down refresh when both the article list and the slides
		// are empty; paging at the bottom never shows it.
		if (refreshFromTop && (AppUtils.isEmptyObject(newsEntries)||newsEntries.size()==0) && (AppUtils.isEmptyObject(items)||items.size()==0) ) {
			if (isNetworkError) { // 如果网络错误
				ThemeUtils.showLoadingState(loadLayout, loadText, loadImage,
						loadProgress, R.drawable.icon_load_net_down,
						R.string.net_error);
			} else {
				// 无数据
				ThemeUtils.showLoadingState(loadLayout, loadText, loadImage,
						loadProgress, R.drawable.icon_load_data_none,
						R.string.collectisnull);
			}
		} else {
			loadLayout.setVisibility(View.GONE);
		}
	}

	// 从网络获取数据
	public void loadFromNetwork() {
		try {
			newsResponse = DrabeTro.getApiClient().getSlides(catId, catName, "");
			if (AppUtils.isEmptyObject(newsResponse)) { 
				AppUtils.sendMessage(handler, 5);

			} else {
				if (newsResponse.getCount()!=0) {
					items = newsResponse.getItems();
					ContentDbFacade.deleteSlides(activity, catId, "app:news");
					ContentDbFacade.saveSlides(activity, items);
					AppUtils.sendMessage(handler, 2);
				}else{
					AppUtils.sendMessage(handler, 5);
					items = new ArrayList<>();
					ContentDbFacade.deleteSlides(activity, catId, "app:news");
				}

			}
		} catch (NoMoreDataException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新slide顯示（顯示／隱藏）
	 */
	public void updateGalleryVisibility() {
		// Both the inner gallery layout and the whole list header are hidden together, so an empty
		// gallery takes no space above the list.
		galleryLayout.setVisibility(AppUtils.isEmptyObject(items) || items.size() == 0 ? View.GONE
				: View.VISIBLE);
		headerView.setVisibility(AppUtils.isEmptyObject(items) || items.size() == 0 ? View.GONE
				: View.VISIBLE);
	}

	// 从数据库获取数据
	public void loadFromDatabase() {
		try {
			items.clear();
			items = ContentDbFacade.getSlides(activity, catId, "app:news");
			if (items.size() > 0) {
				AppUtils.sendMessage(handler, 3);
			}else{
				AppUtils.sendMessage(handler, 6);
			}

		} catch (Exception e) {
		} finally {
			offlineItems = ContentDbFacade.getNewsList(activity,
					catId);
			newsEntries.clear();
			newsEntries.addAll(offlineItems);
			listAdapter.notifyDataSetChanged();
			if (!AppUtils.isEmptyObject(newsEntries)&&newsEntries.size()>0) {
				AppUtils.sendMessage(handler, 0);
			}
		}
	}

	public void stopAutoScroll() {
		// 停止轮播
		try {
			if (scheduler != null) {
				// Nulling the field lets the next startAutoScroll create a new executor, since a
				// shut-down one accepts no new tasks.
				scheduler.shutdown();
				scheduler = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// The adapter is built on newsEntries itself, so the handler's changes to that list are
		// what the adapter shows.
		listAdapter = new PagedNewsAdapter(activity, newsEntries, catId, "",
				"", catName);
		listView.setAdapter(listAdapter);
		// Loading only starts when hosted by DrabeTroHome; otherwise the list stays with an empty
		// adapter.
		if (DrabeTroHome.class.isInstance(activity)) {
			gallery.setmPager(DrabeTroHome.getPager());
			loadFromDatabase();
			if (AppUtils.isNetworkConnected(activity)) {
				ThemeUtils.showLoadingState(loadLayout, loadText, loadImage,
						loadProgress, R.drawable.icon_load_loading,
						R.string.loading);
				// Starting the pull-down animation calls onPullDownToRefresh, which starts the
				// first RefreshTask.
				refreshListView.doPullRefreshing(true, 50);
			} else {
				AppUtils.sendMessage(handler, 7);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The empty-state panel is also the retry button: tapping it starts the same pull-down
		// refresh.
		case R.id.re_content_with_imageView:
			if (AppUtils.isNetworkConnected(activity)) {
				ThemeUtils.showLoadingState(loadLayout, loadText, loadImage,
						loadProgress, R.drawable.icon_load_loading,
						R.string.loading);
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

        // Without arguments catId is -1 and catName is empty; both take part in every database and
        // network query.
        catId=getArguments() != null ? getArguments().getInt("catID") : -1;

		catName = getArguments() != null ? getArguments().getString("catName")
				: "";
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_news_fragment,
				container, false);

		loadLayout = (RelativeLayout) rootView
				.findViewById(R.id.re_content_with_imageView);
		loadLayout.setOnClickListener(this);
		loadImage = (ImageView) rootView.findViewById(R.id.add_load_image);
		loadProgress = (ProgressBar) rootView
				.findViewById(R.id.add_load_progress);
		loadProgress.setVisibility(View.GONE);
		loadText = (TextView) rootView.findViewById(R.id.add_load_text);
		refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_item_news);
		// Pulling up is disabled, but scroll loading is enabled, which calls onPullUpToRefresh
		// near the end of the list.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		// 从refreshListView里面获取listview
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(
				R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);
		headerView = inflater.inflate(R.layout.gallery_content_image, null);
		if (AppUtils.isDrawerMode()){
			DrabeTro.getSlidingMenu().addIgnoredView(headerView);
		}

		// Added before onActivityCreated sets the adapter; older platform versions of ListView
		// refuse header views added after setAdapter.
		listView.addHeaderView(headerView);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkConnected(activity)) {
							// refreshFromTop must be set before the task starts, because fetchData
							// reads it on the worker thread.
							refreshFromTop = true;
							new RefreshTask().execute();
						} else {
							AppUtils.sendMessage(handler, 8);
						}
						
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkConnected(activity)) {
							refreshFromTop = false;
							new RefreshTask().execute();
						} else {
							AppUtils.sendMessage(handler, 8);
						}
						
					}

				});

		updateRefreshTime();
		initViews();
        return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the executor thread, which would otherwise keep posting slide messages to a
		// fragment that has been destroyed.
		stopAutoScroll();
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
			long currentPausedTime = System.currentTimeMillis() / 1000;
			long timeInterval = currentPausedTime - lastPauseTime;
			if (lastPauseTime != 0 && timeInterval > 5 * 60) {
				// 暂停超过5分钟则刷新数据
				autoPlay = true;
				refreshListView.doPullRefreshing(true, 50);

			} else {
				// 上次暂停时间小于5分钟的话，就直接显示，不刷新数据
				if (!AppUtils.isEmptyObject(slidesAdapter) && items.size() > 0) {
					slidesAdapter = new NewsPageSlidesAdapter(activity,
							activity, items);
					gallery.setSelection(0);
					gallery.setAdapter(slidesAdapter);
					autoPlay = true;
					startAutoScroll();
				}
				lastPauseTime = 0;

			}

		} else {
			autoPlay = false;
			lastPauseTime = System.currentTimeMillis() / 1000;

		}
	}

	private class RefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the worker thread and always returns null; results go to the handler as
		 * messages. Exceptions from the top branch are swallowed, so finishLoad still resets the
		 * refresh indicators.
		 */
		protected String[] fetchData(Void... paramVarArgs) {

			if (!refreshFromTop) {
				// 加载下一页
				try {
					List<CacheableItem> entities = listAdapter
							.loadNextPage(null);
					// An empty page ends paging; otherwise the stored SwitchState decides whether
					// more pages exist.
					if (!AppUtils.isEmptyObject(entities) && entities.size() > 0) {
						AppUtils.sendMessageWithObject(handler,
								appendMessage, entities);
						SwitchState switchState = ContentDbFacade
								.getRefreshInfo(activity, catId, "app:news");
						hasMoreData = switchState.isChecked();
					} else {
						hasMoreData = false;
					}

				} catch (NoMoreDataException e) {
					e.printStackTrace();
				}

			} else {

                // The API client may not exist yet, for example after the application process
                // restarts, so it is created before loadFromNetwork uses it.
                if(AppUtils.isEmptyObject(DrabeTro.getApiClient()))
                    ((DrabeTro) activity.getApplicationContext()).initApiClient();

				loadFromNetwork();// 从网络获取最新的指定数量的条目数到数据库
				try {
					List<CacheableItem> entities = listAdapter
							.loadFirstPage(null);
					SwitchState switchState = ContentDbFacade.getRefreshInfo(
							activity, catId, "app:news");
					if (!AppUtils.isEmptyObject(entities) && entities.size() > 0) {
						AppUtils.sendMessageWithObject(handler,
								replaceMessage, entities);
						hasMoreData = switchState.isOn();
						// The first page is now shown, so the next scroll load asks for page 2.
						listAdapter.setPageNumber(2);
					}
				} catch (Exception e) {
				}

			}
			return null;
		}

		/**
		 * Runs on the main thread from onPostExecute, after fetchData; message 0 then refreshes
		 * the header and the empty-state panel.
		 */
		protected void finishLoad(String[] result) {
			// 是否还有下一页
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			updateRefreshTime();
			AppUtils.sendMessage(handler, 0);
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return fetchData(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			finishLoad(result);
		}

	}
}
