/*
 * Builds the app's main screen: it reads the configured bottom tabs, embeds one activity per tab
 * in a TabHost, and wires two tab bars to it. onCreate loads the tab list first, because both the
 * radio-button builder and addTabs size and label themselves from bottomTabs. Radio buttons switch
 * the TabHost by tag. The TabItemGroup passes taps into the radio group through onItemChanged. A
 * LocalActivityManager receives this activity's lifecycle calls for the embedded tabs, and
 * selected results are handed on to the baoliao tab.
 */
package com.valnorel.mobile.activity.tab;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;

import com.valnorel.mobile.R;
import com.valnorel.mobile.api.ApiException2;
import com.valnorel.mobile.activity.DrabeTro;
import com.valnorel.mobile.activity.DrabeTroBaoLiaoNew;
import com.valnorel.mobile.activity.DrabeTroFind;
import com.valnorel.mobile.activity.DrabeTroLinkErWeiMa;
import com.valnorel.mobile.activity.DrabeTroLives;
import com.valnorel.mobile.activity.DrabeTroMe;
import com.valnorel.mobile.activity.DrabeTroWeibo;
import com.valnorel.mobile.activity.newhome.DrabeTroHome;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeAction;
import com.valnorel.mobile.activity.newhome.DrabeTroHomePic;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeVideo;
import com.valnorel.mobile.activity.newhome.DrabeTroHomeVote;
import com.valnorel.mobile.activity.tab.view.TabItemGroup;
import com.valnorel.mobile.entity.NavItem;
import com.valnorel.mobile.entity.AppConfig;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.ActivityTransition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * @desc:首页activity，底部导航和各个tab展示的activity
 *
 */
public class DrabeTroTabActivity extends Activity implements TabItemGroup.OnItemChangeListener {

	/**
	 * Static, and also registered with DrabeTro in buildRadioButtons, so other classes can switch
	 * tabs through it; each child button carries its NavItem as tag.
	 */
	public static RadioGroup tabRadioGroup;
	private Display display;
	// 可以在tabActivity内嵌其他的activity可以处理事务
	private LocalActivityManager localActivityManager;
	private TabHost tabHost;
	private Activity activity;
	// 可配置的tab集合
	private ArrayList<NavItem> bottomTabs = new ArrayList<NavItem>();
	// 底部导航上3个以上的tab
	private ArrayList<NavItem> overflowTabs = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		activity = this;

		bottomTabs = new ArrayList<>();
		// Must run before buildRadioButtons and addTabs, since both iterate bottomTabs.
		loadTabs();


