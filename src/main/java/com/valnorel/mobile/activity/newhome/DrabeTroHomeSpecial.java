/*
 * Shows a swipeable set of topic column pages in a ViewPager with a tab indicator, plus a
 * drop-down panel where the user moves columns between a used grid and an unused grid. onCreate
 * runs initWindow, then initTitleBar, initColumns and initBottomBar in that order, because each
 * step reads views or lists that the one before it filled. Columns are loaded through ColumnDao
 * only when the intent carries a "type" extra, and initPager builds the page adapter from
 * usedColumns. Grid clicks move items between the two adapters, and the edits are saved and the
 * pager rebuilt only after the panel's slide-up animation ends. When the screen is opened as a tab
 * with the sliding menu enabled, page changes and the title buttons also set the shared
 * SlidingMenu's mode and touch mode.
 */
package com.valnorel.mobile.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.DrabeTro;
import com.valnorel.mobile.adapter.HomePagerAdapter;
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
 * 自定义的主页，用户可自定义自己关注的栏目
 * 
 */
public class DrabeTroHomeSpecial extends FragmentActivity implements OnClickListener, OnTouchListener, OnItemClickListener {

	/**
	 * Static, so it holds whichever instance's pager was set last through setPager, and getPager
	 * hands that out to other code.
	 */
	public static ViewPager pager;
	Activity activity;
	private int columnId;
	private DisplayMetrics metrics;
	/* 控件 */
	private TextView titleView;
	private RelativeLayout headLayout;
	private TextView downArrowView;
	private View aboveView;
	private DragGrid useGrid;
	private OtherGridView unuseGrid;
	private TextView cancelBtn;
	private TextView sendBtn;
	private View titleBar;
	private TabPageIndicator tabIndicator;
	private RelativeLayout columnListLayout;
	/** 左右滑动 */
	private ViewPager viewPager;
	private SlidingMenu slidingMenu;
	/** 适配器 */
	private UsedColumnAdapter useAdapter;
	private UnusedColumnAdapter unuseAdapter;
	private HomePagerAdapter pagerAdapter;
	/** 数据 */
	List<ColumnItem> usedColumns = new ArrayList<ColumnItem>();
	List<ColumnItem> unusedColumns = new ArrayList<ColumnItem>();
	private String columnName;
	/**
	 * Index of the selected page; initPager resets it to 0 each time the pager is rebuilt.
	 */
	private int currentIndex = 0;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; the starting value
	 * of 0 means the first press always shows the toast.
	 */
	private long lastBackTime = 0l;
	public String channelType = "special";

	private String pageType = null;
	/**
	 * Defaults that onPageSelected and initPager recompute; applySlidingMode pushes whatever
	 * values are stored here back onto the sliding menu.
	 */
	private int slideMode = 2;
	private int touchMode = 1;

	boolean isTab = false;

