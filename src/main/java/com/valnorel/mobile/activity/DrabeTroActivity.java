/*
 * Hosts the main tabbed screen with left and right sliding menus. The tab list is read as JSON
 * from the app config, skipping app:weibo entries, into menuItems, with a default menu as
 * fallback. That same list drives one bottom RadioButton and one TabHost tab per entry, and each
 * entry's type is its tab tag. Tabs run as embedded activities under a LocalActivityManager, which
 * is forwarded the lifecycle events. Checking a radio button switches tabs by that tag, adjusts
 * sliding-menu touch handling and asks the matching home screen held by DrabeTro to refresh.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeAction;
import com.valnorel.mobile.activity.newhome.DrabeTroHomePic;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeVideo;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeVote;
import com.valnorel.mobile.exception.ApiException2;
import com.valnorel.mobile.model.AppConfig;
import com.valnorel.mobile.model.NavItem;
import com.valnorel.mobile.slidemenu.SlidingMenu;
import com.valnorel.mobile.slidemenu.app.SlidingFragmentActivity;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.view.MenuFragment;
import com.valnorel.mobile.view.drag.SecondaryMenuFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DrabeTroActivity extends SlidingFragmentActivity {

	private TabHost tabHost;
	private LocalActivityManager activityManager;
    /**
     * This field is static and is also handed to DrabeTro, so other screens reach the same
     * RadioGroup. It keeps the latest activity's views alive.
     */
    public static RadioGroup tabRadioGroup;
	private Activity activity;
	private Display display;
	protected Fragment menuFragment;
	/**
	 * Filled once in onCreate and shared with DrabeTro; the radio buttons, the tabs and the result
	 * forwarding all read from it.
	 */
	private ArrayList<NavItem> menuItems;

    // Dynamic create the TabSpecification
	private TabHost.TabSpec createTabSpec(String tag, int labelId, int imageId, Intent intent){
        // Every tab gets the same label and icon resources; the per-item title goes on the radio
        // buttons instead.
        return tabHost.newTabSpec(tag)
        			  .setIndicator(this.getString(labelId), this.getResources().getDrawable(imageId))
        			  .setContent(intent);
	}

	// Create a tab intent
	private Intent createTabIntent(String type, String title){
		// Every tab intent carries isTab=true and the title, which puts screens such as
		// DrabeTroActions into tab mode with that title.
		Intent intent = new Intent();
		intent.putExtra("isTab", true);
		intent.putExtra("titleName", title);
		Class<?> klass;
		if("app:baoliao".equals(type)){
			klass = DrabeTroBaoLiaoNew.class;
		}else if("app:news".equals(type)){
			klass = com.valnorel.mobile.activity.newhome.DrabeTroHome.class;
			intent.putExtra("type", "app:news");
		}else if("app:picture".equals(type)){
			klass = DrabeTroHomePic.class;
			intent.putExtra("type", "app:picture");
		}else if("app:special".equals(type)){
			klass = DrabeTroHomeSpecial.class;
			intent.putExtra("type", "app:special");
		}else if("app:video".equals(type)){
			klass = DrabeTroHomeVideo.class;
			intent.putExtra("type", "app:video");
		}else if("app:live".equals(type)){
			klass = DrabeTroLives.class;
		}else if("app:vote".equals(type)){
			klass = DrabeTroHomeVote.class;
			intent.putExtra("type", "app:vote");
		}else if("app:activity".equals(type)){
			klass = DrabeTroHomeAction.class;
			intent.putExtra("type", "app:activity");
		}else if("app:survey".equals(type)){
			klass = DrabeTroHomeSurvey.class;
			intent.putExtra("type", "app:survey");
		}else if("app:weibo".equals(type)){
			AppConfig acf = AppUtils.getAppConfig(this);
			// Weibo gets a screen only when weibo mode is 1 and a uid is configured; otherwise the
			// intent is returned without a class.
			if(acf.getWeiboMode() == 1 && !AppUtils.isEmpty(acf.getWeiboUid())){
				klass = DrabeTroWeibo.class;
			}else{
				return intent;
			}
		}else{
			if (type.contains("http://")) {
				intent.putExtra("content", type);
				intent.setClass(activity, DrabeTroLinkErWeiMa.class);	
			}
			return intent;
		}
		intent.setClass(this, klass);
		return intent;
	}

	// Loads the tab items from the app config, falling back to the default menu
	private void loadMenuItems() {
		AppConfig appConfig = AppUtils.getAppConfig(this);
		try {
			// On a JSONException, items parsed before the failure stay in the list and
			// useDefaultMenu then appends the defaults after them.
			JSONArray menuArray = new JSONArray(appConfig.getChannelJson());
			int len = menuArray.length();
			if(len != 0){
				NavItem item;
				for (int i = 0; i < len; i++) {
					item = new NavItem(menuArray.getJSONObject(i));
					if (!"app:weibo".equals(item.getType())) {
						menuItems.add(item);
					}
				}
			}
			// The list is shared with DrabeTro before the empty check, so useDefaultMenu fills the
			// same list instance that DrabeTro already holds.
			DrabeTro.setMenuItems(this.menuItems);
			if (menuItems.size() < 1) {
				this.useDefaultMenu();
			}
		}catch (JSONException e) {
			this.useDefaultMenu();
		} catch (ApiException2 e){
			this.useDefaultMenu();
		}
	}

	private void setupRadioButtons() {
		// Clearing first keeps the group at exactly one button per menu item.
		tabRadioGroup.removeAllViews();
		tabRadioGroup.setGravity(Gravity.CENTER);
		for (int i = 0, len = menuItems.size(); i < len; i++) {
			RadioButton rBtn = new RadioButton(this);
			rBtn.setText(menuItems.get(i).getTitle());
			// The NavItem is stored as the tag so that the change listener can read its type back.
			rBtn.setTag(menuItems.get(i));
			rBtn.setGravity(Gravity.CENTER);
			rBtn.setBackgroundResource(R.drawable.bottom_news_btn);
			rBtn.setButtonDrawable(android.R.color.transparent);
			rBtn.setTextColor(this.getResources().getColor(R.color.home_bottom_bg_checked));
			rBtn.setPadding(0, 2, 0, 0);
			rBtn.setSingleLine(true);
			// Each button gets an equal share of the screen width plus weight 1; for example a 720
			// px display with 5 items gives 144 px per button.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					display.getWidth() / menuItems.size(),
					LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
			rBtn.setGravity(Gravity.CENTER);

			tabRadioGroup.addView(rBtn, i, params);
		}
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton m = (RadioButton) findViewById(checkedId);
				NavItem navItem = (NavItem) m.getTag();
				try {
					// An unknown tag throws, and then the news tab is shown with a toast saying
					// the function is unavailable.
					tabHost.setCurrentTabByTag(navItem.getType());
				}catch (Exception e) {
					tabHost.setCurrentTabByTag("app:news");
					AppUtils.showToast(activity, R.string.FuntionCantUse);
				}
				((RadioButton) tabRadioGroup.getChildAt(0)).setBackgroundResource(R.drawable.bottom_news_btn);
				// Known home types keep touch mode 0 from this line; only the final else branch
				// sets other modes.
				DrabeTroActivity.this.getSlidingMenu().setTouchModeAbove(0);
				// Reselecting a known home tab refreshes its screen through DrabeTro, if that screen
				// has been created.
				if ("app:news".equals(navItem.getType())) {
					try {
						if (!AppUtils.isNull(DrabeTro.getNewsHome())) {
							DrabeTro.getNewsHome().refresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:picture".equals(navItem.getType())) {
					try {
						if (!AppUtils.isNull(DrabeTro.getPicHome())) {
							DrabeTro.getPicHome().refresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:video".equals(navItem.getType())) {
					try {
						if (!AppUtils.isNull(DrabeTro.getVideoHome())) {
							DrabeTro.getVideoHome().refresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:special".equals(navItem.getType())) {
					try {
						if (!AppUtils.isNull(DrabeTro.getSpecialHome())) {
							DrabeTro.getSpecialHome().refresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:activity".equals(navItem.getType())) {
					try {
						if (!AppUtils.isNull(DrabeTro.getActionHome())) {
							DrabeTro.getActionHome().refresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:vote".equals(navItem.getType())) {
					try {
						if (!AppUtils.isNull(DrabeTro.getVoteHome())) {
							DrabeTro.getVoteHome().refresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("app:survey".equals(navItem.getType())) {
					try {
						if (!AppUtils.isNull(DrabeTro.getSurveyHome())) {
							DrabeTro.getSurveyHome().refresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Link tabs and other unlisted types both switch to mode 2 but get different
					// touch modes above, 2 versus 1.
					if (navItem.getType().contains("http://")) {
						DrabeTroActivity.this.getSlidingMenu().setMode(2);
						DrabeTroActivity.this.getSlidingMenu().setTouchModeAbove(2);
					}else {
						DrabeTroActivity.this.getSlidingMenu().setMode(2);
						DrabeTroActivity.this.getSlidingMenu().setTouchModeAbove(1);
					}
				}
			}
		});
		// Handed to DrabeTro after the listener is attached, so other screens get a group that
		// already switches tabs.
		DrabeTro.setTabRadioGroup(tabRadioGroup);
	}

	private void useDefaultMenu(){
		// Appends the defaults in place and shares the list again, which also covers the exception
		// paths where setMenuItems was never reached.
		ActivityTransition.addDefaultMenus(this.menuItems);
		DrabeTro.setMenuItems(this.menuItems);
	}

    // Runs the preload on a background thread
	private void preloadCaches(){
    	// Runs off the UI thread; failures are only printed, so startup goes on without the
    	// preloaded data.
    	new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					ActivityTransition.preload(activity);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
    	}).start();
	}

	private void addTabs() {
		// Tabs are added in menuItems order, the same order as the radio buttons built in
		// setupRadioButtons.
		TabHost tabHost = this.tabHost;
		NavItem mi;
		for (int i = 0, len = menuItems.size(); i < len; i++) {
			mi = menuItems.get(i);
			tabHost.addTab(this.createTabSpec(mi.getType(), R.string.info, R.drawable.ic_menu_home,
                           this.createTabIntent(mi.getType(), mi.getTitle()))
			);
		}
	}
	
	// Forward results to the baoliao tab
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding happens only when a baoliao tab exists, because its embedded activity is
		// looked up by the app:baoliao tag.
		boolean hasBaoliao = false;
		for (int i = 0, len = menuItems.size(); i < len; i++) {
			if ("app:baoliao".equals(menuItems.get(i).getType())) {
				hasBaoliao = true;
				break;
			}
		}
		if (hasBaoliao) {
			// These request codes are handed to DrabeTroBaoLiaoNew.handleActivityResult. Other codes
			// go only to super.
			if (requestCode == 0
					|| requestCode == 1
					|| requestCode == 2
					|| requestCode == 3
					|| requestCode == 101
					|| requestCode == 103
					|| requestCode == 104
					|| requestCode == 106) {
				// For intent-based tabs the embedded activity's id in the LocalActivityManager is
				// the tab tag, here the item type.
				DrabeTroBaoLiaoNew baoliaoNew = (DrabeTroBaoLiaoNew) activityManager.getActivity("app:baoliao");
				baoliaoNew.handleActivityResult(requestCode, resultCode, data);
			}
		}
		// super runs every time, whether or not the result was forwarded.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The theme is applied only above API level 14.
        if(Build.VERSION.SDK_INT > 14){
            this.setTheme(R.style.Apptheme);
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.main);
		this.activity = this;
		this.menuItems = new ArrayList<NavItem>();
        // Has to come before setupRadioButtons and addTabs, which both iterate menuItems.
        this.loadMenuItems();

        // Set slide menu
		this.setBehindContentView(R.layout.menu_frame);
		FragmentManager fm = this.getSupportFragmentManager();
		// On recreation the fragment manager restores the menu fragment, so a new one is created
		// only on first start.
		if (savedInstanceState == null) {
			FragmentTransaction ft = fm.beginTransaction();
			this.menuFragment = new MenuFragment();
			ft.replace(R.id.menu_frame, this.menuFragment);
			ft.commit();
		} else {
			this.menuFragment = fm.findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = this.getSlidingMenu();
		sm.setMode(2);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The open menu leaves a quarter of the width uncovered; for example a 1080 px wide screen
		// gives a 270 px offset.
		sm.setBehindOffset(dm.widthPixels / 4);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
		sm.setSecondaryMenu(R.layout.new_menu_frame);
		sm.setSecondaryShadowDrawable(R.drawable.shadow);
		this.getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.new_menu_frame, new SecondaryMenuFragment())
			.commit();

		ActivityTransition.init(this);
		DrabeTro.setSlidingMenu(this.getSlidingMenu());
		// Read before setupRadioButtons, which divides its width among the buttons.
		display = ((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		tabHost = (TabHost) findViewById(R.id.mytabhost);
		activityManager = new LocalActivityManager(this, false);
		// The manager receives dispatchCreate and is passed to tabHost.setup before addTabs,
		// because intent-based tabs need it to start their activities.
		activityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(activityManager);
		tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);

		this.setupRadioButtons();
		this.addTabs();

        // Select the first tab
		tabHost.setCurrentTab(0);
		DrabeTroActivity.this.getSlidingMenu().setTouchModeAbove(0);

		this.preloadCaches();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		// Embedded tab activities are destroyed with the host, and isFinishing tells them whether
		// this is a final finish.
		activityManager.dispatchDestroy(isFinishing());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause, resume and stop are forwarded too, so the embedded tab activities follow the
		// host's lifecycle.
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
