/*
 * Shows a list of videos with pull-to-refresh and loading more on scroll. onCreate sets up the
 * title bar buttons, the list and its adapter, then starts a pull-down refresh when the network is
 * up. Each refresh runs a new LoadVideosTask: its background step asks the adapter for the first
 * or next page depending on isRefreshing, and its post-execute step merges the result into the
 * shared items list that the adapter reads. A Handler keyed by integer codes switches between the
 * spinner, the reload icon and the list. onPause stores a timestamp in seconds, and onResume
 * triggers a refresh when more than 300 seconds have passed.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import com.drabetro.mobile.adapter.VideoListAdapter2;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.model.VideoItem2;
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

public class DrabeTroVideos extends DrabeTroAbscractActivity implements View.OnClickListener  {
        boolean isTab = false;
        private ProgressBar loadingBar;
        private ImageView reloadImage;
        private PullToRefreshListView refreshListView;
        private ListView listView;
        private Activity activity;
        List<CacheableItem> items;
        VideoListAdapter2 adapter;
        private boolean isRefreshing = true;
        private boolean hasMoreData = true;

        /**
         * Receives the integer codes posted through AppUtils.sendMessage, including some sent from
         * the background thread. It hides the spinner before every case, so the cases only decide
         * the reload icon and the list state.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingBar.setVisibility(View.GONE);
                switch (msg.what) {

                    // Code 3 is the settle state after a load: the reload icon appears only when
                    // items is empty, so a failed load over an existing list leaves the list
                    // visible.
                    case 3:
                        if (items.size() <= 0) {
                            loadingBar.setVisibility(View.GONE);
                            reloadImage.setVisibility(View.VISIBLE);
                        } else {
                            loadingBar.setVisibility(View.GONE);
                            reloadImage.setVisibility(View.GONE);
                        }

                        break;
                    // Code 4 marks the page as offline and then chains into code 3, which shows
                    // the reload icon only if nothing is listed yet.
                    case 4://無網络连接
                        AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
                        AppUtils.sendMessage(handler, 3);
                        break;
                    // Code 5 is sent from onCreate after cached items were copied into items, so
                    // the adapter must be told about them.
                    case 5: //刷新界面
                        loadingBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        break;

                    // Code 6 shows the reload icon whatever items holds, unlike code 3.
                    case 6:
                        loadingBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.VISIBLE);
                        break;
                    // Code 2 is sent by the pull listeners when offline. Both pull indicators are
                    // completed so the list does not stay stuck in its refreshing state.
                    case 2://无网络
                        AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        refreshUpdateTime();
                        break;
                    // Code 11 is posted by onResume after a long pause. It drives the same refresh
                    // path as a manual pull-down.
                    case 11: //執行下拉刷新
                        refreshListView.doPullRefreshing(true,50);
                        break;
                }

            }
        };

    /**
     * Stamps the list's last-updated label with the current time. It runs after each finished load
     * and each offline pull, and once at setup.
     */
    private void refreshUpdateTime() {
        String lastRefreshTime = DateUtil.formatMonthDayTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(lastRefreshTime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_videos;
    }

    /**
     * One instance is created per pull and executed once. Its fields are written in doInBackground
     * and read in onPostExecute, which AsyncTask runs in that order.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Stays null when nothing new arrived, which leaves items untouched.
         */
        private List<CacheableItem> loaded;
        /**
         * True only for first-page loads, so items is cleared before the fresh page is added.
         * Next-page loads leave it false and append.
         */
        private boolean replace;

        /**
         * Runs on the UI thread, so items is changed and the adapter notified in the same step.
         * The indicators are completed even when loaded is null, which ends every pull.
         */
        protected void onLoadFinished(String[] urls) {
            if (loaded != null) {
                if (replace) {
                    items.clear();
                }
                items.addAll(loaded);
            }
            adapter.notifyDataSetChanged();
            AppUtils.sendMessage(handler, 3);
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMoreData);
            refreshUpdateTime();
            super.onPostExecute(urls);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... arg0) {
            return fetchVideos(arg0);
        }

        @Override
        protected void onPostExecute(String[] result) {
            onLoadFinished(result);
        }

        /**
         * The branch depends on isRefreshing, which the refresh listener sets just before execute:
         * false means load the next page, true means reload the first page.
         */
        protected String[] fetchVideos(Void... arg0) {
            if (!isRefreshing) {
                try {
                    // This runs on the background thread, so the new page is only kept here and
                    // is added to the items list the adapter reads later, in onPostExecute on
                    // the UI thread.
                    List<CacheableItem> items_old = adapter.loadNextPage(null);
                    // An empty or missing page sets hasMoreData to false. onLoadFinished passes
                    // that flag to setHasMoreData.
                    if (!AppUtils.isEmptyObject(items_old) && items_old.size() > 0) {
                        loaded = items_old;
                        // Whether more pages exist is read from the stored refresh info's switch
                        // state, not inferred from the page size.
                        SwitchState switchState = ContentDbFacade.getRefreshInfo(activity, -40000, "app:video");
                        hasMoreData = switchState.isChecked();
                    } else {
                        hasMoreData = false;
                    }
                } catch (NoMoreDataException ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    // Here loadCachedVideos returns an empty list, so the branch that compares
                    // with cached items is only reached if it returns something.
                    List<CacheableItem> olditems = loadCachedVideos();
                    List<CacheableItem> newItems = adapter.loadFirstPage(null);
                    SwitchState switchState = ContentDbFacade.getRefreshInfo(activity, -40000, "app:video");
                    int newSize = newItems.size();
                    if (!AppUtils.isEmptyObject(newItems) && newSize > 0) {
                        if (olditems.size() > 0) {
                            VideoItem2 item_new = (VideoItem2) newItems.get(0);
                            VideoItem2 item_old = (VideoItem2) olditems.get(0);
                            // If the newest fetched item has the same sort time as the newest
                            // cached one, nothing is loaded. For example, both "X" means loaded
                            // stays null and the list is kept as is.
                            if (item_new.getSortTime().equals(item_old.getSortTime())) {
                                return null;
                            } else {
                                loaded = newItems;
                                replace = true;
                                hasMoreData = switchState.isChecked();
                                // After the first page is reloaded, the adapter's page index is
                                // reset so the next scroll load asks for page 2.
                                adapter.setPageIndex(2);
                            }
                        } else {
                            loaded = newItems;
                            replace = true;
                            hasMoreData = switchState.isChecked();
                            adapter.setPageIndex(2);
                        }
                    } else {
                        // Posted from the background thread. The Handler runs it on its own
                        // thread, and onPostExecute sends code 3 again anyway.
                        AppUtils.sendMessage(handler, 3);
                    }
                } catch (NoMoreDataException ex) {
                    AppUtils.sendMessage(handler, 3);
                }
            }
            return null;

        }
    }

    /**
     * Acts as the cache source for onCreate and the refresh path. Callers treat an empty list as
     * no cache.
     */
    public List<CacheableItem> loadCachedVideos() {
        return new ArrayList<CacheableItem>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and every findViewById.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity(this);
        // Kept so that the inner listeners, the Handler and the task can reach the activity.
        activity = this;
        ThemeUtils.setTitleBarColor(activity);

        TextView text = (TextView) findViewById(R.id.title_tv);
        Intent intent = activity.getIntent();
        String titleName = intent.getStringExtra("titleName");
        // Uses the "titleName" extra when it is present, otherwise the default videos title.
        text.setText(AppUtils.isEmptyString(titleName) ? (getString(R.string.newsVideos)) : titleName + "");

        //设置左右按钮
        TextView send_btn = (TextView) findViewById(R.id.send_btn);
        TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        send_btn.setOnClickListener(this);

        // There are three modes. A tab in drawer mode shows both menu buttons. A tab without
        // drawer mode hides both buttons. Otherwise only a back button is shown, and the layout
        // receives the activity.
        isTab = getIntent().getBooleanExtra("isTab",false);
        if(isTab && AppUtils.isDrawerMode()){
            send_btn.setVisibility(View.VISIBLE);
            ThemeUtils.setIconText(activity,cancel_btn,R.string.txicon_leftmenu_btn);
            ThemeUtils.setIconText(activity,send_btn,R.string.txicon_rightmenu_btn);
        } else if(isTab && !AppUtils.isDrawerMode()){
            cancel_btn.setVisibility(View.GONE);
            send_btn.setVisibility(View.GONE);
        } else {
            MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
            layout.setActivity(activity);
            send_btn.setVisibility(View.GONE);
            ThemeUtils.setIconText(activity,cancel_btn,R.string.txicon_goback_btn);
        }

        //加载视频列表
        loadingBar = (ProgressBar) this.findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        reloadImage = (ImageView) this.findViewById(R.id.reload_imageView);
        reloadImage.setOnClickListener(this);
        refreshListView = (PullToRefreshListView) this.findViewById(R.id.lv_item_news);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(activity)) {
                    // Set before execute, because fetchVideos reads it on the background thread to
                    // choose the first-page path.
                    isRefreshing = true;
                    new LoadVideosTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(activity)) {
                    isRefreshing = false;
                    new LoadVideosTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }
        });
        refreshUpdateTime();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = activity.getIntent();
                // The position indexes items directly. The activity's own intent is reused, so its
                // extras such as titleName and isTab are forwarded to the detail screen along with
                // contentid.
                VideoItem2 item2 = (VideoItem2) items.get(position);
                intent.putExtra("contentid", item2.getContentId2());
                intent.setClass(activity, DrabeTroVideosDetail.class);
                final Resources resource = activity.getBaseContext().getResources();
                ColorStateList csl = resource.getColorStateList(R.color.text_secondtext_color);
                TextView titlt_textview = (TextView) view.findViewById(R.id.news_list_item_title);
                // Recolours the tapped title to the secondary text colour to mark it as opened.
                titlt_textview.setTextColor(csl);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
            }
        });
        // items and adapter must exist before any refresh starts, because the Handler and
        // LoadVideosTask dereference both.
        items = new ArrayList<CacheableItem>();
        adapter = new VideoListAdapter2(activity, items);
        listView.setAdapter(adapter);
        // Any exception while copying the cache is swallowed, and startup continues with an empty
        // list.
        try {
            List<CacheableItem> olditems = loadCachedVideos();
            if (olditems.size() > 0) {
                items.clear();
                items.addAll(olditems);
                AppUtils.sendMessage(handler, 5);
            }
        } catch (Exception e) {

        }
        // When offline at startup, no load is attempted. Code 4 shows the offline page name and
        // the reload icon.
        if (AppUtils.isNetworkConnected(activity)) {
            loadingBar.setVisibility(View.VISIBLE);
            refreshListView.doPullRefreshing(true,500);
        } else {
            AppUtils.sendMessage(handler, 4);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // In drawer tab mode the left button opens the menu. Otherwise it closes the
                // screen with the transition used by Back.
                if(isTab && AppUtils.isDrawerMode()){
                    DrabeTro.getSlidingMenu().showMenu();
                } else {
                    finish();
                    ShareHelper.applyTransition(activity, 1);
                }
                break;
            case R.id.send_btn:
                if (isTab && AppUtils.isDrawerMode()) {
                    DrabeTro.getSlidingMenu().showSecondaryMenu();
                }
                break;
            case R.id.reload_imageView:
                if (AppUtils.isNetworkConnected(activity)) {
                    loadingBar.setVisibility(View.VISIBLE);
                    reloadImage.setVisibility(View.GONE);

                    // Reload goes through the same pull-down refresh as the user gesture, so
                    // isRefreshing becomes true and the first page is fetched.
                    refreshListView.doPullRefreshing(true,50);
                } else {
                    AppUtils.sendMessage(handler, 4);
                }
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
        // Back is consumed in every case. Tabs need a confirming second press, while other screens
        // close at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isTab){
                handleBackPress();
            } else {
                activity.finish();
                ShareHelper.applyTransition(activity, 1);
            }
            return true;
        }
        // Only Back is consumed here; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A second press within 2000 ms closes the screen. For example, a press at 10000 ms shows the
     * toast, a press at 11500 ms (1500 later) finishes, and a press at 12500 ms (2500 later) would
     * show the toast again.
     */
    public void handleBackPress() {
        long createTime = System.currentTimeMillis();
        if (createTime - lastBackPressTime > 2000) {
            ToastUtil.showToastById(activity, R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private long lastPauseTime = 0;
    private long lastBackPressTime = 0;
    @Override
    public void onPause() {
        super.onPause();
        // Stored in seconds, matching the seconds arithmetic in onResume.
        lastPauseTime = System.currentTimeMillis() / 1000;
        AppUtils.saveLongPreference(activity, "refresh_video", "time", lastPauseTime);//保存时间
    }
   @Override
    protected void onResume() {
        // A stored -1 is ignored and the in-memory value is kept. On a first start this can also
        // read a time saved in an earlier session, which then triggers a refresh.
        long temp = AppUtils.getLongPreference(activity, "refresh_video", "time");
        if (temp != -1) {
            lastPauseTime = temp;
        }
        // For example, pausing at 1000 s and resuming at 1400 s gives 400 > 300, so code 11 is
        // posted. The time is then reset to 0 in memory and in preferences, so it is used only
        // once.
        if (lastPauseTime != 0) {
            long cur = System.currentTimeMillis() / 1000;
            if (cur - lastPauseTime > 300) {
                AppUtils.sendMessage(handler, 11);
            }
            lastPauseTime = 0;
            AppUtils.saveLongPreference(activity, "refresh_video", "time", lastPauseTime);
        }
        super.onResume();
    }
}
