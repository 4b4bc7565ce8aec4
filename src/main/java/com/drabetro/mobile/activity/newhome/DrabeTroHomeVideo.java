/*
 * Shows the video channels as swipeable fragment pages under a tab indicator, with a drop-down
 * panel where channels can be moved between a used grid and an unused grid. onCreate must run
 * initVariables before initLayout, because channel loading needs the "type" extra and the activity
 * reference set there. The title bar views must be found before initColumns and refreshPager use
 * them. Grid taps only change the adapters; they are saved and the pager is rebuilt when the
 * panel's hide animation ends. Page changes and menu buttons keep the sliding menu's mode and
 * touch mode in step with the current page when the activity runs as a tab in drawer mode.
 */
package com.drabetro.mobile.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.adapter.UseChannelAdapter;
import com.drabetro.mobile.adapter.ColumnSubscribeAdapter;
import com.drabetro.mobile.adapter.ColumnPagerAdapterI;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.DensityUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.view.DragGrid;
import com.drabetro.mobile.view.OtherGridView;
import com.drabetro.mobile.view.drag.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the title and panel buttons, the touch listener for the pager,
 * and the item listener for both channel grids, so every callback below switches on the view id.
 */
public class DrabeTroHomeVideo extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    private TextView titleView;// 标题
    private TextView sendButton;// 切换发送按钮
    private TextView cancelButton;// 取消或者返回
    private RelativeLayout headLayout;// 标题栏
    private RelativeLayout columnListLayout;// 栏目列表
    private DisplayMetrics displayMetrics;// 屏幕尺寸
    private TabPageIndicator tabIndicator;// tab
    private View aboveView;// 管理
    private ViewPager viewPager;// 页面
    private TextView downArrowView;// 向下的箭头
    private ColumnSubscribeAdapter unuseAdapter;// 未使用频道
    private UseChannelAdapter useAdapter;// 使用的频道
    /**
     * Index of the page shown after every pager rebuild or error recovery; it is also passed to
     * setOffscreenPageLimit.
     */
    private final int defaultPosition = 0;
    private String currentTitle;
    List<Category> usedChannels = new ArrayList<Category>();// 已选栏目列表
    List<Category> unusedChannels = new ArrayList<Category>();// 可用列表
    private int currentIndex = 0;// 用来设置选择页面的index
    private int currentChannelId = 0;// 用来设置ColumnId
    private ColumnPagerAdapterI pagerAdapter;// 页面适配器
    private AppConfig channelManager;
    private long lastBackPressTime = 0;// 两次点击返回键的之间的时间
    /**
     * Passed to every channel query and stamped on the default category, so only channels of this
     * type are listed.
     */
    public String channelType = "video";// 标志差异化
    /**
     * Saved sliding menu mode and touch-mode values that restoreTouchMode re-applies after
     * lockSlidingMenu has set both to 2; refreshPager and onPageSelected recompute them.
     */
    private int aboveTouchMode = 2;// 滑动菜单的类型
    private int aboveTouchModeDefault = 1;// 默认的滑动菜单的类型
    boolean isTabMode = false;// 是否是tab模式
    private DragGrid useGridView;// 标题栏已选
    private OtherGridView unuseGridView;// 可用频道
    Activity activity;
    /**
     * Null when the intent's "type" extra is missing; then no channels are loaded and no pager
     * adapter is created.
     */
    private String type = null;
    private SlidingMenu slidingMenu;// 左侧滑动菜单

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setCurrentTitle(currentTitle);
                    viewPager.setCurrentItem(currentIndex);
                    break;
            }
        }
    };

    // 隐藏动画
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Changes are written only if a grid tap altered the used list while the panel was
            // open, so closing an untouched panel does not rebuild the pager.
            if (useAdapter.isListChanged()) {
                useAdapter.saveColumns();
                unuseAdapter.saveColumns();
                // refreshPager resets currentIndex to 0, so the title and channel id below are
                // always taken from the first used channel.
                refreshPager();
                currentTitle = usedChannels.get(currentIndex).getName();
                currentChannelId = usedChannels.get(currentIndex).getCatId();
                setCurrentTitle(currentTitle);
            }
            // Clears the flag even when nothing changed, so the next panel session starts clean.
            useAdapter.setListChanged(false);
        }
    };
    // 显示动画
    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Refreshes both grids once the panel is fully shown so they reflect the current
            // lists.
            unuseAdapter.notifyDataSetChanged();
            useAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 初始化
     */
    private void initVariables() {
        // getExtras() is read directly, so the intent is expected to carry extras; the "type"
        // value only matters as null or non-null below.
        type = getIntent().getExtras().getString("type");
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Publishes the screen size through the shared DrabeTro and ScreenMetrics helpers before
        // any layout code runs.
        DrabeTro.setScreenHeight(displayMetrics.heightPixels);
        DrabeTro.setScreenWidth(displayMetrics.widthPixels);
        ActivityRegistry.addActivity(this);
        activity = this;
        DrabeTro.setAppContext(this);
        ScreenMetrics.initMetrics(this);
        // Loads the app configuration through AppUtils for this activity.
        channelManager = AppUtils.loadAppConfig(activity);
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // Order matters: initColumns uses headLayout and downArrowView from initTitleBar, and
        // initPager's refreshPager uses columnListLayout and usedChannels.
        initTitleBar();
        initColumns();
        initPager();
    }

    /**
     * 初始化栏目之间的ViewPager
     */
    private void initPager() {
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.newViewPager);
        // Passes 0; the support ViewPager raises any limit below 1 to 1, so one page on each side
        // is still kept.
        viewPager.setOffscreenPageLimit(defaultPosition);
        // onTouch always returns false, so this listener never blocks the pager's own swiping.
        viewPager.setOnTouchListener(this);
        refreshPager();
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    // load channels
    private void initColumns() {
        if (type != null) {
            // Argument 1 loads the selected (used) channels and 0 the rest, both filtered by
            // channelType.
            usedChannels = loadChannels(1);
            unusedChannels = loadChannels(0);
            // With no used channels, one default video category is inserted at index 0 and the
            // header and arrow are hidden. The above panel is then never inflated, so aboveView,
            // the grids and both adapters stay null.
            if (usedChannels == null || usedChannels.size() == 0) {
                // down Arrow disappeared
                downArrowView.setVisibility(View.GONE);
                // 添加默认的视频栏目
                usedChannels.add(0, new Category(0, 0, getString(R.string.newsVideos), "", "", 0, 0, 0, 1, channelType));
                headLayout.setVisibility(View.GONE);
            } else {
                // The ViewStub is inflated only here, so the panel exists only when at least one
                // used channel was loaded.
                aboveView = ((ViewStub) findViewById(R.id.view_newscontainer_above)).inflate();
                aboveView.findViewById(R.id.page_above_balnk).setOnClickListener(this);
                aboveView.findViewById(R.id.above_back).setOnClickListener(this);
                TextView changeChannelUp = (TextView) aboveView.findViewById(R.id.change_column_up);
                changeChannelUp.setOnClickListener(this);
                ThemeUtils.setIconTextWithColor(activity, changeChannelUp, R.string.txicon_app_up_jian, R.color.black);
                useGridView = (DragGrid) aboveView.findViewById(R.id.gridview_use);
                unuseGridView = (OtherGridView) aboveView.findViewById(R.id.gridview_unuse);
                useAdapter = new UseChannelAdapter(this, usedChannels);
                useGridView.setAdapter(useAdapter);
                unuseAdapter = new ColumnSubscribeAdapter(this, unusedChannels);
                unuseGridView.setAdapter(unuseAdapter);
                useGridView.setOnItemClickListener(this);
                unuseGridView.setOnItemClickListener(this);
                headLayout.setVisibility(View.VISIBLE);
                // Starts hidden; the down arrow opens it with showFromTop and the up arrow or
                // blank area closes it with hideToTop.
                aboveView.setVisibility(View.GONE);
                downArrowView.setVisibility(View.VISIBLE);
            }
            // Only stores the value in currentTitle; titleView is not changed here.
            setCurrentTitle(currentTitle);
        }
    }

    /**
     * Initiate title bar
     */
    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.title_tv);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        sendButton = (TextView) findViewById(R.id.send_btn);
        // Hidden by default; refreshPager shows it only for a tab in drawer mode, where it opens
        // the secondary menu.
        sendButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        currentTitle = getString(R.string.newsVideos);
        titleView.setText(currentTitle);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
        downArrowView = (TextView) findViewById(R.id.change_column_down);
        downArrowView.setOnClickListener(this);
    }

    private void initIconFont() {
        ThemeUtils.setTitleBarColor(activity);
    }

    /**
     * 当栏目项发生变化时候调用
     */
    private void refreshPager() {
        // Rebuilds the channel bar and pager; runs once at start-up and again after the channel
        // list is saved. Height is reset to 32dp each time, and a tab outside drawer mode raises
        // it to 44dp.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (columnListLayout.getLayoutParams());
        lp.height = DensityUtils.dpToPx(this, 32); // Column List Height initiated
        ThemeUtils.setIconTextWithColor(activity, downArrowView, R.string.txicon_app_down_jian, R.color.color_262626);
        downArrowView.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        try {
            // Any exception in this block falls back to the plain back-button icon, same as the
            // non-tab case.
            isTabMode = getIntent().getBooleanExtra("isTab", false);
            // who ever call this activity we will know is this is TabActivity or not
            if (isTabMode && AppUtils.isDrawerMode()) {
                View drawerMenu = findViewById(R.id.titleBar);
                slidingMenu = DrabeTro.getSlidingMenu();
                // Registers the header and title bar as ignored views so swipes on them are not
                // taken as sliding-menu gestures.
                slidingMenu.addIgnoredView(headLayout);
                slidingMenu.addIgnoredView(drawerMenu);
                ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
                sendButton.setVisibility(View.VISIBLE);
                ThemeUtils.setIconText(activity, sendButton, R.string.txicon_rightmenu_btn);
            } else if (isTabMode && !AppUtils.isDrawerMode()) {
                // Queries the database again instead of using usedChannels; the title bar is
                // hidden only when saved used channels exist.
                List<Category> channelLists = loadChannels(1);
                if (channelLists.size() > 0) {
                    ThemeUtils.hideTitleBar(activity);
                }
                lp.height = DensityUtils.dpToPx(this, 44);
                ThemeUtils.setViewBackgroundColor(activity, columnListLayout);
                ThemeUtils.setViewBackgroundColor(activity, (View) downArrowView);
                tabIndicator.setTop(true);
                ThemeUtils.setIconTextWithColor(activity, downArrowView, R.string.txicon_app_down_jian, R.color.white);
            } else {
                ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
            }
        } catch (Exception e) {
            ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
        }
        this.columnListLayout.setLayoutParams(lp);
        // Every rebuild returns to the first page, which is why the hide listener reads channel 0
        // afterwards.
        currentIndex = defaultPosition;
        if (usedChannels != null) {
            if (type != null) {
                // A new adapter is built from the current usedChannels each time, so the pager
                // shows the saved order.
                pagerAdapter = new ColumnPagerAdapterI(getSupportFragmentManager(), activity, usedChannels);
                viewPager.setAdapter(pagerAdapter);
            }
            if (isTabMode && AppUtils.isDrawerMode()) {
                int channelsCount = usedChannels.size();
                // A single channel gets mode 2 and more than one gets mode 0; the touch mode is
                // always 1 here. For example, 3 channels give mode 0 and touch mode 1.
                if (channelsCount <= 1) {
                    this.aboveTouchMode = 2;
                } else {
                    this.aboveTouchMode = 0;
                }
                this.aboveTouchModeDefault = 1;
                slidingMenu.setMode(this.aboveTouchMode);
                slidingMenu.setTouchModeAbove(this.aboveTouchModeDefault);
            }
            tabIndicator.setViewPager(viewPager);
            // The indicator is bound after the adapter is set, then told to refresh so its tabs
            // match the new channel list.
            tabIndicator.setCurrentItem(currentIndex);
            tabIndicator.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * 获得栏目数据
     */
    public List<Category> loadChannels(int selected) {
        return ContentDbFacade.getColumnList(activity, selected, channelType);
    }

    /**
     * restore Touch mode
     */
    public void restoreTouchMode() {
        // Re-applies the saved values from refreshPager or onPageSelected, undoing
        // lockSlidingMenu.
        slidingMenu.setTouchModeAbove(aboveTouchModeDefault);
        slidingMenu.setMode(aboveTouchMode);
    }

    /**
     * set Current Title
     */
    public void setCurrentTitle(String title) {
        currentTitle = title;
    }

    /**
     * Lock sliding menu
     */
    public void lockSlidingMenu() {
        // Sets both values to 2 while a menu is being opened; restoreTouchMode undoes this.
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setMode(2);
    }

    /**
     * Press back twice within two seconds to close the application
     */
    public void exitOnDoubleBack() {
        // A gap of exactly 2000 ms or less finishes. Example: first press at 10000 with last 0
        // shows the toast and stores 10000; a press at 11500 (gap 1500) finishes; a press at 12500
        // instead (gap 2500) shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showToastById(activity, R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            this.finish();
        }
    }

    // ==========================================================================================||
    // ==========================================================================================||
    // =================================> Override Methods <======================================||
    // ==========================================================================================||
    // ==========================================================================================||

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_column_up:
            // The up arrow and the blank area below the grids share this case and both close the
            // panel.
            case R.id.page_above_balnk:// 下拉后空白,返回关闭
                ShareHelper.hideToTop(activity, aboveView, hideAnimationListener);
                break;
            case R.id.change_column_down:// Down Arrow
                // Reached only when the panel was inflated, as the arrow is hidden otherwise.
                ShareHelper.showFromTop(activity, aboveView, showAnimationListener);
                break;
            case R.id.cancel_btn:// 可能是左侧按钮或返回按钮
                if (isTabMode && AppUtils.isDrawerMode()) {
                    // tab页面,就是左侧按钮
                    if (slidingMenu.getMenu().isShown()) {
                        restoreTouchMode();
                    } else {
                        lockSlidingMenu();
                    }
                    slidingMenu.toggle();
                } else {
                    // 返回按钮
                    this.finish();
                    // Outside drawer tab mode the button just closes the activity with transition
                    // 1.
                    ShareHelper.applyTransition(activity, 1);
                }
                break;
            case R.id.send_btn:// 右侧按钮,发送 tab页面
                if (isTabMode && AppUtils.isDrawerMode()) {
                    // Same open/close logic as the left button, applied to the secondary menu.
                    if (slidingMenu.getSecondaryMenu().isShown()) {
                        restoreTouchMode();
                    } else {
                        lockSlidingMenu();
                    }
                    slidingMenu.toggleSecondaryMenu();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.centerview_layout_pic_tabindicator);
        initVariables();
        initLayout();
        initIconFont();
        // Runs after layout set-up so the activity is ready before any push-launch handling.
        AppUtils.scheduleLaunchFromPush(this.activity, this.getIntent());
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the registry it joined in initVariables.
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gridview_unuse:
                // Moves the tapped unused channel into the used adapter, then removes it from the
                // unused one by selecting its position first.
                Category channelUnused = ((ColumnSubscribeAdapter) parent.getAdapter()).getColumnAt(position);
                useAdapter.addColumn(channelUnused);
                unuseAdapter.setSelectedPosition(position);
                unuseAdapter.removeSelected();
                break;
            case R.id.gridview_use:
                // Position 0 can't be removed, so at least the first used channel always stays.
                if (position != 0) {
                    Category channelUsed = ((UseChannelAdapter) parent.getAdapter()).getColumnAt(position);
                    unuseAdapter.addColumn(channelUsed);
                    useAdapter.setSelectedPosition(position);
                    useAdapter.removeSelected();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the pager still gets every touch event.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed: a tab needs a second press within two seconds to close,
            // other launches close at once with transition 1.
            if (isTabMode) {
                exitOnDoubleBack();
            } else {
                this.finish();
                ShareHelper.applyTransition(activity, 1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    // ==========================================================================================||
    // ==========================================================================================||
    // ====================================> Listeners <==========================================||
    // ==========================================================================================||
    // ==========================================================================================||

    // ViewPager change Listener
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            try {
                // Re-selecting the current page does nothing. The visibility hints are moved from
                // the old fragment to the new one only when a pager adapter exists.
                if (currentIndex != position) {
                    if (type != null) {
                        pagerAdapter.getItem(currentIndex).setUserVisibleHint(false);
                        currentIndex = position;
                        pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);
                    }
                    tabIndicator.setCurrentItem(currentIndex);
                    if (usedChannels != null) {
                        currentTitle = usedChannels.get(position).getName();
                        // The title and page are re-applied through the handler's message 0 rather
                        // than directly.
                        AppUtils.sendMessage(handler, 0);
                        if (isTabMode && AppUtils.isDrawerMode()) {
                            int mCount = usedChannels.size();
                            // The first page gets mode 0 and touch mode 1, middle pages 2 and 2,
                            // the last page 1 and 1. For example, with 4 channels, position 2
                            // gives 2/2 and position 3 gives 1/1; with one channel, position 0
                            // takes the first branch.
                            if (position == 0) {
                                aboveTouchMode = 0;
                                aboveTouchModeDefault = 1;
                            } else if (position != mCount - 1) {
                                aboveTouchMode = 2;
                                aboveTouchModeDefault = 2;
                            } else {
                                aboveTouchMode = 1;
                                aboveTouchModeDefault = 1;
                            }
                            AppUtils.noOpLog("defaultTouchMode" + aboveTouchModeDefault);
                            slidingMenu.setTouchModeAbove(aboveTouchModeDefault);
                            slidingMenu.setMode(aboveTouchMode);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a position beyond the used list, sends the pager and
                // indicator back to the first page.
                currentIndex = defaultPosition;
                tabIndicator.setCurrentItem(currentIndex);
                tabIndicator.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            AppUtils.doNothing("arg0+arg0", arg0 + "");
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    }
}
