/*
 * Shows picture columns as swipeable ViewPager pages with a tab indicator, plus a slide-down panel
 * where columns are moved between a used grid and an unused grid. onCreate runs initFromIntent,
 * then findViews, initChannelPanel and initViewPager (which calls refreshPager), then the status
 * bar setup. The methods share useChannels, currentPage, currentTitle, type and slidingMenu.
 * Closing the panel after a change saves both adapters and rebuilds the pager through
 * refreshPager. In tab mode with the sliding-menu style, page selection and the header buttons set
 * the SlidingMenu modes.
 */
package com.valnorel.mobile.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.valnorel.mobile.adapter.UnusedColumnAdapter;
import com.valnorel.mobile.adapter.PagerFragmentAdapter;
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

public class DrabeTroHomePic extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Same instance as this, assigned in initFromIntent; queryChannels and the IconFontUtil calls
     * read it, so they must not run before that step.
     */
    Activity activity;
    /**
     * Replaced by the database result in initChannelPanel; the pager adapter, the titles and the
     * sliding-mode choice all read this list.
     */
    List<ColumnItem> useChannels = new ArrayList<ColumnItem>();
    List<ColumnItem> unuseChannels = new ArrayList<ColumnItem>();
    private TextView titleView;
    private TextView changeColumnDownView;
    private RelativeLayout headLayout;
    private RelativeLayout columnLayout;
    private TextView cancelButton, sendButton;
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private PagerFragmentAdapter pagerAdapter;
    private UsedColumnAdapter useAdapter;
    private UnusedColumnAdapter unuseAdapter;
    private DisplayMetrics metrics;
    private DragGrid useGrid;
    private OtherGridView unuseGrid;
    private int channelId;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long lastBackTime = 0;
    /**
     * Filter passed to ColumnDao for every query, and also the type of the fallback column item.
     */
    public String columnType = "picture";

    /**
     * Saved mode values, updated by refreshPager and onPageSelected and reapplied by
     * restoreSlidingMode.
     */
    private int menuMode = 2;
    /**
     * SlidingMenu的拖动手势模式
     */
    private int touchMode = 1;

    /**
     * Read from the "isTab" intent extra in refreshPager; decides what the back key and the header
     * buttons do.
     */
    boolean isTab = false;
    /**
     * Stays null when the intent has no "type" extra; in that case no channel panel is built and
     * the pager gets no adapter.
     */
    private String type = null;


    /**
     * Must run first in onCreate because it assigns activity and registers this screen before any
     * view setup uses them.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DrabeTro.setScreenHeight(metrics.heightPixels);
        DrabeTro.setScreenWidth(metrics.widthPixels);

        ActivityRegistry.addActivity(this);
        activity = DrabeTroHomePic.this;
        DrabeTro.setCurrentActivity(this);
        DragHelper.init(this);
        AppUtils.setup(activity);
    }

    /**
     * Builds the column panel from the database: selected 1 gives used columns and 0 gives unused
     * ones.
     */
    private void initChannelPanel() {
        if (type == null) {
            return;
        }
        useChannels = this.queryChannels(1);
        unuseChannels = this.queryChannels(0);
        changeColumnDownView.setVisibility(View.VISIBLE);
        // The panel stub is inflated only when there are used columns, and only once, since
        // initAll calls this method once per activity.
        if (useChannels != null && useChannels.size() != 0) {
            aboveContainer = (View) ((ViewStub) this.findViewById(R.id.view_newscontainer_above)).inflate();
            aboveContainer.findViewById(R.id.page_above_balnk).setOnClickListener(this);
            aboveContainer.findViewById(R.id.above_back).setOnClickListener(this);

            TextView tv = (TextView) aboveContainer.findViewById(R.id.change_column_up);
            tv.setOnClickListener(this);
            IconFontUtil.setIconColored(activity, tv, R.string.txicon_app_up_jian, R.color.black);

            useGrid = (DragGrid) aboveContainer.findViewById(R.id.gridview_use);
            unuseGrid = (OtherGridView) aboveContainer.findViewById(R.id.gridview_unuse);

            useAdapter = new UsedColumnAdapter(this, useChannels);
            useGrid.setAdapter(useAdapter);
            unuseAdapter = new UnusedColumnAdapter(this, unuseChannels);
            unuseGrid.setAdapter(unuseAdapter);
            useGrid.setOnItemClickListener(this);
            unuseGrid.setOnItemClickListener(this);
            headLayout.setVisibility(View.VISIBLE);
            // The panel starts hidden; the down arrow slides it into view.
            aboveContainer.setVisibility(View.GONE);
        } else {
            // With no used columns, a single fallback column titled with newsPics is added so the
            // pager still has one page, and the header is hidden.
            changeColumnDownView.setVisibility(View.GONE);
            useChannels.add(0, new ColumnItem(0, 0, getString(R.string.newsPics), "",
                    "", 0, 0, 0, 1, columnType));
            headLayout.setVisibility(View.GONE);
        }

        // Only stores the title field; titleView is not updated here.
        this.setCurrentTitle(currentTitle);
    }

    /**
     * Restyles the column strip and rebinds the pager to useChannels. Runs at startup and again
     * after panel edits are saved. The strip is 32dp high by default and 44dp in non-sliding tab
     * mode.
     */
    private void refreshPager() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) columnLayout.getLayoutParams();
        lp.height = DensityUtil.dip2px(this, 32.0F);
        IconFontUtil.setIconColored(activity, changeColumnDownView, R.string.txicon_app_down_jian, R.color.color_262626);
        changeColumnDownView.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        // Any exception while styling falls back to the plain back icon, the same as the non-tab
        // branch.
        try {
            isTab = this.getIntent().getBooleanExtra("isTab", false);
            if (isTab && AppUtils.isSlidingMenuStyle()) {
                View menu = findViewById(R.id.titleBar);
                slidingMenu = DrabeTro.getSlidingMenu();
                slidingMenu.a(headLayout);
                slidingMenu.a(menu);
                IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_leftmenu_btn);
                sendButton.setVisibility(View.VISIBLE);
                IconFontUtil.setIcon(activity, sendButton, R.string.txicon_rightmenu_btn);
            } else if (isTab && !AppUtils.isSlidingMenuStyle()) {
                // Queries the used columns from the database again instead of reading useChannels.
                List<ColumnItem> items = this.queryChannels(1);
                if (items.size() > 0) {
                    IconFontUtil.applyTabStyle(activity);
                }
                lp.height = DensityUtil.dip2px(this, 44.0F);
                IconFontUtil.applyThemeBackground(activity, columnLayout);
                IconFontUtil.applyThemeBackground(activity, (View) changeColumnDownView);
                indicator.setTop(true);
                IconFontUtil.setIconColored(activity, changeColumnDownView, R.string.txicon_app_down_jian, R.color.white);
            } else
                IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
        } catch (Exception e) {
            IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
        }
        // Applied after the branches so that the height chosen by the non-sliding tab branch takes
        // effect.
        this.columnLayout.setLayoutParams(lp);

        // Each rebuild starts again from the first page.
        currentPage = 0;
        if (useChannels != null) {//如果栏目列表不为空
            // A new adapter is created on every rebuild so the pages match the current used list.
            if (type != null) {
                pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), activity, useChannels);
                viewPager.setAdapter(pagerAdapter);
            }
            if (isTab && AppUtils.isSlidingMenuStyle()) {
                // The mode depends only on the page count; for example, 3 used columns gives
                // menuMode 0 and 1 column gives 2.
                if (useChannels.size() <= 1) {
                    menuMode = 2;
                } else {
                    menuMode = 0;
                }
                touchMode = 1;

                slidingMenu.setMode(menuMode);
                slidingMenu.setTouchModeAbove(touchMode);
            }
            // Rebinding the indicator makes it redraw its tabs for the new list.
            indicator.setViewPager(viewPager);
            indicator.setCurrentItem(currentPage);
            indicator.a();
            viewPager.setCurrentItem(currentPage);
        }
    }

    private void initViewPager() {
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.newViewPager);
        // ViewPager treats a limit below 1 as its default of 1, so adjacent pages are still kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnTouchListener(this);
        refreshPager();
        // The listener is attached after refreshPager has set the first page, so the startup
        // selection does not go through onPageSelected.
        viewPager.setOnPageChangeListener(new PageChangeListener());

    }

    /**
     * Must run before initChannelPanel and refreshPager, which use these views; it also sets the
     * first currentTitle.
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        sendButton = (TextView) findViewById(R.id.send_btn);
        // Hidden until refreshPager's sliding-menu tab branch shows it.
        sendButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        currentTitle = getString(R.string.newsPics);
        titleView.setText(currentTitle);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        columnLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
        changeColumnDownView = (TextView) findViewById(R.id.change_column_down);
        changeColumnDownView.setOnClickListener(this);
    }


    /**
     * The order matters: views are looked up first, then the panel fills useChannels, and then the
     * pager is built from that list.
     */
    private void initAll() {
        findViews();
        initChannelPanel();
        initViewPager();
    }

    private void initStatusBar() {
        IconFontUtil.applyStatusBar(activity);
    }

    /**
     * Finishes only on a second back press within 2000 ms. For example, a press at 10000 shows the
     * toast; a press at 11500 gives 1500, so the activity finishes; a press at 12500 instead gives
     * 2500, so the toast is shown again and the timestamp resets.
     */
    public void exitApp() {
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            ToastUtil.showToast(activity, R.string.AgainToExit);
            lastBackTime = System.currentTimeMillis();
        } else {
            this.finish();
        }
    }

    private String currentTitle;

    public void setCurrentTitle(String title) {
        this.currentTitle = title;
    }

    @SuppressLint("HandlerLeak")
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setCurrentTitle(currentTitle);
                viewPager.setCurrentItem(currentPage);
            }
        }
    };
    private SlidingMenu slidingMenu;

    /**
     * 恢复之前的菜单模式和手势模式
     */
    public void restoreSlidingMode() {
        // Reapplies the saved fields, undoing lockSlidingMenu.
        slidingMenu.setTouchModeAbove(touchMode);
        slidingMenu.setMode(menuMode);
    }

    /**
     * 禁止菜单手势
     */
    public void lockSlidingMenu() {
        // Writes 2 directly to the menu without changing menuMode or touchMode, so
        // restoreSlidingMode can bring the saved values back.
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setMode(2);
    }

    /**
     * 查询频道，使用或者未使用
     *
     * @param selected :1为使用，0未使用
     */
    public List<ColumnItem> queryChannels(int selected) {
        // Filters by columnType, and it needs activity to be set.
        return ColumnDao.queryColumns(activity, selected, columnType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // In sliding tab mode the modes are chosen from whether the menu is shown before
                // the toggle call; otherwise the button closes the screen with transition 1.
                if (isTab && AppUtils.isSlidingMenuStyle()) {
                    if (slidingMenu.getMenu().isShown()) {
                        this.restoreSlidingMode();
                    } else {
                        this.lockSlidingMenu();
                    }
                    slidingMenu.d();
                } else {
                    this.finish();
                    ActivityTransition.applyTransition(activity, 1);
                }
                break;
            case R.id.send_btn:
                if (isTab && AppUtils.isSlidingMenuStyle()) {
                    if (slidingMenu.getSecondaryMenu().isShown()) {
                        this.restoreSlidingMode();
                    } else {
                        this.lockSlidingMenu();
                    }
                    slidingMenu.e();
                }
                break;
            // The up arrow and the blank area both close the panel; upAnimationListener saves any
            // edits when the slide ends.
            case R.id.change_column_up:
            case R.id.page_above_balnk:
                ActivityTransition.slideUp(activity, aboveContainer, upAnimationListener);
                break;
            case R.id.change_column_down:
                // The down view is only made visible when the panel was inflated, so
                // aboveContainer exists on this path.
                ActivityTransition.slideDown(activity, aboveContainer, downAnimationListener);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is not accepted.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.centerview_layout_pic_tabindicator);

        initFromIntent();
        initAll();
        initStatusBar();

        AppUtils.handleIntent(activity, this.getIntent());
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gridview_use:// 如果是已选栏目 移除该项
                if (position != 0) {
                    ColumnItem temp = ((UsedColumnAdapter) parent.getAdapter()).getItem(position);
                    unuseAdapter.addItem(temp);
                    useAdapter.removeItem(position);
                    useAdapter.commitRemoval();
                }
                break;
            // A tapped unused column is appended to the used grid through addItem and then removed
            // from the unused grid.
            case R.id.gridview_unuse:// 如果是未选栏目 移除该项 显示在已选栏目最后一项
                UnusedColumnAdapter adapter = (UnusedColumnAdapter) parent.getAdapter();
                ColumnItem temp = adapter.getItem(position);
                useAdapter.addItem(temp);
                unuseAdapter.removeItem(position);
                unuseAdapter.commitRemoval();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the double-press exit in tab mode and otherwise closes with transition
        // 1; the method returns true for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTab) {
                exitApp();
            } else {
                finish();
                ActivityTransition.applyTransition(activity, 1);
            }
        }
        return true;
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
     * When the slide up ends and the used list changed, both adapters persist their lists and the
     * pager is rebuilt. The change flag is cleared either way, so the next close saves only new
     * edits.
     */
    private Animation.AnimationListener upAnimationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            if (useAdapter.isListChanged()) {
                useAdapter.saveChanges();
                unuseAdapter.saveChanges();
                refreshPager();
                // refreshPager has just reset currentPage to 0, so the title and id come from the
                // first used column.
                currentTitle = useChannels.get(currentPage).getTitle();
                channelId = useChannels.get(currentPage).getId();
                setCurrentTitle(currentTitle);
            }
            useAdapter.setListChanged(false);
        }
    };
    /**
     * Refreshes both grids once the panel has finished sliding down.
     */
    private Animation.AnimationListener downAnimationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            unuseAdapter.notifyDataSetChanged();
            useAdapter.notifyDataSetChanged();
        }
    };
    private View aboveContainer;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Index of the selected page, shared by the page listener, pageHandler and refreshPager.
     */
    private int currentPage = 0;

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
                // Selecting the page that is already current does nothing.
                if (currentPage != position) {
                    if (type != null) {
                        // Fragment visibility hints are swapped only when an adapter exists, and
                        // currentPage advances only in this branch.
                        pagerAdapter.getItem(currentPage).setUserVisibleHint(false);
                        currentPage = position;
                        pagerAdapter.getItem(currentPage).setUserVisibleHint(true);
                    }
                    indicator.setCurrentItem(currentPage);
                    if (useChannels != null) {
                        // The title comes from the selected position and is applied through
                        // pageHandler.
                        currentTitle = useChannels.get(position).getTitle();
                        AppUtils.sendMessage(pageHandler, 0);
                        /** 在此改变SlidingMenu滑动的模式和手势*/
                        if (isTab && AppUtils.isSlidingMenuStyle()) {
                            int maxSize = useChannels.size();
                            // The first page wins over the last. For example, with 4 columns,
                            // position 0 gives modes 0 and 1, position 3 gives 1 and 1, and
                            // positions 1 or 2 give 2 and 2.
                            if (position == 0) {
                                menuMode = 0;
                                touchMode = 1;
                            } else if (position == maxSize - 1) {
                                menuMode = 1;
                                touchMode = 1;
                            } else {
                                menuMode = 2;
                                touchMode = 2;
                            }
                            AppUtils.logMessage("defaultTouchMode" + touchMode);
                            slidingMenu.setTouchModeAbove(touchMode);
                            slidingMenu.setMode(menuMode);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a position outside useChannels, sends the pager and
                // indicator back to page 0.
                currentPage = 0;
                indicator.setCurrentItem(currentPage);
                indicator.a();
                viewPager.setCurrentItem(currentPage);
            }
        }
    }

}
