/*
 * Shows the survey channels as swipeable pages in a ViewPager with a tab indicator. The columns
 * come from local storage, queried by status (1 for shown, 0 for hidden) and the "survey" channel
 * type. onCreate sets the layout, then initData, then init, which runs findViews, setupColumns and
 * initPager in that order because each step uses views or lists prepared by the one before. A
 * drop-down panel with two grids moves columns between the shown and hidden lists; when its hide
 * animation ends with edits, both lists are saved and the pager is rebuilt. When opened from a
 * bottom tab with the slide menu enabled, the selected page decides which side menu may be swiped
 * open.
 */
package com.valnorel.mobile.activity.newhome;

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

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.DrabeTro;
import com.valnorel.mobile.adapter.ChannelPagerAdapter;
import com.valnorel.mobile.adapter.UnusedColumnAdapter;
import com.valnorel.mobile.adapter.UsedColumnAdapter;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.model.ColumnItem;
import com.valnorel.mobile.slidemenu.SlidingMenu;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DensityUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.DragGrid;
import com.valnorel.mobile.view.OtherGridView;
import com.valnorel.mobile.view.drag.DragHelper;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroHomeSurvey extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Visible only when stored shown columns exist; in slide-menu tab mode it is also handed to
     * the sliding menu.
     */
    private RelativeLayout headLayout;
    /**
     * Its height is set in refreshLayout: 32dp by default, 44dp when opened from a tab without the
     * slide menu.
     */
    private RelativeLayout columnListLayout;

    /**
     * Both grids are looked up only when stored shown columns exist; otherwise they stay null.
     */
    private DragGrid useGrid;
    private OtherGridView unuseGrid;
    private TextView columnDownButton;// 展开，关闭频道列表

    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private TabPageIndicator indicator;

    Activity activity;
    private TextView cancelButton;
    private TextView sendButton;

    private UsedColumnAdapter useAdapter;
    private UnusedColumnAdapter unuseAdapter;
    /**
     * Backs both the pager adapter and the shown-columns grid; setupColumns replaces it with the
     * query result.
     */
    List<ColumnItem> useColumns = new ArrayList<ColumnItem>();
    List<ColumnItem> unuseColumns = new ArrayList<ColumnItem>();
    private DisplayMetrics displayMetrics;
    /**
     * Selected page position; refreshLayout resets it to 0, and so does any exception in
     * onPageSelected.
     */
    private int currentIndex = 0;
    /**
     * Starts at 0, so the first back press always shows the toast, since the current time minus 0
     * exceeds 2000 ms.
     */
    private long lastBackTime = 0;// 退出按钮

    /**
     * Passed to every column query and to the placeholder column.
     */
    public String channelType = "survey";

    private SlidingMenu slidingMenu;

    private View aboveView;

    private String title;// title

    /**
     * Set from the column at currentIndex after panel edits are saved.
     */
    private int columnId;
    /**
     * Saved sliding-menu mode and touch mode; restoreMenuMode reapplies them after lockMenu has
     * overridden both with 2.
     */
    private int menuMode = 2;
    private int touchMode = 1;// 默认全屏都可以滑动

    boolean fromTab = false;// 判断是否是从底部tab切换到的

    /**
     * Read from the "type" intent extra; while null, setupColumns does nothing and no pager
     * adapter is created.
     */
    private String pageType = null;

    /**
     * Reached through AppUtils.sendMessage with code 0; it stores the title and moves the pager to
     * currentIndex. Other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {// 刷新界面显示标题
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setTitle(title);
                viewPager.setCurrentItem(currentIndex);
            }
        }
    };

    /**
     * Must run before init, because loadColumns and the icon helpers use the activity field
     * assigned here.
     */
    private void initData() {
        pageType = getIntent().getExtras().getString("type");

        displayMetrics = new DisplayMetrics();// 存放屏幕参数
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Publishes the screen size through DrabeTro's static setters.
        DrabeTro.setScreenHeight(displayMetrics.heightPixels);
        DrabeTro.setScreenWidth(displayMetrics.widthPixels);
        ActivityRegistry.add(this);
        activity = DrabeTroHomeSurvey.this;
        DrabeTro.setCurrentActivity(this);
        DragHelper.init(this);
        AppUtils.initActivity(activity);
    }

    /**
     * 从本地读取栏目列表，初始化栏目编辑面板
     */
    private void setupColumns() {
        // Applies the back icon by default; refreshLayout may swap it for the menu icon later.
        IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
        IconFontUtil.applyTheme(activity);
        if (pageType != null) {
            title = getString(R.string.SurveyApp);
            // Status 1 selects the shown columns and status 0 the hidden ones.
            useColumns = loadColumns(1);
            unuseColumns = loadColumns(0);
            columnDownButton.setVisibility(View.VISIBLE);
            // With no stored shown columns, a single placeholder column named after the survey app
            // gives the pager one page. The header and expand button are hidden, and aboveView is
            // never inflated.
            if (useColumns == null || useColumns.size() == 0) {
                columnDownButton.setVisibility(View.GONE);
                useColumns.add(0, new ColumnItem(0, 0, title, "", "", 0, 0, 0, 1, channelType));
                headLayout.setVisibility(View.GONE);
            } else {
                // The panel stub is inflated only here, so aboveView exists only when the expand
                // button is visible.
                aboveView = ((ViewStub) findViewById(R.id.view_newscontainer_above)).inflate();
                aboveView.findViewById(R.id.page_above_balnk).setOnClickListener(this);
                aboveView.findViewById(R.id.above_back).setOnClickListener(this);
                TextView upview = (TextView) aboveView.findViewById(R.id.change_column_up);
                upview.setOnClickListener(this);
                IconFontUtil.setColoredIcon(activity, upview, R.string.txicon_app_up_jian, R.color.black);
                useGrid = (DragGrid) aboveView.findViewById(R.id.gridview_use);
                unuseGrid = (OtherGridView) aboveView.findViewById(R.id.gridview_unuse);
                useAdapter = new UsedColumnAdapter(DrabeTroHomeSurvey.this, useColumns);
                useGrid.setAdapter(useAdapter);
                unuseAdapter = new UnusedColumnAdapter(DrabeTroHomeSurvey.this, unuseColumns);
                unuseGrid.setAdapter(unuseAdapter);
                useGrid.setOnItemClickListener(this);
                unuseGrid.setOnItemClickListener(this);
                headLayout.setVisibility(View.VISIBLE);
                // The panel stays hidden until the down button shows it.
                aboveView.setVisibility(View.GONE);
            }
            // Only stores the title in the field; see setTitle.
            setTitle(title);
        }
    }

    @SuppressWarnings("deprecation")
    private void refreshLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) columnListLayout.getLayoutParams();
        params.height = DensityUtil.dip2px(this, 32.0F);
        IconFontUtil.setColoredIcon(activity, columnDownButton, R.string.txicon_app_down_jian, R.color.color_262626);
        columnDownButton.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        // Any exception while choosing the header style falls back to the back icon.
        try {
            fromTab = getIntent().getBooleanExtra("isTab", false);
            if (fromTab && AppUtils.isSlideMenuEnabled()) {
                View v = findViewById(R.id.titleBar);
                slidingMenu = DrabeTro.getSlidingMenu();
                slidingMenu.a(headLayout);
                slidingMenu.a(v);
                IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_leftmenu_btn);
                sendButton.setVisibility(View.VISIBLE);
                IconFontUtil.setIcon(activity, sendButton, R.string.txicon_rightmenu_btn);
            } else if (fromTab && !AppUtils.isSlideMenuEnabled()) {
                // Queries storage again instead of reusing useColumns.
                if (loadColumns(1).size() > 0) {
                    IconFontUtil.applyTabTheme(activity);
                }

                params.height = DensityUtil.dip2px(this, 44.0F);
                IconFontUtil.applyThemeColor(activity, columnListLayout);
                IconFontUtil.applyThemeColor(activity, (View) columnDownButton);
                indicator.setTop(true);
                IconFontUtil.setColoredIcon(activity, columnDownButton, R.string.txicon_app_down_jian, R.color.white);
            } else {
                IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
            }

        } catch (Exception e) {
            IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
        }

        // Applied after the branches, so the 44dp height from the tab branch takes effect.
        columnListLayout.setLayoutParams(params);
        currentIndex = 0;
        if (useColumns != null) {
            if (pageType != null) {
                // A new adapter is built each call over the current useColumns list.
                pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), activity, useColumns, pageType);
                viewPager.setAdapter(pagerAdapter);
            }
            if (fromTab && AppUtils.isSlideMenuEnabled()) {
                // With a single column, mode 2 is used; otherwise mode 0 matches the page-0 rule
                // in onPageSelected.
                if (useColumns.size() <= 1) {
                    menuMode = 2;
                } else {
                    menuMode = 0;
                }
                touchMode = 1;
                slidingMenu.setMode(menuMode);
                slidingMenu.setTouchModeAbove(touchMode);
            }
            indicator.setViewPager(viewPager);
            indicator.setCurrentItem(currentIndex);
            indicator.a();
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Keeps currentIndex, fragment visibility hints, the indicator, the title and the sliding-menu
     * modes in step with the selected page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

            AppUtils.logDebug("arg0+arg0", arg0 + "");
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int arg0) {
            try {
                // Selecting the page that is already current changes nothing.
                if (currentIndex != arg0) {
                    // The old page loses its visible hint before currentIndex moves, and the new
                    // page gains it afterwards; swapping the order would update only the new page.
                    if (pageType != null) {
                        // 设置当前页的 CHANGE
                        pagerAdapter.getItem(currentIndex).setUserVisibleHint(false);
                        currentIndex = arg0;
                        // 设置指定位置页面CHANGE
                        pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);
                    }
                    //设置TabBar选项
                    indicator.setCurrentItem(currentIndex);

                    if (useColumns != null) {
                        // The handler then applies this title and calls setCurrentItem with the
                        // same index.
                        title = useColumns.get(arg0).getName();
                        AppUtils.sendMessage(messageHandler, 0);
                        if (fromTab && AppUtils.isSlideMenuEnabled()) {
                            // Example with 3 columns: position 0 gives mode 0 and touch 1,
                            // position 2 gives mode 1 and touch 1, and position 1 gives 2 for
                            // both.
                            int defaultSize = useColumns.size();
                            if (arg0 == 0) { // 当所在的栏目是第一个的时候，只能向右滑动打开左菜单
                                menuMode = 0;
                                touchMode = 1;
                            } else if (arg0 == defaultSize - 1) { // 当所在的栏目是最后一个的时候,只能向左滑动打开右菜单
                                menuMode = 1;
                                touchMode = 1;
                            } else { //当处于中间其他页面时,禁止左右滑动
                                menuMode = 2;
                                touchMode = 2;
                            }
                            AppUtils.log("defaultTouchMode" + touchMode);
                            slidingMenu.setTouchModeAbove(touchMode);
                            slidingMenu.setMode(menuMode);
                        }
                    }
                }
            } catch (Exception e) {
                // On any exception, the indicator and pager go back to the first page.
                currentIndex = 0;
                indicator.setCurrentItem(currentIndex);
                indicator.a();
                viewPager.setCurrentItem(currentIndex);
            }

        }
    }

    /**
     * Runs when the panel hide animation finishes. Because refreshLayout resets currentIndex to 0,
     * the title and columnId come from the first shown column.
     */
    private Animation.AnimationListener aboveAnimListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation arg0) {

        }

        public void onAnimationRepeat(Animation arg0) {
        }

        public void onAnimationEnd(Animation arg0) {
            if (useAdapter.isChanged()) {
                useAdapter.saveColumns();
                unuseAdapter.saveColumns();
                refreshLayout();
                title = useColumns.get(currentIndex).getName();
                columnId = useColumns.get(currentIndex).getId();
                setTitle(title);
            }
            // Cleared in both cases, so a later hide without edits skips saving.
            useAdapter.setChanged(false);
        }
    };

    /**
     * Redraws both grids once the panel has finished appearing.
     */
    private Animation.AnimationListener belowAnimListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation arg0) {
        }

        public void onAnimationRepeat(Animation arg0) {
        }

        public void onAnimationEnd(Animation arg0) {
            unuseAdapter.notifyDataSetChanged();
            useAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Must follow setupColumns, because refreshLayout reads useColumns and pageType.
     */
    private void initPager() {
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.newViewPager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnTouchListener(this);
        refreshLayout();
        // Attached after refreshLayout's setCurrentItem(0).
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * The send button starts hidden and is shown only in the slide-menu tab branch of
     * refreshLayout.
     */
    private void findViews() {
        TextView title = (TextView) this.findViewById(R.id.title_tv);

        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        sendButton = (TextView) findViewById(R.id.send_btn);
        sendButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
        columnDownButton = (TextView) findViewById(R.id.change_column_down);
        columnDownButton.setOnClickListener(this);
    }

    /**
     * Views first, then column lists, then the pager that consumes them.
     */
    private void init() {
        findViews();
        setupColumns();
        initPager();
    }

    /**
     * The status selects shown (1) or hidden (0) columns; the channel type is always this
     * activity's.
     */
    public List<ColumnItem> loadColumns(int status) {
        return ColumnDao.queryColumns(activity, status, channelType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // In slide-menu tab mode, both header buttons use one rule: if their menu is
                // already shown, the saved modes are restored; otherwise both modes are locked to
                // 2.
                if (fromTab && AppUtils.isSlideMenuEnabled()) {
                    if (slidingMenu.getMenu().isShown()) {
                        restoreMenuMode();
                    } else {
                        lockMenu();
                    }
                    slidingMenu.d();
                } else {
                    // Outside slide-menu tab mode, the cancel button closes the activity with the
                    // exit animation.
                    finish();
                    ActivityTransition.playExitAnimation(activity, 1);
                }
                break;
            case R.id.send_btn:
                if (fromTab && AppUtils.isSlideMenuEnabled()) {
                    if (slidingMenu.getSecondaryMenu().isShown()) {
                        restoreMenuMode();
                    } else {
                        lockMenu();
                    }
                    slidingMenu.e();
                }
                break;
            // Both the up arrow and the blank area below the grids hide the panel and trigger the
            // save check.
            case R.id.change_column_up:
            case R.id.page_above_balnk:
                ActivityTransition.hidePanel(activity, aboveView, aboveAnimListener);
                break;
            case R.id.change_column_down:
                ActivityTransition.showPanel(activity, aboveView, belowAnimListener);
                break;
        }
    }

    /**
     * Leaves menuMode and touchMode untouched, so restoreMenuMode can return to them.
     */
    public void lockMenu() {
        slidingMenu.setTouchModeAbove(2);// 默认不显示，不可切换
        slidingMenu.setMode(2);
    }

    public void restoreMenuMode() {
        slidingMenu.setTouchModeAbove(touchMode);
        slidingMenu.setMode(menuMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.centerview_layout_pic_tabindicator);
        initData();
        init();
        AppUtils.handleIntent(activity, getIntent());
    }

    /**
     * Overloads setTitle with a String parameter and only stores the field, without changing the
     * window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Example: with lastBackTime 0, a press at 10000 ms shows the toast and stores 10000. A press
     * at 11500 ms is 1500 ms later, so the activity finishes. A press at 13000 ms instead would
     * show the toast again.
     */
    public void confirmExit() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtil.show(activity, R.string.AgainToExit);
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the entry that initData added to the registry.
        ActivityRegistry.remove(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True is returned for every key code, so no key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromTab) {
                confirmExit();
            } else {
                finish();
                ActivityTransition.playExitAnimation(activity, 1);
            }
        }
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gridview_use:
                if (position != 0) {
                    ColumnItem item = ((UsedColumnAdapter) parent.getAdapter()).getItem(position);
                    unuseAdapter.addItem(item);
                    useAdapter.markRemoved(position);
                    useAdapter.removeMarked();
                }
                break;
            case R.id.gridview_unuse:
                // Any hidden column can be moved into the shown list.
                ColumnItem item = ((UnusedColumnAdapter) parent.getAdapter()).getItem(position);
                useAdapter.addItem(item);
                unuseAdapter.markRemoved(position);
                unuseAdapter.removeMarked();
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
