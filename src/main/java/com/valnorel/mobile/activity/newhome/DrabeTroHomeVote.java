/*
 * Shows a tabbed screen of "vote" columns: a ViewPager with one page per selected column, a tab
 * indicator, and a hidden edit area where columns move between a selected grid and an unselected
 * grid. onCreate runs initIntentData, then initLayout, which calls initViews, initColumnViews and
 * initPager in that order, each using views and lists set by the steps before it. refreshColumns
 * builds the pager from useColumns and runs again when the edit area closes after a change.
 * currentPage, menuMode and touchMode are shared by the page listener, the click handler and the
 * menu lock and restore methods.
 */
package com.valnorel.mobile.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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

public class DrabeTroHomeVote extends FragmentActivity implements View.OnClickListener,View.OnTouchListener,AdapterView.OnItemClickListener{
	Activity activity;

	private TextView titleView;//标题
	private DragGrid useGrid;//用户已选频道
	private OtherGridView unuseGrid;//用户未选频道
	private RelativeLayout columnListLayout;//滑动栏目和选择栏目区域
	private TextView columnDownArrow;//向下箭头
	private TextView cancelButton;//左侧按钮（返回或表示菜单）
	private TextView sendButton;//右侧按钮
	private View columnAboveView;//默认隐藏,栏目编辑View
	private DisplayMetrics displayMetrics;
	private RelativeLayout headLayout;//头部区域
 
	private ViewPager viewPager;
	private ChannelPagerAdapter pagerAdapter;
	private TabPageIndicator tabIndicator;
	
	/**
	 * Column type passed to ColumnDao.getColumns and to the placeholder ColumnItem, so every query
	 * and item here is for "vote" columns.
	 */
	public String columnType = "vote";
	
	
	private SlidingMenu slidingMenu;
	/**
	 * Mode pair last chosen for the sliding menu; restoreSlidingMenu reapplies them after
	 * lockSlidingMenu has set both to 2.
	 */
	private int menuMode = 2;
	private int touchMode = 1;
	boolean tabMode = false;
	/**
	 * Read from the "type" extra; when null, initColumnViews stops after the title bar and
	 * refreshColumns builds no pager adapter.
	 */
	private String pageType = null;//app:

	List<ColumnItem> useColumns = new ArrayList<ColumnItem>();//用户已选栏目列表
	List<ColumnItem> unuseColumns = new ArrayList<ColumnItem>();//用户未选栏目列表
	private int currentPage = 0;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always counts as outside the 2 second window.
	 */
	private long lastBackTime = 0;
	private String currentColumnId;
	private int currentColumnCode;
	private UsedColumnAdapter useAdapter;
	private UnusedColumnAdapter unuseAdapter;

	
	/**
	 * Must run before initLayout, because it sets the activity field that the icon helpers,
	 * loadColumns and the toast use.
	 */
	private void initIntentData() {
		Bundle bundle = getIntent().getExtras();
		// Assumes the starting intent carries extras; getExtras returns null when it has none.
		pageType = bundle.getString("type");
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		DrabeTro.setScreenHeight(displayMetrics.heightPixels);
		DrabeTro.setScreenWidth(displayMetrics.widthPixels);
		// Registered here and removed in onDestroy, so the registry holds this screen only while
		// it exists.
		ActivityRegistry.addActivity(this);
		activity = this;
		DrabeTro.setCurrentActivity(this);
		DragHelper.init(this);
		AppUtils.setupWindow(activity);
	}

