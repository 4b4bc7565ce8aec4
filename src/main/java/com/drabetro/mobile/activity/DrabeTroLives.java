/*
 * Shows a pull-to-refresh list of live video items, first filled from a cached JSON page and then
 * from the network. onCreate binds an empty shared list to the adapter, copies any cached items
 * into it, and then starts a pull-down refresh when a connection exists. Each pull-down or
 * scroll-to-end load runs a LivesLoadTask. The task fetches on a worker thread, keeps the result
 * in its own fields, and applies it to the shared list only in onPostExecute on the UI thread.
 * Integer handler messages route the loading, failure and refresh states. onPause and onResume
 * keep a seconds timestamp in preferences, so a return after more than five minutes starts a new
 * refresh.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.VideoListAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.model.VideoItem;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroLives extends DrabeTroAbscractActivity implements View.OnClickListener
{

    private ListView listView;
    private Activity activity;
    /**
     * Backs the adapter and is indexed by list position on item click; only onCreate and
     * onPostExecute change its contents, both on the UI thread.
     */
    List<CacheableItem> items;
    VideoListAdapter adapter;
    private PullToRefreshListView refreshView;
    private LoadingHelper loader;
    /**
     * Set by the refresh listener just before a task starts, so doInBackground knows whether to
     * replace the first page or append the next one; loadData also reads it.
     */
    private boolean isRefresh = true;
    /**
     * Written by the worker thread and handed to the list view in onPostExecute; a refresh that
     * finds nothing new leaves it unchanged.
     */
    private boolean hasMoreData = true;
    boolean isTab = false;


    /**
     * Message codes: 0, 2 and 4 are no-connection cases from item click, refresh and start-up; 3
     * is sent after a load or a failed cache read; 5 follows the cache being copied in; 11 comes
     * from onResume.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    AppUtils.setPageName(activity,activity.getString(R.string.net_isnot_response));
                    loadData(true);
                    break;
                case 2:
                    AppUtils.setPageName(activity,activity.getString(R.string.net_isnot_response));
                    loadData(true);
                    // Without a connection no task runs, so both refresh indicators have to be
                    // ended here or the list stays in its refreshing state.
                    refreshView.onPullDownRefreshComplete();
                    refreshView.onPullUpRefreshComplete();
                    updateRefreshTime();
                    break;
                case 3:
                case 6:
                    loadData(false);
                    break;
                case 5:
                    // The adapter is notified before loadData, so the size check there sees the
                    // cached items already shown.
                    adapter.notifyDataSetChanged();
                    loadData(false);
                    break;
                case 4:
                    AppUtils.setPageName(activity,activity.getString(R.string.net_isnot_response));
                    loadData(true);
                    break;
                case 11:
                    // Starts a pull-down refresh after a 50 ms delay, the same path the retry view
                    // uses.
                    refreshView.doPullRefreshing(true, 50L);
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Held in seconds, not milliseconds; 0 means no pause time has been recorded.
     */
    private long lastRefreshTime = 0;
    /**
     * Held in milliseconds for the double-press exit check.
     */
    private long lastBackPressTime = 0;

    private void updateRefreshTime() {
        String text = DateUtil.formatMonthDayTime(System
                .currentTimeMillis());
        refreshView.setLastUpdatedLabel(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_zhibos;
    }



    /**
     * The failure view appears only for a refresh that left the list empty; in every other case
     * the loading view is hidden. With cached items present and isRefresh true, message 5 lands
     * here and hides the loader.
     */
    public void loadData(boolean isNetworkError) {
        if(isRefresh&&(AppUtils.isEmptyObject(items)||items.size()==0)) {
            loader.showFailure(isNetworkError);
		} else {
            loader.hideLoading();
		}
    }

    /**
     * Expects a stored JSON object with a "time" string and a "data" array, and builds one
     * VideoItem from each array entry plus the shared time. When nothing is stored it returns an
     * empty list.
     */
    public List<CacheableItem> readCachedLives() {
        List<CacheableItem> items = new ArrayList<CacheableItem>();
        try {
            String json = AppUtils.getFirstPageInfo(activity, "first_page_live_info");
            if (!AppUtils.isEmptyString(json)) {
                JSONObject firstPage = new JSONObject(json);
                String time = firstPage.getString("time");
                JSONArray videoArray = firstPage.getJSONArray("data");
                int size = videoArray.length();
                for (int i = 0; i < size; i++) {
                    items.add(new VideoItem(videoArray.getJSONObject(i), time));
                }
            }
        } catch (Exception e) {
            // Items parsed before the exception stay in the returned list, so a half-read cache
            // still returns its leading entries.
            AppUtils.sendMessage(handler, 3);
        }
        return items;
    }

    /**
     * A second Back within 2000 ms closes the screen. Example: press at 10000 ms shows the toast;
     * a press at 11500 (1500 ms later) finishes; a press at 12500 instead (2500 ms later) shows
     * the toast again and restarts the window.
     */
    public void  handleBackPress(){
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > 2000) {
            ToastUtil.showToastById(activity,
                    R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_btn:
                // The header buttons open the side menus only on the tab screen in drawer mode;
                // outside drawer mode the cancel button closes the screen.
                if (isTab&& AppUtils.isDrawerMode()) {
                    DrabeTro.getSlidingMenu().showSecondaryMenu();
                }
                break;
            case R.id.cancel_btn:
                if (isTab&&AppUtils.isDrawerMode()) {
                    DrabeTro.getSlidingMenu().showMenu();
                }else{
                    finish();
                    ShareHelper.applyTransition(activity, 1);
                }
                break;
            case R.id.re_content_with_imageView:
                if(AppUtils.isNetworkConnected(activity)){
                    // Shows the loader and triggers the refresh gesture, which reaches
                    // onPullDownToRefresh and starts a task.
                    loader.showLoading();
                    refreshView.doPullRefreshing(true, 50L);
                }else{
                    AppUtils.sendMessage(handler, 4);
                }
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before the window content is set, so it comes ahead
        // of super.onCreate; the findViewById calls after it rely on the layout being in place by
        // then.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity(this);
        activity = this;
        ThemeUtils.setTitleBarColor(activity);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        String titleName=activity.getIntent().getStringExtra("titleName");
        // Falls back to the newsLives string when the "titleName" extra is missing or empty.
        titleView.setText(AppUtils.isEmptyString(titleName)?getString(R.string.newsLives):""+titleName);
        TextView rightTv = (TextView) findViewById(R.id.send_btn);
        TextView leftTv = (TextView) findViewById(R.id.cancel_btn);
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        isTab = getIntent().getBooleanExtra("isTab",false);
        // Three header modes: tab with drawer shows both menu icons, tab without drawer hides both
        // buttons, and a pushed screen shows only a back icon.
        if(isTab&&AppUtils.isDrawerMode()){
            rightTv.setVisibility(TextView.VISIBLE);
            ThemeUtils.setIconText(activity,leftTv, R.string.txicon_leftmenu_btn);
            ThemeUtils.setIconText(activity,rightTv, R.string.txicon_rightmenu_btn);
        }else if(isTab&&!AppUtils.isDrawerMode()){
            leftTv.setVisibility(View.GONE);
            rightTv.setVisibility(View.GONE);
        }else {
            MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
            layout.setActivity(activity);
            rightTv.setVisibility(TextView.GONE);
            ThemeUtils.setIconText(activity,leftTv, R.string.txicon_goback_btn);
        }

        loader=new LoadingHelper(activity,this);
        loader.showLoading();

        refreshView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // Next pages load when the list is scrolled to its end, not through a pull-up gesture.
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(true);

        listView = refreshView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(
                R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(activity)) {
                    isRefresh = true;
                    // isRefresh is set before execute so the worker thread reads the right mode.
                    new LivesLoadTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(activity)) {
                    isRefresh = false;
                    new LivesLoadTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }
        });
        updateRefreshTime();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (AppUtils.isNetworkConnected(activity)) {
                    // Reuses this activity's own intent, adding "contentid" and switching its
                    // target class, so the other extras are passed on to the detail screen.
                    Intent intent = activity.getIntent();
                    // The clicked position indexes the shared list directly, and the item is cast
                    // to VideoItem.
                    intent.putExtra("contentid", ((VideoItem) items.get(position)).getContentId());
                    intent.setClass(activity,
                            DrabeTroLivesDetail.class);
                    // Recolours the tapped title at once so the item reads as visited.
                    ColorStateList textColor = activity.getBaseContext()
                            .getResources()
                            .getColorStateList(R.color.text_secondtext_color);
                    ((TextView) view
                            .findViewById(R.id.news_list_item_title))
                            .setTextColor(textColor);
                    activity.startActivity(intent);
                    ShareHelper.applyTransition(activity, 0);
                } else {
                    AppUtils.sendMessage(handler, 0);
                }
            }
        });
        // The adapter gets the empty list before the cache is read; later changes are made to this
        // same list in place and reach the list view through notifyDataSetChanged.
        items = new ArrayList<CacheableItem>();
            adapter = new VideoListAdapter(
                    activity, items);
            listView.setAdapter(adapter);
            try {
                // Cached items are shown before any network result, so the screen is not blank
                // while the refresh runs.
                List<CacheableItem> loaded = readCachedLives();
                if (loaded.size() > 0) {
                    items.clear();
                    items.addAll(loaded);
                    AppUtils.sendMessage(handler, 5);
                }
            } catch (Exception ignored) {
            }
            if (AppUtils.isNetworkConnected(activity)) {
                // The 500 ms delay gives the first refresh time to start after the cached page has
                // been laid out.
                refreshView.doPullRefreshing(true, 500L);
            } else {
                // Message 4 shows the network failure view only if the cache left the list empty.
                AppUtils.sendMessage(handler, 4);
            }

    }

    protected void onDestroy() {
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * Back is handled here; other keys go on to the default handling.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent keyevent) {
        // Back is always consumed: the tab screen needs a double press, while a pushed screen
        // closes at once with the closing transition.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            if (isTab) {
                handleBackPress();
            } else {
                activity.finish();
                ShareHelper.applyTransition(activity, 1);
            }
            return true;
        }
        return super.onKeyDown(KeyCode, keyevent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stored in seconds under "refresh_lives"/"time" so onResume can measure time spent away.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        AppUtils.saveLongPreference(activity, "refresh_lives",
                "time", lastRefreshTime);
    }

    @Override
    protected void onResume() {
        long time = AppUtils.getLongPreference(activity, "refresh_lives",
                "time");
        // A stored value of -1 is treated as nothing saved, and the in-memory time is kept.
        if (time != -1) {
            lastRefreshTime = time;
        }
        // Refresh the list when the screen was left for more than five minutes
        if (lastRefreshTime != 0) {
            long zcurrentTime = System.currentTimeMillis() / 1000;
            // Example: paused at 1000 s and resumed at 1400 s gives 400 > 300, so message 11
            // starts a refresh; a resume at 1200 s gives 200 and no refresh.
            if (zcurrentTime - lastRefreshTime > 300) {
                AppUtils.sendMessage(handler, 11);
            }
            // Cleared and saved right away, so a later resume without a new pause does not trigger
            // again.
            lastRefreshTime = 0;
            AppUtils.saveLongPreference(activity, "refresh_lives",
                    "time", lastRefreshTime);
        }
        super.onResume();
    }

    /**
     * The result travels in pending and replace from doInBackground to onPostExecute; a null
     * pending means nothing is applied.
     */
    private class LivesLoadTask extends AsyncTask<Void, Void, String[]> {
        private List<CacheableItem> pending;
        private boolean replace;

        protected String[] doInBackground(Void... params) {
            // A next-page load is fetched on the worker thread and appended to the shared list in
            // onPostExecute, where the adapter is told about it.
            if (!isRefresh) {
                try {
                    List<CacheableItem> livesInfo = adapter
                            .loadNextPage(null);
                    // A non-empty page is kept for appending; an empty one ends paging.
                    if (!AppUtils.isEmptyObject(livesInfo)&& livesInfo.size() > 0) {
                        pending = livesInfo;
                        SwitchState refreshInfo = ContentDbFacade.getRefreshInfo(activity, -7, "app:live");
                        hasMoreData = refreshInfo.isChecked();
                    } else {
                        hasMoreData = false;
                    }

                } catch (NoMoreDataException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The cached first page is read only to compare its first item with the
                    // fetched one.
                    List<CacheableItem> firstInfoInDb = readCachedLives();
                    List<CacheableItem> loaded = adapter
                            .loadFirstPage(null);
                    SwitchState refreshInfo = ContentDbFacade.getRefreshInfo(activity, -7, "app:live");
                    int loadedSize = AppUtils.isEmptyObject(loaded) ? 0 : loaded.size();
                    if (AppUtils.isEmptyObject(loaded)||loadedSize <= 0) {
                        // An empty first page sends message 3, which shows the failure view only
                        // if the list is also empty.
                        AppUtils.sendMessage(handler, 3);
                    } else {
                        if (firstInfoInDb.size() > 0) {
                            // Only the first items' URLs are compared. When they match, the method
                            // returns with pending still null, so onPostExecute just ends the
                            // refresh and keeps the current list.
                            VideoItem rss = (VideoItem)loaded.get(0);
                            VideoItem rssInDb = (VideoItem)firstInfoInDb
                                    .get(0);
                            // Nothing new since the cached first page
                            if (rss.getUrl().equals(
                                    rssInDb.getUrl())) {
                                return null;
                            }else{
                                pending = loaded;
                                replace = true;
                                hasMoreData = refreshInfo.isOn();
                                // Once the first page replaces the list, the next scroll-to-end
                                // load asks the adapter for page 2.
                                adapter.setPage(2);
                            }
                        } else {
                            pending = loaded;
                            replace = true;
                            hasMoreData = refreshInfo.isOn();
                            adapter.setPage(2);
                        }
                    }
                } catch (NoMoreDataException e) {
                    AppUtils.sendMessage(handler, 3);
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, so the list change and the adapter notification happen together.
         * Both indicators end here even when nothing is pending.
         */
        protected void onPostExecute(String[] strings) {
            if (pending != null) {
                if (replace) {
                    items.clear();
                }
                items.addAll(pending);
            }
            adapter.notifyDataSetChanged();
            // Message 3 leads to loadData(false), which hides the loader or shows the failure view
            // when a refresh left the list empty.
            AppUtils.sendMessage(handler, 3);
            refreshView.onPullDownRefreshComplete();
            refreshView.onPullUpRefreshComplete();
            refreshView.setHasMoreData(hasMoreData);
            updateRefreshTime();
            super.onPostExecute(strings);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
