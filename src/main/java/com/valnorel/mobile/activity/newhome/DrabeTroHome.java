/*
 * Runs a home screen that pages through content columns with a tab indicator, plus a hidden panel
 * for choosing which columns are in use. The "type" extra read into contentType decides whether
 * that panel exists and which pager adapter is built; if it is null, neither is set up. onCreate
 * reads extras and screen metrics, builds the title bar, loads used and unused columns through
 * ColumnDao and builds the pager over usedColumns. Edits in the panel move columns between two
 * adapters, and the panel's hide animation saves them and rebuilds the pager. Page changes update
 * currentPos, fragment visibility hints, the title and the sliding menu modes.
 */
package com.valnorel.mobile.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.DrabeTro;
import com.valnorel.mobile.activity.DrabeTroSearchNews;
import com.valnorel.mobile.adapter.UsedColumnAdapter;
import com.valnorel.mobile.adapter.UnusedColumnAdapter;
import com.valnorel.mobile.adapter.NewsPagerAdapter;
import com.valnorel.mobile.adapter.PagerFragmentAdapter;
import com.valnorel.mobile.adapter.ChannelPagerAdapter2;
import com.valnorel.mobile.d.AppConfig;
import com.valnorel.mobile.d.Column;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.ToastUtil;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.slidemenu.SlidingMenu;
import com.valnorel.mobile.view.DragGrid;
import com.valnorel.mobile.view.OtherGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks, touches and grid item clicks for its own views, and tells views apart by id in
 * each callback.
 */
public class DrabeTroHome extends FragmentActivity implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {

	private TextView titleView, changeColumnDownBtn;
	private TextView cancelBtn, sendBtn;
	private View titleBar;
	private RelativeLayout headLayout;
	private DragGrid useGrid;
	private OtherGridView unuseGrid;
	private UnusedColumnAdapter unuseAdapter;
	private UsedColumnAdapter useAdapter;
	private View aboveView;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	private SlidingMenu slidingMenu;
	private DisplayMetrics displayMetrics;
	private PagerFragmentAdapter pictureAdapter;
	private ChannelPagerAdapter2 videoAdapter;
	private NewsPagerAdapter newsAdapter;

