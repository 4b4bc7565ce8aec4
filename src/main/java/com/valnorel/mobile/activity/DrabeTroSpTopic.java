/*
 * Shows a list of special topics under a sliding image gallery, both inside a pull-to-refresh
 * list. On creation the list is filled from a cached first page, and a refresh starts when a
 * network is available. Each pull creates a LoadDataTask. A pull-down fetches fresh slides and the
 * first page, and a pull-up appends the next page. Background work reports to the UI thread by
 * sending numeric codes to messageHandler, which updates the list, the gallery, the page dots and
 * the loading and reload views. A pause time saved in preferences lets onResume refresh again
 * after more than 300 seconds away.
 */
package com.valnorel.mobile.activity;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.SpecialPage_imagesAdapter;
import com.valnorel.mobile.adapter.TopicListAdapter;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.entity.DrabeTroItemBase;
import com.valnorel.mobile.entity.ContentItem2;
import com.valnorel.mobile.entity.ListPage;
import com.valnorel.mobile.entity.SpecialTopicItem;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.TopicGallery;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroSpTopic extends DrabeTroAbscractActivity implements View.OnClickListener {
    /**
     * 图片轮播
     */
    private View headerView;
    private TextView titleView;
    /**
     * Index of the highlighted gallery dot; updatePointIndicator reads it as the previous dot
     * before moving it.
     */
    public int currentIndex = 0;
    public TopicGallery topicGallery;
    private LinearLayout pointLayout;
    /**
     * Backing list of TopicListAdapter, created in onCreate; it is cleared or appended to in place
     * so the adapter keeps the same list object.
     */
    List<ContentItem2> listItems;
    /**
     * Replaced as a whole by initGallery and by a pull-down task, not edited in place; message 1
     * builds a new gallery adapter over the current list.
     */
    List<ContentItem2> galleryItems = new ArrayList<>();
    private TopicListAdapter adapter;
    private RelativeLayout galleryDescLayout;
    private ListView listView;
    private PullToRefreshListView pullRefreshView;

    private ProgressBar loadingBar;
    private ImageView reloadButton;

    private Activity activity;
    /**
     * Set by each refresh callback before its task starts and read in doInBackground to choose
     * between appending a page and reloading.
     */
    private boolean isLoadMore = true;
    /**
     * Written by the task in the background and passed to the refresh view in onPostExecute.
     */
    private boolean hasMoreData = true;

    /**
     * Comes from the "isTab" intent extra and decides how the title bar buttons and the back key
     * behave.
     */
    boolean isTab = false;

    /**
     * 是否刚从后台返回，如果是，就检测新闻，小于五分钟就不刷新
     */
    private long lastPauseTime = 0L;

    /**
     * 点击返回的时间
     */
    private long lastBackPressTime = 0L;

    /**
     * Receives the numeric codes sent with AppUtils.sendMessage, so view changes happen on the
     * thread that owns this handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when a pull starts without a network; both refresh indicators are closed so
                // the list does not stay in its refreshing state.
                case 2:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    pullRefreshView.onPullDownRefreshComplete();
                    pullRefreshView.onPullUpRefreshComplete();
                    // 刷新时间
                    updateRefreshTime();
                    break;
                case 0:
                    // 更新下列表即可
                    adapter.notifyDataSetChanged();
                    break;
                // Shows the toast and then reuses code 8 to settle the loading and reload views.
                case 4:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    AppUtils.sendMessage(messageHandler, 8);
                    break;
                case 5:
                    loadingBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    loadingBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    break;
                // The reload button appears only when the list is still empty; with rows already
                // shown, only the spinner is hidden.
                case 8:
                    if (listItems.size() > 0) {
                        loadingBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.GONE);
                    }
                    else {
                        loadingBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (galleryItems.size() > 0) {
                        topicGallery.setVisibility(View.VISIBLE);
                        galleryDescLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        topicGallery.setVisibility(View.GONE);
                        galleryDescLayout.setVisibility(View.GONE);
                    }
                    break;
                // Rebuilds the gallery adapter and one dot per slide; the first dot gets the
                // current drawable to match index 0.
                case 1:
                    BaseAdapter galleryAdapter = new SpecialPage_imagesAdapter(activity, activity, galleryItems);
                    topicGallery.setAdapter(galleryAdapter);
                    if (galleryItems.size() > 0) {
                        topicGallery.setVisibility(View.VISIBLE);
                        galleryDescLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        topicGallery.setVisibility(View.GONE);
                        galleryDescLayout.setVisibility(View.GONE);
                    }
                    // 更新下列表即可
                    galleryAdapter.notifyDataSetChanged();
                    pointLayout.removeAllViews();

                    int count = galleryItems.size();
                    for (int i = 0; i < count; i++) {
                        ImageView imageView = new ImageView(activity);
                        imageView.setBackgroundResource(i == 0 ? R.drawable.feature_point_cur : R.drawable.feature_point);
                        pointLayout.addView(imageView);
                    }
                    // The dots are hidden only for a single slide; with two or more they are
                    // shown.
                    if (galleryItems.size() > 0 && galleryItems.size() == 1) {
                        pointLayout.setVisibility(View.GONE);
                    }
                    else {
                        pointLayout.setVisibility(View.VISIBLE);
                    }

                    // currentIndex is reset on a reload, so the title is taken from the first
                    // slide, which the indicator points at.
                    currentIndex = 0;
                    // Both senders post code 1 only when galleryItems is non-empty, so get(0)
                    // finds an element.
                    DrabeTroItemBase item = (SpecialTopicItem) galleryItems.get(currentIndex);
                    titleView.setText(item.getTitle());

                    break;
                // Sent by onResume and runs the same pull refresh as the reload button.
                case 11:
                    // 在上次刷新时间5分钟后刷新新闻
                    pullRefreshView.doPullRefreshing(true, 50L);
                    break;
            }

        }
    };

    /**
     * Labels the pull header with the present time, formatted by DateUtil.
     */
    private void updateRefreshTime() {
        String updateTime = DateUtil.formatTime(System.currentTimeMillis());
        pullRefreshView.setLastUpdatedLabel(updateTime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_videos;
    }

    /**
     * Swaps the two dot drawables and records the new index; if either index has no child view,
     * nothing changes and currentIndex stays as it was.
     */
    public void updatePointIndicator(int point) {
        View lastPointView = pointLayout.getChildAt(currentIndex);
        View currentPointView = pointLayout.getChildAt(point);
        if (lastPointView != null && currentPointView != null) {
            ImageView lastPoint = (ImageView) lastPointView;
            ImageView currentPoint = (ImageView) currentPointView;

            lastPoint.setBackgroundResource(R.drawable.feature_point);
            currentPoint.setBackgroundResource(R.drawable.feature_point_cur);

            currentIndex = point;
        }
    }

    // 设置在返回时的时间限制
    public void exitOnBackPress() {
        // 在2000毫秒内重复点击才会退出
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            // lastBackPressTime starts at 0, so the first press only shows the toast; for example,
            // a press at 10000 ms and another at 11500 ms differ by 1500, which is not over 2000,
            // so the second press finishes.
            ToastUtil.showToast(activity, R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        }
        else {
            finish();
        }
    }

    /**
     * Reads a JSON cache with a "time" string and a "data" array and turns each element into a
     * SpecialTopicItem; a blank cache gives an empty list.
     */
    public List<ContentItem2> loadFirstPageCache() {
        List<ContentItem2> itemlist = new ArrayList<>();
        try {
            String fileName = "first_page_special_info";
            String str = AppUtils.readCache(activity, fileName);
            if (!AppUtils.isBlank(str)) {
                JSONObject obj = new JSONObject(str);
                String time = obj.getString("time");
                JSONArray itemArray = obj.getJSONArray("data");
                int size = itemArray.length();
                for (int i = 0; i < size; i++) {
                    itemlist.add(new SpecialTopicItem(itemArray.getJSONObject(i), time, 0));
                }
            }
        } catch (Exception e) {
            // Items parsed before the failure stay in the returned list; code 8 then shows the
            // reload button if the list is still empty.
            AppUtils.sendMessage(messageHandler, 8);
        }
        return itemlist;
    }

    /**
     * Same format as the first-page cache but a different file; parse errors are ignored and the
     * items read so far are returned.
     */
    public List<ContentItem2> loadSlideCache() {
        List<ContentItem2> itemlist = new ArrayList<ContentItem2>();
        try {
            String fileName = "first_page_special_info_slide";
            String str = AppUtils.readCache(activity, fileName);
            if (!AppUtils.isBlank(str)) {
                JSONObject obj = new JSONObject(str);
                String time = obj.getString("time");
                JSONArray itemArray = obj.getJSONArray("data");
                int size = itemArray.length();
                for (int i = 0; i < size; i++) {
                    itemlist.add(new SpecialTopicItem(itemArray.getJSONObject(i), time, 0));
                }
            }
        } catch (Exception e) {
        }
        return itemlist;
    }

    /**
     * Runs from onStart, so the views are looked up, listeners attached and slides reloaded from
     * cache on every start, not only on creation.
     */
    public void initGallery() {
        topicGallery = (TopicGallery) headerView.findViewById(R.id.image_wall_gallery);
        galleryDescLayout = (RelativeLayout) headerView.findViewById(R.id.iamge_dec_layout);
        // Two synthetic touch events are built here and handed straight to the gallery's fling
        // handler with an x velocity of -800.
        MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0, (float) 89.333336, (float) 265.33334, 0);
        MotionEvent e2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 1, 300, (float) 238.00003, 0);
        topicGallery.onFling(e1, e2, -800, 0);
        pointLayout = (LinearLayout) headerView.findViewById(R.id.gallery_point_linear);
        titleView = (TextView) headerView.findViewById(R.id.txt_gallerytitle);

        topicGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Opens the detail screen for the tapped slide, passing its content id.
                intent.putExtra("contentid", ((SpecialTopicItem) galleryItems.get(position)).getContentId());
                intent.setClass(activity, DrabeTroSpTopicDetail.class);
                activity.startActivity(intent);
                ActivityTransition.apply(activity, 0);
            }

        });

        topicGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the title and the dots in step with the slide now selected.
                DrabeTroItemBase item = (SpecialTopicItem) galleryItems.get(position);
                titleView.setText(item.getTitle());
                updatePointIndicator(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        topicGallery.setVisibility(View.VISIBLE);
        galleryDescLayout.setVisibility(View.VISIBLE);
        // The gallery opens from the slide cache; fresh slides replace it when a LoadDataTask with
        // isLoadMore false finishes.
        galleryItems = loadSlideCache();
        // Code 1 rebuilds the gallery from the cached slides; code 3 hides it when the cache had
        // none.
        if (galleryItems.size() > 0) {
            AppUtils.sendMessage(messageHandler, 1);
        }
        else {
            AppUtils.sendMessage(messageHandler, 3);
        }
    }

    @Override
    public void onClick(View view) {
        // The two title bar buttons open the side menus only in tab mode with a side menu;
        // otherwise the cancel button closes the screen.
        switch (view.getId()) {
            case R.id.cancel_btn:
                if (isTab && AppUtils.hasSideMenu()) {
                    DrabeTro.getMainActivity().showLeftMenu();
                }
                else {
                    this.finish();
                    ActivityTransition.apply(activity, 1);
                }
                break;
            case R.id.send_btn:
                if (isTab && AppUtils.hasSideMenu()) {
                    DrabeTro.getMainActivity().showRightMenu();
                }
                break;
            default:
                //刷新
                if (view.getId() == R.id.reload_imageView) {
                    // Without a network the reload button stays and code 4 shows a toast, leaving
                    // the current rows in place.
                    if (AppUtils.isNetworkAvailable(activity)) {
                        loadingBar.setVisibility(View.VISIBLE);
                        reloadButton.setVisibility(View.GONE);
                        pullRefreshView.doPullRefreshing(true, 50L);
                    }
                    else {
                        AppUtils.sendMessage(messageHandler, 4);
                    }
                }
                break;
        }
    }

    /**
     * Order matters here: the adapter and its list are set up before the cache is loaded, and the
     * cache is shown before the network refresh starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setupActivity(savedInstanceState);
        ActivityRegistry.add(this);
        activity = this;
        IconFontUtil.init(activity);

        // 设置标题栏名称
        TextView top_title = (TextView) findViewById(R.id.title_tv);
        String titleName = activity.getIntent().getStringExtra("titleName");
        if (AppUtils.isBlank(titleName)) {
            titleName = getString(R.string.newsSpTopic);
        }
        else {
            titleName = titleName + "";
        }
        top_title.setText(titleName);

        TextView send_btn = (TextView) findViewById(R.id.send_btn);
        TextView cancle_btn = (TextView) findViewById(R.id.cancel_btn);
        cancle_btn.setOnClickListener(this);
        send_btn.setOnClickListener(this);

        // Three layouts follow: tab with side menu shows both menu icons, tab without side menu
        // hides both buttons, and a pushed screen shows only a back icon.
        isTab = getIntent().getBooleanExtra("isTab", false);
        if (isTab && AppUtils.hasSideMenu()) {
            send_btn.setVisibility(View.VISIBLE);
            IconFontUtil.setIcon(activity, cancle_btn, R.string.txicon_leftmenu_btn);
            IconFontUtil.setIcon(activity, send_btn, R.string.txicon_rightmenu_btn);
        }
        else if (isTab && !AppUtils.hasSideMenu()) {
            cancle_btn.setVisibility(View.GONE);
            send_btn.setVisibility(View.GONE);
        }
        else {
            MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
            allLayout.setActivity(activity);
            send_btn.setVisibility(View.GONE);
            IconFontUtil.setIcon(activity, cancle_btn, R.string.txicon_goback_btn);
        }

        loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        reloadButton = (ImageView) findViewById(R.id.reload_imageView);
        reloadButton.setOnClickListener(this);

        pullRefreshView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // Pulling up at the bottom is off, and loading more is driven by scrolling to the end of
        // the list instead.
        pullRefreshView.setPullLoadEnabled(false);
        pullRefreshView.setScrollLoadEnabled(true);
        listView = pullRefreshView.getRefreshableView();
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);

        //          最开头的轮播列表
        headerView = LayoutInflater.from(activity).inflate(R.layout.gallery_topic_image, null);
        // The gallery is a list header, which shifts every row position up by one.
        listView.addHeaderView(headerView);

        // Each callback sets isLoadMore before starting a new task, so the task knows which kind
        // of pull triggered it.
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    isLoadMore = false;
                    new LoadDataTask().execute();
                }
                else {
                    AppUtils.sendMessage(messageHandler, 2);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    isLoadMore = true;
                    new LoadDataTask().execute();
                }
                else {
                    AppUtils.sendMessage(messageHandler, 2);
                }
            }

        });
        // The pull header starts with the present time as its last update label.
        updateRefreshTime();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The activity's own intent is reused, so its existing extras travel along with
                // the content id.
                Intent intent = getIntent();
                // Position 0 is the gallery header, so the first row arrives as position 1 and
                // maps to listItems index 0.
                intent.putExtra("contentid", ((SpecialTopicItem) listItems.get(position - 1)).getContentId());
                intent.setClass(activity, DrabeTroSpTopicDetail.class);

                // The tapped title is recolored with the secondary text color before the detail
                // screen opens.
                ColorStateList color = activity.getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
                TextView newsTitle = (TextView) view.findViewById(R.id.news_list_item_title);
                newsTitle.setTextColor(color);

                activity.startActivity(intent);
                ActivityTransition.apply(activity, 0);
            }

        });

        listItems = new ArrayList<ContentItem2>();
        adapter = new TopicListAdapter(activity, activity, listItems, "");
        listView.setAdapter(adapter);

        // A cached first page is shown at once through code 5, which hides the spinner before the
        // network answer arrives.
        try {
            List<ContentItem2> cacheItem = loadFirstPageCache();
            if (cacheItem.size() > 0) {
                listItems.clear();
                listItems.addAll(cacheItem);
                AppUtils.sendMessage(messageHandler, 5);
            }
        } catch (Exception e) {

        }

        // With a network the spinner stays on and a pull refresh starts after 500 ms; without one,
        // code 4 settles the views.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadingBar.setVisibility(View.VISIBLE);
            pullRefreshView.doPullRefreshing(true, 500L);
        }
        else {
            AppUtils.sendMessage(messageHandler, 4);
        }

    }

    @Override
    protected void onDestroy() {
        // Takes this screen off ActivityRegistry before the base class tears it down.
        ActivityRegistry.remove(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: in tab mode it needs a second press within 2000 ms, otherwise
        // it closes the screen with a transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTab) {
                exitOnBackPress();
            }
            else {
                activity.finish();
                ActivityTransition.apply(activity, 1);
            }
            return true;
        }
        // Other keys are passed on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log("保存");
        // Stored in seconds, not milliseconds, so onResume compares it against 300 seconds.
        lastPauseTime = System.currentTimeMillis() / 1000;
        AppUtils.saveLong(activity, "refresh_zt", "time", lastPauseTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gallery visibility is set again on each resume from whatever slides are currently held.
        if (galleryItems.size() > 0) {
            topicGallery.setVisibility(View.VISIBLE);
            galleryDescLayout.setVisibility(View.VISIBLE);
        }
        else {
            topicGallery.setVisibility(View.GONE);
            galleryDescLayout.setVisibility(View.GONE);
        }

        // A saved value other than -1 replaces the field, so a pause time stored in preferences is
        // used here.
        long saveTime = AppUtils.getLong(activity, "refresh_zt", "time");
        if (saveTime != -1) {
            lastPauseTime = saveTime;
        }
        if (lastPauseTime != 0) {
            // For example, a pause at 1000 s and a resume at 1400 s differ by 400, which is over
            // 300, so code 11 starts a refresh.
            if (System.currentTimeMillis() / 1000 - lastPauseTime > 300) {
                AppUtils.sendMessage(messageHandler, 11);
            }
            // Resetting the value here and in preferences means a later resume without a new pause
            // does not refresh again.
            lastPauseTime = 0L;
            AppUtils.saveLong(activity, "refresh_zt", "time", lastPauseTime);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs initGallery after the base onStart, on every start.
        initGallery();
    }

    /**
     * Loads one page in the background; onPostExecute then applies the result to the list on the
     * UI thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Stays null when nothing should change, and the list is then left as it is.
         */
        private List<ContentItem2> newItems;
        /**
         * True only for a pull-down whose result replaces the list; a pull-up leaves it false and
         * appends.
         */
        private boolean replaceItems;

        @Override
        protected void onPostExecute(String[] result) {
            // listItems is changed and notifyDataSetChanged runs here on the UI thread, with the
            // rows loaded by doInBackground.
            if (newItems != null) {
                // Clearing before adding swaps the whole list for a fresh first page; otherwise
                // the rows are added at the end.
                if (replaceItems) {
                    listItems.clear();
                }
                listItems.addAll(newItems);
            }
            adapter.notifyDataSetChanged();
            AppUtils.sendMessage(messageHandler, 8);
            pullRefreshView.onPullDownRefreshComplete();
            pullRefreshView.onPullUpRefreshComplete();
            // The last hasMoreData written by a task is passed to the refresh view.
            pullRefreshView.setHasMoreData(hasMoreData);
            // 刷新时间
            updateRefreshTime();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // isLoadMore is true only after a pull-up, and that branch appends the next page to
            // the end of the list; a pull-down (isLoadMore false) reloads the slides and the first
            // page instead.
            if (isLoadMore == true) {
                List<ContentItem2> info;
                try {

                    // A non-empty page is appended and its page info decides hasMoreData; an empty
                    // page or a null result ends loading more.
                    info = adapter.loadNextPage(null);
                    if (AppUtils.isNullOrEmpty(info) == false && info.size() > 0) {
                        newItems = info;
                        ListPage listPage12 = ColumnDao.getPageInfo((Context) activity, -5, "app:special");
                        hasMoreData = listPage12.hasNextPage();
                    }
                    else {
                        // An ApiException from loadNextPage leaves hasMoreData and newItems
                        // unchanged and is only printed.
                        hasMoreData = false;
                    }

                } catch (ApiException e1) {
                    e1.printStackTrace();
                }

            }
            else {

                try {

                    // The slides are fetched here and code 1 or code 3 updates the gallery; the
                    // first page is loaded in finally, so it runs even when the slide request
                    // fails.
                    galleryItems = DrabeTro.getDataService().getSlideItems(activity, "");
                    if (galleryItems.size() > 0) {
                        AppUtils.sendMessage(messageHandler, 1);
                    }
                    else {
                        AppUtils.sendMessage(messageHandler, 3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    try {
                        // The cache is read before the network page is loaded; the two lists are
                        // then compared by their first items.
                        List<ContentItem2> item = loadFirstPageCache();
                        List<ContentItem2> info = adapter.loadFirstPage(null);
                        ListPage listPage12 = ColumnDao.getPageInfo((Context) activity, -5, "app:special");
                        // An empty or null first page sends code 8 and leaves newItems null, so
                        // the list stays unchanged.
                        if (AppUtils.isNullOrEmpty(info) == false && info.size() > 0) {
                            if (item.size() > 0) {
                                DrabeTroItemBase itemVer1 = (SpecialTopicItem) info.get(0);
                                DrabeTroItemBase itemVer2 = (SpecialTopicItem) item.get(0);
                                // Equal published values on both first items leave newItems null,
                                // so the shown rows and hasMoreData stay as they are; any
                                // difference, or an empty cache, replaces the list.
                                if (!itemVer1.getPublished().equals(itemVer2.getPublished())) {
                                    replaceItems = true;
                                    newItems = info;
                                    hasMoreData = listPage12.hasMore();
                                    adapter.setLoadState(2);
                                }
                            }
                            else {
                                replaceItems = true;
                                newItems = info;
                                hasMoreData = listPage12.hasMore();
                                adapter.setLoadState(2);
                            }
                        }
                        else {
                            // An empty result reaches code 8, which shows the reload button only
                            // if no rows are shown.
                            AppUtils.sendMessage(messageHandler, 8);
                        }
                    } catch (ApiException e) {
                        AppUtils.sendMessage(messageHandler, 8);
                    }
                }
            }

            // The result is unused; onPostExecute works from the fields set above.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
