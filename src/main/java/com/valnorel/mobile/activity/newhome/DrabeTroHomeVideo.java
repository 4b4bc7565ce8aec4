/*
 * Hosts the video section screen: a tab strip and ViewPager with one page per selected column,
 * plus a drop-down panel where columns move between a selected grid and an unselected grid.
 * onCreate runs initIntentData, then initViews, initColumns and initViewPager in that order,
 * because each step reads fields the step before it set: first the activity reference and type
 * extra, then the header views, then the column lists that updateLayout hands to the pager
 * adapter. Columns are read through ColumnDao for the fixed type name, with mark 1 for selected
 * and 0 for unselected. Edits made in the panel are saved, and the pager rebuilt, only when the
 * panel's hide animation ends. When the screen is launched as a tab in slide-menu mode, it also
 * sets the shared SlidingMenu's mode and touch mode from the current page.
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
import com.valnorel.mobile.adapter.ChannelPagerAdapter2;
import com.valnorel.mobile.adapter.UnusedColumnAdapter;
import com.valnorel.mobile.adapter.UsedColumnAdapter;
import com.valnorel.mobile.model.ColumnItem;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DensityUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.slidemenu.SlidingMenu;
import com.valnorel.mobile.view.DragGrid;
import com.valnorel.mobile.view.OtherGridView;
import com.valnorel.mobile.view.drag.DragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频栏目主界面，包括栏目标签、栏目分页以及栏目管理面板
 */