	/** 对两个Grid对应的栏目进行逻辑处理*/
	private void initColumnViews() {
		IconFontUtil.setIcon(activity, cancelButton,
				R.string.txicon_goback_btn);
		IconFontUtil.initTitleBar(activity);
		// Without a type, the title stays unset and the edit area is never inflated, so
		// columnAboveView stays null.
		if (pageType == null) {
			return;
		}
		currentColumnId = getString(R.string.TouPiaoApp);
		titleView.setText(currentColumnId);
		// Going by the two list fields they fill, 1 loads the selected columns for the pager and 0
		// loads the unselected columns for the second grid.
		useColumns = loadColumns(1);
		unuseColumns = loadColumns(0);
		// With no selected columns, one placeholder column named after the title is inserted so
		// the pager still has a page, and both the header and the down arrow are hidden.
		if (useColumns == null || useColumns.size() == 0) {
			columnDownArrow.setVisibility(View.GONE);
			useColumns.add(0, new ColumnItem(0, 0, currentColumnId,
					"", "", 0, 0, 0, 1,columnType));
			headLayout.setVisibility(View.GONE);
		} else {
			// 加载隐藏的栏目编辑区域
			columnAboveView = ((ViewStub) findViewById(R.id.view_newscontainer_above))
					.inflate();
			columnAboveView.findViewById(R.id.page_above_balnk)
					.setOnClickListener(this);
			columnAboveView.findViewById(R.id.above_back).setOnClickListener(
					this);
			// 栏目编辑区域向上箭头
			TextView columnUpArrow = (TextView) columnAboveView
					.findViewById(R.id.change_column_up);
			columnUpArrow.setOnClickListener(this);
			IconFontUtil.setColoredIcon(activity, columnUpArrow,
					R.string.txicon_app_up_jian, R.color.black);
			useGrid = (DragGrid) columnAboveView.findViewById(R.id.gridview_use);
			unuseGrid = (OtherGridView) columnAboveView
					.findViewById(R.id.gridview_unuse);
			// 用户已使用和可选栏目适配器
			useAdapter = new UsedColumnAdapter(this, useColumns);
			useGrid.setAdapter(useAdapter);
			unuseAdapter = new UnusedColumnAdapter(this, unuseColumns);
			unuseGrid.setAdapter(unuseAdapter);
			// 设置GRIDVIEW的ITEM点击响应事件
			useGrid.setOnItemClickListener(this);
			unuseGrid.setOnItemClickListener(this);
			headLayout.setVisibility(View.VISIBLE);
			// The edit area starts hidden and only appears when the down arrow's click slides it
			// down.
			columnAboveView.setVisibility(View.GONE);
		}
		// The arrow is shown only when the edit area was inflated, so the empty branch keeps it
		// hidden.
		if (columnAboveView != null) {
			columnDownArrow.setVisibility(View.VISIBLE);
		}
		setCurrentColumnId(currentColumnId);
	}

