/*
 * Shows the vote-module pages in a ViewPager with a tab indicator, one page per column that the
 * database marks as in use (flag 1), while columns marked 0 stay unused. onCreate runs initData,
 * then initViews, which binds the top bar, builds the column picker and then fills the pager. A
 * drop-down panel holds two grids that move columns between the in-use and unused lists. When the
 * panel is hidden after a change, both lists are saved and the pager is rebuilt. When the screen
 * is opened as a tab in drawer mode, the sliding menu's mode and touch mode follow the selected
 * page, and back must be pressed twice within two seconds to leave.
 */
package com.drabetro.mobile.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.adapter.ColumnSubscribeAdapter;
import com.drabetro.mobile.adapter.SubscribePagerAdapter;
import com.drabetro.mobile.adapter.UseChannelAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DensityUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.drag.ScreenMetrics;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.view.DragGrid;
import com.drabetro.mobile.view.OtherGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, pager touches and grid item clicks, and tells views apart
 * by id.
 */
public class DrabeTroHomeVote extends FragmentActivity implements OnClickListener, OnTouchListener, OnItemClickListener {
    /**
     * Columns shown as pages; the same list backs the in-use grid adapter and the pager adapter.
     */
    List<Category> useColumns = new ArrayList<Category>();
    List<Category> unuseColumns = new ArrayList<Category>();
    Activity activity;
    /**
     * Index of the selected page; setupViewPager resets it to baseIndex on every rebuild.
     */
    private int currentIndex = 0;
    private int currentColumnId = 0;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Passed to every column query and used as the module of the placeholder column.
     */
    public String moduleType = "vote";
    private AppConfig columnRepository;
    private String currentColumnName;
    /**
     * The menu mode and touch mode saved here are the values restoreMenuMode puts back after
     * disableMenuSwipe has overridden them.
     */
    private int menuMode = 2;
    private int touchMode = 1;

    /**
     * @Fields isTabMode : 定义是否是主调入的
     */
    boolean isTabMode = false;
    private DisplayMetrics displayMetrics;