	/**
	 * Shared list: the same instance goes to useAdapter and to whichever pager adapter
	 * refreshPager builds. When loaded, index 0 holds the home-page column added by
	 * loadColumns(1), and onItemClick never removes position 0.
	 */
	List<Column> usedColumns = new ArrayList<Column>();
	List<Column> unusedColumns = new ArrayList<Column>();
	/**
	 * currentPos is the index of the shown page and is reset to 0 each time refreshPager replaces
	 * the adapter. columnId is set when column edits are applied.
	 */
	private int currentPos = 0, columnId;
	private long lastBackTime = 0;
	/**
	 * These hold the modes last chosen for the current page. lockMenu writes 2 to the SlidingMenu
	 * directly without touching these fields, so restoreMenuMode can reapply them later.
	 */
	private int menuMode = 2,
			touchMode = 1;
	/**
	 * Passed to ColumnDao as the category to query, and stamped into the home-page Column that
	 * loadColumns builds.
	 */
	public String newsType = "news";
	private String columnTitle, contentType = null;
	private com.valnorel.mobile.activity.tab.MoreMenuPopup morePopup;
	Activity activity;
	private AppConfig userSession;
	/**
	 * Message 0 comes from onPageSelected through AppUtils.sendEmptyMessage. It reapplies the
	 * title and current item after the listener has updated columnTitle and currentPos.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.what;
			switch (flag) {
			case 0:
				setColumnTitle(columnTitle);
				viewPager.setCurrentItem(currentPos);
				break;
			}
		}
	};

	/**
	 * Runs once the column panel has slid away. Both lists are saved and the pager rebuilt only if
	 * the used adapter reports a change. The flag is cleared either way, so a later hide with no
	 * edits does not save again.
	 */
	private Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (useAdapter.isListChanged()) {
				useAdapter.saveColumns();
				unuseAdapter.saveColumns();
				refreshPager();
				// refreshPager has just set currentPos to 0, so this reads the home-page column,
				// which the grid never lets the user remove.
				columnTitle = usedColumns.get(currentPos).getName();
				columnId = usedColumns.get(currentPos).getId();
				setColumnTitle(columnTitle);
			}
			useAdapter.setListChanged(false);
		}
	};

	/**
	 * Refreshes both grids after the panel appears so they show the lists as they now stand.
	 */
	private Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			unuseAdapter.notifyDataSetChanged();
			useAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Rotates the send button about its centre over 500 ms. fillAfter holds the end angle until
	 * onAnimationEnd swaps the glyph and clears the animation. It is called with 0 to 135 when the
	 * popup opens and 0 to -135 when it is dismissed.
	 */
	private void rotateIcon(float rotate1, float rotate2) {
		RotateAnimation anim = new RotateAnimation(rotate1, rotate2,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(500l);
		anim.setFillAfter(true);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The popup is still showing after the opening rotation, so the button gets the
				// cancel glyph. After a dismissal the popup is dropped, and the next click on send
				// creates a fresh one.
				if (morePopup.isShowing()) {
					com.valnorel.mobile.g.IconFontUtil.setIcon(activity, sendBtn,
							R.string.txicon_comment_cancel);
				} else {
					morePopup = null;
					com.valnorel.mobile.g.IconFontUtil.setIcon(activity, sendBtn,
							R.string.txicon_app_add);
				}
				sendBtn.clearAnimation();
			}
		});
		sendBtn.startAnimation(anim);
	}

	/**
	 * initParams must run before initViews because the views and loadColumns read contentType,
	 * activity, slidingMenu and userSession.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centerview_layout_pic_tabindicator);
		initParams();
		initViews();
		updateTitleBar();
		AppUtils.handleIntent(activity, getIntent());

	}

	/**
	 * Expects the launching intent to carry extras, and reads the content type from the "type"
	 * key.
	 */
	private void initParams() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		contentType = bundle.getString("type");
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Publishes the screen size through DrabeTro's static setters for use elsewhere in the
		// app.
		DrabeTro.setScreenHeight(displayMetrics.heightPixels);
		DrabeTro.setScreenWidth(displayMetrics.widthPixels);
		ActivityRegistry.addActivity(this);
		activity = this;
		DrabeTro.setCurrentActivity(this);
		com.valnorel.mobile.view.drag.DragHelper.init(this);
		// slidingMenu is only assigned here. Every later use sits behind the same
		// isSlidingMenuEnabled check.
		if (AppUtils.isSlidingMenuEnabled()) {
			slidingMenu = DrabeTro.getSlidingMenu();
		}
		userSession = AppUtils.getAppConfig(activity);
	}

	private void initViews() {
		initTitleBar();
		initAboveColumns();
		initViewPager();
	}

	/**
	 * Binds the title bar buttons to this activity's onClick. The down arrow that opens the column
	 * panel is always made visible.
	 */
	private void initTitleBar() {
		titleBar = findViewById(R.id.titleBar);
		titleView = (TextView) findViewById(R.id.title_tv);
		cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		sendBtn = (TextView) findViewById(R.id.send_btn);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		if (AppUtils.isSlidingMenuEnabled()) {
			slidingMenu.a(headLayout);
		}
		RelativeLayout col_up_layout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		changeColumnDownBtn = (TextView) findViewById(R.id.change_column_down);
		com.valnorel.mobile.g.IconFontUtil.setIcon(activity, changeColumnDownBtn,
				R.string.txicon_app_down_jian, R.color.color_262626);
		changeColumnDownBtn.setBackgroundColor(getResources().getColor(
				R.color.white));
		changeColumnDownBtn.setOnClickListener(this);
		changeColumnDownBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * With the sliding menu on, the two buttons get menu glyphs. Otherwise cancel shows a search
	 * glyph and send an add glyph, matching what onClick does for each. An unknown contentType
	 * leaves columnTitle unchanged.
	 */
	private void updateTitleBar() {
		if (AppUtils.isSlidingMenuEnabled()) {
			com.valnorel.mobile.g.IconFontUtil.setIcon(activity, sendBtn,
					R.string.txicon_rightmenu_btn);
			slidingMenu.a(titleBar);

			com.valnorel.mobile.g.IconFontUtil.setIcon(activity, cancelBtn,
					R.string.txicon_leftmenu_btn);
		} else {
			com.valnorel.mobile.g.IconFontUtil.setIcon(activity, sendBtn,
					R.string.txicon_app_add);
			com.valnorel.mobile.g.IconFontUtil.setIcon(activity, cancelBtn,
					R.string.txicon_search);
		}

		com.valnorel.mobile.g.IconFontUtil.refreshIcons(activity);
		if ("app:news".equals(contentType)) {
			columnTitle = getString(R.string.app_name);
		} else if ("app:picture".equals(contentType)) {
			columnTitle = getString(R.string.newsPics);
		} else if ("app:video".equals(contentType)) {
			columnTitle = getString(R.string.newsVideos);
		}
		titleView.setText(columnTitle);
	}

	/**
	 * Inflates the panel's ViewStub once, fills the used grid from loadColumns(1) and the unused
	 * grid from loadColumns(0), and leaves the panel GONE until change_column_down is tapped.
	 */
	private void initAboveColumns() {
		if (null != contentType) {
			usedColumns = loadColumns(1);
			unusedColumns = loadColumns(0);
			headLayout.setVisibility(View.VISIBLE);

			aboveView = ((ViewStub) findViewById(R.id.view_newscontainer_above))
					.inflate();
			aboveView.findViewById(R.id.page_above_balnk).setOnClickListener(
					this);
			aboveView.findViewById(R.id.above_back).setOnClickListener(this);

			TextView changeColumnUpBtn = (TextView) aboveView
					.findViewById(R.id.change_column_up);
			changeColumnUpBtn.setOnClickListener(this);
			com.valnorel.mobile.g.IconFontUtil.setIcon(activity, changeColumnUpBtn,
					R.string.txicon_app_up_jian, R.color.black);

			useGrid = (DragGrid) aboveView.findViewById(R.id.gridview_use);
			unuseGrid = (OtherGridView) aboveView
					.findViewById(R.id.gridview_unuse);

			useAdapter = new UsedColumnAdapter(this, usedColumns);
			useGrid.setAdapter(useAdapter);
			unuseAdapter = new UnusedColumnAdapter(this, unusedColumns);
			unuseGrid.setAdapter(unuseAdapter);

			useGrid.setOnItemClickListener(this);
			unuseGrid.setOnItemClickListener(this);

			headLayout.setVisibility(View.VISIBLE);
			aboveView.setVisibility(View.GONE);

			setColumnTitle(columnTitle);
		}
	}

	/**
	 * Builds a new pager adapter over usedColumns for the current content type, replacing any
	 * earlier one, then rebinds the indicator and returns to page 0.
	 */
	private void refreshPager() {
		currentPos = 0;
		if (null != usedColumns) {
			if (null != contentType) {
				if ("app:news".equals(contentType)) {
					newsAdapter = new NewsPagerAdapter(
							getSupportFragmentManager(), activity,
							usedColumns);
					viewPager.setAdapter(newsAdapter);
				} else if ("app:picture".equals(contentType)) {
					pictureAdapter = new PagerFragmentAdapter(
							getSupportFragmentManager(), activity,
							usedColumns);
					viewPager.setAdapter(pictureAdapter);
				} else if ("app:video".equals(contentType)) {
					videoAdapter = new ChannelPagerAdapter2(
							getSupportFragmentManager(), activity,
							usedColumns);
					viewPager.setAdapter(videoAdapter);
				}
			}
			if (AppUtils.isSlidingMenuEnabled()) {
				// For example, three used columns give mode 0, and a single column gives mode 2.
				menuMode = usedColumns.size() > 1 ? 0 : 2;
				touchMode = 1;
				slidingMenu.setMode(menuMode);
				slidingMenu.setTouchModeAbove(touchMode);
			}
			indicator = (TabPageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(viewPager);
			indicator.setCurrentItem(currentPos);
			indicator.a();
			viewPager.setCurrentItem(currentPos);

		}
	}

	/**
	 * Any touch on the pager restores the saved menu modes through onTouch. The page listener is
	 * attached after the first refreshPager.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		onViewPagerBound(viewPager);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnTouchListener(this);
		refreshPager();
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Empty hook that is called with the pager before it is configured. Subclasses can override
	 * it.
	 */
	public void onViewPagerBound(ViewPager viewPager) {

	}

	/**
	 * Undoes the ActivityRegistry registration made in initParams.
	 */
	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	public void setColumnTitle(String title) {
		columnTitle = title;
	}

	/**
	 * Tapping the up arrow or the blank area above the grids hides the panel, which saves any
	 * edits through hideAnimListener. The down arrow shows the panel.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_column_up:
		case R.id.page_above_balnk:
			ActivityTransition.hideView(activity, aboveView, hideAnimListener);
			break;
		case R.id.change_column_down:
			ActivityTransition.showView(activity, aboveView, showAnimListener);
			break;
		// If the left menu is already shown, this restores the saved modes; otherwise it locks
		// both modes to 2. It then calls d() on the menu. Without the sliding menu, this button
		// opens the search screen.
		case R.id.cancel_btn:
			if (AppUtils.isSlidingMenuEnabled()) {
				if (slidingMenu.getMenu().isShown()) {
					restoreMenuMode();
				} else {
					lockMenu();
				}
				slidingMenu.d();
			} else {
				Intent intent = new Intent(activity, DrabeTroSearchNews.class);
				activity.startActivity(intent);
				ActivityTransition.overrideTransition(activity, 1);
			}

			break;
		case R.id.send_btn:
			if (AppUtils.isSlidingMenuEnabled()) {
				if (slidingMenu.getSecondaryMenu().isShown()) {
					restoreMenuMode();
				} else {
					lockMenu();
				}
				slidingMenu.e();
			} else {
				// The popup is created lazily. Its dismiss listener starts the reverse rotation,
				// and the end of that rotation sets morePopup back to null.
				if (null == morePopup) {
					morePopup = new com.valnorel.mobile.activity.tab.MoreMenuPopup(
							activity);
					morePopup
							.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									rotateIcon(0, -135);
								}
							});
				}
				if (!morePopup.isShowing()) {
					rotateIcon(0, 135);
					morePopup.show(sendBtn);
				}
			}

			break;
		}
	}

	/**
	 * Reapplies the touch mode and menu mode saved by refreshPager or onPageSelected.
	 */
	public void restoreMenuMode() {
		if (AppUtils.isSlidingMenuEnabled()) {
			slidingMenu.setTouchModeAbove(touchMode);
			slidingMenu.setMode(menuMode);
		}
	}

	/**
	 * Sets both touch mode and menu mode to 2 without changing the saved fields.
	 */
	public void lockMenu() {
		if (AppUtils.isSlidingMenuEnabled()) {
			slidingMenu.setTouchModeAbove(2);
			slidingMenu.setMode(2);
		}
	}

	/**
	 * Moves a tapped column to the other grid by adding it there first and then removing it from
	 * its source. In the used grid, position 0 (the home page) is ignored, so it cannot be moved
	 * out.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gridview_use:
			if (position != 0) {
				final UsedColumnAdapter adapter = (UsedColumnAdapter) parent
						.getAdapter();
				final Column channel = adapter.getItem(position);
				unuseAdapter.addItem(channel);
				useAdapter.markForRemoval(position);
				useAdapter.removeMarked();
			}
			break;
		case R.id.gridview_unuse:
			final UnusedColumnAdapter adapter = (UnusedColumnAdapter) parent
					.getAdapter();
			final Column channel = adapter.getItem(position);
			useAdapter.addItem(channel);
			unuseAdapter.markForRemoval(position);
			unuseAdapter.removeMarked();
			break;
		default:
			break;
		}
	}

	/**
	 * Back is consumed here; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 handleBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A second back press within 2000 ms exits. For example, with presses at t and t+1500, the gap
	 * of 1500 is not over 2000, so the app stores "0" under "refresh" and finishes. At t+2500 the
	 * toast shows again and the timer restarts. The first press always shows the toast because
	 * lastBackTime starts at 0.
	 */
	public void handleBackPress() {
		long currentTime = System.currentTimeMillis() - lastBackTime;
		if (currentTime > 2000) {
			Activity activity2 = activity;
			ToastUtil.show(activity2, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			AppUtils.saveString(activity, "refresh", "key", "0");
			finish();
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

	/**
	 * isSelect 0 returns the DAO list as is. Any other value inserts a home-page column at index
	 * 0, so the DAO list must be mutable.
	 */
	public List<Column> loadColumns(int isSelect) {
		List<Column> childlist = null;
		Column channel;
		childlist = ColumnDao.getColumns(activity, isSelect, newsType);
		if (isSelect == 0) {
			return childlist;
		} else {
			// The first column is the configured home page, or a default one
			String columnName = userSession.getFirstPage().getName();
			// Uses the configured first page's name, url and type when the name is non-empty.
			// Otherwise it uses the default title with an empty url and type.
			if (!AppUtils.isEmpty(columnName)) {
				channel = new Column(0, 0, columnName, userSession.getFirstPage()
						.getUrl(), userSession.getFirstPage().getType(), 0, 0, 0, 1, newsType);
			} else {
				channel = new Column(0, 0,
						getString(R.string.myFirstPage), "", "", 0, 0, 0, 1,
						newsType);
			}
			childlist.add(0, channel);
			return childlist;
		}
	}

	/**
	 * Keeps fragment visibility, the indicator, the title and the sliding menu modes in step with
	 * the selected page.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			AppUtils.log("arg0+arg0", "" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Clears the visibility hint on the old page's fragment, advances currentPos, and then
		 * sets the hint on the new one, so the order of these steps matters.
		 */
		@Override
		public void onPageSelected(int arg0) {
			try {
				if (currentPos != arg0) {
					if (null != contentType) {
						if ("app:news".equals(contentType)) {
							Fragment curFragment = newsAdapter
									.getItem(currentPos);
							curFragment.setUserVisibleHint(false);
						} else if ("app:picture".equals(contentType)) {
							Fragment curFragment = pictureAdapter
									.getItem(currentPos);
							curFragment.setUserVisibleHint(false);
						} else if ("app:video".equals(contentType)) {
							Fragment curFragment = videoAdapter
									.getItem(currentPos);
							curFragment.setUserVisibleHint(false);
						}
					}

					currentPos = arg0;
					if (null != contentType) {
						if ("app:news".equals(contentType)) {
							Fragment curFragment = newsAdapter
									.getItem(currentPos);
							curFragment.setUserVisibleHint(true);
						} else if ("app:picture".equals(contentType)) {
							Fragment curFragment = pictureAdapter
									.getItem(currentPos);
							curFragment.setUserVisibleHint(true);
						} else if ("app:video".equals(contentType)) {
							Fragment curFragment = videoAdapter
									.getItem(currentPos);
							curFragment.setUserVisibleHint(true);
						}
					}
					indicator.setCurrentItem(currentPos);
					if (null != usedColumns) {
						columnTitle = usedColumns.get(arg0).getName();// 获取当前频道信息
						// The handler later reapplies this title and currentPos.
						AppUtils.sendEmptyMessage(handler, 0);

						// The first page gets modes 0/1, the last gets 1/1 and middle pages get
						// 2/2. With four columns, page 0 gives 0, page 3 gives 1, and pages 1 and
						// 2 give 2. With one column, page 0 takes the first branch.
						if (AppUtils.isSlidingMenuEnabled()) {
							int count = usedColumns.size();
							if (arg0 == 0) {
								menuMode = 0;
								touchMode = 1;
							} else if (arg0 == count - 1) {
								menuMode = 1;
								touchMode = 1;
							} else {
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
				// On any exception, the pager, indicator and currentPos all fall back to page 0.
				currentPos = 0;
				indicator.setCurrentItem(currentPos);
				indicator.a();
				viewPager.setCurrentItem(currentPos);
			}
		}
	}

	/**
	 * Returns false so the ViewPager still receives the touch and can scroll.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		restoreMenuMode();

		return false;
	}

}