	/** 刷新栏目 */
	private void refreshColumns() {
		// These params are changed below and applied at the end: 32dp by default, or 44dp in tab
		// mode without a sliding menu.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) columnListLayout
				.getLayoutParams();// 顶部栏目高度
		layoutParams.height = DensityUtil.dip2px(this, 32);
		IconFontUtil.setColoredIcon(activity, columnDownArrow,
				R.string.txicon_app_down_jian, R.color.color_262626);
		columnDownArrow.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
		// If tab setup throws, the left button falls back to the back icon, and the layout params
		// and pager setup below still run.
		try {
			tabMode = getIntent().getBooleanExtra("isTab", false);// tabmode：逐个标签
			if (tabMode && AppUtils.isSlidingMenuEnabled()) {// 带侧边菜单
				final View titleBar = findViewById(R.id.titleBar);
				// slidingMenu is only assigned in this branch; every later use is guarded by the
				// same tabMode and isSlidingMenuEnabled test.
				slidingMenu = DrabeTro.getSlidingMenu();
				slidingMenu.a(headLayout);
				slidingMenu.a(titleBar);
				IconFontUtil.setIcon(activity, cancelButton,
						R.string.txicon_leftmenu_btn);
				sendButton.setVisibility(View.VISIBLE);
				IconFontUtil.setIcon(activity, sendButton,
						R.string.txicon_rightmenu_btn);
			} else if (tabMode && !AppUtils.isSlidingMenuEnabled()) {// 不带侧边菜单
				// Counts the stored selection from the DAO rather than the in-memory useColumns
				// list.
				int excelColumnSize = loadColumns(1)
						.size();
				if (excelColumnSize > 0) {// 二级栏目存在
					IconFontUtil.initColumnBar(activity);
				}
				layoutParams.height = DensityUtil.dip2px(this, 44);
				IconFontUtil.applyTopLayoutStyle(activity, columnListLayout);
				IconFontUtil.applyTopViewStyle(activity, columnDownArrow);
				tabIndicator.setTop(true);
				IconFontUtil.setColoredIcon(activity, columnDownArrow,
						R.string.txicon_app_down_jian, R.color.white);
			} else {// 非标签页
				IconFontUtil.setIcon(activity, cancelButton,
						R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
			// 出错时使用返回图标
			IconFontUtil
					.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
		}
		columnListLayout.setLayoutParams(layoutParams);
		// Resetting to 0 means the pager returns to the first tab after every rebuild, including
		// after an edit.
		currentPage = 0;
		if (useColumns != null) {// 对viewPager的管理
			// The three known types build the same adapter; any other non-null type leaves
			// pagerAdapter as it was, null on the first call.
			if (pageType != null) {
				if ("app:activity".equals(pageType)) {
					pagerAdapter = new ChannelPagerAdapter(
							getSupportFragmentManager(), activity, useColumns,
							pageType);
				} else if ("app:vote".equals(pageType)) {
					pagerAdapter = new ChannelPagerAdapter(
							getSupportFragmentManager(), activity, useColumns,
							pageType);
				} else if ("app:survey".equals(pageType)) {
					pagerAdapter = new ChannelPagerAdapter(
							getSupportFragmentManager(), activity, useColumns,
							pageType);
				}
				viewPager.setAdapter(pagerAdapter);
			}
			// One column gives menuMode 2 and more gives 0; touchMode is 1 either way.
			if (tabMode && AppUtils.isSlidingMenuEnabled()) {
				if (useColumns.size() <= 1) {
					menuMode = 2;
				} else {
					menuMode = 0;
				}
				touchMode = 1;
				slidingMenu.setMode(menuMode);// 当前一个栏目，禁用滑动菜单
				slidingMenu.setTouchModeAbove(touchMode);// 当前一个栏目，禁用滑动菜单
			}
			// The indicator is bound only after the adapter is set, so it can read the page count
			// and titles.
			tabIndicator.setViewPager(viewPager);
			tabIndicator.setCurrentItem(currentPage);
			tabIndicator.a();
			viewPager.setCurrentItem(currentPage);
		}
	}

	/** 初始化viewPager，当前栏目位置 */
	private void initPager() {
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnTouchListener(this);
	
		refreshColumns();
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/** pages changed */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
			AppUtils.log("arg0+arg0", state + "");
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * On a real change, the old page's fragment is marked hidden and the new one visible; for
		 * example, moving from 0 to 2 calls setUserVisibleHint(false) on item 0 and true on item
		 * 2, then posts message 0.
		 */
		public void onPageSelected(int position) {
			try {
				if (currentPage != position) {
					if (pageType != null) {
						pagerAdapter.getItem(currentPage).setUserVisibleHint(
								false);
						currentPage = position;
						pagerAdapter.getItem(currentPage).setUserVisibleHint(
								true);
					}
					tabIndicator.setCurrentItem(currentPage);
					if (useColumns != null) {
						currentColumnId = useColumns.get(position)
								.getName();
						AppUtils.sendMessage(messageHandler, 0);
						if (tabMode && AppUtils.isSlidingMenuEnabled()) {// 带侧边菜单时按位置设置滑动模式
							int columnSize = useColumns.size();
							// With three columns, position 0 gives modes (0,1), position 1 gives
							// (2,2), and position 2 gives (1,1).
							if (position == 0) {// 第一项
								menuMode = 0;
								touchMode = 1;
							} else if (position != columnSize - 1) {// 中间的栏目项
								menuMode = 2;
								touchMode = 2;
							} else {// 最后一项
								menuMode = 1;
								touchMode = 1;
							}
							AppUtils.logMessage("defaultTouchMode" + touchMode);
							slidingMenu.setTouchModeAbove(touchMode);
							slidingMenu.setMode(menuMode);
						
						}
					}
				}
			} catch (Exception e) {
				currentPage = 0;
				tabIndicator.setCurrentItem(currentPage);
				tabIndicator.a();
				viewPager.setCurrentItem(currentPage);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setCurrentColumnId(currentColumnId);
				viewPager.setCurrentItem(currentPage);
				break;
			default:
				break;
			}
		};
	};

	public void setCurrentColumnId(String currentColumnId) {
		this.currentColumnId = currentColumnId;
	}

	/** 初始化布局控件  返回取消等*/
	private void initViews() {
		titleView = (TextView) this.findViewById(R.id.title_tv);
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		sendButton = (TextView) findViewById(R.id.send_btn);
		sendButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
        headLayout = (RelativeLayout) this.findViewById(R.id.head_layout);
		columnListLayout = (RelativeLayout) this
				.findViewById(R.id.column_listview_layout);
		columnDownArrow = (TextView) this.findViewById(R.id.change_column_down);
		columnDownArrow.setOnClickListener(this);
	}

	private void initLayout() {
		initViews();
		initColumnViews();
		this.initPager();
	}

	/** 点击返回按钮后，需安两次返回键才能退出 */
	public void exitAfterDoubleBack() {
		// Two presses within 2000 ms exit; for example, presses at t and t+1500 finish the screen,
		// while a second press at t+2500 shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastBackTime > 2 * 1000) {
			ToastUtil.showToast(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}

	/** 恢复slidingmenu* */
	public void restoreSlidingMenu() {
		// Reapplies the position-based modes chosen last by refreshColumns or onPageSelected.
		slidingMenu.setTouchModeAbove(touchMode);
		slidingMenu.setMode(menuMode);
	}

	/** 锁住slidingmenu */
	public void lockSlidingMenu() {
		// Sets both the touch mode and the menu mode to 2 while a side menu is being opened.
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setMode(2);
	}

	public List<ColumnItem> loadColumns(int columnWhither) {
		// columnWhither is passed through unchanged with this screen's columnType.
		return ColumnDao.getColumns(activity, columnWhither, columnType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The down arrow is hidden when the edit area was not inflated, so this case only runs
		// when columnAboveView exists.
		case R.id.change_column_down:// 打开编辑列表
			ActivityTransition.slideDown(activity, columnAboveView,
					downAnimationListener);
			break;
		case R.id.change_column_up:// 关闭编辑列表
		case R.id.page_above_balnk:// 关闭编辑列表
			ActivityTransition.slideUp(activity, columnAboveView, upAnimationListener);
			break;
		case R.id.cancel_btn:// 分两种状态 一个返回 一个表示菜单打开与关闭
			// If the menu is showing, the saved modes are restored; otherwise both are locked to
			// 2; in both cases d() is called after.
			if (tabMode && AppUtils.isSlidingMenuEnabled()) {
				if (slidingMenu.getMenu().isShown()) {
					restoreSlidingMenu();
				} else {
					lockSlidingMenu();
				}
				slidingMenu.d();
			} else {
				// Outside tab mode with a sliding menu, this button simply closes the screen with
				// the exit animation.
				finish();
				ActivityTransition.playExitAnimation(activity, 1);
			}
			break;
		case R.id.send_btn:
			// Works like cancel_btn but checks the secondary menu and calls e(); outside tab mode
			// with a sliding menu it does nothing.
			if (tabMode && AppUtils.isSlidingMenuEnabled()) {
				if (slidingMenu.getSecondaryMenu().isShown()) {
					restoreSlidingMenu();
				} else {
					lockSlidingMenu();
				}
				slidingMenu.e();
			}
			break;
		default:
			break;
		}
	}

	/** 栏目编辑列表打开动画 */
	private Animation.AnimationListener downAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Both grids are redrawn once the edit area has finished opening, so they show the
			// current lists.
			unuseAdapter.notifyDataSetChanged();
			useAdapter.notifyDataSetChanged();
		}
	};

	/** 栏目编辑列表关闭动画 */
	private Animation.AnimationListener upAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only a change reported by the selected-columns adapter saves both adapters and
			// rebuilds the pager; the name and code are then read at currentPage, which
			// refreshColumns has reset to 0.
			if (useAdapter.isListChanged()) {
				useAdapter.saveChanges();
				unuseAdapter.saveChanges();// 在adapter中drag更改
				refreshColumns();
				currentColumnId = useColumns.get(currentPage)
						.getName();
				currentColumnCode = useColumns.get(currentPage)
						.getCode();
				setCurrentColumnId(currentColumnId);
			}
			// The flag is cleared whether or not anything was saved, so the next close starts
			// clean.
			useAdapter.setListChanged(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.centerview_layout_pic_tabindicator);
		
		this.initIntentData();
		this.initLayout();

		// Runs after layout, so the intent is handled with all views and the pager in place.
		AppUtils.handleIntent(activity, getIntent());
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
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back in tab mode needs a double press to exit. Only back is consumed; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Outside tab mode, back closes at once with the same exit animation as the cancel
			// button.
			if (tabMode) {
				exitAfterDoubleBack();
			} else {
				finish();
				ActivityTransition.playExitAnimation(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the pager still handles swipes itself.
		return false;
	}

	/**
	 * Item点击响应事件
	 **/
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gridview_use:
			// Position 0 of the selected grid cannot be moved, so at least the first column always
			// stays selected.
			if (position != 0) {
				// The item is read before removal, then added to the unselected adapter, and its
				// position is marked and removed from the selected one.
				ColumnItem item = ((UsedColumnAdapter) parent
						.getAdapter()).getItem(position);
				unuseAdapter.addItem(item);
				useAdapter.setRemovePosition(position);
				useAdapter.removeItem();
			}
			break;
		case R.id.gridview_unuse:
			// Any unselected column can be moved; it is added to the selected adapter before being
			// removed from the unselected one.
			ColumnItem item = ((UnusedColumnAdapter) parent
					.getAdapter()).getItem(position);
			useAdapter.addItem(item);
			unuseAdapter.setRemovePosition(position);
			unuseAdapter.removeItem();
			break;
		}
	}
}
