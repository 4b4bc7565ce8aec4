/*
 * Hosts a channel home screen: a ViewPager of channel fragments with a tab indicator, plus a
 * drop-down panel for moving channels between a subscribed grid and an unsubscribed grid. onCreate
 * runs initData, then initViews, initColumns and initPager, and initPager calls refreshPager to
 * build the pager. That order matters because each step reads fields the earlier one assigned.
 * subscribedChannels, currentPage, slideMode and touchMode are shared by the pager setup, the page
 * listener and the click handlers. Closing the panel after an edit saves both adapters and
 * rebuilds the pager, and page changes push the new channel name through the handler.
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
import com.valnorel.mobile.entity.ColumnItem;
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
 * 栏目首页：上方为可拖动调整的栏目列表，下方为按栏目切换的ViewPager
 */
public class DrabeTroHomeAction extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    // 用来显示当前栏目的名称
    private String channelName;
    
    // 当前栏目的id
    private int channelId;
    
    // 左滑右滑的范围控制
    private SlidingMenu slidingMenu;
    
    private ViewPager viewPager;
    
    private RelativeLayout headLayout;
    
    private RelativeLayout columnListLayout;
    
    private TextView cancelButton, changeColumnDown;
    
    private TextView sendButton;
    
    private TabPageIndicator indicator;
    
    private ChannelPagerAdapter pagerAdapter;

    private int currentPage = 0;
    
    private UnusedColumnAdapter unuseAdapter;

    // 显示用户订阅的栏目
    private UsedColumnAdapter useAdapter;

    private DragGrid useGrid;

    // 显示用户还没选择的栏目
    private OtherGridView unuseGrid;

    /**
     * Replaced with loadChannels(1) in initColumns when pageType is set. This same list object is
     * passed to UsedColumnAdapter and ChannelPagerAdapter and read by position in onPageSelected
     * and hideAnimListener.
     */
    List<ColumnItem> subscribedChannels = new ArrayList<ColumnItem>();

    List<ColumnItem> unsubscribedChannels = new ArrayList<ColumnItem>();

    private View aboveView;

    // 主界面的宽度和高度
    private DisplayMetrics displayMetrics;

    // 主界面对象
    Activity activity;

    /**
     * Passed to ColumnDao.queryColumns and stored in the placeholder ColumnItem, so both the query
     * and the fallback page carry this value.
     */
    public String columnType = "activity";

    boolean isTab = false;

    /**
     * Read from the "type" extra. While it is null, initColumns loads nothing, refreshPager builds
     * no pager adapter, and onPageSelected skips the fragment visibility hints.
     */
    private String pageType = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.centerview_layout_pic_tabindicator);
        // initData has to run first because it assigns the activity field that the init and icon
        // helpers all pass on.
        initData();
        initAll();
        AppUtils.handleIntent(activity, getIntent());
    }

    private long lastBackPressTime = 0;

    /**
     * With presses at 10000 ms and then 11500 ms, the first is 10000 ms past the stored 0, so it
     * shows the toast and records the time. The second is only 1500 ms later, at most 2000, so it
     * finishes.
     */
    public void exitOnDoubleBack() {
        long tempTime = System.currentTimeMillis();
        if (tempTime - lastBackPressTime > 2000) {
            ToastUtil.showToast(activity, R.string.AgainToExit);
            lastBackPressTime = tempTime;
        } else {
            finish();
        }
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
    
	/**
	 * Remembered slide and touch modes that restoreSlideMode reapplies. refreshPager and
	 * onPageSelected set them. lockSlideMenu leaves them alone, so a later restore returns to the
	 * last page-based values.
	 */
	private int slideMode = 2;
	private int touchMode = 1;
	/**
	 * 恢复侧滑菜单的状态
	 */
	public void restoreSlideMode() {
		slidingMenu.setTouchModeAbove(touchMode);
		slidingMenu.setMode(slideMode);
	}
	
	/**
	 * 禁止侧滑菜单
	 */
	public void lockSlideMenu() {
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setMode(2);
	}
	
    /**
     * Queries ColumnDao for the given type under columnType. initColumns checks the result for
     * null and empty before using it.
     */
    public List<ColumnItem> loadChannels(int type) {
        return ColumnDao.queryColumns(activity, type, columnType);
    }
    
    // 初始化屏幕尺寸和全局对象
    private void initData() {
    	pageType = getIntent().getExtras().getString("type");
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stores the screen size in DrabeTro's static setters so other code can read it through
        // that class.
        DrabeTro.setScreenHeight(displayMetrics.heightPixels);
        DrabeTro.setScreenWidth(displayMetrics.widthPixels);
        ActivityRegistry.addActivity(this);
        activity = this;
        DrabeTro.setCurrentActivity(this);
        DragHelper.init(this);
        AppUtils.setupActivity(activity);
    }

    private void initColumns() {
        //字体初始化
        IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
        IconFontUtil.applyIconFont(activity);
        //如果存在类型, 在这里加载栏目
        if (pageType != null) {
            channelName = getString(R.string.ActionApp);
            changeColumnDown.setVisibility(View.VISIBLE);
            subscribedChannels = loadChannels(1);//显示有的
            unsubscribedChannels = loadChannels(0);//显示隐藏的
            // The panel ViewStub is inflated only on this branch, so aboveView, useAdapter and
            // unuseAdapter exist only when subscribed channels were found. The else branch hides
            // change_column_down, which is the button that opens the panel.
            if(subscribedChannels != null && subscribedChannels.size() !=0){
                aboveView = ((ViewStub) this.findViewById(R.id.view_newscontainer_above)).inflate();
                aboveView.findViewById(R.id.page_above_balnk).setOnClickListener(this);
                aboveView.findViewById(R.id.above_back).setOnClickListener(this);
                TextView changeColumnUp = (TextView) aboveView.findViewById(R.id.change_column_up);
                changeColumnUp.setOnClickListener(this);
                IconFontUtil.setColoredIcon(activity, changeColumnUp, R.string.txicon_app_up_jian, R.color.black);
                useGrid = (DragGrid) aboveView.findViewById(R.id.gridview_use);
                unuseGrid = (OtherGridView) aboveView.findViewById(R.id.gridview_unuse);
                useAdapter = new UsedColumnAdapter(this, subscribedChannels);
                useGrid.setAdapter(useAdapter);
                unuseAdapter = new UnusedColumnAdapter(this, unsubscribedChannels);
                unuseGrid.setAdapter(unuseAdapter);
                useGrid.setOnItemClickListener(this);
                unuseGrid.setOnItemClickListener(this);
                headLayout.setVisibility(View.VISIBLE);
                // The panel stays GONE after inflation until change_column_down runs showPanel.
                aboveView.setVisibility(View.GONE);
            }else{
                changeColumnDown.setVisibility(View.GONE);
                // With no subscribed channels, one placeholder ColumnItem named after the
                // ActionApp string goes in at index 0, so the pager still gets one page. The
                // header row holding the channel grid controls is then hidden.
                subscribedChannels.add(0, new ColumnItem(0, 0,
                        channelName, "", "", 0, 0, 0, 1, columnType));
                headLayout.setVisibility(View.GONE);
            }
            setChannelName(channelName);
        }
    }

    /**
     * Rebuilds header styling and the pager from subscribedChannels. It is called once from
     * initPager and again from hideAnimListener after an edit. The row height starts at 32 dp and
     * becomes 44 dp only in the plain tab branch, and it is applied after the try block either
     * way.
     */
    private void refreshPager() {
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) columnListLayout.getLayoutParams();
    	lp.height = DensityUtil.dipToPx(this, 32.0F);
    	
    	IconFontUtil.setColoredIcon(activity, changeColumnDown, R.string.txicon_app_down_jian,R.color.color_262626);
    	changeColumnDown.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        // The style setup covers three cases: a tab with a sliding menu, a tab without one, and no
        // tab. If anything here throws, the catch falls back to the back icon, and the layout
        // params are still applied afterwards.
        try {
            isTab = getIntent().getBooleanExtra("isTab", false);
            if (isTab && AppUtils.useSlidingMenu()) {
            	
            	//使用侧滑菜单的样式
            	View mainContainer = findViewById(R.id.titleBar);
            	slidingMenu = DrabeTro.getSlidingMenu();
            	slidingMenu.a(headLayout);
            	slidingMenu.a(mainContainer);
            	
                IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_leftmenu_btn);
                sendButton.setVisibility(View.VISIBLE);
                IconFontUtil.setIcon(activity, sendButton, R.string.txicon_rightmenu_btn);
            } else if (isTab && !AppUtils.useSlidingMenu()) {
                // The theme tab style is applied only when the stored subscribed query returns at
                // least one channel.
                if (loadChannels(1).size() > 0) {
                    IconFontUtil.applyTabStyle(activity);
                }
                lp.height = DensityUtil.dipToPx(this, 44.0F);
                IconFontUtil.applyThemeBackground(activity, columnListLayout);
                IconFontUtil.applyThemeBackground(activity, (View) changeColumnDown);
                indicator.setTop(true);
                IconFontUtil.setColoredIcon(activity, changeColumnDown, R.string.txicon_app_down_jian,R.color.white);
            } else {
                IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
            }
        } catch (Exception e) {
            IconFontUtil.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
        }
        columnListLayout.setLayoutParams(lp);
        // Every rebuild starts again at page 0, so after editing channels the pager and indicator
        // return to the first channel.
        currentPage = 0;
        if(subscribedChannels != null){
        	if(pageType != null){
        		// A new ChannelPagerAdapter is built on each call, using the support
        		// FragmentManager, the current subscribedChannels and pageType.
        		pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(),activity, subscribedChannels, pageType);
        		viewPager.setAdapter(pagerAdapter);
        	}
        	//刷新侧滑菜单
		    if (isTab && AppUtils.useSlidingMenu()) {
		    	
		    	// One channel gives slideMode 2, and two or more give 0. With several channels,
		    	// page 0 then matches the values onPageSelected assigns for the first page.
		    	if (subscribedChannels.size() <= 1) {
					slideMode = 2;
				} else {
					slideMode = 0;
				}
		    	touchMode = 1;
		    	slidingMenu.setMode(slideMode);
		    	slidingMenu.setTouchModeAbove(touchMode);
		    }
		    //tab头设置
            indicator.setViewPager(viewPager);
            indicator.setCurrentItem(currentPage);
            indicator.a();
            viewPager.setCurrentItem(currentPage);
        }
    }

    //数据加载，数据的显示
    private void initPager() {
        indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
        viewPager = (ViewPager) this.findViewById(R.id.newViewPager);
        // ViewPager raises any limit below 1 up to 1, so neighbouring pages are still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnTouchListener(this);
        // refreshPager needs indicator and viewPager assigned first. The page listener is attached
        // afterwards, so the initial setCurrentItem(0) goes out before the listener is attached.
        refreshPager();
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void initViews() {
		TextView mtitle = (TextView) this.findViewById(R.id.title_tv);
        cancelButton = (TextView) this.findViewById(R.id.cancel_btn);
        sendButton = (TextView) this.findViewById(R.id.send_btn);
        // Hidden by default. Only the sliding-menu tab branch of refreshPager shows it.
        sendButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        headLayout = (RelativeLayout) this.findViewById(R.id.head_layout);
        columnListLayout = (RelativeLayout) this.findViewById(R.id.column_listview_layout);
        changeColumnDown = (TextView) this.findViewById(R.id.change_column_down);
        changeColumnDown.setOnClickListener(this);
    }

    private void initAll() {
        initViews();
        initColumns();
        initPager();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        	AppUtils.log("arg0+arg0", "" + arg0);

         }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Reselecting the current page does nothing. Otherwise the old fragment's visibility hint
         * is cleared before the new one is set, and message 0 is posted to the handler. With 4
         * channels, position 0 gives modes 0 and 1, position 3 gives 1 and 1, and positions 1 and
         * 2 give 2 and 2. With a single page, position 0 matches the first test.
         */
        public void onPageSelected(int arg0) {
            try {
                if (currentPage != arg0) {
                    if (pageType != null) {
                        pagerAdapter.getItem(currentPage).setUserVisibleHint(false);
                    }
                    currentPage = arg0;
                    if (pageType != null) {
                       pagerAdapter.getItem(currentPage).setUserVisibleHint(true);
                    }
                    indicator.setCurrentItem(currentPage);
                    //左右滑动时更新当前栏目名称
                    if (subscribedChannels != null) {
                        channelName = subscribedChannels.get(arg0).getName();
                        AppUtils.sendMessage(handler, 0);
                        if (isTab && AppUtils.useSlidingMenu()) {
                        	// 根据页位置调整侧滑模式
                        	int size = subscribedChannels.size();
                			if (arg0 == 0) {
                				slideMode = 0;
                				touchMode = 1;
                			} else if (arg0 == size - 1) {
                				slideMode = 1;
                				touchMode = 1;
                			} else {
                				slideMode = 2;
                				touchMode = 2;
                			}
                			AppUtils.logMessage("defaultTouchMode" + touchMode);
                			slidingMenu.setTouchModeAbove(touchMode);
                			slidingMenu.setMode(slideMode);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while switching sends both the indicator and the pager back to
                // page 0.
                currentPage = 0;
                indicator.setCurrentItem(currentPage);
                indicator.a();
                viewPager.setCurrentItem(currentPage);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Message 0 reapplies the name that onPageSelected stored and re-selects currentPage on
        // the pager.
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case 0:
            	setChannelName(channelName);
            	viewPager.setCurrentItem(currentPage);
            	break;
			}
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_btn:
            // In sliding mode the stored modes are restored if the left menu is already showing,
            // or locked otherwise, and then slidingMenu.d() is called. The send button does the
            // same with the secondary menu and e().
            if (isTab && AppUtils.useSlidingMenu()) {
        		//侧滑菜单退出
                if (slidingMenu.getMenu().isShown()) {
    				restoreSlideMode();
    			} else {
    				lockSlideMenu();
    			}
                slidingMenu.d();
            } else {//返回
                // Finishes first, then runs the closing transition for this activity.
                finish();
                ActivityTransition.finishWithAnim(activity, 1);
            }
            break;
        case R.id.send_btn:
            if (isTab && AppUtils.useSlidingMenu()) {
            	if (slidingMenu.getSecondaryMenu().isShown()) {
    				restoreSlideMode();
    			} else {
    				lockSlideMenu();
    			}
            	slidingMenu.e();
            }
            break;
        case R.id.change_column_down:
            // 动画的展示从上到下
            ActivityTransition.showPanel(activity, aboveView, showAnimListener);
            break;
        case R.id.change_column_up:
        case R.id.page_above_balnk:
            // 收回动画
            ActivityTransition.hidePanel(activity, aboveView, hideAnimListener);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        case R.id.gridview_use:

            // Position 0 stays subscribed, so a click on it does nothing. Any other item is added
            // to the unused grid first, then marked and removed from the used grid.
            if (position != 0) {// 第一个栏目不能动
                ColumnItem e = ((UsedColumnAdapter) parent.getAdapter()).getItem(position);
                // 添加到未使用区域
                unuseAdapter.addItem(e);
                // 删掉使用区域的视图
                useAdapter.markRemove(position);
                useAdapter.removeMarked();

            }
            break;
        case R.id.gridview_unuse:
            
            // Every unused item can move, with no position checks. It is added to the used grid,
            // then marked and removed from the unused one.
            ColumnItem e = ((UnusedColumnAdapter) parent.getAdapter()).getItem(position);
            // 添加到使用区域
            useAdapter.addItem(e);
            // 删除未使用区域视图
            unuseAdapter.markRemove(position);
            unuseAdapter.removeMarked();
            break;
        }
    }

    // 收回动画
    private Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        // Both adapters save and the pager is rebuilt only if useAdapter reports a change.
        // refreshPager resets currentPage to 0, so the name and id are read from the first
        // subscribed channel. The changed flag is cleared on every close, even if nothing was
        // saved.
        @Override
        public void onAnimationEnd(Animation animation) {
            // 如果用户进行了调整，需要更新viewPager
            if (useAdapter.isListChanged()) {
                useAdapter.saveChannels();
                unuseAdapter.saveChannels();
                refreshPager();
                channelName = subscribedChannels.get(currentPage).getName();
                channelId = subscribedChannels.get(currentPage).getId();
                setChannelName(channelName);
            }
            useAdapter.setListChanged(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    
    // 展示栏目的动画
    private Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Refreshes both grids once the panel has finished opening, so they show the current
            // adapter contents.
            unuseAdapter.notifyDataSetChanged();
            useAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    // 监听返回事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both cases. Tab screens need a double press to leave, while other
        // screens finish with the closing animation straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTab) {
                exitOnDoubleBack();
            } else {
                finish();
                ActivityTransition.finishWithAnim(activity, 1);
            }
            return true;
        }
        // Only the back key is consumed; other keys go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the activity added to ActivityRegistry in initData before the superclass
        // teardown.
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the ViewPager still handles its own
        // swipes.
        return false;
    }

}
