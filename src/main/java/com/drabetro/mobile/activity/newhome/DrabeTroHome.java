/*
 * Hosts a tabbed ViewPager of channel fragments for one content type (news, pictures or video),
 * chosen by the "type" intent extra. It also holds a drop-down panel where the user moves channels
 * between a subscribed grid and an unsubscribed grid. onCreate reads the intent, then builds the
 * title bar, the channel panel and the pager in that order, because the panel needs headLayout and
 * the pager needs the subscribed list. When the panel finishes hiding, an edited subscription list
 * is saved and the pager is rebuilt. In drawer mode the current page also sets the sliding menu's
 * mode and touch mode, which disableSlide and restoreSlideMode turn off and back on.
 */
package com.drabetro.mobile.activity.newhome;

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

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.tab.WeatherPopup;
import com.drabetro.mobile.adapter.ColumnPagerAdapterF;
import com.drabetro.mobile.adapter.ColumnPagerAdapterG;
import com.drabetro.mobile.adapter.ColumnPagerAdapterI;
import com.drabetro.mobile.adapter.ColumnSubscribeAdapter;
import com.drabetro.mobile.adapter.UseChannelAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.ActivityRegistry;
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

public class DrabeTroHome extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * This is static so getPager can hand the current pager to other classes. setPager overwrites
	 * it each time this activity builds its pager.
	 */
	public static ViewPager pager;
	private TextView downButton;
	private TextView titleView;
	private TextView cancelButton;
	private TextView sendButton;
	private View aboveLayout;
	private DragGrid useGrid;
	private OtherGridView unuseGrid;
	private DisplayMetrics metrics;
	private TabPageIndicator tabIndicator;
	private UseChannelAdapter usedAdapter;
	private ColumnSubscribeAdapter unusedAdapter;
	private SlidingMenu slidingMenu;
	private RelativeLayout headLayout;
	private String channelName;
	private AppConfig account;
	private View titleBar;

	private ViewPager viewPager;

	Activity activity;

	private ColumnPagerAdapterF newsAdapter;
	private ColumnPagerAdapterG pictureAdapter;
	private ColumnPagerAdapterI videoAdapter;
	private RelativeLayout columnLayout;
	private final int flag = 0;
	List<Category> subscribedChannels = new ArrayList<Category>();
	List<Category> unsubscribedChannels = new ArrayList<Category>();
	private int currentIndex = 0;
	private int currentChannelId = 0;
	private long lastBackTime = 0;
	private String myChannelName = "";
	/**
	 * sideMode and aboveTouchMode hold the values last pushed to the sliding menu, so
	 * restoreSlideMode can reapply them after disableSlide has set both to 2.
	 */
	private int sideMode = 2;
	private int aboveTouchMode = 1;

	
	/**
	 * This is passed as the content kind when loading channels and when building the pinned first
	 * Category.
	 */
	public String entryType = "news";
	private WeatherPopup popupMenu;
	private String contentType = null;

	/**
	 * Message 0 stores channelName and moves the pager to currentIndex. onPageSelected posts it
	 * after each page change.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setChannelName(channelName);
				viewPager.setCurrentItem(currentIndex);
				break;
			default:
				break;
			}
		}
	};

	private Animation.AnimationListener menuHideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// This runs once the channel panel has slid away. Both lists are saved and the pager
			// rebuilt only if the subscribed grid was edited. setupPager resets currentIndex to 0
			// first, so the name and id come from the first subscribed channel. The changed flag
			// is cleared in either case.
			if (usedAdapter.isListChanged()) {
				usedAdapter.saveColumns();
				unusedAdapter.saveColumns();
				setupPager();
				channelName = subscribedChannels.get(currentIndex).getName();
				currentChannelId = subscribedChannels.get(currentIndex).getCatId();
				setChannelName(channelName);
			}
			usedAdapter.setListChanged(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	private Animation.AnimationListener menuShowListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Both grids are refreshed only once the panel is fully shown.
			unusedAdapter.notifyDataSetChanged();
			usedAdapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};


	
	/**
	 * Spins the add button, and setFillAfter keeps the end angle until clearAnimation. When the
	 * spin ends, the icon becomes the cancel glyph if the popup is open. Otherwise the popup
	 * reference is dropped, so the next tap builds a new one, and the add glyph comes back.
	 * Opening spins 0 to 135 and dismissing spins 0 to -135.
	 */
	private void rotateArrow(float fromDegrees, float toDegrees) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(500);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (popupMenu.isShowing()) {
					ThemeUtils.setIconText(activity, sendButton,
							R.string.txicon_comment_cancel);
				} else {
					popupMenu=null;
					ThemeUtils.setIconText(activity, sendButton,
							R.string.txicon_app_add);
				}
				sendButton.clearAnimation();
			}
		});
		sendButton.startAnimation(rotate);
	}

	public static ViewPager getPager() {
		return pager;
	}

	private void initFromIntent() {
		// getExtras() must return non-null, so this activity needs extras. If "type" is missing,
		// contentType stays null and both the channel panel and the pager adapter are skipped.
		contentType = getIntent().getExtras().getString("type");

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DrabeTro.setScreenWidth(metrics.heightPixels);
		DrabeTro.setScreenHeight(metrics.widthPixels);
		// The activity is registered here and removed again in onDestroy.
		ActivityRegistry.addActivity(this);
		activity = this;

		DrabeTro.setAppContext(this);
		ScreenMetrics.initMetrics(this);
		// slidingMenu is set only in drawer mode, and each later use is guarded by
		// AppUtils.isDrawerMode().
		if (AppUtils.isDrawerMode()) {
			slidingMenu = DrabeTro.getSlidingMenu();
		}
		account = AppUtils.loadAppConfig(activity);
	}

	private void initViews() {
		initTitleBar();
		setupColumnPanel();
		setupViewPager();
	}

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		setPager(viewPager);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnTouchListener(this);
		setupPager();
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void setupColumnPanel() {
		// With no content type the panel is never inflated, and aboveLayout, usedAdapter and
		// unusedAdapter stay unset. The column arrows and menuHideListener use all three.
		if (contentType != null) {
			subscribedChannels = loadChannels(1);
			unsubscribedChannels = loadChannels(0);
			headLayout.setVisibility(View.VISIBLE);
			aboveLayout = ((ViewStub) findViewById(R.id.view_newscontainer_above))
					.inflate();
			aboveLayout.findViewById(R.id.page_above_balnk)
					.setOnClickListener(this);
			aboveLayout.findViewById(R.id.above_back).setOnClickListener(this);
			TextView upButton = (TextView) aboveLayout.findViewById(R.id.change_column_up);
			upButton.setOnClickListener(this);
			ThemeUtils.setIconTextWithColor(activity,upButton, R.string.txicon_app_up_jian,R.color.black);
			useGrid = (DragGrid) aboveLayout.findViewById(R.id.gridview_use);
			unuseGrid = (OtherGridView) aboveLayout
					.findViewById(R.id.gridview_unuse);
			usedAdapter = new UseChannelAdapter(this, subscribedChannels);
			useGrid.setAdapter(usedAdapter);
			unusedAdapter = new ColumnSubscribeAdapter(this,
					unsubscribedChannels);
			unuseGrid.setAdapter(unusedAdapter);
			useGrid.setOnItemClickListener(this);
			unuseGrid.setOnItemClickListener(this);
			headLayout.setVisibility(View.VISIBLE);
			// The panel starts hidden, and the down arrow reveals it through showFromTop.
			aboveLayout.setVisibility(View.GONE);
			setChannelName(channelName);
		}
	}

	private void initTitleBar() {
		titleBar = findViewById(R.id.titleBar);
		titleView = (TextView) findViewById(R.id.title_tv);
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		sendButton = (TextView) findViewById(R.id.send_btn);

		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		if (AppUtils.isDrawerMode()) {
			// Stops drags that start on the channel header from opening the sliding menu.
			slidingMenu.addIgnoredView(headLayout);
		}
		columnLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		downButton = (TextView) findViewById(R.id.change_column_down);
		ThemeUtils.setIconTextWithColor(activity,downButton, R.string.txicon_app_down_jian,R.color.color_262626);
		downButton.setBackgroundColor(getResources().getColor(R.color.white));
		downButton.setOnClickListener(this);
		downButton.setVisibility(View.VISIBLE);
		
	}

	private void updateTitle() {
		if(AppUtils.isDrawerMode()){
			ThemeUtils.setIconText(activity, sendButton, R.string.txicon_rightmenu_btn);
			slidingMenu.addIgnoredView(titleBar);
			ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
		}else{
			ThemeUtils.setIconText(activity, sendButton, R.string.txicon_app_add);
			ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_search);
		}
		ThemeUtils.setTitleBarColor(activity);
    	// The title is the app name, the pictures string or the videos string, chosen by content
    	// type. Any other type keeps the current channelName.
    	if("app:news".equals(contentType)){
    		channelName = getString(R.string.app_name);
    	}else if("app:picture".equals(contentType)){
    		channelName = getString(R.string.newsPics);
  		}	
    	else if("app:video".equals(contentType)){
       		channelName = getString(R.string.newsVideos);
    	}	
     	titleView.setText(channelName);
	}

	private void setupPager() {
		// The pager always restarts at the first tab, so a rebuilt pager shows page 0.
		currentIndex = 0;
		if (subscribedChannels != null) {
			if (contentType != null) {
				// Only the adapter field matching contentType is filled. onPageSelected reads the
				// same field, so the type checks in both places must stay in step.
				if ("app:news".equals(contentType)) {
					newsAdapter = new ColumnPagerAdapterF(
							getSupportFragmentManager(), activity,
							subscribedChannels);
					viewPager.setAdapter(newsAdapter);
				} else
				if ("app:picture".equals(contentType)) {
					pictureAdapter = new ColumnPagerAdapterG(
							getSupportFragmentManager(), activity,
							subscribedChannels);
					viewPager.setAdapter(pictureAdapter);
				} else
				if ("app:video".equals(contentType)) {
					videoAdapter = new ColumnPagerAdapterI(
							getSupportFragmentManager(), activity,
							subscribedChannels);
					viewPager.setAdapter(videoAdapter);
				}
			}
			if (AppUtils.isDrawerMode()) {
				// sideMode is 2 when there is at most one channel and 0 otherwise, which is also
				// the value onPageSelected uses for page 0.
				sideMode = subscribedChannels.size() <= 1 ? 2 : 0;
				aboveTouchMode = 1;

				slidingMenu.setMode(sideMode);
				slidingMenu.setTouchModeAbove(aboveTouchMode);
			}

			tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
			tabIndicator.setViewPager(viewPager);
			tabIndicator.setCurrentItem(currentIndex);
			tabIndicator.notifyDataSetChanged();
			viewPager.setCurrentItem(currentIndex);
		}

	}

	/**
	 * With subscribe 0 the stored unsubscribed list is returned unchanged. Otherwise a pinned
	 * channel with id 0 is added in front. Its title is the account headline text, or the default
	 * first-page string if that text is empty, and the title is also kept in myChannelName. This
	 * pinned entry is why onItemClick never removes index 0 from the subscribed grid. account must
	 * already be loaded by initFromIntent.
	 */
	public List<Category> loadChannels(int subscribe) {
		List<Category> categories = ContentDbFacade.getColumnList(activity,
				subscribe, entryType);
		if (subscribe == 0) {
			return categories;
		} else {
			String landingPage = account.getHeadline().getText();
			if (!AppUtils.isEmptyString(landingPage)) {
				myChannelName = landingPage;
				categories.add(
						0,
						new Category(0, 0, landingPage, account
								.getHeadline().getIconUrl(), account
								.getHeadline().getThumbUrl(), 0, 0, 0,
								1, entryType));
			} else {
				myChannelName = getString(R.string.myFirstPage);
				categories.add(0, new Category(0, 0, getString(
						R.string.myFirstPage), "", "", 0, 0, 0,
						1, entryType));
			}
			return categories;
		}
	}

	public void handleBackPress() {
		// Pressing back twice within two seconds exits. A first press at 0 ms shows a toast. A
		// second press at 1500 ms resets the "refresh" preference to "0" and finishes. A press at
		// 2500 ms only shows the toast again and restarts the two-second window.
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			ToastUtil.showToastById(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();

		} else {
			AppUtils.saveStringPreference(activity,
					"refresh", "key", "0");
			finish();
		}
	}

	public void setPager(ViewPager pager) {
		DrabeTroHome.pager = pager;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			AppUtils.doNothing("arg0+arg0",arg0+"");
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			try {
				// Reselecting the current page does nothing. Otherwise the old page's fragment is
				// marked not visible to the user before the new one is marked visible, so only the
				// shown fragment acts as visible.
				if (currentIndex != position) {
					if (contentType != null) {
						if ("app:news".equals(contentType)) {
							Fragment fragment = newsAdapter.getItem(currentIndex);
							fragment.setUserVisibleHint(false);
						} else
							if ("app:picture".equals(contentType)) {
								Fragment fragment = pictureAdapter.getItem(currentIndex);
								fragment.setUserVisibleHint(false);
							} else
							if ("app:video".equals(contentType)) {
								Fragment fragment = videoAdapter.getItem(currentIndex);
								fragment.setUserVisibleHint(false);
							}
					}
					currentIndex = position;
					if (contentType != null) {
						if ("app:news".equals(contentType)) {
							Fragment fragment = newsAdapter.getItem(currentIndex);
							fragment.setUserVisibleHint(true);
						} else
							if ("app:picture".equals(contentType)) {
								Fragment fragment = pictureAdapter.getItem(currentIndex);
								fragment.setUserVisibleHint(true);
							} else
							if ("app:video".equals(contentType)) {
								Fragment fragment = videoAdapter.getItem(currentIndex);
								fragment.setUserVisibleHint(true);
							}
					}
					tabIndicator.setCurrentItem(currentIndex);
					if (subscribedChannels != null) {
						// position indexes subscribedChannels directly, which relies on the
						// adapter having one page per subscribed channel.
						channelName = subscribedChannels.get(position)
								.getName();
						AppUtils.sendMessage(refreshHandler, 0);
						// On the first page sideMode is 0 and touch mode is 1. Middle pages give 2
						// and 2, and the last page gives 1 and 1. With three channels, positions
						// 0, 1 and 2 map to (0,1), (2,2) and (1,1).
						if (AppUtils.isDrawerMode()) {
							int length = subscribedChannels.size();
							if (position == 0) {
								sideMode = 0;
								aboveTouchMode = 1;
							} else if (position != length - 1) {
								sideMode = 2;
								aboveTouchMode = 2;
							} else {
								sideMode = 1;
								aboveTouchMode = 1;
							}
							AppUtils.noOpLog("defaultTouchMode"+ aboveTouchMode);
							slidingMenu
									.setTouchModeAbove(aboveTouchMode);
							slidingMenu.setMode(sideMode);
						}
					}
				}
			} catch (Exception ex) {
				// Any exception during the switch sends the pager and the indicator back to the
				// first page.
				currentIndex = 0;
				tabIndicator.setCurrentItem(currentIndex);
				tabIndicator.notifyDataSetChanged();
				viewPager.setCurrentItem(currentIndex);
			}
		}
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * Restore side mode
	 */
	public void restoreSlideMode() {
		if (AppUtils.isDrawerMode()) {
			slidingMenu.setTouchModeAbove(aboveTouchMode);
			slidingMenu.setMode(sideMode);
		}
	}

	/**
	 * Disable side mode
	 */
	public void disableSlide() {
		if (AppUtils.isDrawerMode()) {
			slidingMenu.setTouchModeAbove(2);
			slidingMenu.setMode(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// If the left menu is shown, this tap closes it, so the cached modes are restored.
			// Otherwise sliding is disabled while the menu opens. Outside drawer mode the tap
			// opens search with a transition.
			if (AppUtils.isDrawerMode()) {
				if(slidingMenu.getMenu().isShown()){
					restoreSlideMode();
				}else{
					disableSlide();
				}
				slidingMenu.toggle();
			} else {
				Intent intent = new Intent(activity, DrabeTroSearchNews.class);
				activity.startActivity(intent);
				ShareHelper.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			if (AppUtils.isDrawerMode()) {
				if(slidingMenu.getSecondaryMenu().isShown()){
					restoreSlideMode();
				}else{
					disableSlide();
				}
				slidingMenu.toggleSecondaryMenu();
			} else {
				// The popup is built on first use and rotateArrow drops it after dismissal. A tap
				// while it is still showing does nothing.
				if (popupMenu == null) {
					popupMenu = new WeatherPopup(activity);
					popupMenu
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									rotateArrow(0, -135);
								}
							});
				}

				if (!popupMenu.isShowing()) {
					rotateArrow(0, 135);
					popupMenu.show(sendButton);
				}
			}
			break;
		case R.id.change_column_down:
			ShareHelper.showFromTop(activity,
					aboveLayout, menuShowListener);
			break;
		case R.id.change_column_up:
		// Both the up arrow and the blank area below the grids hide the panel, after which
		// menuHideListener saves any changes.
		case R.id.page_above_balnk:
			ShareHelper.hideToTop(activity,
					aboveLayout, menuHideListener);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews calls findViewById.
		setContentView(R.layout.centerview_layout_pic_tabindicator);
		initFromIntent();
		initViews();
		updateTitle();
		AppUtils.scheduleLaunchFromPush(activity, getIntent());
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg0.getId()) {
		// Tapping an unsubscribed channel moves it to the subscribed grid. Tapping a subscribed
		// channel other than index 0, the pinned first channel, moves it back. The pager is
		// rebuilt only when the panel closes.
		case R.id.gridview_unuse:
			Category category = ((ColumnSubscribeAdapter) arg0.getAdapter())
					.getColumnAt(arg2);
			usedAdapter.addColumn(category);
			unusedAdapter.setSelectedPosition(arg2);
			unusedAdapter.removeSelected();
			break;
		case R.id.gridview_use:
			if (arg2 != 0) {
				Category channel = ((UseChannelAdapter) arg0.getAdapter())
						.getColumnAt(arg2);

				unusedAdapter.addColumn(channel);
				usedAdapter.setSelectedPosition(arg2);
				usedAdapter.removeSelected();
			}
			break;
		}

	}// onItemClick

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every back press goes through the double-press check and is consumed.
			handleBackPress();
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the pager reapplies the cached slide modes, undoing a disableSlide from the
		// title-bar buttons. Returning false lets the pager still handle the touch.
		restoreSlideMode();
		return false;
	}


}
