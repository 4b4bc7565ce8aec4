/*
 * Activity that shows category pages in a tabbed ViewPager and, when in-use categories exist, a
 * drop-down panel for moving categories between an in-use grid and an unused grid. onCreate sets
 * the layout, then initData reads the "type" extra and loads config, then initViews builds the
 * title bar, the category lists and panel, and the pager, in that order, since each step uses
 * views or lists set by the one before. Grid clicks move categories between the two adapters; when
 * the panel finishes hiding, changed lists are saved and the pager is rebuilt. Page changes update
 * currentIndex and the title and, in drawer tab mode, the sliding menu's modes.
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
import com.drabetro.mobile.adapter.SubscribePagerAdapter;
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

public class DrabeTroHomeAction extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	private TextView titleView;

	Activity activity;
	private AppConfig channelManager;
	private SubscribePagerAdapter pagerAdapter;
	private UseChannelAdapter useAdapter;
	private ColumnSubscribeAdapter unuseAdapter;

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private View upPanel;
	private SlidingMenu slidingMenu;

	private TextView cancelButton, sendButton,downButton;

	private DisplayMetrics metrics;
	private final int initialIndex = 0;

	/**
	 * Pages come from useChannels (loaded with assign 1); unuseChannels holds assign 0 categories;
	 * both are handed to the grid adapters, and useChannels also to the pager adapter.
	 */
	List<Category> useChannels = new ArrayList<Category>();
	List<Category> unuseChannels = new ArrayList<Category>();
	/**
	 * Position of the selected page in useChannels; updateLayout resets it to 0 on every rebuild.
	 */
	private int currentIndex = 0;
	private int currentChannelId = 0;

	private String currentTitle;
	/**
	 * Millis of the last back press that showed the exit toast; starting at 0 means the first
	 * press always toasts.
	 */
	private long lastBackTime = 0;
	private DragGrid useGrid;
	private OtherGridView unuseGrid;

	private RelativeLayout headLayout, columnListLayout;

	public String category = "activity";
	/**
	 * Last sliding-menu values applied for the normal state; lockSlidingMenu writes 2 straight to
	 * the menu without touching these, so restoreSlidingMode can put them back.
	 */
	private int menuMode = 2;
	private int touchMode = 1;
	boolean tabMode = false;
	private String pageType = null;


	private void initData() {
		// The launching intent must carry extras; a missing "type" leaves pageType null, which
		// skips loading categories and creating the pager adapter.
		pageType = getIntent().getExtras().getString("type");
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DrabeTro.setScreenWidth(metrics.heightPixels);
		DrabeTro.setScreenHeight(metrics.widthPixels);
		ActivityRegistry.addActivity(this);
		
		activity = this;
		DrabeTro.setAppContext(this);
		ScreenMetrics.initMetrics(this);
		channelManager = AppUtils.loadAppConfig(activity);
	}

	/**
	 * initChannels needs the buttons and layouts found by initTitleBar, and updateLayout (via
	 * initViewPager) needs the lists loaded by initChannels.
	 */
	private void initViews() {
		initTitleBar();
		initChannels();
		initViewPager();
	}

	private void initViewPager() {
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnTouchListener(this);
		updateLayout();
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initChannels() {

		ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
		ThemeUtils.setTitleBarColor(activity);
		// With pageType null nothing is loaded and useChannels stays the empty list it was created
		// as.
		if (pageType != null) {
			currentTitle = getString(R.string.ActionApp);
			downButton.setVisibility(View.VISIBLE);
			useChannels = loadChannels(1);
			unuseChannels = loadChannels(0);
			// No in-use categories: one placeholder page titled with the app string is added and
			// the head layout is hidden; the panel is never inflated, so upPanel, the grids and
			// both grid adapters stay null.
			if (useChannels == null || useChannels.size() == 0) {
				downButton.setVisibility(View.GONE);
				useChannels.add(0, new Category(0, 0, currentTitle, "", "", 0, 0, 0, 1, category));
				headLayout.setVisibility(View.GONE);
			} else {

				// The ViewStub is inflated here, once, and the panel starts hidden until the down
				// button shows it.
				upPanel = ((ViewStub) findViewById(R.id.view_newscontainer_above)).inflate();
				upPanel.findViewById(R.id.page_above_balnk).setOnClickListener(this);
				upPanel.findViewById(R.id.above_back).setOnClickListener(this);
				TextView upbt = (TextView) upPanel.findViewById(R.id.change_column_up);
				upbt.setOnClickListener(this);
				ThemeUtils.setIconTextWithColor(activity, upbt, R.string.txicon_app_up_jian, R.color.black);


				useGrid = (DragGrid) upPanel.findViewById(R.id.gridview_use);
				unuseGrid = (OtherGridView) upPanel.findViewById(R.id.gridview_unuse);
				useAdapter = new UseChannelAdapter(this, useChannels);

				useGrid.setAdapter(useAdapter);

				unuseAdapter = new ColumnSubscribeAdapter(this, unuseChannels);
				unuseGrid.setAdapter(unuseAdapter);


				// Both grids report to this activity's onItemClick, which tells them apart by the
				// parent's id.
				useGrid.setOnItemClickListener(this);
				unuseGrid.setOnItemClickListener(this);
				headLayout.setVisibility(View.VISIBLE);
				upPanel.setVisibility(View.GONE);

			}
			setCurrentTitle(currentTitle);
		}
	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.title_tv);
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		sendButton = (TextView) findViewById(R.id.send_btn);
		sendButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		downButton = (TextView) findViewById(R.id.change_column_down);
		downButton.setOnClickListener(this);
	}

	private void updateLayout() {
		int space = 32;
		// The column bar is 32dp tall by default and 44dp in tab mode without a drawer.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) columnListLayout.getLayoutParams();
		params.height = DensityUtils.dpToPx(this, space);
		ThemeUtils.setIconTextWithColor(activity, downButton, R.string.txicon_app_down_jian, R.color.color_262626);
		downButton.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));

		// Any exception while reading the intent or setting up the drawer falls back to the
		// back-arrow icon on the cancel button.
		try {
			tabMode = getIntent().getBooleanExtra("isTab", false);


			if (tabMode && AppUtils.isDrawerMode()) {
				View view = findViewById(R.id.titleBar);
				slidingMenu = DrabeTro.getSlidingMenu();
				slidingMenu.addIgnoredView(headLayout);
				slidingMenu.addIgnoredView(view);

				ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
				sendButton.setVisibility(View.VISIBLE);
				ThemeUtils.setIconText(activity, sendButton, R.string.txicon_rightmenu_btn);

			} else if (tabMode && !AppUtils.isDrawerMode()) {
				// Queries the database again; the title bar is hidden only when at least one
				// in-use category exists.
				int len = loadChannels(1).size();
				if (len > 0) {
					ThemeUtils.hideTitleBar(activity);
				}
				space = 44;
				params.height = DensityUtils.dpToPx(this, space);
				ThemeUtils.setViewBackgroundColor(activity, columnListLayout);
				ThemeUtils.setViewBackgroundColor(activity, (View) downButton);
				tabIndicator.setTop(true);

				ThemeUtils.setIconTextWithColor(activity, downButton, R.string.txicon_app_down_jian, R.color.white);

			} else {
				ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
			ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);

		}
		columnListLayout.setLayoutParams(params);

		currentIndex = 0;



		// The pager adapter is built only when pageType is set; otherwise the indicator is
		// attached to a pager with no adapter.
		if (useChannels != null) {
			if (pageType != null) {
				pagerAdapter = new SubscribePagerAdapter(getSupportFragmentManager(), activity, useChannels, pageType);
				viewPager.setAdapter(pagerAdapter);
			}

			// Example: one page gives menuMode 2, three pages give 0; touchMode is 1 either way,
			// matching the values onPageSelected uses for page 0.
			if (tabMode && AppUtils.isDrawerMode()) {
				if (useChannels.size() <= 1) {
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

	/**
	 * assign 1 returns the in-use categories and 0 the unused ones, as initChannels uses them;
	 * each call runs a new query.
	 */
	public List<Category> loadChannels(int assign) { 
		return ContentDbFacade.getColumnList(activity, assign, category);
	}

	/**
	 * slidingMenu is set only in drawer tab mode, so this must be called only then.
	 */
	public void restoreSlidingMode() {
		slidingMenu.setTouchModeAbove(touchMode);
		slidingMenu.setMode(menuMode);
	}

	public void setCurrentTitle(String title) {
		currentTitle = title;
	}


	public void lockSlidingMenu() {
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setMode(2);

	}

	/**
	 * Example: a press at 10000 with lastBackTime 0 toasts and stores 10000; a press at 11500 (gap
	 * 1500, not over 2000) finishes; a press at 12500 instead would toast again.
	 */
	public void handleBackExit() {
		if ((System.currentTimeMillis() - lastBackTime) > 2 * 1000) {
			ToastUtil.showToastById(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
			{
				// While a menu is open the sliding menu is locked to 2; when the shown menu is
				// toggled closed the stored modes are restored.
				if (tabMode && AppUtils.isDrawerMode()) {
					if (slidingMenu.getMenu().isShown()) {
						restoreSlidingMode();
					} else {
						lockSlidingMenu();
					}
					slidingMenu.toggle();
				} else {
					finish();
					ShareHelper.applyTransition(activity, 1);
				}
			}
			break;
			case R.id.change_column_down:
				// The panel slides in and out; the listeners act when each animation ends.
				ShareHelper.showFromTop(activity, upPanel, downAnimationListener);
				break;
			case R.id.change_column_up:
			case R.id.page_above_balnk:
				ShareHelper.hideToTop(activity, upPanel, upAnimationListener);
				break;

			case R.id.send_btn:
			{
				if (tabMode && AppUtils.isDrawerMode()) {
					if (slidingMenu.getSecondaryMenu().isShown()) {
						restoreSlidingMode();
					} else {
						lockSlidingMenu();
					}
					slidingMenu.toggleSecondaryMenu();
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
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
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
							int position, long id) {
		switch (parent.getId()) {
			case R.id.gridview_use:
				// Position 0 of the in-use grid is ignored, so the first in-use category cannot be
				// removed; the category is added to the unused list before it is removed from the
				// in-use one.
				if (position != 0) {
					Category entrty = ((UseChannelAdapter) parent.getAdapter()).getColumnAt(position);
					unuseAdapter.addColumn(entrty);
					useAdapter.setSelectedPosition(position);
					useAdapter.removeSelected();


				}
				break;
			case R.id.gridview_unuse:
				// Any unused category can be moved, unlike the in-use grid's first item.
				Category channel = ((ColumnSubscribeAdapter) parent.getAdapter()).getColumnAt(position);
				useAdapter.addColumn(channel);
				unuseAdapter.setSelectedPosition(position);
				unuseAdapter.removeSelected();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In tab mode back needs two presses within two seconds; otherwise it closes at once
			// with the exit transition.
			if (tabMode) {
				handleBackExit();
			} else {
				finish();
				ShareHelper.applyTransition(activity, 1);
			}
			return true;
		}
		// Keys other than back get default handling.
		return super.onKeyDown(keyCode, event);
	}

	private Animation.AnimationListener upAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Only when the in-use list changed are both lists saved and the pager rebuilt;
			// updateLayout resets currentIndex to 0, so the title comes from the first in-use
			// category. The flag is cleared either way.
			if (useAdapter.isListChanged()) {
				useAdapter.saveColumns();
				unuseAdapter.saveColumns();
				updateLayout();
				currentTitle = useChannels.get(currentIndex).getName();
				currentChannelId = useChannels.get(currentIndex).getCatId();
				setCurrentTitle(currentTitle);
			}
			useAdapter.setListChanged(false);
		}
	};

	private Animation.AnimationListener downAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Refreshes both grids once the panel is fully shown, so moves made earlier are
			// displayed.
			unuseAdapter.notifyDataSetChanged();
			useAdapter.notifyDataSetChanged();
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

	/**
	 * Returning false leaves the pager to handle the touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			try {

				// Selecting the page already current does nothing; the old fragment's visibility
				// hint is cleared before currentIndex moves and the new one's is set after.
				if (currentIndex != position) {
					if (pageType != null) {
						pagerAdapter.getItem(currentIndex).setUserVisibleHint(false);
					}
					currentIndex = position;
					if (pageType != null) {
						pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);
					}


					tabIndicator.setCurrentItem(currentIndex);
					if (useChannels != null) {
						currentTitle = useChannels.get(position).getName();
						// Sends what 0 to pageHandler, which reapplies the title and the pager's
						// current item.
						AppUtils.sendMessage(pageHandler, 0);
						if (tabMode && AppUtils.isDrawerMode()) {
							// Sliding menu mode depends on whether the first, a middle or the last page is shown
							int size = useChannels.size();
							// Example with 4 pages: position 0 gives menu 0 and touch 1, positions
							// 1 and 2 give 2 and 2, position 3 gives 1 and 1; with one page,
							// position 0 takes the first branch.
							if (position == 0) {
								menuMode = 0;
								touchMode = 1;
							} else if (position != size - 1) {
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

				// Any failure while switching, such as a position beyond useChannels, sends the
				// indicator and pager back to the first page.
				currentIndex = 0;
				tabIndicator.setCurrentItem(currentIndex);
				tabIndicator.notifyDataSetChanged();
				viewPager.setCurrentItem(currentIndex);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			AppUtils.doNothing("arg0+arg0", "" + arg0);
		}
	}

	/**
	 * Handles only what 0; other messages are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				setCurrentTitle(currentTitle);
				viewPager.setCurrentItem(currentIndex);
			}
		}
	};

}
