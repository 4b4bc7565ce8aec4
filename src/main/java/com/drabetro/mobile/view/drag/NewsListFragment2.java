/*
 * Shows a pull-to-refresh list of items for one category, filled first from the local cache and
 * then through the adapter's page loads. Pulls and scroll loads start a NewsLoadTask. Its
 * background work fetches a page through the adapter and posts the result to the handler, which
 * changes items and redraws the list. isRefresh is set just before each task starts and picks
 * between replacing the list with a first page and appending a next page. hasMore is written by
 * the task and tells the list whether scroll loading may continue.
 */
package com.drabetro.mobile.view.drag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.ArticleListAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表
 */
public class NewsListFragment2 extends Fragment implements View.OnClickListener {
    public boolean firstLoad = true;
    Activity activity;
    /**
     * 计数
     */
    public int count = 0;
    public Thread loadThread = null;
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private ProgressBar progressBar;
    private int categoryId = 0;
    private long lastPauseTime = 0;
    private ArticleListAdapter adapter;
    /**
     * Backs the list on screen; it is changed in handleMessage and in loadCachedData, each change
     * followed by a redraw.
     */
    List<CacheableItem> items = new ArrayList<CacheableItem>();//图集列表数据项
    List<PictureItem> cachedItems = new ArrayList<PictureItem>();//缓存数据
    /**
     * True for a pull-down refresh and false for a scroll-triggered next page; updateEmptyView
     * shows the placeholder only while it is true.
     */
    private boolean isRefresh = true;
    /**
     * Written by the load task in the background and passed to setHasMoreData in onPostExecute.
     */
    private boolean hasMore = true;
    private String categoryName;
    private boolean loaded = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    updateEmptyView(false);
                    break;
                case 4:
                    updateEmptyView(true);
                    AppUtils.setPageName(activity, "网络不给力，请稍后重试");
                    break;
                // A next page is appended after the current items.
                case appendWhat:
                    if (msg.obj != null) {
                        List<CacheableItem> appendItems = (List<CacheableItem>) msg.obj;
                        items.addAll(appendItems);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A first page replaces every current item, and the placeholder is then
                // re-evaluated so it hides once the list has entries.
                case refreshWhat:
                    if (msg.obj != null) {
                        List<CacheableItem> refreshItems = (List<CacheableItem>) msg.obj;
                        items.clear();
                        items.addAll(0, refreshItems);
                        adapter.notifyDataSetChanged();
                        updateEmptyView(false);
                    }
                    break;
                // A pull without network starts no task, so onPostExecute never runs and both
                // refresh indicators are closed here instead.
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
    /**
     * These fields serve as case labels above, which compiles because private final int fields
     * with constant initializers are compile-time constants.
     */
    private final int appendWhat = 0x100;
    private final int refreshWhat = 0x101;

    /**
     * 刷新时间设置
     */
    private void updateRefreshTime() {
        String text = DateUtil.formatMonthDayTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * 加载本地缓存数据
     */
    public void loadCachedData() {
        // Reads the stored items for categoryId; items is overwritten only when that cache has
        // entries, so an empty cache leaves any shown items in place.
        cachedItems = ContentDbFacade.getGroupPics(activity, categoryId);
        if (!AppUtils.isEmptyObject(cachedItems) && cachedItems.size() > 0) {
            items.clear();
            items.addAll(cachedItems);
        }
        if (!AppUtils.isEmptyObject(items) && items.size() > 0) {
            // Code 0 redraws the list, and because items has entries here the placeholder is
            // hidden.
            AppUtils.sendMessage(handler, 0);
        }
    }

    /**
     * 设置空数据图片
     */
    public void updateEmptyView(boolean isOnline) {
        // The placeholder appears only when a refresh leaves the list empty; during scroll
        // loading, or whenever items has entries, it is hidden. isOnline true picks the
        // network-down image and net_error text, false the no-data image.
        if ((isRefresh) && (AppUtils.isEmptyObject(items) || (items.size() == 0))) {
            if (isOnline) {
                ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_net_down, R.string.net_error);
            } else {
                ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_data_none, R.string.collectisnull);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        /** 设置Adapter **/
        adapter = new ArticleListAdapter(activity, items, categoryId, "", "", categoryName);
        // The adapter is set before any load, because the handler and NewsLoadTask both call it
        // directly.
        listView.setAdapter(adapter);

        // Cached items show first so the list is not blank while the refresh below runs; with no
        // network, code 4 shows the network-error placeholder only if the cache left items empty.
        loadCachedData();
        if (AppUtils.isNetworkConnected(activity)) {
            ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_loading, R.string.loading);
            refreshListView.doPullRefreshing(true, 50);
        } else {
            AppUtils.sendMessage(handler, 4);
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

        /***************************  新闻列表  ******************************************/
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
        // Pull-up loading is off and scroll loading is on, so onPullUpToRefresh is reached by scrolling to
        // the end of the list.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        // 设置没有分割线
        listView.setDivider(null);
        // 设置点击的颜色为透明
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(activity)) {
                    // isRefresh is set before the task starts, because doInBackground reads it to
                    // choose the first-page path.
                    isRefresh = true;
                    new NewsLoadTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 8);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(activity)) {
                    isRefresh = false;
                    new NewsLoadTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 8);
                }
            }
        });

        updateRefreshTime();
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
        // Becoming visible refreshes only when more than 300 seconds passed since the last pause
        // or hide: hidden at 1000 and shown at 1400 gives 400 and a refresh, shown at 1200 gives
        // 200 and lastPauseTime is cleared to 0, which never triggers one.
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
    private class NewsLoadTask extends AsyncTask<Void, Void, String[]> {


        @Override
        protected void onPostExecute(String[] result) {
            {
                // Both indicators close whichever pull started the task, then hasMore from
                // doInBackground decides whether scroll loading stays on.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(hasMore);
                updateRefreshTime();
                // Code 0 redraws and re-evaluates the placeholder after the append or refresh
                // message sent from doInBackground.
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
            // The local items declared in each branch shadows the field, so the shown list changes
            // only through the handler.
            if (!isRefresh) {
                try {
                    List<CacheableItem> items = adapter.loadNextPage(null);
                    SwitchState state;
                    if (!AppUtils.isEmptyObject(items) && (items.size() > 0)) {
                        AppUtils.sendMessageWithObject(handler, appendWhat, items);
                        state = ContentDbFacade.getRefreshInfo(activity, categoryId, "app:picture");
                        // On append, hasMore comes from the stored refresh info's isChecked; an
                        // empty page sets it false, which ends scroll loading in onPostExecute.
                        hasMore = state.isChecked();
                    } else {
                        hasMore = false;
                    }
                } catch (NoMoreDataException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    List<CacheableItem> items = adapter.loadFirstPage(null);
                    SwitchState state = ContentDbFacade.getRefreshInfo(activity, categoryId, "app:picture");
                    // hasMore, the stored cache and the page index change only when the first page
                    // has items; an empty first page leaves the shown list and cache as they were.
                    if (!AppUtils.isEmptyObject(items) && (items.size() > 0)) {
                        AppUtils.sendMessageWithObject(handler, refreshWhat, items);
                        // The stored cache for categoryId is replaced with this page, which
                        // loadCachedData reads on the next start.
                        ContentDbFacade.replaceGroupPics(activity, items, categoryId, categoryName);
                        hasMore = state.isOn();
                        adapter.setPageIndex(2);
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

    }
}
