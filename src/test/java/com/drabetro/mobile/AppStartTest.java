/*
 * Drives the app's start under Robolectric against the local stub server: tests launch
 * SplashActivity, pass the consent dialog and welcome pages, and follow started intents to the
 * main screen, tab host, ad page, Discover or news channels, asserting the texts the server seeds.
 * Robolectric records started activities without launching them, so each test builds the next
 * screen itself from the intent it captured. await advances the main looper 100 ms per poll so
 * posted work runs, and awaitStarted drains the started-activity queue until it finds a given
 * class. The shadows at the bottom let TabHost run its own code and start tab content as child
 * activities, which EmbeddedActivities records by tab id so tests can reach the news tab's
 * DrabeTroHome. serveModel changes server state, so restoreDrawerMode puts the drawer layout back
 * after each test.
 */
package com.drabetro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAboutUs;
import com.drabetro.mobile.activity.DrabeTroFind;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.activity.DrabeTroLinkHomeAd;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.SplashActivity;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** The start: Application, launcher SplashActivity (consent, welcome pages, config and channels), main screen; then its ad, menus, tab host, Discover and news channels. */
@Config(qualifiers = "w360dp-h640dp", shadows = {AppStartTest.RealTabHost.class, AppStartTest.RealTabSpec.class, AppStartTest.EmbeddedActivities.class})
public class AppStartTest extends AppTestBase {
    // The nine module labels in the order the main screen's bottom bar shows them; the Discover
    // tests expect all of them too.
    static final List<String> MENU = Arrays.asList("新闻", "图片", "视频", "专题", "直播", "投票", "调查", "活动", "爆料");

    @Test
    public void launchReachesMainScreenWithSeededTabsAndArticles() throws Exception {
        // firstLaunch(true) also prints and screenshots the consent dialog and welcome pages.
        DrabeTroActivity home = start(firstLaunch(true));
        // The news tab's content is a child activity that EmbeddedActivities keeps under the tab
        // id "app:news"; start has already waited for its rows.
        DrabeTroHome news = (DrabeTroHome) EmbeddedActivities.child("app:news");
        System.out.println("Main screen tabs: " + texts(home.findViewById(R.id.main_radio)));
        System.out.println("Main screen channels: " + texts(news.findViewById(R.id.indicator)));
        System.out.println("Main screen rows: " + rows(news, 0));
        screenshot(home, "3-main");
        assertEquals(MENU, texts(home.findViewById(R.id.main_radio)));
        assertEquals(Arrays.asList("头条", "要闻", "国内", "科技", "体育"), texts(news.findViewById(R.id.indicator)));
        // Rows of the channel page whose fragment has catID 0.
        assertTrue(rows(news, 0).containsAll(Arrays.asList("城市绿道全线贯通", "新学期校园开放日")));
    }

    @Test
    public void consentLinksOpenTheAgreementsInTheApp() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await("the consent dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.declaration_msg);
        Spanned text = (Spanned) message.getText();
        // The offset one past the title's opening bracket lies strictly inside the clickable span
        // over the title, so the zero-width getSpans query finds that span.
        int at = text.toString().indexOf("《用户协议》") + 1;
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(message);
        // The link asks the about screen for aboutType 3; the default 0 makes a missing extra
        // fail.
        assertEquals(3, waitForStarted(DrabeTroAboutUs.class).getIntExtra("aboutType", 0));
    }

    @Test
    public void splashAdOpensAdPageAndBackGoesHome() throws Exception {
        // A completed first launch comes first, so this second splash goes to the ad image instead
        // of the consent dialog.
        firstLaunch(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View ad = splash.findViewById(R.id.splash_image);
        // The click listener appears only once the ad is ready, so tapping earlier would do
        // nothing.
        await("the ad to take taps", ad::hasOnClickListeners);
        ad.performClick();
        Intent adIntent = awaitStarted(DrabeTroLinkHomeAd.class);
        assertEquals("http://" + host + "/page/ad", adIntent.getStringExtra("content"));
        await("the splash to close", splash::isFinishing);
        // Drains every remaining started intent: the ad page must open alone, without the main
        // screen behind it.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertFalse("the main screen opened behind the ad", next.getComponent().getClassName().equals(DrabeTroActivity.class.getName()));

        DrabeTroLinkHomeAd page = Robolectric.buildActivity(DrabeTroLinkHomeAd.class, adIntent).setup().get();
        WebView web = page.findViewById(R.id.news_content_webview);
        // The page loads the content URL with a cmstopid query added.
        await("the ad page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("http://" + host + "/page/ad?cmstopid="));
        screenshot(page, "ad");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitStarted(DrabeTroActivity.class);

        // a right swipe over the ad page goes home too
        DrabeTroLinkHomeAd swiped = Robolectric.buildActivity(DrabeTroLinkHomeAd.class, adIntent).setup().get();
        long t = SystemClock.uptimeMillis();
        // Each row is an action and an x coordinate at a fixed y of 300, so the finger moves from
        // 50 to 350 to the right; obtain takes downTime, eventTime, action, x, y and metaState.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 350}})
            swiped.findViewById(R.id.news_content_webview).dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], 300, 0));
        awaitStarted(DrabeTroActivity.class);
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void consentIsAskedWhenTheNetworkComesBackFromSettings() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be brought back after the settings screen.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the splash shows the network dialog instead of consent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("the network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system settings for a result.
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is back before the result arrives, and the settings screen's result is
        // delivered as canceled; the splash then goes on to the consent dialog.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        agreeAndPassWelcome(splash, false);
        awaitStarted(DrabeTroActivity.class);
        // Agreeing stores "agreed" as the default preference.
        assertEquals("agreed", AppUtils.getDefaultPreference(splash));
    }