		// 获取屏幕分辨率
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);

        ActivityTransition.apply(this);

		Context context = getApplicationContext();
		// Only the width of this display is used, to size each radio button.
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		tabHost = (TabHost) findViewById(R.id.mytabhost);

		// Passing false turns off single mode, so several embedded tab activities can stay alive
		// at once; dispatchCreate has to precede tabHost.setup, because the TabHost uses this
		// manager to start intent-based tab content.
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(localActivityManager);

		tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);

		// 更新底部导航选项卡按钮
		buildRadioButtons();

		addTabs();

		// 默认第一个
		tabHost.setCurrentTab(0);
		// 后台预加载
		preloadInBackground();
	}

	/**
	 * Splits the JSON tab config by position: entries 0-2 go to the bottom bar and later ones to
	 * overflow, with weibo entries dropped at any position. Example: [news, weibo, video, picture,
	 * live] gives bottom news, video and overflow picture, live; Find and Me are then appended,
	 * making four bottom tabs.
	 */
	private void loadTabs() {
		bottomTabs.clear();
		AppConfig appConfig = AppUtils.getAppConfig(this);
		try {

			JSONArray jsonArray = new JSONArray(appConfig.getTabConfig());
			int jsonArraySize = jsonArray.length();
			if (jsonArraySize != 0) {
				for (int i = 0; i < jsonArraySize; i++) {
					NavItem navItem = new NavItem(jsonArray.getJSONObject(i));
                    // 前3个tab放在底部导航，其余放入overflow
                    if (i < 3) {
                        // 去除微博
                        if ("app:weibo".equals(navItem.getType())) {
                            continue;
                        }else{
                            bottomTabs.add(navItem);//添加进常用栏目
                        }
                    } else {
                        if ("app:weibo".equals(navItem.getType())) {
                            continue;
                        }else{
                            overflowTabs.add(navItem);
                        }
                    }
				}
			}

			// The overflow list is published even when no bottom tab survived and defaults are
			// restored.
			DrabeTro.setOverflowTabs(overflowTabs);

			// 如果一个tab都没有
			if (bottomTabs.size() < 1) {
                // 恢复默认tab
                restoreDefaultTabs();
			} else {
				//发现，我的静态增加
                NavItem navItem = new NavItem("发现","app:find");
				// Find and Me always follow the configured tabs, so a non-empty config yields at
				// most five bottom tabs.
				bottomTabs.add(navItem);
				navItem = new NavItem("我的","app:me");
				bottomTabs.add(navItem);

                DrabeTro.setBottomTabs(bottomTabs);
			}
		} catch (JSONException e) {
            // 恢复默认tab
            restoreDefaultTabs();
		} catch (ApiException2 e) {
            // 恢复默认tab
            restoreDefaultTabs();
		}
	}

	// 根据可选tab创建相应radioButton按钮
	private void buildRadioButtons() {
		// Clearing first stops buttons from piling up if the bar is rebuilt.
		tabRadioGroup.removeAllViews();
		tabRadioGroup.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		final int size = bottomTabs.size();
		for (int i = 0; i < size; i++) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(bottomTabs.get(i).getName());
			radioButton.setTag(bottomTabs.get(i));// 吧实体类设置到tag上
			radioButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			radioButton.setBackgroundResource(R.drawable.bottom_news_btn);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setTextColor(getResources().getColor(R.color.home_bottom_bg_checked));

			radioButton.setPadding(0, 2, 0, 0);
			radioButton.setSingleLine(true);

			// Each button gets an equal share of the screen width plus weight 1, e.g. 1080 px over
			// 4 tabs gives 270 px per button.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(display.getWidth() / bottomTabs.size(), LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			radioButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tabRadioGroup.addView(radioButton, i, layout);
		}
		// The checked button's NavItem tag supplies its type, which is the tag each TabSpec was
		// created with in addTabs.
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton v = (RadioButton) findViewById(checkedId);
				NavItem navItem = (NavItem) v.getTag();
				try {
					tabHost.setCurrentTabByTag(navItem.getType());
				} catch (Exception ex) {
					// Any failure to select the tag falls back to the news tab and tells the user
					// the function is unavailable.
					tabHost.setCurrentTabByTag("app:news");
					AppUtils.showToast(activity, R.string.FuntionCantUse);
				}
			}
		});
		DrabeTro.setTabRadioGroup(tabRadioGroup);

		//新增，TabIndicator
		TabItemGroup itemGroup = (TabItemGroup) findViewById(R.id.hometab_itemgroup);
		// This activity receives item taps and forwards them to the radio group in onItemChanged.
		itemGroup.setOnItemChangeListener(this);

        itemGroup.removeAllViews();

        if (bottomTabs != null) {
            for (int i = 0; i < bottomTabs.size(); i++) {
                // addItem silently skips items with an empty type, so item positions can differ
                // from bottomTabs positions.
                itemGroup.addItem(bottomTabs.get(i));
            }
        }

		itemGroup.updateSelection(0);
	}

    // 恢复默认tab
    private void restoreDefaultTabs() {
        // The current list is passed as is, without clearing, to fillDefaultTabs and then
        // published to DrabeTro.
        ArrayList<NavItem> arr = bottomTabs;
        ActivityTransition.fillDefaultTabs(arr);
        bottomTabs = arr;
        DrabeTro.setBottomTabs(bottomTabs);
    }

	// 在后台线程中预加载
	private void preloadInBackground() {
		// Runs off the UI thread; any exception from preload is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ActivityTransition.preload(activity);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	// 根据可选择的tab进行tabhost添加
	private void addTabs() {
		TabHost tabHost = this.tabHost;
		final int size = bottomTabs.size();
		for (int i = 0; i < size; i++) {
			// The tab type is the TabSpec tag, which TabHost also uses as the embedded activity's
			// id in localActivityManager. Every tab shares the same label and icon resource.
			tabHost.addTab(createTabSpec(bottomTabs.get(i).getType(), R.string.info, R.drawable.ic_menu_home, buildTabIntent(bottomTabs.get(i).getType(), bottomTabs.get(i).getName())));
		}
	}

	// 创建Tab Spec.
	private TabHost.TabSpec createTabSpec(String id, int label, int icon, Intent contentIntent) {
		return tabHost.newTabSpec(id).setIndicator(getString(label), getResources().getDrawable(icon)).setContent(contentIntent);
	}

	/**
	 * Every intent carries isTab=true and the tab name; most types also carry their own type
	 * string so one activity class can tell which feed it shows.
	 */
	private Intent buildTabIntent(String type, String titleName) {
		Intent i = new Intent();
		i.putExtra("isTab", true);
		i.putExtra("titleName", titleName);
		if ("app:baoliao".equals(type)) {
			i.setClass(this, DrabeTroBaoLiaoNew.class);
		} else {
			if ("app:news".equals(type)) {
				i.setClass(this, DrabeTroHome.class);
				i.putExtra("type", "app:news");
			} else if ("app:picture".equals(type)) {
				i.setClass(this, DrabeTroHomePic.class);
				i.putExtra("type", "app:picture");
			} else if ("app:special".equals(type)) {
				i.setClass(this, DrabeTroHomeSpecial.class);
				i.putExtra("type", "app:special");
			} else if ("app:find".equals(type)) {
				i.setClass(this, DrabeTroFind.class);
				i.putExtra("type", "app:find");
			} else if ("app:me".equals(type)) {
				i.setClass(this, DrabeTroMe.class);
				i.putExtra("type", "app:me");
			} else if ("app:video".equals(type)) {
				i.setClass(this, DrabeTroHomeVideo.class);
				i.putExtra("type", "app:video");
			} else if ("app:live".equals(type)) {
				// Unlike most branches, live and baoliao pass no "type" extra.
				i.setClass(this, DrabeTroLives.class);
			} else if ("app:vote".equals(type)) {
				i.setClass(this, DrabeTroHomeVote.class);
				i.putExtra("type", "app:vote");
			} else if ("app:activity".equals(type)) {
				i.setClass(this, DrabeTroHomeAction.class);
				i.putExtra("type", "app:activity");
			} else if ("app:survey".equals(type)) {
				i.setClass(this, DrabeTroHomeSurvey.class);
				i.putExtra("type", "app:survey");
			} else if ("app:weibo".equals(type)) {
				AppConfig appConfig = AppUtils.getAppConfig(this);
				// The Weibo screen is chosen only when Weibo is enabled (status 1) and an account
				// is configured; otherwise the intent has no target class.
				if (appConfig.getWeiboStatus() == 1 && !AppUtils.isEmpty(appConfig.getWeiboAccount())) {
					i.setClass(this, DrabeTroWeibo.class);
				}
			} else if (type.contains("http://")) {
				i.putExtra("content", type);
				i.setClass(activity, DrabeTroLinkErWeiMa.class);
			}
		}

		// Types matching no branch return an intent with only the two extras and no target class.
		return i;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final int size = bottomTabs.size();
		boolean hasBaoliao = false;
		for (int i = 0; i < size; i++) {
			if ("app:baoliao".equals(bottomTabs.get(i).getType())) {
				hasBaoliao = true;
				break;
			}
		}
		// Results for these request codes are forwarded only when a baoliao tab exists, since only
		// then can its embedded activity be looked up under the id "app:baoliao".
		if (hasBaoliao && (requestCode == 0 || requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 101 || requestCode == 103 || requestCode == 104 || requestCode == 106)) {
			DrabeTroBaoLiaoNew baoliaoAc = (DrabeTroBaoLiaoNew) localActivityManager.getActivity("app:baoliao");
			baoliaoAc.handleActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ShareSDK is stopped together with this host activity.
		ShareSDK.stopSDK(this);
		// The lifecycle overrides forward destroy, pause, resume and stop to the embedded tab
		// activities; the isFinishing flag tells the manager whether this is a final teardown.
		localActivityManager.dispatchDestroy(this.isFinishing());
	}

	@Override
	protected void onPause() {
		super.onPause();
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	public void onItemChanged(LinearLayout itemLayout, int itemId, NavItem nav) {
		try {
            RadioGroup rg = DrabeTro.getTabRadioGroup();
            // The tapped item index is wrapped by the bottom tab count (e.g. index 5 with 4 tabs
            // picks button 1). Checking that button fires the radio listener, which switches the
            // TabHost; errors are only printed.
            RadioButton rb = (RadioButton) rg.getChildAt(itemId % bottomTabs.size());
            rb.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
