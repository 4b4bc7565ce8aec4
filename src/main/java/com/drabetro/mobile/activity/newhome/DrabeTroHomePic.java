/*
 * Hosts a picture-channel screen: a ViewPager of column fragments under a tab indicator, plus a
 * drop-down panel for moving columns between a subscribed grid and an unsubscribed grid. onCreate
 * runs initData, then initUi (title bar, then columns, then pager), then status bar styling.
 * initColumns must fill usedColumns before updateLayout builds the pager adapter from that list.
 * Page changes update currentPosition and currentColumnName and post message 0 to updateHandler;
 * in tab-plus-drawer mode they also set the sliding menu's mode and touch mode from the page
 * position. Closing the edit panel after changes saves both adapters and rebuilds the pager
 * through updateLayout.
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
import com.drabetro.mobile.adapter.ColumnPagerAdapterG;
import com.drabetro.mobile.adapter.ColumnSubscribeAdapter;
import com.drabetro.mobile.adapter.UseChannelAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DensityUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.DragGrid;
import com.drabetro.mobile.view.OtherGridView;
import com.drabetro.mobile.view.drag.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroHomePic extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    private DisplayMetrics  displayMetrics;
    Activity activity;
    private final int  pageOffset  = 0;
    //app应用信息
    private AppConfig  userSettings;
    /**
     * Passed as the filter to ContentDbFacade.getColumnList and used as the type of the fallback
     * category when nothing is subscribed.
     */
    public String    defaultType  = "picture";
    private ColumnPagerAdapterG pagerAdapter;
    /**
     * Index into both usedColumns and the pager pages. updateLayout resets it to 0, and
     * onPageSelected moves it.
     */
    private int             currentPosition  = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always shows the toast.
     */
    private long            lastBackPressTime  = 0;
    private ViewPager         viewPager;
    private RelativeLayout    columnListLayout;
    private ColumnSubscribeAdapter unuseAdapter;
    private UseChannelAdapter   useAdapter;
    //已订阅和未订阅的栏目view
    private DragGrid useGrid;
    private OtherGridView unuseGrid;
    private TabPageIndicator  tabIndicator;
    private RelativeLayout headLayout;
    List<Category> usedColumns = new ArrayList<>();
    List<Category> unusedColumns = new ArrayList<>();

    private String          currentColumnName;  //当前栏目名称
    private TextView        titleView;
    private TextView         cancelButton;
    private TextView        sendButton;
    private TextView        changeColumnDown;//title下面的向下箭头view
    private View             columnUpPanel;  //栏目编辑栏目view
    /**
     * Saved mode values that applyMenuState restores. lockMenu writes 2 to the sliding menu
     * without touching these fields, so the saved values survive the lock.
     */
    private int menuMode = 2;
    private int touchMode = 1;
    /**
     * Read from the "isTab" extra in updateLayout. It stays false until then.
     */
    boolean tabMode;
    private SlidingMenu   slidingMenu;



    private int      currentColumnId      = 0;  // 当前栏目id
    /**
     * Taken from the "type" extra. A null value skips column loading in initColumns and adapter
     * creation in updateLayout.
     */
    private String    type                = null; //Intent 传进来的值
    @SuppressLint("HandlerLeak")
    private Handler updateHandler  = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setCurrentColumnName(currentColumnName);
                viewPager.setCurrentItem(currentPosition);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.centerview_layout_pic_tabindicator);
        // initData must run first because it sets activity and reads the intent that initUi and
        // initStatusBar depend on.
        initData();
        initUi();
        initStatusBar();
        AppUtils.scheduleLaunchFromPush(activity, getIntent());
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // The intent must carry extras; getExtras() returns null otherwise and this call throws.
        type = this.getIntent().getExtras().getString("type");
        displayMetrics =new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  //获取屏幕实际尺寸
        DrabeTro.setScreenWidth(displayMetrics.heightPixels);
        DrabeTro.setScreenHeight(displayMetrics.widthPixels);
        ActivityRegistry.addActivity(this);
        activity = this;
        DrabeTro.setAppContext(this);
        ScreenMetrics.initMetrics(this);
        userSettings  = AppUtils.loadAppConfig(activity);
    }

    /**
     * 初始化view
     */
    private void initUi() {
        // Order matters: initColumns uses changeColumnDown and headLayout from initTitleBar, and
        // initPager's updateLayout reads usedColumns filled by initColumns.
        initTitleBar();
        initColumns();
        initPager();
    }

    /**
     * 加载viewpager
     */
    private void initPager() {
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.newViewPager); //找到主体部分activity

        viewPager.setOffscreenPageLimit(0); //预处理个数，超出则销毁

        // onTouch returns false, so the pager still receives every touch.
        viewPager.setOnTouchListener(this);
        // Runs before the page listener is attached, so its initial setCurrentItem(0) does not
        // reach onPageSelected.
        updateLayout();
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }
    /**
     * 加载栏目数据
     */
    private void initColumns() {
        // Without a type, usedColumns stays the empty list from its initializer and no edit panel
        // is built.
        if(type!=null){
            usedColumns = loadColumns(1);// 已经订阅的栏目
            unusedColumns = loadColumns(0);// 未订阅的栏目
            changeColumnDown.setVisibility(View.VISIBLE);
            /*如果用户没有手动添加栏目*/
            if (usedColumns == null || usedColumns.size() == 0) {
                changeColumnDown.setVisibility(View.GONE);
                usedColumns.add(0, new Category(0, 0, getString(R.string.newsPics), "", "",0, 0, 0, 1,defaultType));
                headLayout.setVisibility(View.GONE);
            } else {
                //加载下拉后栏目view界面
                columnUpPanel = ( (ViewStub) findViewById(R.id.view_newscontainer_above)).inflate();
                columnUpPanel.findViewById(R.id.page_above_balnk).setOnClickListener(this);
                columnUpPanel.findViewById(R.id.above_back).setOnClickListener(this);
                TextView change = (TextView) columnUpPanel.findViewById(R.id.change_column_up);
                change.setOnClickListener(this);
                ThemeUtils.setIconTextWithColor(activity,change, R.string.txicon_app_up_jian,R.color.black);
                useGrid = (DragGrid) columnUpPanel.findViewById(R.id.gridview_use);
                unuseGrid = (OtherGridView) columnUpPanel.findViewById(R.id.gridview_unuse);
                useAdapter = new UseChannelAdapter(this,usedColumns);
                useGrid.setAdapter(useAdapter);
                unuseAdapter = new ColumnSubscribeAdapter(this,unusedColumns);
                unuseGrid.setAdapter(unuseAdapter);
                useGrid.setOnItemClickListener(this);
                unuseGrid.setOnItemClickListener(this);
                headLayout.setVisibility(View.VISIBLE);
                columnUpPanel.setVisibility(View.GONE);//切换时候的效果view
            }
            // The name is still the newsPics string set in initTitleBar.
            setCurrentColumnName(currentColumnName);
        }
    }

    /**
     * 加载titlebar
     */
    private void initTitleBar(){
        titleView = (TextView) findViewById(R.id.title_tv);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        sendButton = (TextView) findViewById(R.id.send_btn);
        sendButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        currentColumnName = getString(R.string.newsPics);
        titleView.setText(currentColumnName);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
        changeColumnDown = (TextView) findViewById(R.id.change_column_down);
        changeColumnDown.setOnClickListener(this);
    }

    /**
     * initStatusBar:(初始化标题栏样式).
     */
    private void initStatusBar() {
        ThemeUtils.setTitleBarColor(activity);
    }

    /**
     *
     * updateLayout:(更新布局).
     */
    private void updateLayout() {
        RelativeLayout.LayoutParams wrapParams = (RelativeLayout.LayoutParams) columnListLayout.getLayoutParams();
        // Default strip height is 32dp. Tab mode without a drawer raises it to 44dp below.
        wrapParams.height = DensityUtils.dpToPx(this, 32.0F);
        ThemeUtils.setIconTextWithColor(activity, changeColumnDown, R.string.txicon_app_down_jian, R.color.color_262626);
        changeColumnDown.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        // Any exception while reading the mode or configuring the menu falls back to a plain back
        // button.
        try {
            tabMode = getIntent().getBooleanExtra("isTab", false);
            // Tab mode with a drawer shows menu buttons on both sides and registers the head
            // layout and title bar as ignored views with the sliding menu.
            if (tabMode && AppUtils.isDrawerMode()) {
                View titleBar = findViewById(R.id.titleBar);
                slidingMenu = DrabeTro.getSlidingMenu();//获取slidemenu
                slidingMenu.addIgnoredView( headLayout);
                slidingMenu.addIgnoredView(titleBar);
                ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
                sendButton.setVisibility(View.VISIBLE);
                ThemeUtils.setIconText(activity, sendButton, R.string.txicon_rightmenu_btn);
            } else if ( tabMode && !AppUtils.isDrawerMode() ) {
                List<Category> columnList = loadColumns(1);
                if (columnList.size() > 0) {
                    ThemeUtils.hideTitleBar(activity);
                }
                wrapParams.height = DensityUtils.dpToPx(this, 44.0F);
                ThemeUtils.setViewBackgroundColor(activity, columnListLayout);
                ThemeUtils.setViewBackgroundColor(activity, (View) changeColumnDown);
                tabIndicator.setTop(true);
                ThemeUtils.setIconTextWithColor(activity, changeColumnDown, R.string.txicon_app_down_jian, R.color.white);
            }else {
                ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
            }
        }catch (Exception localException1){
            ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
        }
        columnListLayout.setLayoutParams(wrapParams);
        // Each rebuild, including the one after editing columns, returns to the first page.
        currentPosition = 0;
        if (usedColumns != null){
            if (type!=null){
                // A new adapter is created on every call from the current usedColumns.
                pagerAdapter = new ColumnPagerAdapterG(getSupportFragmentManager(), activity, usedColumns);
                viewPager.setAdapter(pagerAdapter);
            }
            if (tabMode && AppUtils.isDrawerMode()) {
                // Uses the same values as onPageSelected gives page 0 when there are several
                // pages. For example, three columns give menuMode 0, and a single column gives 2.
                if (usedColumns.size() <= 1){
                    menuMode = 2;
                }else{
                    menuMode = 0;
                }
                touchMode = 1;
                slidingMenu.setMode(menuMode);
                slidingMenu.setTouchModeAbove(touchMode);
            }
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setCurrentItem(currentPosition);
            tabIndicator.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * 加载栏目
     */
    public List<Category> loadColumns(int columnType) {
        // Callers pass 1 for subscribed columns and 0 for unsubscribed ones.
        return ContentDbFacade.getColumnList(activity, columnType, defaultType);
    }
    /**
     * 恢复slidemenu事件
     */
    public void applyMenuState() {
        // Undoes lockMenu by re-applying the modes last computed for the current page.
        slidingMenu.setTouchModeAbove(touchMode);
        slidingMenu.setMode(menuMode);
    }
    public void setCurrentColumnName(String array) {
        currentColumnName = array;
    }
    /**
     * 抽屉滑动时。暂时锁掉
     */
    public void lockMenu() {
        // Writes 2 to both settings while leaving menuMode and touchMode unchanged, so
        // applyMenuState can restore them.
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setMode(2);
    }

    /**
     * 实现连续点两次退出应用
     */
    public void handleBackPress() {
        // Example: with last = 0, a press at 10000 ms shows the toast and stores 10000. A press at
        // 11500 gives 1500 ≤ 2000 and finishes. A press at 12500 instead gives 2500 and shows the
        // toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            ToastUtil.showToastById(activity, R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_column_up:
            case R.id.page_above_balnk:
                // Both the up arrow and the blank area close the panel. upAnimationListener saves
                // any edits when the animation ends.
                ShareHelper.hideToTop(activity, columnUpPanel, upAnimationListener);
                break;
            case R.id.change_column_down:
                ShareHelper.showFromTop(activity, columnUpPanel, downAnimationListener);
                break;
            case R.id.send_btn:
                if ( tabMode && AppUtils.isDrawerMode() ) {
                    // If the drawer is already open, the page's modes are restored. Otherwise both
                    // modes are locked before opening it.
                    if ( slidingMenu.getSecondaryMenu().isShown() ) {
                        applyMenuState();
                    } else {
                        lockMenu();
                    }
                    slidingMenu.showSecondaryMenu();//显示
                }
                break;
            case R.id.cancel_btn:
                if ( tabMode && AppUtils.isDrawerMode() ){
                    if (slidingMenu.getMenu().isShown()){
                        applyMenuState();
                    } else {
                        lockMenu();  //防止再次点击，切换两个抽屉
                    }
                    slidingMenu.showMenu();
                }else {
                    // Non-drawer mode closes the screen and applies the exit transition.
                    finish();
                    ShareHelper.applyTransition(activity, 1);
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
    /**
     * 未订阅和已订阅栏目切换
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long rowid) {
        switch (adapter.getId()) {
            // Tapping an unsubscribed column adds it to the subscribed adapter, then removes it
            // from its source by marking and removing the selected position.
            case R.id.gridview_unuse:
                Category category = ((ColumnSubscribeAdapter) adapter.getAdapter())
                        .getColumnAt(position);
                useAdapter.addColumn(category);
                unuseAdapter.setSelectedPosition(position);
                unuseAdapter.removeSelected();
                break;
            case R.id.gridview_use:
                // Position 0 in the subscribed grid is never moved, so at least one subscribed
                // column always remains.
                if (position != 0) {
                    Category columnArray = ( (UseChannelAdapter) adapter.getAdapter()).getColumnAt(position);
                    unuseAdapter.addColumn(columnArray);
                    useAdapter.setSelectedPosition(position);
                    useAdapter.removeSelected();
                }
                break;
            default:
                break;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * 切换页面时更新当前栏目
         */
        public void onPageSelected(int position) {
            try {
                // Re-selecting the current page does nothing.
                if (currentPosition != position) {
                    if (type!=null){
                        // The old fragment's visibility hint is cleared before currentPosition
                        // changes and the new one's is set. The pager adapter only exists when
                        // type is non-null.
                        pagerAdapter.getItem(currentPosition).setUserVisibleHint(false);
                        currentPosition = position;
                        pagerAdapter.getItem(currentPosition).setUserVisibleHint(true);
                    }
                    tabIndicator.setCurrentItem(currentPosition);
                    if(usedColumns != null){
                        // Assumes usedColumns has the same order and size as the pager's pages.
                        currentColumnName = usedColumns.get(position).getName();
                        AppUtils.sendMessage(updateHandler, 0);
                        if(tabMode && AppUtils.isDrawerMode()){
                            int size = usedColumns.size();
                            // Example with four columns: page 0 gives modes 0/1, page 3 gives 1/1,
                            // and pages 1 and 2 give 2/2.
                            if( position == 0 ){
                                menuMode = 0;
                                touchMode = 1;
                            }else if( position == size -1 ){
                                menuMode = 1;
                                touchMode = 1;
                            }else{
                                menuMode = 2;
                                touchMode = 2;
                            }
                            AppUtils.noOpLog("defaultTouchMode" + touchMode);
                            slidingMenu.setTouchModeAbove(touchMode);
                            slidingMenu.setMode(menuMode);
                        }
                    }
                }
            } catch (Exception  e) {
                // Any exception while switching pages returns the pager and indicator to the first
                // page.
                currentPosition = 0;
                tabIndicator.setCurrentItem(currentPosition);
                tabIndicator.notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition);
            }
        }
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        public void onPageScrollStateChanged(int arg0) {
            AppUtils.doNothing("arg0+arg0", arg0 + "");
        }
    }

    /**
     *收起栏目编辑view时的动画监听
     */
    private Animation.AnimationListener upAnimationListener  = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation arg0) {
            // Only a changed subscribed list triggers saving both adapters and rebuilding the
            // pager. The changed flag is cleared either way.
            if (useAdapter.isListChanged() == true) {
                useAdapter.saveColumns();
                unuseAdapter.saveColumns();
                updateLayout();
                // updateLayout has just reset currentPosition to 0, so the name and id come from
                // the first subscribed column.
                currentColumnName = usedColumns.get(currentPosition).getName();
                currentColumnId = usedColumns.get(currentPosition).getCatId();
                setCurrentColumnName(currentColumnName);
            }
            useAdapter.setListChanged(false);
        }
        public void onAnimationRepeat(Animation animation) {
        }
        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     *展开栏目编辑view时的动画监听
     */
    private Animation.AnimationListener downAnimationListener    = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation arg0) {
            // Refreshes both grids once the panel has finished opening, so they show the current
            // lists.
            unuseAdapter.notifyDataSetChanged();
            useAdapter.notifyDataSetChanged();
        }
        public void onAnimationRepeat(Animation animation) {
        }
        public void onAnimationStart(Animation animation) {

        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            // Tab screens need two back presses within two seconds to exit. Other screens close at
            // once with the exit transition.
            if ( tabMode ) {
                handleBackPress();
            } else {
                finish();
                ShareHelper.applyTransition(activity, 1);
            }
            return true;
        }
        // Only back is consumed; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the pager handles its own swipes.
        return false;
    }
}