public class DrabeTroHomeVideo extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    Activity activity;    //当前窗口
    private TextView cancelButton, titleView;//标题栏的按钮和标题

    private TextView sendButton, downToggle;

    private DragGrid useGrid; //已选栏目的自定义DragGrid

    private OtherGridView unuseGrid;//未选栏目的gridview
    private View columnPanel;//栏目管理面板

    private DisplayMetrics displayMetrics;
    private TabPageIndicator tabIndicator;//栏目滑动tab标签

    private ViewPager viewPager;
    private RelativeLayout headLayout, columnListLayout;  //headLayout为标题栏布局，columnListLayout为栏目标签的容器

    private ChannelPagerAdapter2 pagerAdapter;//viewpager的adapter
    private UsedColumnAdapter useAdapter;
    private UnusedColumnAdapter unuseAdapter;//栏目的两个adapter

    /**
     * Selected columns, one pager page and tab each; replaced by the query result in initColumns
     * when a type extra is present.
     */
    List<ColumnItem> useColumns = new ArrayList<ColumnItem>();
    List<ColumnItem> unuseColumns = new ArrayList<ColumnItem>();

    /**
     * Index of the selected page; reset to 0 whenever updateLayout rebuilds the pager, and
     * advanced in onPageSelected only when extraType is set.
     */
    private int currentIndex = 0;
    private String channelName;//栏目名字
    private int channelId;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long lastBackTime = 0;
    public String typeName = "video";//视频的每个栏目的typename都是video

    private SlidingMenu slidingMenu;//侧滑菜单
    /**
     * Mode and touch-mode values last chosen for the sliding menu; restoreSlideMenu reapplies them
     * after disableSlideMenu has forced both to 2.
     */
    private int menuMode = 2;
    private int touchMode = 1;//侧滑菜单的模式
    boolean isTab = false;//是否是tab
    /**
     * Read from the "type" extra; when it is null, no columns are queried and no pager adapter is
     * created.
     */
    private String extraType = null;//附加的类型参数

    /**
     * Message 0 is sent from onPageSelected after channelName changes; handling it re-applies the
     * name and moves the pager to currentIndex.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setChannelName(channelName);
                viewPager.setCurrentItem(currentIndex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.centerview_layout_pic_tabindicator);
        // initIntentData must run before initAll, because it sets the activity field and
        // extraType, which the column queries and icon setup read.
        initIntentData();
        initAll();
        initStatusBar();
        AppUtils.handleIntent(activity, getIntent());
    }


    @Override
    protected void onDestroy() {
        ActivityRegistry.remove(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * getExtras() is dereferenced directly, so this activity expects to be started with an extras
     * bundle. The screen size is measured once here and published to DrabeTro before any views or
     * pages are built.
     */
    private void initIntentData() {
        Bundle bd = getIntent().getExtras();
        extraType = bd.getString("type");//获取类型参数
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DrabeTro.setScreenHeight(displayMetrics.heightPixels);//获取窗口的高度传入一个类中
        DrabeTro.setScreenWidth(displayMetrics.widthPixels);//获取窗口的宽度传入一个类中
        ActivityRegistry.add(this);//注册当前活动
        activity = DrabeTroHomeVideo.this;//窗口赋值
        DrabeTro.setActivity(DrabeTroHomeVideo.this);//窗口传入主界面对象
        DragHelper.init(this);//传入窗口给这个helper
        AppUtils.setupActivity(activity);//把窗口传入一个类
    }

    /**
     * 初始化栏目，已选的和未选的还有展开的栏目列表
     */

    private void initColumns() {
        // With no type extra, both column lists stay empty and the panel stub is never inflated.
        if (null != extraType) {
            useColumns = queryColumns(1);//得到已选栏目，参数为1的栏目
            unuseColumns = queryColumns(0);//得到未选栏目，参数为0的栏目
            // When nothing is selected, one default column is inserted so the pager still has a
            // page; columnPanel stays null, and the toggle that would open it is hidden.
            if (null == useColumns || useColumns.size() == 0) {
                //没有已选栏目时隐藏栏目切换按钮，只添加一个默认栏目
                downToggle.setVisibility(View.GONE);

                useColumns.add(0, new ColumnItem(0, 0, getString(R.string.newsVideos), "", "", 0, 0, 0, 1, typeName));
                headLayout.setVisibility(View.GONE);//headlayout隐藏
            } else {
                // The stub is inflated only here, and initColumns runs once from onCreate, so the
                // panel is inflated at most once.
                columnPanel = ((ViewStub) findViewById(R.id.view_newscontainer_above)).inflate();//加载栏目管理面板
                columnPanel.findViewById(R.id.page_above_balnk).setOnClickListener(this); //点击空白处收起栏目面板
                columnPanel.findViewById(R.id.above_back).setOnClickListener(this);
                TextView chager = (TextView) columnPanel.findViewById(R.id.change_column_up);
                chager.setOnClickListener(this);
                IconFontUtil.setIconColored(activity, chager, R.string.txicon_app_up_jian, R.color.black);

                useGrid = (DragGrid) columnPanel.findViewById(R.id.gridview_use);
                unuseGrid = (OtherGridView) columnPanel.findViewById(R.id.gridview_unuse);
                useAdapter = new UsedColumnAdapter(this, useColumns);
                useGrid.setAdapter(useAdapter);

                unuseAdapter = new UnusedColumnAdapter(this, unuseColumns);
                unuseGrid.setAdapter(unuseAdapter);

                useGrid.setOnItemClickListener(this);

                unuseGrid.setOnItemClickListener(this);

                headLayout.setVisibility(View.VISIBLE);
                columnPanel.setVisibility(View.GONE);//面板初始隐藏
                downToggle.setVisibility(View.VISIBLE);//这个显示出来
            }

            setChannelName(channelName);
        }
    }

    /**
     * 根据 是否是tab，改变主题，判断是否都是首页
     */
    private void updateLayout() {
        // Height starts at 32dp, and only the tab, non-slide-menu branch raises it to 44dp; the
        // params are applied after the try block, so every path uses them.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) columnListLayout.getLayoutParams();//栏目标签容器的布局参数
        lp.height = DensityUtil.dpToPx(this, 32);//高度设为32dp

        IconFontUtil.setIconColored(activity, downToggle, R.string.txicon_app_down_jian, R.color.color_262626);
        downToggle.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        // Any exception while styling for tab mode falls back to the back icon, but whatever was
        // already applied before the throw stays in place.
        try {
            isTab = getIntent().getBooleanExtra("isTab", false);    //获取是否是tab参数
            // In slide-menu tab mode, the header and title bar are registered as ignored views on
            // the shared menu, and both title buttons become menu toggles.
            if (isTab && AppUtils.isSlideMenuMode()) {
                View titleBar = findViewById(R.id.titleBar);
                slidingMenu = DrabeTro.getSlidingMenu();
                slidingMenu.addIgnoredView(headLayout);
                slidingMenu.addIgnoredView(titleBar);

                IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_leftmenu_btn);
                sendButton.setVisibility(View.VISIBLE);
                IconFontUtil.setIcon(activity, sendButton, R.string.txicon_rightmenu_btn);

            } else if (isTab && !AppUtils.isSlideMenuMode()) {
                List<ColumnItem> columns = queryColumns(1);
                if (columns.size() > 0) {
                    IconFontUtil.applyColumnStyle(activity);
                }
                lp.height = DensityUtil.dpToPx(this, 44);
                IconFontUtil.applyBarBackground(activity, columnListLayout);
                IconFontUtil.applyViewTheme(activity, downToggle);
                tabIndicator.setTop(true);
                IconFontUtil.setIconColored(activity, downToggle, R.string.txicon_app_down_jian, R.color.white);
            } else {
                IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
            }
        } catch (Exception e) {
            IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
        }
        columnListLayout.setLayoutParams(lp);
        // Each rebuild returns to the first page, so code that reads currentIndex right after this
        // gets 0.
        currentIndex = 0;

        if (null != useColumns) {
            /*默认选择第一个*/
            if (extraType != null) {
                pagerAdapter = new ChannelPagerAdapter2(getSupportFragmentManager(), activity, useColumns);//新建一个Viewpager的adapter
                viewPager.setAdapter(pagerAdapter);
            }
            // With one column or none, the menu gets mode 2; with more, it gets mode 0, the same
            // value onPageSelected uses for the first page.
            if (isTab && AppUtils.isSlideMenuMode()) {

                if (useColumns.size() <= 1) {
                    menuMode = 2;
                } else {

                    menuMode = 0;
                }
                touchMode = 1;

                slidingMenu.setMode(menuMode);
                slidingMenu.setTouchModeAbove(touchMode);
            }

            tabIndicator.setViewPager(viewPager);
            tabIndicator.setCurrentItem(currentIndex);
            tabIndicator.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex);
        }
    }

    private void initViewPager() {
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.newViewPager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnTouchListener(this);
        updateLayout();
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        sendButton = (TextView) findViewById(R.id.send_btn);
        sendButton.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The title starts as the default video column name, the same string used for the fallback
        // column in initColumns.
        channelName = getString(R.string.newsVideos);
        titleView.setText(channelName);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
        downToggle = (TextView) findViewById(R.id.change_column_down);//展开栏目面板的按钮
        downToggle.setOnClickListener(this);
    }

    private void initAll() {
        initViews();
        initColumns();
        initViewPager();
    }

    private void initStatusBar() {
        IconFontUtil.applyStatusBar(activity);
    }

    public void handleBackPress() {
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms gives
        // a gap of 1500, which is within 2000, so the activity finishes.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtil.show(activity, R.string.AgainToExit);
            lastBackTime = System.currentTimeMillis();
        } else {
            this.finish();
        }
    }

    /**
     * 设置栏目名字
     *
     * @param channelName
     */

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Relies on slidingMenu having been fetched in updateLayout, which happens only in tab plus
     * slide-menu mode; every caller checks that mode first.
     */
    public void restoreSlideMenu() {
        slidingMenu.setTouchModeAbove(touchMode);
        slidingMenu.setMode(menuMode);
    }

    public void disableSlideMenu() {
        // Forces both values to 2 without touching the saved fields, so restoreSlideMenu can later
        // put back the page-dependent values.
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setMode(2);
    }

    /**
     * 查询数据库得到栏目列表
     *
     * @param mark 1为已选栏目，0为未选栏目
     */
    public List<ColumnItem> queryColumns(int mark) {
        // Reads through ColumnDao with the activity reference and the fixed "video" type name, so
        // initIntentData must already have set activity.
        return ColumnDao.queryColumns(activity, mark, typeName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Before toggling, the menu gets the saved mode values back if the menu is
                // showing, or the fixed value 2 if it is hidden.
                if (isTab && AppUtils.isSlideMenuMode()) {
                    if (slidingMenu.getMenu().isShown()) {
                        this.restoreSlideMenu();
                    } else {
                        this.disableSlideMenu();
                    }
                    slidingMenu.toggleMenu();
                } else {
                    this.finish();
                    ActivityTransition.playTransition(activity, 1);
                }
                break;
            case R.id.change_column_down:
                // Reachable only while the toggle is visible, and initColumns shows it only after
                // inflating columnPanel.
                ActivityTransition.showPanel(activity, columnPanel, downAnimationListener);
                break;
            case R.id.change_column_up:
            case R.id.page_above_balnk:
                // Both the up arrow and the blank area close the panel; the end of that animation
                // is where edits are saved.
                ActivityTransition.hidePanel(activity, columnPanel, upAnimationListener);
                break;
            case R.id.send_btn:
                // The right button acts only in slide-menu tab mode, where it drives the secondary
                // menu the same way the left button drives the main one.
                if (isTab && AppUtils.isSlideMenuMode()) {
                    if (slidingMenu.getSecondaryMenu().isShown()) {
                        this.restoreSlideMenu();
                    } else {
                        this.disableSlideMenu();
                    }
                    slidingMenu.toggleSecondaryMenu();
                }
                break;
            default:
                break;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            AppUtils.log("arg0+arg0", arg0 + "");
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Returning early on an unchanged position avoids flipping visibility hints on the
                // same fragment.
                if (currentIndex == position) {
                    return;
                }
                // The old page loses its user-visible hint before currentIndex moves, and the new
                // page gains it; without a type extra there is no pager adapter, so currentIndex
                // is left unchanged.
                if (null != extraType) {
                    pagerAdapter.getItem(currentIndex).setUserVisibleHint(false);
                    currentIndex = position;
                    pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);
                }
                tabIndicator.setCurrentItem(currentIndex);
                if (null != useColumns) {
                    // The name is taken from position, not currentIndex; the handler then
                    // re-applies it and re-selects currentIndex.
                    channelName = useColumns.get(position).getName();
                    AppUtils.sendEmptyMessage(handler, 0);
                    if (isTab && AppUtils.isSlideMenuMode()) {
                        // Example with 4 columns: position 0 gives mode 0 and touch 1, positions 1
                        // and 2 give mode 2 and touch 2, and position 3 gives mode 1 and touch 1;
                        // with one column, position 0 takes the first branch.
                        int size = useColumns.size();
                        if (position == 0) {
                            menuMode = 0;
                            touchMode = 1;
                        } else if (position != (size - 1)) {
                            menuMode = 2;
                            touchMode = 2;
                        } else {
                            menuMode = 1;
                            touchMode = 1;
                        }
                        AppUtils.logMessage("defaultTouchMode" + (touchMode));
                        slidingMenu.setTouchModeAbove(touchMode);
                        slidingMenu.setMode(menuMode);
                    }
                }

            } catch (Exception e) {
                // Any failure while switching resets both the tab strip and the pager to the first
                // page.
                currentIndex = 0;
                tabIndicator.setCurrentItem(currentIndex);
                tabIndicator.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the pager's own handling.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//栏目管理面板中栏目的点击事件
        switch (parent.getId()) {
            case R.id.gridview_use:
                // Position 0 of the selected grid is never moved, so the first selected column
                // always stays selected.
                if (position != 0) {
                    // The item is added to the other adapter first and then removed here, by
                    // marking its position and removing the marked item.
                    ColumnItem columnItem = ((UsedColumnAdapter) parent.getAdapter()).getItem(position);
                    unuseAdapter.addItem(columnItem);
                    useAdapter.setRemovePosition(position);
                    useAdapter.removeMarkedItem();
                }
                break;
            case R.id.gridview_unuse:
                // Any unselected item can be moved; it is appended through the selected adapter's
                // addItem and removed from this grid the same way.
                ColumnItem itemUn = ((UnusedColumnAdapter) parent.getAdapter()).getItem(position);
                useAdapter.addItem(itemUn);
                unuseAdapter.setRemovePosition(position);
                unuseAdapter.removeMarkedItem();
                break;
            default:
                break;
        }
    }

    private Animation.AnimationListener upAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Changes are saved only when the selected adapter reports that its list changed; the
            // flag is cleared afterwards in both cases, so the next close starts clean.
            if (useAdapter.isListChanged()) {
                useAdapter.saveColumns();
                unuseAdapter.saveColumns();
                updateLayout();//把更新后的列表赋值给viewpager
                // updateLayout has just reset currentIndex to 0, so the name and id read here
                // belong to the first selected column.
                channelName = useColumns.get(currentIndex).getName();

                channelId = useColumns.get(currentIndex).getId();
                setChannelName(channelName);
            }
            useAdapter.setListChanged(false);
        }
    };

    //栏目面板展开后刷新两个栏目列表
    private Animation.AnimationListener downAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Both grids are redrawn once the panel has finished opening, so they show the lists'
            // current contents.
            unuseAdapter.notifyDataSetChanged();
            useAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed: a tab needs two presses within 2000 ms to exit, while other
            // launches finish at once with transition 1.
            if (isTab) {
                handleBackPress();
            } else {
                finish();
                ActivityTransition.playTransition(activity, 1);
            }
            return true;
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
