/*
 * Shows a category's special topics as a list topped by a header image gallery, each filled first
 * from the local database and then from the network. onCreateView builds the list and header and
 * then calls initViews to wire the gallery. onActivityCreated, only under DrabeTroHomeSpecial,
 * loads stored slides and list entries and then starts a pull refresh. Each refresh or scroll load
 * runs a SpecialLoadTask that fetches slides through the API client and a list page through
 * galleryAdapter, the list's NewsItemAdapter, and posts the results to the handler. The handler
 * changes listItems, shows or hides the gallery and redraws.
 */
package com.drabetro.mobile.view.drag;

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
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.adapter.NewsItemAdapter;
import com.drabetro.mobile.adapter.SpecialPage_imagesAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SpecialItem;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.GuideGallery;
import com.drabetro.mobile.view.PageIndicatorView;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题新闻资讯列表
 *
 */
public class SpecialListFragment extends Fragment implements View.OnClickListener {
    public GuideGallery gallery;
    /**
     * Slides for the header gallery; loadGalleryFromDb fills this list in place, while a refresh
     * replaces the whole list object in the background.
     */
    List<CacheableItem> galleryItems = new ArrayList<CacheableItem>();
    public boolean firstLoad = true;
    Activity activity;
    public int count = 0;	/** 计数 */
    public Thread loadThread = null;
    private RelativeLayout galleryLayout;
    private NewsItemAdapter galleryAdapter;
    /**
     * 头部控件
     */
    private View headerView;
    private PageIndicatorView pageIndicator;
    private ListView listView;
    private int categoryId = 0;
    private String categoryName;
    private TextView galleryTitle;
    private long lastPauseTime = 0;
    /**
     * Entries of the list below the header, changed in loadListFromDb and in the handler.
     */
    List<CacheableItem> listItems = new ArrayList<CacheableItem>();
    private boolean isRefresh = true;
    private boolean hasMore = true;
    private boolean loaded = false;
    private PullToRefreshListView refreshListView;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private ProgressBar progressBar;
    private int selectedIndex = 0;

