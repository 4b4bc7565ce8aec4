/*
 * Shows a pull-to-refresh list of action items: cached entries from local storage appear first,
 * then a RefreshTask fetches either the latest page or a further page on a background thread, and
 * the list is redrawn afterwards. The UI handler toggles the loading spinner and the reload icon
 * and settles the refresh widget, driven by numbered message codes. The isTab intent extra chooses
 * the mode: in tab mode the header buttons open the sliding side menus and back needs a double
 * press, while in standalone mode they close the screen. A pause timestamp saved through AppUtils
 * triggers an automatic refresh after more than five minutes away.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.ActionListAdapter;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.model.ActionItem;
import com.valnorel.mobile.model.DrabeTroItemBase;
import com.valnorel.mobile.model.ContentItem2;
import com.valnorel.mobile.model.ListPage;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroActions
        extends DrabeTroAbscractActivity
        implements View.OnClickListener {

    /**
     * Message codes: 2 ends both refresh states after a failed network check, 3 hides the spinner
     * and shows the reload icon only when the list is empty, 4 toasts and then posts 3, 5 shows
     * freshly filled items, 11 starts a programmatic pull refresh.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // Loading Failed
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    refreshList.onPullDownRefreshComplete(); // Pull down
                    refreshList.onPullUpRefreshComplete();
                    updateRefreshTime();
                    break;
                case 3: // Prompt information disappears from the ListView

                    // Example: after a failed first load with nothing cached, items is empty, so
                    // the reload icon stays visible for the user to tap.
                    if (items.size() > 0) {
                        loadingBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.GONE);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    AppUtils.sendHandlerMessage(uiHandler, 3);
                    break;
                case 5:
                    loadingBar.setVisibility(View.GONE);
                    reloadImage.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 11:
                    refreshList.doPullRefreshing(true, 50);
                    break;
            }
        }
    };
    private Activity activity;
    private PullToRefreshListView refreshList;
    private ListView listView;
    /**
     * The adapter, the cache loader in onCreate and RefreshTask all share this list; RefreshTask
     * adds to it and clears it before the adapter is notified.
     */
    List<ContentItem2> items; // Complex  list data
    ActionListAdapter adapter; // Complex List adapter
    /**
     * Picks RefreshTask's branch: true reloads the latest page and false appends the next page;
     * each refresh listener sets it just before starting the task.
     */
    private boolean pullDownRefresh = true;
    /**
     * Passed to refreshList.setHasMoreData after each task run.
     */
    private boolean hasMoreData = true;
    boolean isTab = false;
    private ProgressBar loadingBar;
    private ImageView reloadImage;
    /**
     * Held in seconds, not milliseconds; 0 means there is no pending pause to compare against.
     */
    private long lastPauseTime = 0L;
    /**
     * Milliseconds of the last back press that showed the exit toast.
     */
    private long lastBackPressTime = 0L;

    private void updateRefreshTime() {
        String refreshTime = DateUtil.formatTime(System.currentTimeMillis());
        refreshList.setLastUpdatedLabel(refreshTime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_actions;
    }

    public void handleBackPress() {
        // Example: a press at 0 ms shows the toast and records the time; a second press 1500 ms
        // later finishes the activity, while one 2500 ms later only shows the toast again.
        if ((System.currentTimeMillis() - this.lastBackPressTime) > 2000) {
            AppUtils.showToast(this.activity,
                    this.activity.getString(R.string.AgainToExit));
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            this.finish();
        }
    }

    public List<ContentItem2> loadCachedActions() {
        // The cache is a JSON object with a time string and a data array; each array element
        // becomes an ActionItem stamped with that shared time.
        List<ContentItem2> items = new ArrayList<ContentItem2>();
        ContentItem2 item = null;
        try {
            String cacheJson = AppUtils.readString(activity, "first_page_action_info");
            if (!AppUtils.isEmpty(cacheJson)) {
                JSONObject jsonObject = new JSONObject(cacheJson);
                String refreshTime = jsonObject.getString("time");
                JSONArray jArray = jsonObject.getJSONArray("data");
                int len = jArray.length();
                for (int i = 0; i < len; i++) {
                    item = new ActionItem(jArray.getJSONObject(i), refreshTime, 0, "app:activity");
                    items.add(item);
                }
            }
        } catch (Exception e) {
            AppUtils.sendHandlerMessage(uiHandler, 3);
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel_btn:
                // Only a logged-in tab screen uses the header buttons for the side menus;
                // otherwise the left button acts as back.
                if (isTab && AppUtils.isLoggedIn()) {
                    DrabeTro.getSlidingMenu().showLeftMenu(); // Click Menu Button
                } else {
                    finish();
                    ActivityTransition.animate(activity, 1);
                }
                break;
            case R.id.send_btn:
                if (isTab && AppUtils.isLoggedIn()) {
                    DrabeTro.getSlidingMenu().showRightMenu();
                }
                break;
            case R.id.reload_imageView:
                // Tapping the reload icon swaps it for the spinner and starts a pull refresh, or
                // just toasts through code 4 when offline.
                if (AppUtils.isNetworkAvailable(activity)) {
                    loadingBar.setVisibility(View.VISIBLE);
                    reloadImage.setVisibility(View.GONE);
                    refreshList.doPullRefreshing(true, 50);
                } else {
                    AppUtils.sendHandlerMessage(uiHandler, 4);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before initContentView, because window features have to be requested before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.initContentView(savedInstanceState);
        // Registered here and removed again in onDestroy.
        ActivityRegistry.add(this);
        this.activity = this;
        IconFontUtil.loadFont(this.activity); // icon
        TextView tvTitle = (TextView) this.findViewById(R.id.title_tv);
        String title = this.activity.getIntent().getStringExtra("titleName");
        tvTitle.setText(AppUtils.isEmpty(title) ? this.getString(R.string.ActionApp) : ("" + title));

        final TextView btnSend = (TextView) this.findViewById(R.id.send_btn);
        final TextView btnCancel = (TextView) this.findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        this.isTab = this.getIntent().getBooleanExtra("isTab", false);
        // Three header layouts: a logged-in tab shows both menu icons, a logged-out tab hides both
        // buttons, and standalone mode hides the right button and shows a back icon.
        if (isTab && AppUtils.isLoggedIn()) {
            btnSend.setVisibility(View.VISIBLE);
            IconFontUtil.setIcon(this.activity, btnCancel,
                    R.string.txicon_leftmenu_btn);
            IconFontUtil.setIcon(this.activity, btnSend,
                    R.string.txicon_rightmenu_btn);
        } else if (isTab && !AppUtils.isLoggedIn()) {
            btnCancel.setVisibility(View.GONE);
            btnSend.setVisibility(View.GONE);
        } else {
            MyRelativeLayout my = (MyRelativeLayout) this.findViewById(R.id.all_layout);
            my.setActivity(this.activity);
            btnSend.setVisibility(View.GONE);
            IconFontUtil.setIcon(this.activity, btnCancel,
                    R.string.txicon_goback_btn);
        }
        loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        this.reloadImage = (ImageView) findViewById(R.id.reload_imageView);
        reloadImage.setOnClickListener(this);
        this.refreshList = (PullToRefreshListView) this.findViewById(R.id.lv_item_news);
        // Further pages are loaded by scrolling to the end rather than by pulling up.
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network it posts code 2, so the refresh indicator stops instead of
                // spinning.
                if (AppUtils.isNetworkAvailable(activity)) {
                    pullDownRefresh = false;
                    new RefreshTask().execute();
                } else {
                    AppUtils.sendHandlerMessage(uiHandler, 2);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    pullDownRefresh = true;
                    new RefreshTask().execute();
                } else {
                    AppUtils.sendHandlerMessage(uiHandler, 2);
                }
            }
        });
        updateRefreshTime();    // Update the display time

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reuses this activity's own intent, so extras such as "isTab" and "titleName"
                // travel to DrabeTroActionDetail along with "contentid".
                Intent intent = activity.getIntent();
                intent.putExtra("contentid", ((ActionItem) items.get(position)).getContentId());
                intent.setClass(activity, DrabeTroActionDetail.class);
                activity.startActivity(intent);
                ActivityTransition.animate(activity, 0);
            }
        });
        // The adapter is bound to this list instance, so later code has to change items in place
        // rather than reassign it.
        items = new ArrayList<ContentItem2>();
        adapter = new ActionListAdapter(this.activity, this.items);
        listView.setAdapter(adapter);
        try {
            // Cached entries are shown at once through code 5 while the network load is still
            // pending.
            List<ContentItem2> tmpItems = this.loadCachedActions();
            if (tmpItems.size() > 0) {
                items.clear();
                items.addAll(tmpItems);
                AppUtils.sendHandlerMessage(uiHandler, 5);
            }
        } catch (Exception e) {
        }
        // An offline start leaves only the cached items, and shows the reload icon if there are
        // none.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadingBar.setVisibility(View.VISIBLE);
            refreshList.doPullRefreshing(true, 500);    // Manual pulls down loading information
        } else {
            AppUtils.sendHandlerMessage(uiHandler, 4);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.remove(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event returns true, so keys other than back are consumed here as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isTab) {
                this.handleBackPress();
            } else {
                this.activity.finish();
                ActivityTransition.animate(activity, 1);
            }

        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved in seconds through AppUtils.saveLong so that onResume can read it back and measure
        // the time away.
        this.lastPauseTime = System.currentTimeMillis() / 1000;
        AppUtils.saveLong(activity, "refresh_actions", "time", this.lastPauseTime);
    }

    @Override
    protected void onResume() {
        long pauseTimestamp = AppUtils.readLong(activity, "refresh_actions",
                "time");
        // A stored value of -1 is ignored, keeping the in-memory time.
        if (pauseTimestamp != -1) {
            this.lastPauseTime = pauseTimestamp;
        }
        if (lastPauseTime != 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            // Example: paused at 1000 s and resumed at 1400 s gives 400 s, above 300, so code 11
            // triggers a refresh; resuming at 1200 s does not.
            if ((currentTime - lastPauseTime) > 5 * 60) {
                AppUtils.sendHandlerMessage(uiHandler, 11);
            }
            // Clearing both the field and the stored copy means a later resume without a new pause
            // cannot trigger the refresh again.
            lastPauseTime = 0;
            AppUtils.saveLong(activity, "refresh_actions", "time", lastPauseTime);
        }
        super.onResume();
    }

    /**
     * Runs the network and database calls off the UI thread; onPostExecute then redraws and
     * settles the refresh widget on the UI thread, whichever branch ran.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            // items was changed in doInBackground, so the adapter is told here on the UI thread.
            adapter.notifyDataSetChanged();
            refreshList.onPullDownRefreshComplete();
            refreshList.onPullUpRefreshComplete();
            refreshList.setHasMoreData(hasMoreData);
            updateRefreshTime();
            AppUtils.sendHandlerMessage(uiHandler, 3);
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // A false flag takes the append branch, true takes the reload branch.
            if (!pullDownRefresh) {
                try {
                    List<ContentItem2> moreItems = adapter.loadMore(null);
                    // A null or empty page ends paging by setting hasMoreData to false; an
                    // ApiException leaves hasMoreData unchanged.
                    if (!AppUtils.isNullOrEmpty(moreItems)
                            && moreItems.size() > 0) {
                        items.addAll(moreItems);
                        ListPage activityPage = ColumnDao.queryPage((Context) activity, -1,
                                "app:activity");
                        hasMoreData = activityPage.hasNextPage();
                    } else {
                        hasMoreData = false;
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The cached list is read again only to compare its first item with the first
                    // fresh item.
                    List<ContentItem2> cachedItems = loadCachedActions();
                    List<ContentItem2> latestItems = adapter.loadLatest(null);
                    ListPage activityPage = ColumnDao.queryPage((Context) activity, -1,
                            "app:activity");
                    if (!AppUtils.isNullOrEmpty(latestItems) && latestItems.size() > 0) {
                        if (cachedItems.size() > 0) {
                            DrabeTroItemBase ai1 = (ActionItem) latestItems.get(0);
                            DrabeTroItemBase ai2 = (ActionItem) cachedItems.get(0);
                            // Example: if the newest fetched item has the same id as the first
                            // cached item, the list is left as it is and hasMoreData keeps its
                            // earlier value; a different id replaces the whole list.
                            if (!ai1.getItemId().equals(ai2.getItemId())) {
                                items.clear();
                                items.addAll(0, latestItems);
                                hasMoreData = activityPage.hasMoreRecords();
                                adapter.setLoadState(2);
                            }

                        } else {
                            items.clear();
                            items.addAll(0, latestItems);
                            hasMoreData = activityPage.hasMoreRecords();
                            adapter.setLoadState(2);
                        }
                    } else {
                        // When there are no fresh items it posts code 3, which shows the reload
                        // icon if the list is still empty.
                        AppUtils.sendHandlerMessage(uiHandler, 3);
                    }
                } catch (ApiException e) {
                    AppUtils.sendHandlerMessage(uiHandler, 3);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