    @Test
    public void newerVersionIsOfferedAndALowestVersionAboveThisOneHoldsTheUser() throws Exception {
        // The test expects 6.1.0 to be offered as newer, while a lowest of 1.0.0 still lets the
        // user go on.
        HttpServer offering = serveAppVersion("6.1.0", "1.0.0");
        agreeAndPassWelcome(Robolectric.buildActivity(SplashActivity.class).setup().get(), false);
        AlertDialog offer = awaitAlert("新版本修复了已知问题，提升了稳定性。");
        // The main screen must wait until the offer is answered.
        assertFalse("the main screen opened behind the update dialog", mainScreenStarted());
        // Declining with the negative button lets the start go on to the main screen.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitStarted(DrabeTroActivity.class);
        offering.stop(0);

        // A lowest version of 7.0.0 is above this app, so the dialog must hold the user.
        HttpServer holding = serveAppVersion("7.0.0", "7.0.0");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog forced = awaitAlert("你的版版本较低，需要升级才能使用");
        // Back does not close the forced dialog; the splash finishes and the main screen never
        // opens.
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isShowing());
        assertTrue(again.isFinishing());
        assertFalse(mainScreenStarted());
        holding.stop(0);
    }

    @Test
    public void sideMenusSwitchTabsAndOpenLoginAndSearch() throws Exception {
        DrabeTroActivity home = start(firstLaunch(false));
        DrabeTroHome news = (DrabeTroHome) EmbeddedActivities.child("app:news");
        // send_btn on the news screen opens the sliding menu's secondary (right) side.
        news.findViewById(R.id.send_btn).performClick();
        await("the right menu", () -> DrabeTro.getSlidingMenu().getSecondaryMenu().isShown());
        screenshot(home, "right-menu");
        home.findViewById(R.id.user_login_tv).performClick();
        // The default of -1 makes a missing extra fail; the login screen is asked for with 0.
        assertEquals(0, awaitStarted(DrabeTroLoginActivity.class).getIntExtra("isRegistActivity", -1));
        // The first cell of the right menu's grid is the search app.
        View search = ((ViewGroup) home.findViewById(R.id.app_square_gridview)).getChildAt(0);
        assertEquals(Arrays.asList("搜索"), texts(search.findViewById(R.id.tvAppName)));
        search.findViewById(R.id.ivAppIcon_laytou).performClick();
        Intent searchIntent = awaitStarted(DrabeTroSearchNews.class);
        assertEquals("搜索", searchIntent.getStringExtra("titleName"));
        // The default of true makes a missing extra fail.
        assertFalse(searchIntent.getBooleanExtra("isTab", true));

        // cancel_btn opens the left menu, which lists the modules.
        news.findViewById(R.id.cancel_btn).performClick();
        ListView modules = home.findViewById(R.id.model_listview);
        await("the left menu", modules::isShown);
        screenshot(home, "left-menu");
        List<String> shown = texts(modules);
        System.out.println("Left menu: " + shown);
        assertFalse(shown.contains("图片"));
        assertTrue(shown.containsAll(Arrays.asList("新闻", "视频", "爆料")));
        View video = childWith(modules, "视频");
        // Clicks with the row's adapter position as both position and id, as a tap on it would.
        modules.performItemClick(video, modules.getPositionForView(video), modules.getPositionForView(video));
        await("the video tab", () -> "app:video".equals(((TabHost) home.findViewById(R.id.mytabhost)).getCurrentTabTag()));
        RadioGroup bottom = home.findViewById(R.id.main_radio);
        assertEquals("视频", ((RadioButton) bottom.findViewById(bottom.getCheckedRadioButtonId())).getText().toString());
        // Picking a module also closes the menu.
        await("the menu to close", () -> !modules.isShown());
    }

    @Test
    public void tabHostShowsFirstThreeModulesWithFindAndMe() throws Exception {
        // startTabHost switches the served layout to tabs, so the splash leads to the tab host
        // instead of the drawer.
        DrabeTroTabActivity tabs = startTabHost();
        List<String> labels = tabLabels(tabs);
        System.out.println("Tab host tabs: " + labels);
        // The first three modules followed by Discover and Me.
        assertEquals(Arrays.asList("新闻", "图片", "视频", "发现", "我的"), labels);
        // Waits for the seeded row and for the first row to stop being the refresh header's text,
        // so the screenshot shows loaded content.
        await("the news tab rows", () -> rows((DrabeTroHome) EmbeddedActivities.child("app:news"), 0).contains("新学期校园开放日")
                && !rows((DrabeTroHome) EmbeddedActivities.child("app:news"), 0).get(0).startsWith("正在刷新"));
        screenshot(tabs, "tabhost");
        tabItem(tabs, "视频").performClick();
        await("the video tab", () -> "app:video".equals(((TabHost) tabs.findViewById(R.id.mytabhost)).getCurrentTabTag()));
    }

    @Test
    public void discoverListsServerAppsAndOpensOne() throws Exception {
        DrabeTroTabActivity tabs = startTabHost();
        tabItem(tabs, "发现").performClick();
        // Clicking the tab makes EmbeddedActivities start its child under "app:find".
        Activity find = EmbeddedActivities.child("app:find");
        await("the apps", () -> texts(find).containsAll(MENU));
        System.out.println("Discover: " + texts(find));
        screenshot(tabs, "discover");
        ViewGroup grid = find.findViewById(R.id.find_gridview);
        childWith(grid, "直播").findViewById(R.id.ivAppIcon_laytou).performClick();
        Intent lives = awaitStarted(DrabeTroLives.class);
        assertEquals("直播", lives.getStringExtra("titleName"));
        assertFalse(lives.getBooleanExtra("isTab", true));
    }

    @Test
    public void discoverShowsAFewAppsInTheListAlone() throws Exception {
        // The seed is read relative to the working directory.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
        JSONArray apps = seed.getJSONArray("apps");
        while (apps.length() > 2) apps.remove(2);
        HttpServer fewApps = serveData(seed.toString());
        // With selectedChannels null the screen has to fetch its data itself.
        DrabeTro.selectedChannels = null; // a new process has no channels yet
        DrabeTroFind find = Robolectric.buildActivity(DrabeTroFind.class, new Intent()).setup().get();
        ListView list = find.findViewById(R.id.model_listview);
        // With two apps the screen uses the list and hides the grid, as the next two asserts
        // check.
        await("the apps", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(list.isShown());
        assertEquals(View.GONE, find.findViewById(R.id.find_gridview).getVisibility());
        fewApps.stop(0);
    }

    @Test
    public void splashImagesWithoutAnExtensionAreSaved() throws Exception {
        String url = "http://" + host + "/img/splash";
        // The URL's last segment has no extension, yet the file still lands at the cache path for
        // that URL.
        String saved = ImageFileUtils.downloadFile(url).getPath();
        assertEquals(ImageFileUtils.getCachePath(url), saved);
        assertTrue(new File(saved).length() > 0);
    }

    @Test
    public void newsChannelTabsSwitchPagesPullDownRefreshesAndScrollLoadsMore() throws Exception {
        start(firstLaunch(false));
        DrabeTroHome news = (DrabeTroHome) EmbeddedActivities.child("app:news");
        ViewGroup indicator = news.findViewById(R.id.indicator);
        childWith(indicator, "国内").performClick();
        // The third indicator tab is pager item 2 and shows the page whose catID is 2; the wait
        // also skips the refresh header's text.
        await("the 国内 rows", () -> DrabeTroHome.getPager().getCurrentItem() == 2 && rows(news, 2).contains("高速公路春运准备就绪")
                && !rows(news, 2).get(0).startsWith("正在刷新"));
        System.out.println("国内 rows: " + rows(news, 2));
        // The slide's image loads after the rows, so it is awaited separately.
        await("the slide's image", () -> ((ImageView) page(news, 2).findViewById(R.id.pagegallery_item_image)).getDrawable() != null);
        screenshot(news, "channel-2");

        PullToRefreshListView list = page(news, 2).findViewById(R.id.lv_item_news);
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        assertTrue(texts(list).get(0).startsWith("正在刷新..."));
        await("the refresh to end", () -> !texts(list).get(0).startsWith("正在刷新") && texts(list).contains("各地迎来降温天气"));

        // The second page's row is not loaded before the list is scrolled to its end.
        assertFalse(texts(list).contains("农产品丰收"));
        ListView listView = list.getRefreshableView();
        await("the next page", () -> {
            // Selecting the last row on every poll keeps scrolling to the end while the next page
            // loads.
            listView.setSelection(listView.getCount() - 1);
            // Done once the second page's row and the end-of-data text both show.
            return texts(list).contains("农产品丰收") && texts(list).contains("没有更多数据了");
        });
    }

    @After
    public void restoreDrawerMode() throws Exception {
        // Server state and the static user outlive a test, so each test ends back in drawer mode
        // with no user.
        serveModel("drawer");
        DrabeTro.setUserInfo(null);
    }

    /** Sets the home layout (style.model) that the server's splash config serves. */
    private static void serveModel(String model) throws Exception {
        try (InputStream in = new URL("http://" + host + "/mobile/index.php?app=mobile&controller=style&action=model&model=" + model).openStream()) {
            // Reading one byte makes sure the server has received and answered the request before
            // the test goes on.
            in.read();
        }
    }

    /** First launch as Android runs it: consent agreed, welcome pages passed; returns the main screen's intent. */
    private static Intent firstLaunch(boolean shots) throws Exception {
        agreeAndPassWelcome(Robolectric.buildActivity(SplashActivity.class).setup().get(), shots);
        return awaitStarted(DrabeTroActivity.class);
    }

    private static void agreeAndPassWelcome(SplashActivity splash, boolean shots) throws Exception {
        // The continue button must be in the latest dialog, not just any showing one.
        await("the consent dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue) != null);
        if (shots) System.out.println("Consent dialog: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        if (shots) screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1-consent");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        await("the welcome pages", () -> splash.findViewById(R.id.introduction_layout).isShown());
        ViewPager welcome = splash.findViewById(R.id.viewpage);
        View enter = splash.findViewById(R.id.welcomebtn);
        // The enter button is hidden on the first welcome page and shown only on the last.
        assertFalse("the enter button shows on the first welcome page", enter.isShown());
        // Jumps straight to the last page without smooth scrolling.
        welcome.setCurrentItem(welcome.getAdapter().getCount() - 1, false);
        await("the enter button", enter::isShown);
        if (shots) screenshot(splash, "2-welcome");
        enter.performClick();
    }

    /** Points the app at a second local server whose data offers this app version and lowest version. */
    private static HttpServer serveAppVersion(String version, String lowest) throws Exception {
        // String replace needs the seed's exact text, such as "version": "6.0.0"; if it differs,
        // the data passes unchanged.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")
                .replace("\"version\": \"6.0.0\"", "\"version\": \"" + version + "\"").replace("\"lowestid\": \"1.0.0\"", "\"lowestid\": \"" + lowest + "\"");
        return serveData(data);
    }

    /** Points the app at a second local server that serves this data. */
    private static HttpServer serveData(String data) throws Exception {
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.getBytes("UTF-8"));
        // startServer and pointAppAt come from the base class; the caller owns the returned server
        // and stops it.
        HttpServer server = startServer(file);
        pointAppAt("127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    private static AlertDialog awaitAlert(String message) throws Exception {
        await("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean mainScreenStarted() {
        // Consumes the intents it reads, so a later awaitStarted cannot see them.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(DrabeTroActivity.class.getName())) return true;
        return false;
    }

    private static DrabeTroActivity start(Intent main) throws Exception {
        DrabeTroActivity home = Robolectric.buildActivity(DrabeTroActivity.class, main).setup().get();
        // Returns only once channel 0 shows its seeded row.
        await("the first channel's articles", () -> rows((DrabeTroHome) EmbeddedActivities.child("app:news"), 0).contains("新学期校园开放日"));
        return home;
    }

    /** The server serves the tab layout; the second launch's ad page, closed, opens the tab host. */
    private static DrabeTroTabActivity startTabHost() throws Exception {
        serveModel("tab");
        firstLaunch(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View ad = splash.findViewById(R.id.splash_image);
        await("the ad to take taps", ad::hasOnClickListeners);
        ad.performClick();
        // Builds the ad page from the started intent; its cancel button leads on to the tab host.
        DrabeTroLinkHomeAd page = Robolectric.buildActivity(DrabeTroLinkHomeAd.class, awaitStarted(DrabeTroLinkHomeAd.class)).setup().get();
        page.findViewById(R.id.cancel_btn).performClick();
        return Robolectric.buildActivity(DrabeTroTabActivity.class, awaitStarted(DrabeTroTabActivity.class)).setup().get();
    }

    private static List<String> tabLabels(Activity tabs) {
        List<String> labels = new ArrayList<>();
        // Reads each tab item's name label in layout order.
        for (View item : views(tabs.findViewById(R.id.hometab_itemgroup))) labels.add(text(item.findViewById(R.id.tab_item_name)));
        return labels;
    }

    private static View tabItem(Activity tabs, String label) {
        for (View item : views(tabs.findViewById(R.id.hometab_itemgroup)))
            if (label.equals(text(item.findViewById(R.id.tab_item_name)))) return item;
        // An unknown label fails the test instead of returning null.
        throw new AssertionError("no tab " + label);
    }

    /** The page of the news channel with this catid (its fragment's view), or null before it exists. */
    private static View page(DrabeTroHome news, int catId) {
        // news is null until the news child has been started.
        if (news != null)
            for (Fragment f : news.getSupportFragmentManager().getFragments())
                if (f.getArguments() != null && f.getArguments().getInt("catID", -1) == catId) return f.getView();
        return null;
    }

    private static List<String> rows(DrabeTroHome news, int catId) {
        View page = page(news, catId);
        return page == null ? new ArrayList<String>() : texts(page);
    }

    /** The child of a list or grid that shows this text. */
    private static View childWith(ViewGroup group, String text) {
        for (View child : views(group)) if (texts(child).contains(text)) return child;
        throw new AssertionError("no " + text + " in " + texts(group));
    }

    private static List<View> views(View group) {
        List<View> out = new ArrayList<>();
        // A HorizontalScrollView holds its items in one inner group, so those are listed; any
        // other group lists its own children.
        View inner = ((ViewGroup) group).getChildAt(0);
        ViewGroup parent = group instanceof android.widget.HorizontalScrollView ? (ViewGroup) inner : (ViewGroup) group;
        for (int i = 0; i < parent.getChildCount(); i++) out.add(parent.getChildAt(i));
        return out;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Writes a PNG of a window (e.g. a dialog's) under target/screens/. */
    private static void screenshot(View root, String name) throws Exception {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/screens must exist, or opening the file fails.
        try (OutputStream os = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** Like waitFor, but lets the clock run too, so posted delays, layouts and animations happen. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            // Advances the main clock by 100 ms on each poll, running every task posted or delayed
            // into that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    static Intent awaitStarted(Class<?> screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        await(screen.getSimpleName(), () -> {
            Intent next;
            // Keeps the last matching intent and drops intents of other classes while draining.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    /** Robolectric's TabHost shadow never starts a tab's content: Android's own TabHost runs instead. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // An empty shadow, so TabSpec's own Android code runs.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Robolectric can't launch embedded activities: a tab's intent is started as a child of the host activity. */
    @Implements(LocalActivityManager.class)
    public static class EmbeddedActivities {
        /**
         * Static across hosts: the last child started for each id, read by child(); it is never
         * cleared.
         */
        static final Map<String, Activity> latest = new HashMap<>();
        /**
         * The LocalActivityManager this shadow stands for, whose mParent is copied to children.
         */
        @RealObject LocalActivityManager real;
        /**
         * Per manager: one controller per tab id, reused when the tab is shown again.
         */
        private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
        private String current;

        static Activity child(String id) {
            return latest.get(id);
        }

        @SuppressWarnings("unchecked")
        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> child = children.get(id);
            // The child that was showing is paused before another one is shown.
            if (current != null && !current.equals(id)) children.get(current).pause();
            if (child == null) {
                // The child's class comes from the intent's component name.
                child = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
                // Giving the child the host's parent makes it behave as an embedded activity, as
                // LocalActivityManager would set it up.
                ReflectionHelpers.setField(Activity.class, child.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
                // Runs create, start, postCreate and resume, as on a device; postCreate is given
                // no saved state.
                children.put(id, child.create().start().postCreate(null).resume());
                latest.put(id, child.get());
            } else if (!id.equals(current)) {
                child.resume();
            }
            current = id;
            // The TabHost shows this window's content as the tab's content.
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            // null for an id that was never started.
            return children.containsKey(id) ? children.get(id).get() : null;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return getActivity(current);
        }
    }
}