    /**
     * Codes 5 and 6 hide the gallery after no slides were found, from the network and the database
     * respectively; codes 2 and 3 rebuild it after slides were found.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 5:
                case 6:
                    galleryLayout.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:

                    showGallery();
                    break;
                case 0:
                    // Redraws the list and re-evaluates the placeholder; galleryAdapter here is
                    // the list's adapter, not the gallery's.
                    galleryAdapter.notifyDataSetChanged();
                    updateEmptyView(false);
                    break;
                case 4:
                    updateEmptyView(true);
                    AppUtils.setPageName(activity, "网络不给力，请稍后重试");
                    break;
                case appendWhat:
                    if (msg.obj != null) {
                        List<CacheableItem> appendItems = (List<CacheableItem>) msg.obj;
                        listItems.addAll(appendItems);
                        galleryAdapter.notifyDataSetChanged();
                    }
                    break;
                case refreshWhat:
                    if (msg.obj != null) {
                        List<CacheableItem> refreshItems = (List<CacheableItem>) msg.obj;
                        listItems.clear();
                        listItems.addAll(0, refreshItems);
                        galleryAdapter.notifyDataSetChanged();
                        updateEmptyView(false);
                    }
                    break;
                // Without network no task runs, so both refresh indicators are closed here instead
                // of in onPostExecute.
                case 8:
                    updateEmptyView(true);
                    AppUtils.setPageName(activity, "网络不给力，请稍后重试");
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    updateRefreshTime();
                    break;
            }
        }
    };
    private final int appendWhat = 0x100;
    private final int refreshWhat = 0x101;

    /**
     * 显示画廊数据
     */
    private void showGallery() {
        // Visibility is settled first, then a new SpecialPage_imagesAdapter is built over the
        // current galleryItems each time slides arrive.
        updateGalleryVisibility();
        SpecialPage_imagesAdapter adapter = new SpecialPage_imagesAdapter(activity, activity, galleryItems);
        gallery.setAdapter(adapter);

        // The indicator is hidden for zero or one slide: a count of 1 gives GONE, a count of 3
        // gives VISIBLE with three pages.
        pageIndicator.setVisibility(gallery.getAdapter().getCount() <= 1 ? View.GONE : View.VISIBLE);
        pageIndicator.setTotalPage(gallery.getAdapter().getCount());
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                selectedIndex = index;
                // Positions at or past the end of galleryItems are ignored before the cast, so a
                // shorter slide list is never indexed out of range.
                if (selectedIndex >= galleryItems.size()) {
                    return;
                }
                SpecialItem galleryItem = (SpecialItem) galleryItems.get(index);
                pageIndicator.setCurrentPage(index);
                galleryTitle.setText(galleryItem.getTitle());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * 刷新时间设置
     */
    private void updateRefreshTime() {
        String text = DateUtil.formatMonthDayTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * 控件初始化
     */
    public void initViews() {

        // Every view here is looked up in headerView, so initViews must run after onCreateView
        // inflates it.
        gallery = (GuideGallery) headerView.findViewById(R.id.image_wall_gallery);
        pageIndicator = (PageIndicatorView) headerView.findViewById(R.id.pageIndicatorView);

        galleryLayout = (RelativeLayout) headerView.findViewById(R.id.need_gone_layout);

        // Both the width and the height come from the display width. For example, a width of 1080
        // gives a layout of 1080 x 540.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels / 2);
        galleryLayout.setLayoutParams(para);

        // Header and gallery start hidden; updateGalleryVisibility shows them once galleryItems
        // has entries.
        headerView.setVisibility(View.GONE);
        galleryLayout.setVisibility(View.GONE);
        galleryTitle = (TextView) headerView.findViewById(R.id.gallery_title);

        /**图集画廊事件*/
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                // The clicked slide is read as an Article, and its content id and the item itself
                // go into the Intent.
                Article article = (Article) galleryItems.get(arg2);
                intent.putExtra("contentid", article.getContentId2());
                intent.putExtra("mDrabeTroItemBase", article);
                // Items with model id 1 open even offline; any other model needs a network,
                // otherwise only the network message is shown.
                if (article.getModelId() == 1 || AppUtils.isNetworkConnected(activity)) {
                    ShareHelper.startDetailActivity(activity, intent, article.getModelId());
                    ShareHelper.applyTransition(getActivity(), 0);
                } else {
                    AppUtils.setPageName(activity, "网络不给力，请稍后重试");
                }
            }
        });

    }

    /**
     * 设置空数据图片
     */
    public void updateEmptyView(boolean isOnline) {
        // The placeholder needs a refresh with both the list and the gallery empty, so slides
        // alone keep it hidden.
        if ((isRefresh) && (AppUtils.isEmptyObject(listItems) || (listItems.size() == 0))
                && (AppUtils.isEmptyObject(galleryItems) || (galleryItems.size() == 0))) {
            if (isOnline) {
                ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_net_down, R.string.net_error);
            } else {
                ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_data_none, R.string.collectisnull);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void updateGalleryVisibility() {
        // The gallery block and the whole header use the same emptiness test, so an empty gallery
        // leaves no blank header above the list.
        galleryLayout.setVisibility(AppUtils.isEmptyObject(galleryItems) || galleryItems.size() == 0 ? View.GONE : View.VISIBLE);
        headerView.setVisibility(AppUtils.isEmptyObject(galleryItems) || galleryItems.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 加载画廊
     */
    public void loadGalleryFromDb() {
        // A failure reading slides is caught, and finally still loads the list, so stored list
        // entries appear even without slides.
        try {
            List<CacheableItem> picPoticies = new ArrayList<CacheableItem>();
            List<SpecialItem> picPolicies = ContentDbFacade.getSpecialSlides(activity, categoryId);
            // Slides are replaced in place, then code 3 shows the gallery or code 6 hides it.
            galleryItems.clear();
            galleryItems.addAll(picPolicies);
            if (galleryItems.size() > 0) {
                AppUtils.sendMessage(handler, 3);
            } else {
                AppUtils.sendMessage(handler, 6);
            }
        } catch (Exception e) {
        } finally {
            loadListFromDb();
        }
    }

    /**
     * 加载专题列表
     */

    public void loadListFromDb() {
        // Load from DB firstly
        List<SpecialItem> fromDb = ContentDbFacade.getSpecials(activity, categoryId);
        // Stored entries replace listItems only when there are some; otherwise the current entries
        // stay.
        if (!AppUtils.isEmptyObject(fromDb) && (fromDb.size() > 0)) {
            listItems.clear();
            listItems.addAll(fromDb);
        }

        // A new adapter is built and set on each call, and SpecialLoadTask uses this field, so it
        // must exist before a pull refresh starts.
        galleryAdapter = new NewsItemAdapter(activity, listItems, categoryId, "", categoryName);
        galleryAdapter.notifyDataSetChanged();
        listView.setAdapter(galleryAdapter);

        // Code 0 redraws and hides the placeholder once there are entries.
        if (!AppUtils.isEmptyObject(listItems) && (listItems.size() > 0)) {
            AppUtils.sendMessage(handler, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // Loading starts only when the fragment is hosted by DrabeTroHomeSpecial. In any other
        // activity the adapter stays unset and pull actions have nothing to load.
        if (DrabeTroHomeSpecial.class.isInstance(activity)) {

            // Stored slides and list load before the refresh below, which needs the adapter that
            // loadListFromDb creates.
            loadGalleryFromDb();
            gallery.setmPager(DrabeTroHomeSpecial.getCurrentPager());
            if (AppUtils.isNetworkConnected(activity)) {
                ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_loading, R.string.loading);
                refreshListView.doPullRefreshing(true, 50);
            } else {
                // Code 4 shows the network-error placeholder only if neither stored list entries
                // nor slides were found.
                AppUtils.sendMessage(handler, 4);
            }
        }


    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            // Tapping the placeholder retries the same load that onActivityCreated starts.
            case R.id.re_content_with_imageView:
                if (AppUtils.isNetworkConnected(activity)) {
                    ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_loading, R.string.loading);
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
        // Without arguments categoryId is -1 and categoryName empty; with arguments that lack
        // catID, Bundle.getInt yields 0.
        categoryId = this.getArguments() != null ? this.getArguments().getInt("catID") : -1;
        categoryName = this.getArguments() != null ? this.getArguments().getString("catName") : "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_news_fragment, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.re_content_with_imageView);
        emptyLayout.setOnClickListener(this);
        emptyImage = (ImageView) view.findViewById(R.id.add_load_image);
        progressBar = (ProgressBar) view.findViewById(R.id.add_load_progress);
        progressBar.setVisibility(View.GONE);
        emptyText = (TextView) view.findViewById(R.id.add_load_text);

        /***************************  画廊  ******************************************/

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();

        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);

        headerView = inflater.inflate(R.layout.gallery_content_image, null);
        if (AppUtils.isDrawerMode()) {
            // In drawer mode the header is handed to the sliding menu as a view that starts no swipe.
            DrabeTro.getSlidingMenu().addIgnoredView(headerView);
        }
        // The header is added here, before loadListFromDb sets the adapter, an order that older
        // ListView versions require.
        listView.addHeaderView(headerView);
        // 设置监听方法
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(activity)) {
                    // isRefresh is set before the task starts, because doInBackground branches on
                    // it.
                    isRefresh = true;
                    new SpecialLoadTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 8);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(activity)) {
                    isRefresh = false;
                    new SpecialLoadTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 8);
                }
            }
        });


        updateRefreshTime();

        // initViews runs only after headerView is inflated and added, since it looks up the
        // gallery views in it.
        initViews();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Seconds since the epoch, compared in setUserVisibleHint.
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
        // Becoming visible more than 300 seconds after the last pause or hide starts a refresh:
        // hidden at 2000 and shown at 2301 gives 301 and a refresh. Otherwise the stored time is
        // cleared to 0, which never triggers one.
        if (isVisibleToUser) {
            long curTime = System.currentTimeMillis() / 1000;
            long during = curTime - lastPauseTime;
            if (lastPauseTime != 0 && during > 300) {
                refreshListView.doPullRefreshing(true, 50);
            } else {
                lastPauseTime = 0;
            }
        } else {
            lastPauseTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * 新闻列表加载线程
     */
    private class SpecialLoadTask extends AsyncTask<Void, Void, String[]> {


        @Override
        protected void onPostExecute(String[] result) {
            {
                // Both indicators close whichever pull ran, then hasMore decides whether scroll
                // loading continues.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(hasMore);
                updateRefreshTime();
                // Code 0 redraws after the page message sent from doInBackground.
                AppUtils.sendMessage(handler, 0);
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            List<CacheableItem> items = null;
            CacheableItem hasMoreFlag = null;
            // A scroll load appends the next page; hasMore follows the stored refresh info's
            // isChecked, and an empty page sets it false.
            if (!isRefresh) {
                try {
                    items = galleryAdapter.loadNextPage(hasMoreFlag);
                    SwitchState state;
                    if (!AppUtils.isEmptyObject(items) && (items.size() > 0)) {
                        AppUtils.sendMessageWithObject(handler, appendWhat, items);
                        state = ContentDbFacade.getRefreshInfo(activity, categoryId, "app:special");
                        hasMore = state.isChecked();
                    } else {
                        hasMore = false;
                    }
                } catch (NoMoreDataException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    try {
                        // The fetched slides replace the galleryItems field itself, which
                        // showGallery later reads. The stored slides for categoryId are deleted
                        // before the size check, so an empty result also clears them.
                        galleryItems = DrabeTro.getApiClient().getSpecialSlidesByClass(activity, "", categoryId);
                        ContentDbFacade.deleteSpecialSlides(activity, categoryId);
                        if (galleryItems.size() > 0) {
                            ContentDbFacade.saveSpecialSlides(activity, galleryItems, categoryId, "app:special");
                            AppUtils.sendMessage(handler, 2);
                        } else {
                            // Zero slides send code 5, which hides the gallery block, and
                            // galleryItems is reset to a new empty list.
                            AppUtils.sendMessage(handler, 5);
                            galleryItems = new ArrayList<>();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally
                    {
                        // finally loads the first list page whether or not the slide fetch threw;
                        // hasMore, the stored entries and the page index of 2 change only when
                        // that page has items.
                        items = galleryAdapter.loadFirstPage(hasMoreFlag);
                        SwitchState state = ContentDbFacade.getRefreshInfo(activity, categoryId, "app:special");
                        if (!AppUtils.isEmptyObject(items) && (items.size() > 0)) {
                            AppUtils.sendMessageWithObject(handler, refreshWhat, items);
                            // The stored specials for categoryId are replaced with this page,
                            // which loadListFromDb reads on the next start.
                            ContentDbFacade.replaceSpecials(activity, items, categoryId, categoryName);
                            hasMore = state.isOn();
                            galleryAdapter.setPageIndex(2);
                        }
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

    }
}
