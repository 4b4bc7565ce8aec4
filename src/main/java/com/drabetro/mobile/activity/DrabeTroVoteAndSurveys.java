/*
 * Shows a list of either surveys or votes, chosen by the "isVote" intent extra, with pull-down
 * refresh and load-more on scroll. onCreate fills the shared items list at once from a cached JSON
 * first page, then starts a network refresh that runs LoadTask. LoadTask fetches pages through
 * NewsListAdapter on a background thread, and showResult merges them into items on the UI thread.
 * UI state changes go through numbered Handler messages. onPause and onResume keep the pause time
 * in preferences so that a return after more than five minutes refreshes the list on its own.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.NewsListAdapter;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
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

//投票调查列表
public class DrabeTroVoteAndSurveys extends DrabeTroAbscractActivity implements View.OnClickListener {

    private PullToRefreshListView refreshList;
    private ListView listView;
    private ProgressBar loadingBar;
    private ImageView reloadView;
    /**
     * Picks the LoadTask mode: true reloads the first page and false fetches the next page; each
     * refresh callback sets it just before starting a task.
     */
    private boolean refreshing = true;
    /**
     * Written by LoadTask in the background and handed to refreshList.setHasMoreData once the task
     * finishes.
     */
    private boolean hasMore = true;
    /**
     * Chooses the cache key, the detail screen and the default title; for any value other than 0
     * or 1, loadLocalItems finds no cache key and returns an empty list.
     */
    private int kind;//0 为调查，1 为投票，默认为1
    private Activity activity;
    NewsListAdapter adapter;
    /**
     * The one list the adapter displays; it changes only in onCreate and showResult, both of which
     * run on the UI thread.
     */
    List<CacheableItem> items;

    private void updateRefreshTime() {
        //更新时间
        String lastTime = DateUtil.formatMonthDayTime(System.currentTimeMillis());
        refreshList.setLastUpdatedLabel(lastTime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_videos;
    }

    /**
     * A Handler built with no Looper binds to the thread that creates it, here the main thread, so
     * messages sent from doInBackground update views safely. Message codes: 2 ends both refresh
     * animations when offline; 3 hides the loading bar and shows the reload icon only when items
     * is empty; 4 shows the network message and then runs 3; 5 displays cached items; 11 starts a
     * refresh in code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    //网速不好的提示
                    AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    updateRefreshTime();
                    break;
                case 3:
                    // For example, a failed first load with nothing cached leaves items empty, so
                    // the reload icon appears and the user can tap it to retry.
                    if (items.size() > 0) {
                        loadingBar.setVisibility(View.GONE);
                        reloadView.setVisibility(View.GONE);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    //网络错误提示
                    AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
                    AppUtils.sendMessage(handler, 3);
                    break;
                case 5:
                    //对于首次开启加载本地文件
                    loadingBar.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 11:
                    //超时后自动刷新
                    refreshList.doPullRefreshing(true, 50);
                    break;
            }
        }
    };

    /**
     * Parses a cached string shaped like {"time":..., "data":[...]} into ArticleItems, each
     * stamped with the cache time. It is called from onCreate on the UI thread and from LoadTask
     * on a background thread. On a parse error it returns whatever items it built before the error
     * and posts message 3.
     */
    public List<CacheableItem> loadLocalItems() {
        List<CacheableItem> articles = new ArrayList<CacheableItem>();
        try {
            String cacheString = "";
            switch (kind) {
                case 0:
                    cacheString = AppUtils.getFirstPageInfo(activity, "first_page_survey_info");
                    break;
                case 1:
                    cacheString = AppUtils.getFirstPageInfo(activity, "first_page_vote_info");
                    break;
            }
            // An empty cache string gives an empty list, with no error.
            if (!AppUtils.isEmptyString(cacheString)) {
                JSONObject jss = new JSONObject(cacheString);
                String cacheTimeString = jss.getString("time");
                JSONArray data = jss.getJSONArray("data");
                int length = data.length();
                for (int i = 0; i < length; i++) {
                    JSONObject article = data.getJSONObject(i);
                    ArticleItem item = new ArticleItem(article, cacheTimeString);
                    articles.add(item);
                }
            }
        } catch (Exception e) {
            AppUtils.sendMessage(handler, 3);
        }
        return articles;
    }

    private long lastPauseTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.noOpLog("保存");
        // Stored in seconds under one key that votes and surveys share.
        lastPauseTime = System.currentTimeMillis() / 1000;
        AppUtils.saveLongPreference(activity, "refresh_survey", "time", lastPauseTime);
    }

    @Override
    protected void onResume() {
        //数据刷新
        long savedTime = AppUtils.getLongPreference(activity, "refresh_survey", "time");
        if (savedTime != -1) {
            lastPauseTime = savedTime;
        }
        if (lastPauseTime != 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            // Example: paused at 1000 s and resumed at 1301 s gives 301 > 300, so message 11
            // triggers a refresh; a resume at exactly 1300 s does not.
            if (currentTime - lastPauseTime > 5 * 60) {
                //超出界限，刷新数据
                AppUtils.sendMessage(handler, 11);
            }
            // Resetting and saving 0 keeps a later launch from comparing against this old pause
            // time.
            lastPauseTime = 0;
            AppUtils.saveLongPreference(activity, "refresh_survey", "time", lastPauseTime);
        }
        super.onResume();
    }

    private long lastBackTime = 0;

    /**
     * Used for back presses when the screen is a tab. Presses at t and t+1500 ms close the screen.
     * A second press at t+2500 ms shows the toast again and restarts the 2000 ms window.
     */
    public void exitOnDoubleBack() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackTime > 2000) {
            ToastUtil.showToastById(activity, R.string.AgainToExit);
            lastBackTime = currentTime;
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_imageView:
                // Retries only when a network is present; otherwise message 4 keeps the reload
                // icon visible.
                if (AppUtils.isNetworkConnected(activity)) {
                    loadingBar.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    refreshList.doPullRefreshing(true, 50);
                } else {
                    AppUtils.sendMessage(handler, 4);
                }
                break;
            case R.id.cancel_btn:
                // In drawer tab mode the left button opens the left menu instead of closing the
                // screen.
                if (fromTab && AppUtils.isDrawerMode()) {
                    DrabeTro.getSlidingMenu().showMenu();
                } else {
                    this.finish();
                    ShareHelper.applyTransition(activity, 1);
                }
                break;
            case R.id.send_btn:
                if (fromTab && AppUtils.isDrawerMode()) {
                    DrabeTro.getSlidingMenu().showSecondaryMenu();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each pull starts a new task. doInBackground decides newItems, replace and hasMore, and
     * showResult applies them on the UI thread. The String[] result is always null.
     */
    private class LoadTask extends AsyncTask<Void, Void, String[]> {
        private List<CacheableItem> newItems;
        private boolean replace = false;

        @Override
        protected String[] doInBackground(Void... params) {
            // Load-more path. An empty page sets hasMore to false. A NoMoreDataException is only
            // printed, which leaves hasMore unchanged and newItems null, so the list stays as it
            // is.
            if (!refreshing) {
                //加载更多
                try {
                    List<CacheableItem> cacheableItems = adapter.loadNextPage(null);
                    if (!AppUtils.isEmptyObject(cacheableItems) && cacheableItems.size() > 0) {
                        newItems = cacheableItems;
                        SwitchState cacheableStates = AppUtils.createPageState(activity, kind);
                        hasMore = cacheableStates.isChecked();
                    } else {
                        hasMore = false;
                    }
                } catch (NoMoreDataException e) {
                    e.printStackTrace();
                }
            } else {
                //下拉刷新
                try {
                    // Pull-down path. The list is replaced only when the first fetched item's sort
                    // time differs from the first cached item's; when they match, newItems stays
                    // null and the shown list is kept. The casts assume both lists hold
                    // ArticleItems.
                    List<CacheableItem> local_cacheItems = loadLocalItems();
                    List<CacheableItem> cacheableItems = adapter.loadFirstPage(null);
                    SwitchState cacheableStates = AppUtils.createPageState(activity, kind);
                    int size = cacheableItems.size();

                    if (!AppUtils.isEmptyObject(cacheableItems) && size > 0) {
                        //如果有新数据才进行处理
                        if (local_cacheItems.size() > 0) {
                            //代表本地有数据，进行判断，新数据是否与旧数据重合，
                            //若不重合，替换列表数据，若重合，保持数据不变
                            ArticleItem newsItem = (ArticleItem)cacheableItems.get(0);
                            ArticleItem localItem = (ArticleItem)local_cacheItems.get(0);
                            String new_time = newsItem.getSortTime();
                            String local_time = localItem.getSortTime();
                            if (!new_time.equals(local_time)) {
                                replace = true;
                                newItems = cacheableItems;
                                hasMore = cacheableStates.isChecked();
                                // The first page is now loaded, so the next load-more asks for
                                // page 2.
                                adapter.setPageIndex(2);
                            }
                        }else{
                            // With no cache to compare against, any non-empty first page replaces
                            // the list.
                            replace = true;
                            newItems = cacheableItems;
                            hasMore = cacheableStates.isChecked();
                            adapter.setPageIndex(2);
                        }
                    }else{
                        // An empty fetch only refreshes the loading and reload views; showResult
                        // still stops the animations.
                        AppUtils.sendMessage(handler, 3);
                    }
                } catch (NoMoreDataException e) {
                    AppUtils.sendMessage(handler, 3);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String[] strings) {
            showResult(strings);
        }

        protected void showResult(String[] strings) {
            // Both indicators are stopped because the same task serves pull-down and load-more.
            refreshList.onPullDownRefreshComplete();//停止刷新
            refreshList.onPullUpRefreshComplete();
            refreshList.setHasMoreData(hasMore);
            updateRefreshTime();
            if (newItems != null) {
                // When replace is true, items is cleared and refilled; otherwise new pages are
                // appended after the current items.
                if (replace) {
                    items.clear();
                }
                items.addAll(newItems);
            }
            adapter.notifyDataSetChanged();
            // Hides the loading bar now that the data has settled.
            AppUtils.sendMessage(handler, 3);
            super.onPostExecute(strings);
        }

    }

    /**
     * Read from the "isTab" extra; it sets the title-bar buttons and how the back key behaves.
     */
    boolean fromTab = false;

    //数据的加载【listview， 加载数据，初始化适配器】
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before the window content is set, so it comes before
        // super.onCreate; the findViewById calls follow it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        ActivityRegistry.addActivity(this);
        activity = this;

        ThemeUtils.setTitleBarColor(activity);

        TextView titleTxt = (TextView) findViewById(R.id.title_tv);

        // Defaults to 1, a vote list, when the extra is absent.
        kind = this.getIntent().getIntExtra("isVote", 1);
        String tempTitle = "";
        // A non-empty "titleName" extra replaces the default title for the kind.
        String titleName = activity.getIntent().getStringExtra("titleName");
        if (AppUtils.isEmptyString(titleName)) {
            switch (kind) {
                case 0:
                    tempTitle = tempTitle + getString(R.string.SurveyApp);
                    break;
                case 1:
                    tempTitle = tempTitle + getString(R.string.TouPiaoApp);
                    break;
                default:
                    tempTitle = tempTitle + getString(R.string.TouPiaoApp);
                    break;
            }
        } else {
            tempTitle = tempTitle + titleName;
        }
        titleTxt.setText(tempTitle);


        TextView sendBtn = (TextView) findViewById(R.id.send_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        fromTab = getIntent().getBooleanExtra("isTab", false);
        // There are three layouts. A tab in drawer mode shows both menu icons. A tab without a
        // drawer hides both buttons. A screen that is not a tab shows only a back icon, and its
        // root layout receives the activity.
        if (fromTab && AppUtils.isDrawerMode()) {
            sendBtn.setVisibility(View.VISIBLE);
            ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_leftmenu_btn);
            ThemeUtils.setIconText(activity, sendBtn, R.string.txicon_rightmenu_btn);
        } else if (fromTab && !AppUtils.isDrawerMode()) {
            cancelBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
        } else {
            MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
            allLayout.setActivity(activity);
            sendBtn.setVisibility(View.GONE);
            ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
        }

        loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        reloadView = (ImageView) findViewById(R.id.reload_imageView);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(this);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // The pull-up gesture is off; load-more is driven by scrolling instead.
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //顶部刷新

                if (AppUtils.isNetworkConnected(activity)) {
                    // Set before execute so the new task takes the first-page branch.
                    refreshing = true;

                    new LoadTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //底部刷新
                if (AppUtils.isNetworkConnected(activity)) {
                    // Set before execute so the new task takes the next-page branch.
                    refreshing = false;
                    new LoadTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }
        });
        updateRefreshTime();

        items = new ArrayList<CacheableItem>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses this activity's own intent, so its extras (isVote, titleName, isTab) go
                // to the detail screen together with contentid.
                Intent detail = activity.getIntent();
                detail.putExtra("contentid", ((ArticleItem) items.get(position)).getContentId2());
                switch (kind) {
                    case 0:
                        detail.setClass(activity, DrabeTroSurveyDetail.class);
                        break;
                    case 1:
                        detail.setClass(activity, DrabeTroVoteDetail.class);
                        break;
                }
                //变色
                ColorStateList color = activity.getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
                TextView txt = (TextView) view.findViewById(R.id.news_list_item_title);
                txt.setTextColor(color);

                activity.startActivity(detail);
                ShareHelper.applyTransition(activity, 0);
            }
        });

        // Replaces the list made earlier, before the adapter exists; the click listener reads the
        // field when a tap happens, so it sees this list.
        items = new ArrayList<CacheableItem>();
        adapter = new NewsListAdapter(activity, items, kind);
        listView.setAdapter(adapter);
        try {
            // Cached items show at once through message 5, before any network result arrives.
            List<CacheableItem> local_listItems = loadLocalItems();

            if (local_listItems.size() > 0) {
                items.clear();
                items.addAll(local_listItems);
                AppUtils.sendMessage(handler, 5);
            }
        } catch (Exception e) {
        }
        if (AppUtils.isNetworkConnected(activity)) {
            loadingBar.setVisibility(View.VISIBLE);
            // The first refresh starts after 500 ms. Offline, message 4 leaves the reload icon
            // visible only if no cache was shown.
            refreshList.doPullRefreshing(true, 500);
        } else {
            AppUtils.sendMessage(handler, 4);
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
        // From a tab, back needs a double press; otherwise the screen closes with the exit
        // transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromTab) {
                exitOnDoubleBack();
            } else {
                activity.finish();
                ShareHelper.applyTransition(activity, 1);
            }
        }
        // Only BACK is reported as handled; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
