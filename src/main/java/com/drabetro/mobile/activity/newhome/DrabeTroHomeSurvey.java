/*
 * Shows a survey channel as swipeable pages, one per used column loaded from the local content
 * database, with a tab indicator over the pager and a drop-down panel for moving columns between a
 * used grid and an unused grid. onCreate runs initData (intent type, screen metrics, registry,
 * config) and then initViews, which binds the header, loads both column lists and only then builds
 * the pager, because initLayout reads useColumns and the header views. Grid taps only edit the
 * adapters; when the panel's hide animation ends with a changed list, both lists are saved and
 * initLayout rebuilds the pager. When opened as a tab in drawer mode, the page position and button
 * taps set the sliding menu's mode and touch mode, kept in menuMode and touchMode so that
 * restoreMenu can apply them again.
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
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.view.DragGrid;
import com.drabetro.mobile.view.OtherGridView;
import com.drabetro.mobile.view.drag.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroHomeSurvey extends FragmentActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	private View upContainer;
	Activity activity;
	private TextView titleView;
	private RelativeLayout headLayout;
	private ViewPager viewPager;
	private SubscribePagerAdapter pagerAdapter;
	private TabPageIndicator indicator;
	private RelativeLayout columnListLayout;
	private UseChannelAdapter useAdapter;
	private ColumnSubscribeAdapter unuseAdapter;
	private DragGrid useGrid;
	private OtherGridView unuseGrid;
	private TextView cancelButton;
	private TextView sendButton;
	private TextView downArrow;
	/**
	 * Used only as the pager's offscreen page limit.
	 */
	private final int defaultIndex = 0;
	/**
	 * Filled from loadColumns(1), and unuseColumns from loadColumns(0); useColumns supplies both
	 * the pages and the used grid.
	 */
	List<Category> useColumns = new ArrayList<Category>();
	List<Category> unuseColumns = new ArrayList<Category>();
	private DisplayMetrics metrics;
	private int currentPage = 0;
	private String currentTitle;
	private int currentColumnId = 0;
	/**
	 * Time of the last back press that showed the exit toast, read by confirmExit.
	 */
	private long lastBackTime = 0;
	public String channelType = "survey";
	/**
	 * Last mode values given to slidingMenu; lockMenu overrides the menu with 2 without changing
	 * these fields, so restoreMenu can return to them.
	 */
	private int menuMode = 2;
	private int touchMode = 1;
	boolean tabMode = false;
	private SlidingMenu slidingMenu;
	private String contentType = null;
	private AppConfig config;

	private void initData() {
		// A missing "type" extra leaves contentType null, and then initColumns does nothing and
		// initLayout creates no pager adapter.
		contentType = this.getIntent().getExtras().getString("type");

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DrabeTro.setScreenWidth(metrics.heightPixels);
		DrabeTro.setScreenHeight(metrics.widthPixels);
		// Paired with removeActivity in onDestroy.
		ActivityRegistry.addActivity(this);
		activity = this;
		DrabeTro.setAppContext(this);
		ScreenMetrics.initMetrics(this);
		config = AppUtils.loadAppConfig(activity);
	}

	private void initViews() {
		bindHeader();
		initColumns();
		initPager();
	}

	private void initPager() {
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		viewPager.setOffscreenPageLimit(defaultIndex);
		viewPager.setOnTouchListener(this);
		initLayout(); // 初始化页面
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * When the database returns no used columns, a single placeholder Category carrying the survey
	 * title and channelType is inserted so the pager still has one page, and the header and down
	 * arrow are hidden. Otherwise the edit panel is inflated from its ViewStub and wired up.
	 * upContainer is created only in that branch, and the down arrow that opens it is hidden in
	 * the placeholder branch.
	 */
	private void initColumns() {
		ThemeUtils.setIconText(activity, cancelButton,
				R.string.txicon_goback_btn);
		ThemeUtils.setTitleBarColor(activity);
		if (contentType != null) {
			currentTitle = this.getString(R.string.SurveyApp);
			useColumns = loadColumns(1);
			unuseColumns = loadColumns(0);
			downArrow.setVisibility(View.VISIBLE);
			if (useColumns == null || useColumns.size() == 0) {
				downArrow.setVisibility(View.GONE);
				Category c = new Category(0, 0, currentTitle, "", "", 0, 0, 0,
						1, channelType);
				useColumns.add(0, c);
				headLayout.setVisibility(View.GONE);
			} else {
				ViewStub upStub = (ViewStub) this
						.findViewById(R.id.view_newscontainer_above);
				upContainer = upStub.inflate();
				upContainer.findViewById(R.id.page_above_balnk)
						.setOnClickListener(this);
				upContainer.findViewById(R.id.above_back).setOnClickListener(
						this);
				TextView upButton = (TextView) upContainer
						.findViewById(R.id.change_column_up);
				upButton.setOnClickListener(this);
				ThemeUtils.setIconTextWithColor(activity, upButton,
						R.string.txicon_app_up_jian, R.color.black);
				useGrid = (DragGrid) upContainer.findViewById(R.id.gridview_use);
				unuseGrid = (OtherGridView) upContainer
						.findViewById(R.id.gridview_unuse);
				useAdapter = new UseChannelAdapter(this, useColumns);
				useGrid.setAdapter(useAdapter);
				unuseAdapter = new ColumnSubscribeAdapter(this, unuseColumns);
				unuseGrid.setAdapter(unuseAdapter);
				useGrid.setOnItemClickListener(this);
				unuseGrid.setOnItemClickListener(this);
				headLayout.setVisibility(View.VISIBLE);
				// The panel starts hidden; the down arrow slides it in.
				upContainer.setVisibility(View.GONE);
			}
			// Only stores the title in the field; titleView is not written here.
			setCurrentTitle(currentTitle);
		}
	}

	private void bindHeader() {
		titleView = (TextView) findViewById(R.id.title_tv);
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		sendButton = (TextView) findViewById(R.id.send_btn);
		sendButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		downArrow = (TextView) findViewById(R.id.change_column_down);
		downArrow.setOnClickListener(this);
	}

	/**
	 * Runs at startup and again after a column edit. The bar defaults to 32dp, or 44dp in
	 * non-drawer tab mode. It then rebuilds the pager adapter from the current useColumns and
	 * returns to page 0.
	 */
	private void initLayout() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) columnListLayout
				.getLayoutParams();
		params.height = DensityUtils.dpToPx(this, 32.0F);
		ThemeUtils.setIconTextWithColor(activity, downArrow,
				R.string.txicon_app_down_jian, R.color.color_262626);
		downArrow.setBackgroundColor(getResources().getColor(
				R.color.color_f4f4f4));

		try {
			// Any exception in this block falls back to the plain back-arrow icon on the cancel
			// button.
			tabMode = getIntent().getBooleanExtra("isTab", false);
			if (tabMode && AppUtils.isDrawerMode()) {
				View menuView = findViewById(R.id.titleBar);
				slidingMenu = DrabeTro.getSlidingMenu();
				slidingMenu.addIgnoredView(headLayout);
				slidingMenu.addIgnoredView(menuView);
				// 设置侧边栏返回
				ThemeUtils.setIconText(activity, cancelButton,
						R.string.txicon_leftmenu_btn);
				// 设置右侧点击按钮
				sendButton.setVisibility(View.VISIBLE);
				ThemeUtils.setIconText(activity, sendButton,
						R.string.txicon_rightmenu_btn);
			} else if (tabMode && !AppUtils.isDrawerMode()) {
				// The title bar is hidden only when the database holds at least one used column.
				int columnCount = loadColumns(1)
						.size();
				if (columnCount > 0) {
					ThemeUtils.hideTitleBar(activity);
				}
				params.height = DensityUtils.dpToPx(this, 44.0F);
				ThemeUtils.setViewBackgroundColor(activity, columnListLayout);
				ThemeUtils.setViewBackgroundColor(activity, (View) downArrow);
				indicator.setTop(true);
				ThemeUtils.setIconTextWithColor(activity, downArrow,
						R.string.txicon_app_down_jian, R.color.white);
			} else {
				ThemeUtils.setIconText(activity, cancelButton,
						R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
			ThemeUtils.setIconText(activity, cancelButton,
					R.string.txicon_goback_btn);
		}
		columnListLayout.setLayoutParams(params);
		// Resets to the first page because the adapter has just been rebuilt.
		currentPage = 0;
		if (useColumns != null) {
			if (contentType != null) {
				pagerAdapter = new SubscribePagerAdapter(
						getSupportFragmentManager(), activity, useColumns,
						contentType);
				viewPager.setAdapter(pagerAdapter);
			}
			if (tabMode && AppUtils.isDrawerMode()) {
				// With at most one page, menuMode is 2; otherwise it is 0. onPageSelected changes
				// it again as the user swipes.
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
			indicator.setCurrentItem(currentPage);
			indicator.notifyDataSetChanged();
			viewPager.setCurrentItem(currentPage);
		}
	}

	/**
	 * 提取数据库数据，初始化pageradapter的数据
	 */
	public List<Category> loadColumns(int type) {
		// type 1 returns the used columns and type 0 the unused ones, both limited to channelType.
		return ContentDbFacade.getColumnList(activity, type, channelType);
	}

	public void restoreMenu() {
		slidingMenu.setTouchModeAbove(touchMode);
		slidingMenu.setMode(menuMode);
	}

	public void setCurrentTitle(String currentTitle) {
		this.currentTitle = currentTitle;
	}

	public void lockMenu() {
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setMode(2);
	}

	/**
	 * The first press shows a toast and starts a 2000 ms window. For example, presses at 10000 and
	 * 11500 ms differ by 1500, so the activity finishes; presses at 10000 and 12500 differ by
	 * 2500, so the toast shows again and the window restarts.
	 */
	public void confirmExit() {
		long now = System.currentTimeMillis();
		if (now - lastBackTime > 2000) {
			ToastUtil.showToastById(activity, R.string.AgainToExit);
			lastBackTime = now;
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// If the menu is showing, it is about to close, so the page's modes are restored; if
			// not, the menu is locked before it opens. Either way it is then toggled.
			if (tabMode && AppUtils.isDrawerMode()) {
				if (slidingMenu.getMenu().isShown()) {
					restoreMenu();
				} else {
					lockMenu();
				}
				slidingMenu.toggle();
				break;
			}
			finish();
			ShareHelper.applyTransition(activity, 1);
			break;
		case R.id.change_column_up:
		case R.id.page_above_balnk:
			// Hiding the panel triggers upAnimationListener, which saves any column changes.
			ShareHelper.hideToTop(activity, upContainer, upAnimationListener);
			break;
		case R.id.change_column_down:
			ShareHelper.showFromTop(activity, upContainer,
					downAnimationListener);
			break;
		case R.id.send_btn:
			if (tabMode && AppUtils.isDrawerMode()) {
				if (slidingMenu.getSecondaryMenu().isShown()) {
					restoreMenu();
				} else {
					lockMenu();
				}
				slidingMenu.toggleSecondaryMenu();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.centerview_layout_pic_tabindicator);
		initData();
		initViews();
		AppUtils.scheduleLaunchFromPush(activity, getIntent());
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// Moves the tapped column into the used grid, then marks and removes it from the unused
		// grid. Nothing is saved until the panel is hidden.
		case R.id.gridview_unuse:
			// 订阅
			ColumnSubscribeAdapter adapter = (ColumnSubscribeAdapter) parent
					.getAdapter();
			Category column = adapter.getColumnAt(position);
			useAdapter.addColumn(column);
			unuseAdapter.setSelectedPosition(position);
			unuseAdapter.removeSelected();
			break;
		case R.id.gridview_use:
			// Position 0 of the used grid cannot be unsubscribed, so the first column always
			// stays.
			if (position != 0) {
				// 取消订阅
				UseChannelAdapter ua = (UseChannelAdapter) parent.getAdapter();
				Category ucolumn = ua.getColumnAt(position);
				unuseAdapter.addColumn(ucolumn);
				useAdapter.setSelectedPosition(position);
				useAdapter.removeSelected();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// As a tab, back needs a double press; otherwise it closes at once with the
			// transition.
			if (tabMode) {
				confirmExit();
			} else {
				finish();
				ShareHelper.applyTransition(activity, 1);
			}
			return true;
		}
		// Keys other than back get default handling.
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				setCurrentTitle(currentTitle);
				viewPager.setCurrentItem(currentPage);
			}
		}
	};


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the pager still gets and handles swipes.
		return false;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			AppUtils.doNothing("arg0+arg0", arg0 + "");
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			try {
				// Reselecting the same page does nothing. The visibility hint moves from the old
				// fragment to the new one, and currentPage advances only when a pager adapter
				// exists.
				if (currentPage != position) {
					if (contentType != null) {
						pagerAdapter.getItem(currentPage).setUserVisibleHint(false);
						currentPage = position;
						pagerAdapter.getItem(currentPage).setUserVisibleHint(true);
					}
					indicator.setCurrentItem(currentPage);
					if (useColumns != null) {
						currentTitle = useColumns.get(position).getName();
						AppUtils.sendMessage(handler, 0);

						// For example, with 4 columns, position 0 sets menuMode 0 and touchMode 1,
						// positions 1 and 2 set 2 and 2, and position 3, the last, sets 1 and 1.
						// With 2 columns, position 1 is already the last page.
						if (tabMode && AppUtils.isDrawerMode()) {
							int count = useColumns.size();
							if (position == 0) {
								menuMode = 0;
								touchMode = 1;
							} else if (position != count - 1) {
								menuMode = 2;
								touchMode = 2;
							} else {
								menuMode = 1;
								touchMode = 1;
							}
							AppUtils.noOpLog("defaultTouchMode" + touchMode);
							slidingMenu.setTouchModeAbove(touchMode);
							slidingMenu.setMode(menuMode);
						}
					}
				}
			} catch (Exception e) {
				// Any failure, for instance a position outside useColumns, sends the pager and
				// indicator back to page 0.
				currentPage = 0;
				indicator.setCurrentItem(currentPage);
				indicator.notifyDataSetChanged();
				viewPager.setCurrentItem(currentPage);
			}
		}
	}

	private Animation.AnimationListener upAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Saves both lists only when the used grid changed, then rebuilds the pager. Because
			// initLayout resets currentPage to 0, the title and column id come from the first used
			// column.
			if (useAdapter.isListChanged()) {
				useAdapter.saveColumns();
				unuseAdapter.saveColumns();
				initLayout();
				currentTitle = useColumns.get(currentPage).getName();
				currentColumnId = useColumns.get(currentPage).getCatId();
				setCurrentTitle(currentTitle);
			}
			// Cleared on both paths so the next panel session starts unchanged.
			useAdapter.setListChanged(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	private Animation.AnimationListener downAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Refreshes both grids once the panel has fully slid in, so they show the adapters'
			// current lists.
			unuseAdapter.notifyDataSetChanged();
			useAdapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

}
