/*
 * Builds the main screen's bottom tab bar from the menu JSON in the app config and hosts each
 * tab's screen as an embedded activity. onCreate loads the tab items, sets up the TabHost with a
 * LocalActivityManager, fills the radio group and the top TabItemGroup, then adds one tab per item
 * keyed by its URL. Checking a radio button switches the TabHost to the tab tagged with that
 * button's item URL, and selecting an item in the TabItemGroup checks the matching radio button.
 * Lifecycle calls are passed on to the embedded activities, and photo results are routed to the
 * report tab.
 */
package com.drabetro.mobile.activity.tab;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroFind;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.tab.view.TabItemGroup;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.LinkItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DrabeTroTabActivity extends Activity implements TabItemGroup.OnItemChangeListener {

    /**
     * Static so that other screens can reach it; it is also handed to DrabeTro.setTabGroup, which
     * onItemSelected reads back.
     */
    public static RadioGroup radioGroup;
    private Activity activity;
    private TabHost tabHost;
    private LocalActivityManager localActivityManager;
    private Display display;
    /**
     * Tabs in the bar: up to the first three menu entries that are not app:weibo, then find and
     * me, or else the defaults from ShareHelper.
     */
    private ArrayList<LinkItem> topTabs = new ArrayList<LinkItem>();
    /**
     * Menu entries from the fourth on, without app:weibo, handed to DrabeTro.setSelectedChannels.
     */
    private ArrayList<LinkItem> moreTabs = new ArrayList<LinkItem>();


    /**
     * Maps a menu URL to the child activity for that tab. Unknown names that are not http or https
     * links, and "app:weibo" when weibo is disabled, get no target class, so the tab cannot start.
     */
    private Intent createIntent(String tabName, String titleName) {

        Intent intent = new Intent();
        // These extras are set even when no target class is chosen below.
        intent.putExtra("isTab", true);
        intent.putExtra("titleName", titleName);

        if ("app:baoliao".equals(tabName)) {
            intent.setClass(this, DrabeTroBaoLiaoNew.class);
        } else if ("app:news".equals(tabName)) {
            intent.setClass(this, DrabeTroHome.class);
            intent.putExtra("type", "app:news");
        } else if ("app:picture".equals(tabName)) {
            intent.setClass(this, DrabeTroHomePic.class);
            intent.putExtra("type", "app:picture");
        } else if ("app:special".equals(tabName)) {
            intent.setClass(this, DrabeTroHomeSpecial.class);
            intent.putExtra("type", "app:special");
        } else if ("app:find".equals(tabName)) {
            intent.setClass(this, DrabeTroFind.class);
            intent.putExtra("type", "app:find");
        } else if ("app:me".equals(tabName)) {
            intent.setClass(this, DrabeTroMe.class);
            intent.putExtra("type", "app:me");
        } else if ("app:video".equals(tabName)) {
            intent.setClass(this, DrabeTroHomeVideo.class);
            intent.putExtra("type", "app:video");
        } else if ("app:live".equals(tabName)) {
            intent.setClass(this, DrabeTroLives.class);
        } else if ("app:vote".equals(tabName)) {
            intent.setClass(this, DrabeTroHomeVote.class);
            intent.putExtra("type", "app:vote");
        } else if ("app:activity".equals(tabName)) {
            intent.setClass(this, DrabeTroHomeAction.class);
            intent.putExtra("type", "app:activity");
        } else if ("app:survey".equals(tabName)) {
            intent.setClass(this, DrabeTroHomeSurvey.class);
            intent.putExtra("type", "app:survey");
        } else if ("app:weibo".equals(tabName)) {
            AppConfig appConfig = AppUtils.loadAppConfig(this);
            if (appConfig.getWeiboEnabled() == 1 && !AppUtils.isEmptyString(appConfig.getWeiboPlatform())) {
                intent.setClass(this, DrabeTroWeibo.class);
            }
        } else {
            if (tabName.contains("http://") || tabName.contains("https://")) {
                // The whole menu URL is passed on as the page to open.
                intent.putExtra("content", tabName);
                intent.setClass(activity, DrabeTroLinkErWeiMa.class);
            }
        }

        return intent;
    }

    private TabHost.TabSpec createTabSpec(String tag, int labelId, int iconId, Intent intent) {
        return tabHost.newTabSpec(tag).setIndicator(getString(labelId), getResources().getDrawable(iconId)).setContent(intent);
    }

    private void populateRadioGroup() {

        radioGroup.removeAllViews();
        radioGroup.setGravity(android.view.Gravity.CENTER);

        for (int i = 0, size = topTabs.size(); i < size; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(topTabs.get(i).getText());
            radioButton.setTag(topTabs.get(i));
            radioButton.setGravity(android.view.Gravity.CENTER);
            radioButton.setBackgroundResource(R.drawable.bottom_news_btn);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setTextColor(getResources().getColor(R.color.home_bottom_bg_checked));
            radioButton.setPadding(0, 2, 0, 0);
            radioButton.setSingleLine(true);

            // Each button gets an equal share of the screen width with weight 1; a 1080-pixel
            // display and 5 tabs give 216 pixels each.
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(display.getWidth() / topTabs.size(), LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            radioButton.setGravity(android.view.Gravity.CENTER);
            // Buttons are inserted at index i, so child i of the group is topTabs item i, which
            // onItemSelected relies on.
            radioGroup.addView(radioButton, i, rl);

        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag is its LinkItem, whose URL is the tag addTabs gave the
                // matching tab.
                LinkItem linkItem = (LinkItem) ((RadioButton) findViewById(checkedId)).getTag();
                try {
                    tabHost.setCurrentTabByTag(linkItem.getUrl());
                } catch (Exception e) {
                    // If switching throws, the news tab is shown instead and the FuntionCantUse
                    // message is passed to AppUtils.setPageIndex.
                    tabHost.setCurrentTabByTag("app:news");
                    AppUtils.setPageIndex(activity, R.string.FuntionCantUse);
                }
            }
        });

        // 记录一个引用，方便全局调用
        DrabeTro.setTabGroup(radioGroup);

        // 添加首页tab条
        TabItemGroup tabItemGroup = (TabItemGroup) findViewById(R.id.hometab_itemgroup);
        tabItemGroup.setOnItemChangeListener(this);
        tabItemGroup.removeAllViews();
        if (topTabs != null) {
            for (int i = 0; i < topTabs.size(); i++) {
                // Items are added in topTabs order, the same order as the radio buttons above.
                tabItemGroup.addTab(topTabs.get(i));
            }
        }
        tabItemGroup.selectTab(0);
    }

    private void addTabs() {
        TabHost tabHost = this.tabHost;
        for (int i = 0, size = topTabs.size(); i < size; i++) {
            // Each tab is tagged with its item URL and gets the same label and icon; its intent
            // comes from createIntent.
            tabHost.addTab(createTabSpec(topTabs.get(i).getUrl(), R.string.info, R.drawable.ic_menu_home, createIntent(topTabs.get(i).getUrl(), topTabs.get(i).getText())));
        }
    }

    /**
     * Entries at index 0 to 2 go to topTabs and later ones to moreTabs, with app:weibo dropped
     * from both. For [news, weibo, video, picture, live] this gives topTabs news, video and
     * moreTabs picture, live; find and me are then appended, making four tabs.
     */
    private void loadTabData() {
        topTabs.clear();
        AppConfig appConfig = AppUtils.loadAppConfig(this);

        try {
            String folderStr = appConfig.getMenu();
            // Menu text that is not a JSON array throws JSONException, which falls back to the
            // default tabs.
            JSONArray jsonArray = new JSONArray(folderStr);
            int length = jsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    LinkItem linkItem = new LinkItem(jsonArray.getJSONObject(i));
                    if (i < 3) {
                        if (!"app:weibo".equals(linkItem.getUrl())) {
                            topTabs.add(linkItem);
                        }
                    } else {
                        if (!"app:weibo".equals(linkItem.getUrl())) {
                            moreTabs.add(linkItem);
                        }
                    }
                }

            }

            DrabeTro.setSelectedChannels(moreTabs);
            // An empty array, or first three entries that are all app:weibo, leaves topTabs empty;
            // the defaults then replace it and find and me are not appended here.
            if (topTabs.size() < 1) {
                loadDefaultTabs();
            } else {
                topTabs.add(new LinkItem("发现", "app:find"));
                topTabs.add(new LinkItem("我的", "app:me"));
                DrabeTro.setChannels(topTabs);
            }
        } catch (JSONException e) {
            loadDefaultTabs();
        }
    }

    private void loadDefaultTabs() {
        topTabs = ShareHelper.fillMainTabs(topTabs);
        DrabeTro.setChannels(topTabs);
    }

    private void preloadData() {
        // Share platform setup runs on a background thread so onCreate does not wait for it; any
        // exception is only printed.
        new Thread(new Runnable() {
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
     * The index is wrapped with modulo topTabs size, so index 6 with 4 tabs checks button 2, and
     * checking it fires the radio listener that switches the TabHost. A failure, such as a missing
     * child, is only printed.
     */
    @Override
    public void onItemSelected(LinearLayout parent, int index, LinkItem linkItem) {
        try {
            ((RadioButton) DrabeTro.getTabGroup().getChildAt(index % topTabs.size())).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*如果是子activity调用图片，需要重写调用的activitty里的onActivityResult*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo results are forwarded to the report tab only when some topTabs item is app:baoliao
        // and the request code is one of those listed; every result still reaches super.
        boolean baoliao = false;
        for (int i = 0, size = topTabs.size(); i < size; i++) {
            if ("app:baoliao".equals(topTabs.get(i).getUrl())) {
                baoliao = true;
                break;
            }
        }

        if (baoliao && (requestCode == 0 || requestCode == 1 ||
                requestCode == 2 || requestCode == 3 ||
                requestCode == 101 || requestCode == 103 || requestCode == 104 ||
                requestCode == 106)) {

            // The embedded activity is looked up by its tab tag, which addTabs set to the item
            // URL.
            DrabeTroBaoLiaoNew drabeTroBaoLiao = (DrabeTroBaoLiaoNew) localActivityManager.getActivity("app:baoliao");
            drabeTroBaoLiao.onPhotoResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        activity = this;
        topTabs = new ArrayList<LinkItem>();
        // Tab data must load first, since populateRadioGroup and addTabs both read topTabs.
        loadTabData();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        ShareHelper.configureSharePlatforms(this);

        // Must be set before populateRadioGroup, which splits its width among the buttons.
        display = ((WindowManager) getApplicationContext().getSystemService(getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay();

        tabHost = (TabHost) findViewById(R.id.mytabhost);
        localActivityManager = new LocalActivityManager(this, false);
        // Created and bound to the TabHost before addTabs, because tabs whose content is an intent
        // run as activities inside this manager.
        localActivityManager.dispatchCreate(savedInstanceState);
        tabHost.setup(localActivityManager);

        // Must be found before populateRadioGroup, which fills it and hands it to DrabeTro.
        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        populateRadioGroup();
        addTabs();
        // Shows the first tab, whose tag is the first topTabs URL.
        tabHost.setCurrentTab(0);
        preloadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // isFinishing tells the embedded tab activities whether this is a final finish.
        localActivityManager.dispatchDestroy(isFinishing());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and stop are passed on so the embedded tab activities follow this host.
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
}
