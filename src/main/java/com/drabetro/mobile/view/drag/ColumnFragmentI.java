/*
 * Shows one category's video list in a PullToRefreshListView. onActivityCreated fills items from
 * the database cache, then starts a pull-down refresh that reaches load(true); scrolling to the
 * list end reaches load(false). Each load runs a VideoLoadTask, whose background thread fetches
 * through the adapter and hands pages to handler, so items changes only on the main thread.
 * onPostExecute then ends the list's refresh states and posts MSG_UPDATE or MSG_NET_ERROR.
 * isRefresh and hasMore are shared between the main thread and the task.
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
import com.drabetro.mobile.adapter.VideoNewsAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Video list of one column (arguments catID, catName): cached rows first, then page 1 from the
 * network; scrolling to the end loads the next page.
 */
public class ColumnFragmentI extends Fragment implements View.OnClickListener {
    /**
     * MSG_APPEND and MSG_REFRESH carry a List<CacheableItem> in obj; MSG_UPDATE and MSG_NET_ERROR
     * carry nothing.
     */
    private static final int MSG_UPDATE = 0;
    private static final int MSG_NET_ERROR = 4;
    private static final int MSG_APPEND = 0x100;
    private static final int MSG_REFRESH = 0x101;

    private Activity activity;
    private PullToRefreshListView refreshListView;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private ProgressBar progressBar;
    private VideoNewsAdapter adapter;
    /**
     * The adapter is built over this same list, so it must be changed in place and not reassigned
     * for notifyDataSetChanged to show the changes.
     */
    private List<CacheableItem> items = new ArrayList<CacheableItem>();
    private int categoryId;
    private String categoryName;
    /**
     * isRefresh records whether the latest load was a pull-down, which also decides whether
     * updateEmptyView may show the placeholder. hasMore is written on the task thread and read in
     * onPostExecute.
     */
    private boolean isRefresh = true;
    private boolean hasMore = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    adapter.notifyDataSetChanged();
                    updateEmptyView(false);
                    break;
                // Both list states end here too, because when load finds no network no task runs
                // and onPostExecute never clears them.
                case MSG_NET_ERROR:
                    updateEmptyView(true);
                    AppUtils.setPageName(activity, "网络不给力，请稍后重试");
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    break;
                case MSG_APPEND:
                    items.addAll((List<CacheableItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                // A refresh replaces the cached rows shown from the database with the fetched
                // first page.
                case MSG_REFRESH:
                    items.clear();
                    items.addAll((List<CacheableItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    updateEmptyView(false);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the category id is -1 and the name is empty.
        categoryId = getArguments() != null ? getArguments().getInt("catID") : -1;
        categoryName = getArguments() != null ? getArguments().getString("catName") : "";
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

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
        // Pull-up by gesture is off; more rows load only when scrolling reaches the footer row.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        ListView listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(false);
            }
        });
        refreshListView.setLastUpdatedLabel(DateUtil.formatMonthDayTime(System.currentTimeMillis()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        adapter = new VideoNewsAdapter(activity, items, categoryId, categoryName, "");
        refreshListView.getRefreshableView().setAdapter(adapter);

        // Cached rows are shown before the network refresh below finishes.
        items.addAll(ContentDbFacade.getVideoList(activity, categoryId));
        if (items.size() > 0) {
            AppUtils.sendMessage(handler, MSG_UPDATE);
        }
        startRefresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.re_content_with_imageView) {
            startRefresh();
        }
    }

    private void startRefresh() {
        if (AppUtils.isNetworkConnected(activity)) {
            ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_loading, R.string.loading);
            // After 50 ms the list shows its header and calls onPullDownToRefresh, which runs
            // load(true).
            refreshListView.doPullRefreshing(true, 50);
        } else {
            // With no network the refresh never starts; an empty list then shows the network-down
            // placeholder.
            AppUtils.sendMessage(handler, MSG_NET_ERROR);
        }
    }

    private void load(boolean refresh) {
        if (AppUtils.isNetworkConnected(activity)) {
            // Set before execute(), because doInBackground reads it.
            isRefresh = refresh;
            new VideoLoadTask().execute();
        } else {
            AppUtils.sendMessage(handler, MSG_NET_ERROR);
        }
    }

    /**
     * The placeholder shows only when a refresh left the list empty.
     */
    private void updateEmptyView(boolean netError) {
        if (isRefresh && items.size() == 0) {
            if (netError) {
                ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_net_down, R.string.net_error);
            } else {
                ThemeUtils.showLoadingState(emptyLayout, emptyText, emptyImage, progressBar, R.drawable.icon_load_data_none, R.string.collectisnull);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private class VideoLoadTask extends AsyncTask<Void, Void, Void> {
        private boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (isRefresh) {
                    List<CacheableItem> page = adapter.loadFirstPage(null);
                    // A null or empty first page leaves items, the cache and hasMore unchanged;
                    // the MSG_UPDATE from onPostExecute then shows the no-data placeholder if
                    // items is empty.
                    if (page != null && page.size() > 0) {
                        AppUtils.sendMessageWithObject(handler, MSG_REFRESH, page);
                        // Only a non-empty first page replaces the cached rows.
                        ContentDbFacade.replaceVideos(activity, page, categoryId, categoryName);
                        // hasMore is read from the stored refresh info for this category under the
                        // "app:video" key, after the cache has been replaced.
                        hasMore = ContentDbFacade.getRefreshInfo(activity, categoryId, "app:video").isChecked();
                        adapter.setPageIndex(2);
                    }
                } else {
                    List<CacheableItem> page = adapter.loadNextPage(null);
                    if (page != null && page.size() > 0) {
                        AppUtils.sendMessageWithObject(handler, MSG_APPEND, page);
                        hasMore = ContentDbFacade.getRefreshInfo(activity, categoryId, "app:video").isChecked();
                    } else {
                        // A null or empty next page ends paging: the footer shows the no-more text
                        // and loadMore stops starting loads.
                        hasMore = false;
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from the database calls after MSG_REFRESH was
                // already sent, makes onPostExecute post MSG_NET_ERROR.
                failed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread and ends both the pull-down and pull-up states, whichever
            // load ran, then updates the footer from hasMore.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMore);
            refreshListView.setLastUpdatedLabel(DateUtil.formatMonthDayTime(System.currentTimeMillis()));
            AppUtils.sendMessage(handler, failed ? MSG_NET_ERROR : MSG_UPDATE);
        }
    }
}