	/**
	 * 页卡滑动监听器 分页切换的监听
	 * 
	 */
	private class PageChangeListener implements OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Syncs the tab indicator, the stored column name and the sliding-menu modes with the page
		 * the user has swiped to.
		 */
		public void onPageSelected(int position) {
			try {
				int preFragmentIndex;
				// The fragment visibility hints are swapped and currentIndex is advanced only when
				// pageType is set, since only then is pagerAdapter created.
				if (currentIndex != position) {
					if (pageType != null) {
						// 使前一个不可见，使滑进来的一个可见
						preFragmentIndex = currentIndex;
						currentIndex = position;
						pagerAdapter.getItem(preFragmentIndex).setUserVisibleHint(false);
						pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);
					}
					tabIndicator.setCurrentItem(currentIndex);

					if (usedColumns != null) {
						columnName = usedColumns.get(position).getName();
						AppUtils.sendMessage(handler, 0);
						// Example with 5 columns: position 0 gives slide 0 and touch 1, positions
						// 1 to 3 give 2 and 2, and position 4 gives 1 and 1. With a single column,
						// position 0 takes the first branch.
						if (isTab && AppUtils.isSlidingMenuEnabled()) {
							int numberofpages = usedColumns.size();
							if (position == 0) {
								slideMode = 0;
								touchMode = 1;
							} else if (position != numberofpages - 1) {
								slideMode = 2;
								touchMode = 2;
							} else {
								slideMode = 1;
								touchMode = 1;
							}
							AppUtils.log("defaultTouchMode" + touchMode);

							slidingMenu.setTouchModeAbove(touchMode);
							slidingMenu.setMode(slideMode);
						}
					}
				}

			} catch (Exception e) {
				// On any exception the indicator and pager fall back to the first page.
				currentIndex = 0;
				tabIndicator.setCurrentItem(currentIndex);
				tabIndicator.notifyDataSetChanged();
				viewPager.setCurrentItem(currentIndex);
			}

		}

		public void onPageScrollStateChanged(int state) {
			AppUtils.logDebug("arg0+arg0", state + "");

		}
	}

	public static ViewPager getPager() {
		return pager;
	}

	/**
	 * Runs on the main looper; a message with what 0 stores columnName and moves the pager to
	 * currentIndex.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setColumnName(columnName);
				viewPager.setCurrentItem(currentIndex);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Must run before initViews, because queryColumns and the icon helpers use the activity field
	 * assigned here, and initColumns depends on pageType.
	 */
	private void initWindow() {

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DrabeTro.setScreenHeight(metrics.heightPixels);
		DrabeTro.setScreenWidth(metrics.widthPixels);

		ActivityRegistry.add(this);// 把当前Activity加入注册表
		activity = this;

		DragHelper.init(this);

		AppUtils.trackActivity(activity);

		// 得到类型
		pageType = getIntent().getExtras().getString("type");

	}

	private void initColumns() {
		if (pageType != null) {
			usedColumns = queryColumns(1);
			unusedColumns = queryColumns(0);
			downArrowView.setVisibility(View.VISIBLE);
			// With no saved used columns, a single placeholder column named after the current
			// title is inserted so the pager still has one page. The drop-down arrow and head
			// layout are then hidden, so the column panel cannot be opened.
			if (usedColumns == null || usedColumns.size() == 0) {
				downArrowView.setVisibility(View.GONE);
				usedColumns.add(0, new ColumnItem(0, 0, columnName, "", "", 0, 0, 0, 1, channelType));
				headLayout.setVisibility(View.GONE);
			} else {
				// The ViewStub is inflated only on this branch, so aboveView and both grid
				// adapters exist only when there are saved used columns.
				aboveView = ((ViewStub) findViewById(R.id.view_newscontainer_above)).inflate();
				aboveView.findViewById(R.id.page_above_balnk).setOnClickListener(this);
				aboveView.findViewById(R.id.above_back).setOnClickListener(this);
				TextView changeColumnSbl = (TextView) aboveView.findViewById(R.id.change_column_up);
				changeColumnSbl.setOnClickListener(this);
				IconFontUtil.setIconWithColor(activity, changeColumnSbl, R.string.txicon_app_up_jian, R.color.black);
				useGrid = (DragGrid) aboveView.findViewById(R.id.gridview_use);
				unuseGrid = (OtherGridView) aboveView.findViewById(R.id.gridview_unuse);
				useAdapter = new UsedColumnAdapter(this, usedColumns);
				useGrid.setAdapter(useAdapter);
				unuseAdapter = new UnusedColumnAdapter(this, unusedColumns);
				unuseGrid.setAdapter(unuseAdapter);
				useGrid.setOnItemClickListener(this);
				unuseGrid.setOnItemClickListener(this);
				headLayout.setVisibility(View.VISIBLE);
				// The panel stays hidden until the down arrow starts slideDown.
				aboveView.setVisibility(View.GONE);
			}
			setColumnName(columnName);
		}
	}

	/**
	 * Called once at start and again after column edits are saved, so each call rebuilds the
	 * adapter and returns to page 0.
	 */
	private void initPager() {

		currentIndex = 0;

		if (usedColumns != null) {
			if (pageType != null) {
				pagerAdapter = new HomePagerAdapter(this.getSupportFragmentManager(), activity, usedColumns);
				viewPager.setAdapter(pagerAdapter);
			}
			if (isTab && AppUtils.isSlidingMenuEnabled()) {

				// On the first page, more than one column gives slide mode 0, while a single
				// column gives mode 2, the same value lockSlidingMenu uses.
				slideMode = (usedColumns.size() > 1) ? 0 : 2;
				touchMode = 1;
				slidingMenu.setMode(slideMode);
				slidingMenu.setTouchModeAbove(touchMode);
			}

			// The indicator is rebound after the adapter is set so its tabs reflect the current
			// usedColumns.
			tabIndicator.setViewPager(viewPager);
			tabIndicator.setCurrentItem(currentIndex);
			tabIndicator.notifyDataSetChanged();
			viewPager.setCurrentItem(currentIndex);
		}

	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * Resolves the pager and indicator, styles the header for one of three launch modes, then
	 * builds the pager.
	 */
	private void initBottomBar() {
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// 定义一个viewpager用于存放fragment
		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		DrabeTro.setCurrentActivity(this);

		LayoutParams layoutParams = (LayoutParams) columnListLayout.getLayoutParams();
		// Header height starts at 32 dp and becomes 44 dp in tab mode without the sliding menu.
		layoutParams.height = DensityUtil.dip2px(this, 32.0F);

		IconFontUtil.setIconWithColor(activity, downArrowView, R.string.txicon_app_down_jian, R.color.color_262626);
		downArrowView.setBackgroundColor(this.getResources().getColor(R.color.color_f4f4f4));
		try {

			isTab = getIntent().getBooleanExtra("isTab", false);
			// The "isTab" extra together with AppUtils.isSlidingMenuEnabled picks the mode.
			// Sliding-menu tabs show the menu icons on both title buttons. Plain tabs get the
			// taller styled header with a white arrow. Any other launch, or an exception here,
			// shows a back icon instead.
			if (isTab && AppUtils.isSlidingMenuEnabled()) {
				// 侧边栏
				slidingMenu = DrabeTro.getSlidingMenu();
				slidingMenu.a(headLayout);
				slidingMenu.a(titleBar);
				IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_leftmenu_btn);
				sendBtn.setVisibility(View.VISIBLE);
				IconFontUtil.setIcon(activity, sendBtn, R.string.txicon_rightmenu_btn);
			} else if (isTab && !AppUtils.isSlidingMenuEnabled()) {
				if (queryColumns(1).size() > 0) {
					IconFontUtil.setupTabHeader(activity);
				}
				layoutParams.height = DensityUtil.dip2px(this, 44.0F);
				IconFontUtil.applyHeaderStyle(activity, columnListLayout);
				IconFontUtil.applyHeaderStyle(activity, (View) downArrowView);

				tabIndicator.setTop(true);
				IconFontUtil.setIconWithColor(activity, downArrowView, R.string.txicon_app_down_jian, R.color.white);
			} else {
				IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
			IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);
		}
		columnListLayout.setLayoutParams(layoutParams);
		columnName = getString(R.string.newsSpTopic);
		// ViewPager treats any limit below 1 as 1, so one page is still kept on each side.
		viewPager.setOffscreenPageLimit(0);// 用于设置左右保留一个页面
		viewPager.setOnTouchListener(this);
		this.setPager(viewPager);

		// The page listener is attached after initPager so the initial setCurrentItem(0) does not
		// go through onPageSelected.
		initPager();

		viewPager.setOnPageChangeListener(new PageChangeListener());

	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.title_tv);

		cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		sendBtn = (TextView) findViewById(R.id.send_btn);
		sendBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		columnName = getString(R.string.newsSpTopic);
		// 设置标题
		titleView.setText(columnName);

		titleBar = findViewById(R.id.titleBar);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		downArrowView = (TextView) findViewById(R.id.change_column_down);
		downArrowView.setOnClickListener(this);

	}

	/**
	 * initTitleBar must come first, since initColumns uses downArrowView and headLayout;
	 * initColumns must precede initBottomBar, whose initPager reads usedColumns.
	 */
	private void initViews() {
		initTitleBar();

		initColumns();
		initBottomBar();
	}

	private void initIcons() {
		IconFontUtil.applyIcons(DrabeTroHomeSpecial.this);
	}

	/**
	 * ■退出程序
	 */
	public void exitOnBackPressed() {
		// Example: with lastBackTime 0, a press at 10000 ms is more than 2000 ms later, so it
		// shows the toast and records 10000. A second press at 11500 is only 1500 ms later, so the
		// activity finishes.
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			ToastUtil.showToast(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	public void setPager(ViewPager pager) {
		DrabeTroHomeSpecial.pager = pager;
	}

	/**
	 * ■应用侧边栏模式
	 */
	public void applySlidingMode() {
		// Restores the per-page values last computed by onPageSelected or initPager.
		slidingMenu.setTouchModeAbove(touchMode);
		slidingMenu.setMode(slideMode);
	}

	/**
	 * ■锁定侧边栏
	 */
	public void lockSlidingMenu() {
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setMode(2);
	}

	/**
	 * isUsed is 1 for the columns shown as pages and 0 for the columns offered in the unused grid,
	 * always filtered by channelType.
	 */
	public List<ColumnItem> queryColumns(int isUsed) {
		return ColumnDao.getColumns(activity, isUsed, channelType);
	}

	/**
	 * 绑定各种事件
	 * 
	 */
	public void onClick(View v) {
		// The title buttons act on the sliding menu only in sliding-menu tab mode; outside it,
		// cancel simply closes the screen with the exit transition.
		switch (v.getId()) {
		case R.id.cancel_btn:
			if (isTab && AppUtils.isSlidingMenuEnabled()) {
				// If the left menu is showing, the page's modes are restored; otherwise both modes
				// are set to 2 before d() is called.
				if (slidingMenu.getMenu().isShown()) {
					applySlidingMode();
				} else {
					lockSlidingMenu();
				}
				slidingMenu.d();
			} else {// 关闭当前页面
				finish();
				// 页面跳转效果
				ActivityTransition.applyExitAnimation(activity, 1);
			}

			break;
		case R.id.send_btn:
			if (isTab && AppUtils.isSlidingMenuEnabled()) {
				// Same pattern as cancel, but checking the secondary menu and calling e().
				if (slidingMenu.getSecondaryMenu().isShown()) {
					applySlidingMode();
				} else {
					lockSlidingMenu();
				}
				slidingMenu.e();
			}
			break;
		case R.id.change_column_down:
			// 显示上层布局
			ActivityTransition.slideDown(activity, aboveView, showAboveListener);
			break;
		case R.id.change_column_up:
		case R.id.page_above_balnk:
			// 关闭上层布局，动画结束后刷新列表和viewpager的fragment
			ActivityTransition.slideUp(activity, aboveView, hideAboveListener);
			break;

		default:
			break;
		}

	}

	/** 频道可删除上提后的动画 */
	private Animation.AnimationListener hideAboveListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		// Saves the edits and rebuilds the pager only if the used adapter reports a change. The
		// flag is cleared in every case, so opening and closing the panel without edits does
		// nothing.
		public void onAnimationEnd(Animation animation) {
			if (useAdapter.isChanged()) {
				useAdapter.saveColumns();
				unuseAdapter.saveColumns();
				// 切换后刷新列表和更换viewPager上的内容
				initPager();

				// initPager has just reset currentIndex to 0, so the name and id are taken from
				// the first used column.
				columnName = usedColumns.get(currentIndex).getName();
				columnId = usedColumns.get(currentIndex).getId();
				setColumnName(columnName);
			}
			useAdapter.setChanged(false);
		}
	};

	/** 向下提的动画 */
	private Animation.AnimationListener showAboveListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		// Refreshes both grids once the panel is fully shown, so they display the current lists.
		public void onAnimationEnd(Animation animation) {
			unuseAdapter.notifyDataSetChanged();
			useAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * No title bar is requested before setContentView, which the window API requires for feature
	 * requests.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.centerview_layout_pic_tabindicator);
		initWindow(); // 初始化全局变量

		initViews(); // 初始化界面布局

		initIcons();
		AppUtils.handleIntent(activity, getIntent());

	}

	/**
	 * Undoes the ActivityRegistry.add made in initWindow.
	 */
	protected void onDestroy() {
		/** 把当前Activity从注册表中去除 */
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * ■频道创建的删除和与添加
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking an unused column appends it to the used grid and removes it from the unused
		// one, and the reverse happens for the used grid. Nothing is saved until the panel closes.
		switch (parent.getId()) {
		case R.id.gridview_unuse:
			ColumnItem currentColumnItem = ((UnusedColumnAdapter) parent.getAdapter()).getItem(position);
			useAdapter.addItem(currentColumnItem);
			unuseAdapter.setRemovePosition(position);
			unuseAdapter.remove();
			break;
		case R.id.gridview_use:
			// The first used column cannot be moved out, so the pager always keeps at least that
			// page.
			if (position == 0) {
				return;
			}
			ColumnItem currentUnuseColumnItem = ((UsedColumnAdapter) parent.getAdapter()).getItem(position);
			unuseAdapter.addItem(currentUnuseColumnItem);
			useAdapter.setRemovePosition(position);
			useAdapter.remove();
			break;
		default:
			break;
		}
	}

	/**
	 * 手机返回键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当按返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// As a tab, back needs a double press to exit; otherwise it closes this screen with
			// the exit transition.
			if (isTab) {
				exitOnBackPressed();
			} else {// 关闭当前页面
				this.finish();
				// 页面跳转效果
				ActivityTransition.applyExitAnimation(activity, 1);
			}
			return true; // 拦截此事件传递
		}
		// Only back is consumed; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false leaves the touch unconsumed, so the ViewPager still handles swipes.
	 */
	public boolean onTouch(View view, MotionEvent event) {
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