    private String pageType = null;
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setCurrentColumnName(currentColumnName);
                viewPager.setCurrentItem(currentIndex);
            }
        }
    };

    // 主要类包括TabPageIndicator 和SubscribePagerAdapter，其中TabPageIndicator 主要负责用户交互时Tab子标题栏显示效果 SubscribePagerAdapter主要负责页面和Tab标题栏的关联和管理
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private SubscribePagerAdapter pagerAdapter;
    private TextView columnDownButton;
    private RelativeLayout head_layout;
    private RelativeLayout columnListLayout;
    private TextView titleView;
    private TextView cancelButton;
    private TextView sendButton;
    private SlidingMenu slidingMenu;

    private DragGrid useGrid;
    private OtherGridView unuseGrid;
    private ColumnSubscribeAdapter unuseAdapter;
    private UseChannelAdapter useAdapter;
    private View aboveContainer;
    private final int baseIndex = 0;



    /**
     * @Title: initData
     * @功能描述:TODO(初始化关键静态信息)
     */
    private void initData() {
        // The launching intent must carry an extras bundle; "type" decides whether the column
        // views and the pager adapter are built at all.
        pageType = getIntent().getExtras().getString("type");

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        DrabeTro.setScreenWidth(displayMetrics.heightPixels);
        DrabeTro.setScreenHeight(displayMetrics.widthPixels);

        // Registered here and removed again in onDestroy.
        ActivityRegistry.addActivity(this);

        this.activity = this;
        DrabeTro.setAppContext(this);
        ScreenMetrics.initMetrics(this);
        this.columnRepository = AppUtils.loadAppConfig(activity);
    }

    /**
     * @Title: initViews
     * @功能描述:TODO(初始化界面UI元素)
     */

    private void initViews() {
        // Order matters: initColumnViews uses the views bound by bindTopBar, and setupViewPager
        // reads the useColumns list filled by initColumnViews.
        bindTopBar();
        initColumnViews();
        initViewPager();
    }

    /**
     * @Title: initViewPager
     * @功能描述:TODO(初始化ViewPager控件)
     */
    private void initViewPager() {
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.newViewPager);
        viewPager.setOffscreenPageLimit(0);
        // onTouch returns false, so the pager still handles every touch itself.
        viewPager.setOnTouchListener(this);
        setupViewPager();
        // The page listener is attached only after the first setup, so the initial setCurrentItem
        // does not go through onPageSelected's menu logic.
        viewPager.setOnPageChangeListener(new ViewPageChangeListener());

    }

    /**
     * @Title: initColumnViews
     * @功能描述:TODO(栏目切换的界面)
     */
    private void initColumnViews() {
        ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
        ThemeUtils.setTitleBarColor(activity);
        // Without a page type nothing is loaded, and useColumns stays empty.
        if (pageType != null) {
            currentColumnName = getString(R.string.TouPiaoApp);
            titleView.setText(currentColumnName);
            useColumns = this.loadColumns(1);
            unuseColumns = this.loadColumns(0);
            // With no in-use columns, a single placeholder column named after the title gives the
            // pager one page, and the picker panel is never inflated.
            if (useColumns == null || useColumns.size() == 0) {
                columnDownButton.setVisibility(View.GONE);
                useColumns.add(0, new Category(0, 0, currentColumnName, "", "", 0, 0, 0, 1, moduleType));
                head_layout.setVisibility(View.GONE);
            } else {
                // The stub is inflated only on this path, so aboveContainer and both grid adapters
                // exist only when in-use columns were found.
                ViewStub above = (ViewStub) findViewById(R.id.view_newscontainer_above);
                aboveContainer = above.inflate();
                // Tapping the blank area or the up arrow hides the panel through the
                // change_column_up case in onClick.
                aboveContainer.findViewById(R.id.page_above_balnk).setOnClickListener(this);
                aboveContainer.findViewById(R.id.above_back).setOnClickListener(this);
                TextView view = (TextView) aboveContainer.findViewById(R.id.change_column_up);
                view.setOnClickListener(this);
                ThemeUtils.setIconTextWithColor(activity, view, R.string.txicon_app_up_jian, R.color.black);
                useGrid = (DragGrid) aboveContainer.findViewById(R.id.gridview_use);
                unuseGrid = (OtherGridView) aboveContainer.findViewById(R.id.gridview_unuse);

                // 已选择栏目项
                useAdapter = new UseChannelAdapter(this, useColumns);
                useGrid.setAdapter(useAdapter);

                // 其它栏目项
                unuseAdapter = new ColumnSubscribeAdapter(this, unuseColumns);
                unuseGrid.setAdapter(unuseAdapter);

                useGrid.setOnItemClickListener(this);
                unuseGrid.setOnItemClickListener(this);
                head_layout.setVisibility(View.VISIBLE);
                // The panel stays hidden until the down button shows it.
                aboveContainer.setVisibility(View.GONE);
            }
            columnDownButton.setVisibility(View.VISIBLE);
            setCurrentColumnName(currentColumnName);

        }

    }

    /**
     * @Title: bindTopBar
     * @功能描述:TODO(绑定 头部Bar的 控件及响应事件)
     */
    private void bindTopBar() {
        titleView = (TextView) findViewById(R.id.title_tv);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        sendButton = (TextView) findViewById(R.id.send_btn);
        // The send button stays hidden unless setupViewPager finds tab mode with the drawer.
        sendButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);

        sendButton.setOnClickListener(this);

        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
        columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
        columnDownButton = (TextView) findViewById(R.id.change_column_down);
        columnDownButton.setOnClickListener(this);

    }

    /**
     * @Title: setupViewPager
     * @功能描述:TODO(填充界面)
     */
    private void setupViewPager() {

        // Runs at start and again after every saved column edit; the bar is 32 dp high unless tab
        // mode without the drawer sets it to 44 dp.
        LayoutParams layoutParams = (LayoutParams) columnListLayout.getLayoutParams();
        layoutParams.height = DensityUtils.dpToPx(this, 32.0F);
        ThemeUtils.setIconTextWithColor(activity, columnDownButton, R.string.txicon_app_down_jian, R.color.color_262626);
        columnDownButton.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        // If anything in the mode setup throws, the cancel button falls back to the back icon and
        // the layout is still applied.
        try {
            isTabMode = getIntent().getBooleanExtra("isTab", false);
            // The head bar and the title bar are added as ignored views, so swipes that start on
            // them do not reach the sliding menu.
            if (isTabMode && AppUtils.isDrawerMode()) {
                View slidingMenuContainer = findViewById(R.id.titleBar);
                slidingMenu = DrabeTro.getSlidingMenu();
                slidingMenu.addIgnoredView(head_layout);
                slidingMenu.addIgnoredView(slidingMenuContainer);

                ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
                sendButton.setVisibility(View.VISIBLE);
                ThemeUtils.setIconText(activity, sendButton, R.string.txicon_rightmenu_btn);
            } else if (isTabMode && !AppUtils.isDrawerMode()) {
                // The title bar is hidden only when at least one in-use column is stored.
                if (this.loadColumns(1).size() > 0) {
                    ThemeUtils.hideTitleBar(activity);
                }

                layoutParams.height = DensityUtils.dpToPx(this, 44.0F);
                ThemeUtils.setViewBackgroundColor(activity, columnListLayout);
                ThemeUtils.setViewBackgroundColor(activity, (View) columnDownButton);
                indicator.setTop(true);
                ThemeUtils.setIconTextWithColor(activity, columnDownButton, R.string.txicon_app_down_jian, R.color.white);
            } else {
                ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
            }
        } catch (Exception e) {
            ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
        }
        columnListLayout.setLayoutParams(layoutParams);

        // Each rebuild starts again on the first page.
        currentIndex = baseIndex;

        if (null != useColumns) {

            // Only the three listed page types build an adapter, and each passes the same in-use
            // list together with the type.
            if (pageType != null) {
                if ("app:activity".equals(pageType)) {
                    pagerAdapter = new SubscribePagerAdapter(getSupportFragmentManager(), activity, useColumns, pageType);
                } else if ("app:vote".equals(pageType)) {
                    pagerAdapter = new SubscribePagerAdapter(getSupportFragmentManager(), activity, useColumns, pageType);
                } else if ("app:survey".equals(pageType)) {
                    pagerAdapter = new SubscribePagerAdapter(getSupportFragmentManager(), activity, useColumns, pageType);
                }
                viewPager.setAdapter(pagerAdapter);
            }

            // Example: a single page gives menu mode 2; two or more pages give mode 0, the same
            // mode onPageSelected uses for position 0.
            if (isTabMode && AppUtils.isDrawerMode()) {
                if (useColumns.size() <= 1)
                    menuMode = 2;
                else
                    menuMode = 0;

                touchMode = 1;
                slidingMenu.setMode(menuMode);
                slidingMenu.setTouchModeAbove(touchMode);
            }
            indicator.setViewPager(viewPager);
            indicator.setCurrentItem(currentIndex);

            indicator.notifyDataSetChanged();

            viewPager.setCurrentItem(currentIndex);
        }

    }

    /**
     * Queries the columns of this module; the code passes 1 for in-use columns and 0 for unused
     * ones.
     */
    public List<Category> loadColumns(int useFlag) {
        return ContentDbFacade.getColumnList(activity, useFlag, moduleType);
    }

    /**
     * Puts back the values saved in menuMode and touchMode.
     */
    public void restoreMenuMode() {
        slidingMenu.setTouchModeAbove(touchMode);
        slidingMenu.setMode(menuMode);
    }

    public void setCurrentColumnName(String columnName) {
        this.currentColumnName = columnName;
    }

    /**
     * Sets both modes to 2 without touching the saved fields, so restoreMenuMode can undo it.
     */
    public void disableMenuSwipe() {
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setMode(2);
    }

    /**
     * Example: a press at 10000 ms shows the toast and stores the time; a press at 11500 ms
     * (difference 1500) finishes; a press at 12500 ms instead (difference 2500) shows the toast
     * again and stores the new time.
     */
    public void handleBackExit() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showToastById(DrabeTroHomeVote.this, R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_btn:
                // If the menu is showing, the saved modes come back before the toggle closes it;
                // if it is hidden, swiping is disabled before the toggle opens it.
                if (isTabMode && AppUtils.isDrawerMode()) {
                    if (slidingMenu.getMenu().isShown()) {
                        restoreMenuMode();
                    } else {
                        disableMenuSwipe();
                    }

                    slidingMenu.toggle();
                } else {
                    finish();
                    // The transition is applied after finish so the closing screen animates out.
                    ShareHelper.applyTransition(activity, 1);

                }
                break;

            case R.id.change_column_down:
                // When the panel has slid in, downAnimationListener refreshes both grids.
                ShareHelper.showFromTop(activity, aboveContainer, downAnimationListener);

                break;
            case R.id.change_column_up:
            case R.id.page_above_balnk:
                // When the panel has slid out, upAnimationListener saves the lists and rebuilds
                // the pager, but only if they changed.
                ShareHelper.hideToTop(activity, aboveContainer, upAnimationListener);
                break;
            case R.id.send_btn:

                // Does anything only in tab mode with the drawer; it handles the secondary menu
                // the same way cancel handles the main one.
                if (isTabMode && AppUtils.isDrawerMode()) {
                    if (slidingMenu.getSecondaryMenu().isShown()) {
                        restoreMenuMode();
                    } else {
                        disableMenuSwipe();
                    }

                    slidingMenu.toggleSecondaryMenu();
                }

                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.centerview_layout_pic_tabindicator);
        initData(); // 初始化静态信息
        initViews();
        // Runs last, after the views and the pager exist.
        AppUtils.scheduleLaunchFromPush(activity, getIntent());
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            // 点击删除使用中的的条目
            case R.id.gridview_use:
                // Position 0 is never moved, so the first in-use column always stays.
                if (pos != 0) {
                    UseChannelAdapter adapter = (UseChannelAdapter) parent.getAdapter();
                    Category item = adapter.getColumnAt(pos);
                    // The column is added to the unused list before it is removed here, so it is
                    // never missing from both lists.
                    unuseAdapter.addColumn(item);
                    // The selected position must be set before removeSelected, which takes no index
                    // of its own.
                    useAdapter.setSelectedPosition(pos);
                    useAdapter.removeSelected();
                }
                break;
            // Any unused position can be moved into the in-use list.
            case R.id.gridview_unuse: {
                ColumnSubscribeAdapter adapter = (ColumnSubscribeAdapter) parent.getAdapter();
                Category item = adapter.getColumnAt(pos);
                useAdapter.addColumn(item);
                unuseAdapter.setSelectedPosition(pos);
                unuseAdapter.removeSelected();
                break;
            }
            default:
                break;
        }
    }

    // 提供 响应手机的 按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In tab mode back needs the double press; otherwise the screen closes with the same
        // transition as the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTabMode) {

                handleBackExit();
            } else {
                finish();
                ShareHelper.applyTransition(activity, 1);
            }
            return true;
        }

        // Only back is reported as consumed; other keys reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private class ViewPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

            // The scroll state is only handed to a call that does nothing with it.
            AppUtils.doNothing("arg0+arg0", state + "");
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {

                // Re-selecting the current page does nothing.
                if (currentIndex != position) {
                    if (pageType != null) {
                        // currentIndex still holds the old page here, so the old page is marked
                        // hidden before the index moves and the new page is marked visible.
                        pagerAdapter.getItem(currentIndex).setUserVisibleHint(false);
                        currentIndex = position;
                        pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);
                    }
                    indicator.setCurrentItem(currentIndex);
                    if (useColumns != null) {
                        currentColumnName = useColumns.get(position).getName();

                        // The name and the pager position are applied through the handler with
                        // message 0.
                        AppUtils.sendMessage(updateHandler, 0);
                        if (isTabMode && AppUtils.isDrawerMode()) {
                            int tabCount = useColumns.size();
                            // Example with 3 tabs: position 0 gives menu 0 and touch 1, position 2
                            // gives menu 1 and touch 1, and position 1 gives 2 and 2. With one
                            // tab, position 0 takes the first branch.
                            if (position == 0) {
                                menuMode = 0;
                                touchMode = 1;
                            } else if (position == tabCount - 1) {
                                menuMode = 1;
                                touchMode = 1;
                            } else {
                                menuMode = 2;
                                touchMode = 2;
                            }
                            AppUtils.noOpLog("defaultTouchMode" + touchMode);
                            slidingMenu.setTouchModeAbove(touchMode);
                            slidingMenu.setMode(menuMode);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while switching pages sends the pager and the indicator back to the
                // first page.
                currentIndex = baseIndex;

                indicator.setCurrentItem(currentIndex);
                indicator.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex);
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Never consumes the touch.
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
    /**
     * Refreshes both grids when the panel has finished opening, so they show the current lists.
     */
    private Animation.AnimationListener downAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation paramAnimation) {
        }

        @Override
        public void onAnimationRepeat(Animation paramAnimation) {
        }

        @Override
        public void onAnimationEnd(Animation paramAnimation) {

            unuseAdapter.notifyDataSetChanged();
            useAdapter.notifyDataSetChanged();

        }
    };
    /**
     * Handles the end of the panel's closing animation.
     */
    private Animation.AnimationListener upAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation paramAnimation) {
        }

        @Override
        public void onAnimationRepeat(Animation paramAnimation) {
        }

        @Override
        public void onAnimationEnd(Animation paramAnimation) {
            // rebuild the pages only when the column selection was changed
            if (useAdapter.isListChanged()) {
                // Both lists are saved before the rebuild; setupViewPager resets currentIndex to
                // 0, so the name and id below are taken from the first in-use column.
                useAdapter.saveColumns();
                unuseAdapter.saveColumns();
                setupViewPager();

                currentColumnName = useColumns.get(currentIndex).getName();
                currentColumnId = useColumns.get(currentIndex).getCatId();
                setCurrentColumnName(currentColumnName);
            }
            // The flag is cleared on every close, so a later close without edits skips the
            // rebuild.
            useAdapter.setListChanged(false);

        }
    };

}
