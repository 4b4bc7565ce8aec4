/*
 * Hosts the main screen: a TabHost of embedded activities, one per menu entry, switched by a
 * bottom RadioGroup and wrapped in a two-sided sliding menu. onCreate loads the tab list from the
 * configured menu JSON, or default tabs when that is empty or malformed, then sets up the sliding
 * menu and its fragments. After that it attaches a LocalActivityManager to the TabHost and builds
 * the radio buttons and the tabs from the same list, so button i and tab i share the item's URL as
 * their key. Checking a button switches to the tab with that tag and resets the sliding-menu touch
 * state for that screen. Lifecycle callbacks are forwarded to the LocalActivityManager so the
 * embedded activities follow this one.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.LinkItem;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.slidemenu.app.SlidingFragmentActivity;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.view.MainMenuFragment;
import com.drabetro.mobile.view.drag.RightMenuFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DrabeTroActivity extends SlidingFragmentActivity {
	/**
	 * Static and also handed to DrabeTro, so it refers to the bar of the most recently created
	 * instance.
	 */
	public static RadioGroup radioGroup;
	/**
	 * Menu items; each item's URL is both the tab tag and the action name passed to
	 * createTabIntent.
	 */
	private ArrayList<LinkItem> tabs;
	private int startIndex;
	private Display display;
	private TabHost tabHost;
	private LocalActivityManager activityManager;
	private Activity activity;
	protected Fragment menuFragment;

	public DrabeTroActivity(int pos) {
		startIndex = pos;
	}

	public DrabeTroActivity() {
	}

	private Intent createTabIntent(String actionName, String titleName) {
		Intent intent = new Intent();
		intent.putExtra("isTab", true);
		intent.putExtra("titleName", titleName);
		if ("app:baoliao".equals(actionName)) {
			intent.setClass(this, DrabeTroBaoLiaoNew.class);
		} else if ("app:news".equals(actionName)) {
			intent.setClass(this, com.drabetro.mobile.activity.newhome.DrabeTroHome.class);
			intent.putExtra("type", "app:news");
		} else if ("app:picture".equals(actionName)) {
			intent.setClass(this, DrabeTroHomePic.class);
			intent.putExtra("type", "app:picture");
		} else if ("app:special".equals(actionName)) {
			intent.setClass(this, DrabeTroHomeSpecial.class);
			intent.putExtra("type", "app:special");
		} else if ("app:video".equals(actionName)) {
			intent.setClass(this, DrabeTroHomeVideo.class);
			intent.putExtra("type", "app:video");
		} else if ("app:live".equals(actionName)) {
			intent.setClass(this, DrabeTroLives.class);
		} else if ("app:vote".equals(actionName)) {
			intent.setClass(this, DrabeTroHomeVote.class);
			intent.putExtra("type", "app:vote");
		} else if ("app:activity".equals(actionName)) {
			intent.setClass(this, DrabeTroHomeAction.class);
			intent.putExtra("type", "app:activity");
		} else if ("app:survey".equals(actionName)) {
			intent.setClass(this, DrabeTroHomeSurvey.class);
			intent.putExtra("type", "app:survey");
		} else if ("app:weibo".equals(actionName)) {
			AppConfig config = AppUtils.loadAppConfig(this);
			if (config.getWeiboEnabled() == 1 && !AppUtils.isEmptyString(config.getWeiboPlatform())) {
				intent.setClass(this, DrabeTroWeibo.class);
			}
		}else {
			if(actionName.contains("http://") || actionName.contains("https://")){
				intent.putExtra("content", actionName);
				intent.setClass(activity ,DrabeTroLinkErWeiMa.class);
			}
		}

		return intent;
	}

	/**
	 * The tag is the key later used by setCurrentTabByTag and by the activity lookup in
	 * onActivityResult.
	 */
	private TabHost.TabSpec createTabSpec(String tag, int label, int icon, Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(getString(label), getResources().getDrawable(icon)).setContent(content);
	}

	/**
	 * Builds one button per tab, each tagged with its LinkItem and given an equal share of the
	 * screen width, for example 720 px over 4 tabs gives 180 px per button.
	 */
	private void setupRadioButtons() {
		radioGroup.removeAllViews();
		radioGroup.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		int count = tabs.size();
		for (int i = 0; i < count; i++) {
			RadioButton btn = new RadioButton(this);
			btn.setText(tabs.get(i).getText());
			btn.setTag(tabs.get(i));
			btn.setGravity(Gravity.CENTER);
			btn.setBackgroundResource(R.drawable.bottom_news_btn);
			btn.setButtonDrawable(android.R.color.transparent);
			btn.setTextColor(getResources().getColor(R.color.home_bottom_bg_checked));
			btn.setPadding(0, 2, 0, 0);
			btn.setSingleLine(true);
			LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(display.getWidth() / tabs.size(), LinearLayout.LayoutParams.MATCH_PARENT, 1);
			btn.setGravity(Gravity.CENTER);
			radioGroup.addView(btn, i, rl);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id leads to the button, and its tag to the tab; if switching by that
				// tag throws, the news tab is shown instead along with a notice.
				RadioButton radio = (RadioButton) DrabeTroActivity.this.findViewById(checkedId);
				LinkItem linkUrl = (LinkItem) radio.getTag();
				try {
					tabHost.setCurrentTabByTag(linkUrl.getUrl());
				} catch (Exception e) {
					tabHost.setCurrentTabByTag("app:news");
					AppUtils.setPageIndex(activity, R.string.FuntionCantUse);
				}
				((RadioButton) DrabeTroActivity.radioGroup.getChildAt(0)).setBackgroundResource(R.drawable.bottom_news_btn);
				// Touch mode 0 is applied first, then the home screen of the chosen tab, if it
				// exists yet, restores its own sliding-menu mode.
				getSlidingMenu().setTouchModeAbove(0);
				if ("app:news".equals(linkUrl.getUrl())) {
					try {
						if (!AppUtils.isEmptyObject(DrabeTro.getHomeFragment())) {
							DrabeTro.getHomeFragment().restoreSlideMode();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:picture".equals(linkUrl.getUrl())) {
					try {
						if (!AppUtils.isEmptyObject(DrabeTro.getPicHome())) {
							DrabeTro.getPicHome().applyMenuState();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("app:video".equals(linkUrl.getUrl())) {
					try {
						if (!AppUtils.isEmptyObject(DrabeTro.getVideoHome())) {
							DrabeTro.getVideoHome().restoreTouchMode();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:special".equals(linkUrl.getUrl())) {
					try {
						if (!AppUtils.isEmptyObject(DrabeTro.getSpecialHome())) {
							DrabeTro.getSpecialHome().restoreSlidingMode();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:activity".equals(linkUrl.getUrl())) {
					try {
						if (!AppUtils.isEmptyObject(DrabeTro.getActionHome())) {
							DrabeTro.getActionHome().restoreSlidingMode();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:vote".equals(linkUrl.getUrl())) {
					try {
						if (!AppUtils.isEmptyObject(DrabeTro.getVoteHome())) {
							DrabeTro.getVoteHome().restoreMenuMode();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:survey".equals(linkUrl.getUrl())) {
					try {
						if (!AppUtils.isEmptyObject(DrabeTro.getSurveyHome())) {
							DrabeTro.getSurveyHome().restoreMenu();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					if(linkUrl.getUrl().contains("http://")){
						 getSlidingMenu().setMode(2);
						getSlidingMenu().setTouchModeAbove(2);
					}else {
						getSlidingMenu().setMode(2);
						getSlidingMenu().setTouchModeAbove(1);
					}
					
				}
			}
		});
		DrabeTro.setTabGroup(radioGroup);
	}

	/**
	 * Adds tabs in the same order as the buttons, each tagged with its URL; all share the same
	 * label and icon resources.
	 */
	private void setupTabs() {
		TabHost tabhost = tabHost;
		int size = tabs.size();
		for (int i = 0; i < size; i++) {
			TabHost.TabSpec contentSpec = createTabSpec(tabs.get(i).getUrl(), R.string.info, R.drawable.ic_menu_home, createTabIntent(tabs.get(i).getUrl(), tabs.get(i).getText()));
			tabhost.addTab(contentSpec);
		}
	}

	/**
	 * Parses the menu JSON and skips weibo entries, so a menu of news and weibo yields one tab.
	 * The list is published to DrabeTro, and default tabs replace it when nothing remains or the
	 * JSON is malformed.
	 */
	private void loadTabs() {
		AppConfig appConfig = AppUtils.loadAppConfig(this);
		try {
			JSONArray menuData = new JSONArray(appConfig.getMenu());
			int length = menuData.length();
			if (length != 0) {
				for (int index = 0; index < length; index++) {
					LinkItem item = new LinkItem(menuData.getJSONObject(index));
					if (!"app:weibo".equals(item.getUrl())) {
						tabs.add(item);
					}
				}
			}
			DrabeTro.setChannels(tabs);
			if (tabs.size() < 1) {
				loadDefaultTabs();
			}
		} catch (JSONException e) {
			loadDefaultTabs();
		}
	}

	private void loadDefaultTabs() {
		tabs = ShareHelper.fillNewsTabs(tabs);
		DrabeTro.setChannels(tabs);
	}

	/**
	 * Sets up the share platforms on a separate thread so onCreate does not wait for it; failures
	 * are only printed.
	 */
	private void initInBackground() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ShareHelper.setupSharePlatforms(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Results delivered to this host activity are passed on to the embedded baoliao screen, looked
	 * up by its tab tag, when that tab exists and the request code is one of the listed ones.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int size = tabs.size();
		boolean isBaoliao = false;
		for (int index = 0; index < size; index++) {
			if ("app:baoliao".equals(tabs.get(index).getUrl())) {
				isBaoliao = true;
				break;
			}
		}
		if (isBaoliao && (requestCode == 0 || requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 101 || requestCode == 103 || requestCode == 104 || requestCode == 106)) {
			DrabeTroBaoLiaoNew activity2 = (DrabeTroBaoLiaoNew) activityManager.getActivity("app:baoliao");
			activity2.onPhotoResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied only on versions newer than Ice Cream Sandwich.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Apptheme);
		}
		// Must precede setContentView, since window features cannot be requested after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		activity = this;
		tabs = new ArrayList<LinkItem>();
		loadTabs();
		setBehindContentView(R.layout.menu_frame);
		// On first creation the menu fragment is added; after recreation the fragment manager has
		// already restored it, so it is looked up to avoid adding a second copy.
		if (savedInstanceState == null) {
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			menuFragment = new MainMenuFragment();
			ft.replace(R.id.menu_frame, menuFragment);
			ft.commit();
		} else {
			menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		SlidingMenu menu = getSlidingMenu();
		menu.setMode(2);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度
		// Leaves a quarter of the screen width showing when a menu is open, for example 270 px on
		// a 1080 px screen.
		menu.setBehindOffset(width / 4);
		menu.setFadeDegree(0.35f);
		menu.setTouchModeAbove(1);
		menu.setSecondaryMenu(R.layout.new_menu_frame);
		menu.setSecondaryShadowDrawable(R.drawable.shadow);
		getSupportFragmentManager().beginTransaction().replace(R.id.new_menu_frame, new RightMenuFragment()).commit();

		ShareHelper.configureSharePlatforms(this);
		DrabeTro.setSlidingMenu(getSlidingMenu());
		WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		tabHost = (TabHost) findViewById(R.id.mytabhost);
		// The manager must receive dispatchCreate and be passed to tabHost.setup before any tab
		// with intent content is added.
		activityManager = new LocalActivityManager(this, false);
		activityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(activityManager);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// Buttons and tabs are built from the same list in the same order, so their tags line up.
		setupRadioButtons();
		setupTabs();
		tabHost.setCurrentTab(0);
		getSlidingMenu().setTouchModeAbove(0);
		initInBackground();
	}

	/**
	 * Stops the share SDK and destroys the embedded activities; the pause, resume and stop
	 * callbacks below forward in the same way.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		activityManager.dispatchDestroy(isFinishing());
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		activityManager.dispatchStop();
	}
}
