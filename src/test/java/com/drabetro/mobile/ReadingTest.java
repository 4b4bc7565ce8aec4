/*
 * Robolectric tests that drive the reading screens end to end: the channel editor on the news
 * home, the picture and video channel pagers, the Weibo picture viewer, the pull-to-refresh
 * picture list, and the detail screens that ShareHelper picks from a modelid. Tests of the channel
 * screens first run launch(), then build the screen under test with the same extras its callers
 * pass. The helpers at the bottom find cells and rows by their text, count decoded bitmaps, and
 * poll conditions. waitTicking advances the main looper's clock by 100 ms on every poll so delayed
 * posts run, which plain waitFor does not do.
 */
package com.drabetro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.SplashActivity;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.DrabeTroArticleLinktoDetail;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.activity.DrabeTroLinktoDetail;
import com.drabetro.mobile.activity.DrabeTroVideos;
import com.drabetro.mobile.activity.DrabeTroWeiboPics;
import com.drabetro.mobile.adapter.WeiboPicAdapter;
import com.drabetro.mobile.model.ImageInfo;
import com.drabetro.mobile.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.mobile.picture.view.XListView;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading: channel subscription, picture and video channels, and the detail screens by modelid. */
public class ReadingTest extends AppTestBase {

    @Test
    public void channelEditorSubscribesUnsubscribesAndReorders() throws Exception {
        // The channel screen is built only after the whole launch has run, so it starts from the
        // state the launch leaves.
        launch();
        Activity home = openChannels(DrabeTroHome.class, "app:news", "新闻", true);
        waitTicking("the news channels", () -> texts(home).contains("城市绿道全线贯通"));
        // Opens the editor; the used grid must show exactly the five starting channels in this
        // order before any tap.
        home.findViewById(R.id.change_column_down).performClick();
        GridView used = home.findViewById(R.id.gridview_use), unused = home.findViewById(R.id.gridview_unuse);
        waitTicking("the channel editor", () -> texts(used).equals(Arrays.asList("头条", "要闻", "国内", "科技", "体育")));

        tapCell(used, "头条"); // the landing channel stays
        // Tapping 国内 moves it to the unused grid, and tapping it there moves it back to the end of
        // the used grid. Tapping 体育 then moves it out, leaving used = 头条 要闻 科技 国内 and unused = 体育.
        tapCell(used, "国内");
        tapCell(unused, "国内");
        tapCell(used, "体育");
        // Waiting until the unused grid holds exactly 体育 ensures every tap has settled before the
        // used order is checked.
        waitTicking("the taps", () -> texts(unused).equals(Arrays.asList("体育")));
        assertEquals(Arrays.asList("头条", "要闻", "科技", "国内"), texts(used));
        // Drags child 3 (国内) onto child 1 (要闻); the expected order puts 国内 at index 1 and shifts
        // 要闻 and 科技 one place right.
        drag(used, 3, 1);
        waitTicking("the drag", () -> texts(used).equals(Arrays.asList("头条", "国内", "要闻", "科技")));
        screenshot(home, "j7-editor");
        // Closing the editor must rebuild the indicator tabs in the edited order.
        home.findViewById(R.id.change_column_up).performClick();
        waitTicking("the rebuilt tabs", () -> tabs(home).equals(Arrays.asList("头条", "国内", "要闻", "科技")));

        // A fresh instance of the home screen shows the same order, so the edit outlives the
        // activity that made it.
        Activity again = openChannels(DrabeTroHome.class, "app:news", "新闻", true);
        assertEquals(Arrays.asList("头条", "国内", "要闻", "科技"), tabs(again));
    }

    /**
     * Returns the texts of the indicator view, in the order texts() yields them.
     */
    private static List<String> tabs(Activity home) {
        return texts(home.findViewById(R.id.indicator));
    }

    /**
     * Clicks the first child whose texts contain the given text, passing its child index as both
     * position and id. It then idles the main looper so work posted by the click runs before the
     * next tap. Only laid-out children are searched, so a cell outside the visible grid counts as
     * absent.
     */
    private static void tapCell(GridView grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (texts(grid.getChildAt(i)).contains(text)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // Reached only when no laid-out child matches.
        throw new AssertionError("no cell " + text);
    }

    /** A long press on one cell, a move onto another, and a release, as a finger does. */
    private static void drag(GridView grid, int from, int to) {
        // from and to are child indexes, so both cells must be laid out; the coordinates below are
        // cell centres in the grid's own space.
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f, bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // Holding for the long-press timeout plus 200 ms lets the long-press callback fire before
        // the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // All three events share the down time t; their event times step forward as the looper
        // clock is idled between them.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, bx, by, 0));
        // The 500 ms idle lets the grid handle the move before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, bx, by, 0));
    }

    @Test
    public void pictureChannelsListServerGalleries() throws Exception {
        launch();
        Activity pics = openChannels(DrabeTroHomePic.class, "app:picture", "图片", false);
        ViewPager pager = pics.findViewById(R.id.newViewPager);
        // Both the third gallery title and at least one decoded bitmap on the current page must
        // appear, so the screenshot shows loaded images.
        waitTicking("the first channel's galleries", () -> texts(currentPage(pager)).contains("新闻图片图集3") && loadedImages(pager) > 0);
        screenshot(pics, "j8-pictures");
        assertTrue(texts(pics).containsAll(Arrays.asList("新闻图片", "风光")));
        // Exact equality requires these three titles, in this order, and no other text on the
        // page.
        assertEquals(Arrays.asList("新闻图片图集1", "新闻图片图集2", "新闻图片图集3"), texts(currentPage(pager)));

        ListView list = ((PullToRefreshListView) currentPage(pager).findViewById(R.id.lv_item_news)).getRefreshableView();
        // A nonzero height shows that item_news_big_title was laid out, not merely present in the
        // row.
        assertTrue(rowWith(list, "新闻图片图集2").findViewById(R.id.item_news_big_title).getHeight() > 0);
        rowWith(list, "新闻图片图集2").performClick();
        // The click must start the gallery detail; getIntExtra falls back to 0 when contentid is
        // absent, which fails the check against 26.
        Intent started = shadowOf(pics).getNextStartedActivity();
        assertEquals(DrabeTroGroupPicsDetail.class.getName(), started.getComponent().getClassName());
        assertEquals(26, started.getIntExtra("contentid", 0));
    }

    @Test
    public void videoChannelsListServerVideos() throws Exception {
        launch();
        Activity videos = openChannels(DrabeTroHomeVideo.class, "app:video", "视频", false);
        ViewPager pager = videos.findViewById(R.id.newViewPager);
        // As with pictures, both the third title and a decoded bitmap must be present before the
        // page is inspected.
        waitTicking("the first channel's videos", () -> texts(currentPage(pager)).contains("新闻视频3") && loadedImages(pager) > 0);
        List<String> shown = texts(currentPage(pager));
        screenshot(videos, "j9-videos");
        assertTrue(texts(videos).containsAll(Arrays.asList("新闻视频", "纪录片")));
        assertTrue(shown.containsAll(Arrays.asList("新闻视频1", "新闻视频2")));
        // 纪录片1 must not be on the current page, even though 纪录片 is one of the tab titles on the
        // screen.
        assertFalse(shown.contains("纪录片1"));

        ListView list = ((PullToRefreshListView) currentPage(pager).findViewById(R.id.lv_item_news)).getRefreshableView();
        // A nonzero height shows that item_news_middle_title was laid out in the row.
        assertTrue(rowWith(list, "新闻视频1").findViewById(R.id.item_news_middle_title).getHeight() > 0);
        rowWith(list, "新闻视频1").performClick();
        Intent started = shadowOf(videos).getNextStartedActivity();
        assertEquals(DrabeTroVideosDetail.class.getName(), started.getComponent().getClassName());
        assertEquals(31, started.getIntExtra("contentid", 0));

        // the stand-alone video screen lists the videos of every class
        Activity all = Robolectric.buildActivity(DrabeTroVideos.class, new Intent()).setup().get();
        // Unlike a single channel page, this screen must show 新闻视频1 and 纪录片1 together.
        waitTicking("the videos of every class", () -> texts(all).containsAll(Arrays.asList("新闻视频1", "纪录片1")));
    }

    @Test
    public void weiboPictureOpensAtTheTappedOne() throws Exception {
        // Three pictures, w0 to w2 on the test host, with the original and jpg URLs set to the
        // same value.
        ArrayList<ImageInfo> pics = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageInfo pic = new ImageInfo();
            pic.setOriginal("http://" + host + "/img/w" + i + ".png");
            pic.setOriginalJpg(pic.getOriginal());
            pics.add(pic);
        }
        Activity weibo = Robolectric.buildActivity(Activity.class).setup().get();
        // Taps the view for position 1; the plain activity's shadow records the intent the adapter
        // starts.
        new WeiboPicAdapter(weibo, pics).getView(1, null, new FrameLayout(weibo)).performClick();
        DrabeTroWeiboPics viewer = Robolectric.buildActivity(DrabeTroWeiboPics.class, shadowOf(weibo).getNextStartedActivity()).setup().get();
        // The counter 2/3 is position 1 plus one, over the three pictures; the pager must also sit
        // on item 1.
        waitTicking("the counter", () -> "2/3".equals(((TextView) viewer.findViewById(R.id.sum_text)).getText().toString()));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.guidePages)).getCurrentItem());
    }

    @Test
    public void pullingThePictureListDownRefreshesWithoutClickingTheRow() throws Exception {
        PullToRefreshSampleActivity pictures = Robolectric.buildActivity(PullToRefreshSampleActivity.class, new Intent()).setup().get();
        XListView list = pictures.findViewById(R.id.list);
        // More than two children must exist so that getChildAt(1) below is a laid-out view.
        waitTicking("the pictures", () -> list.getChildCount() > 2);
        int[] clicks = {0};
        // The listener is set after the rows load; any click during the pull increments the
        // counter.
        list.setOnItemClickListener((parent, view, position, id) -> clicks[0]++);
        View title = list.getChildAt(1).findViewById(R.id.news_title);
        int[] at = new int[2], origin = new int[2];
        title.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The title's window position minus the list's gives its place inside the list; adding 2
        // px puts the touch just inside the title.
        float x = at[0] - origin[0] + 2, y = at[1] - origin[1] + 2;
        long t = SystemClock.uptimeMillis();
        // A down on the title, moves 60 and then 400 px lower, and an up at 400: a downward pull
        // that begins on a row. All events carry time t.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, y + e[1], 0));
        // Idling 500 ms lets any delayed click or refresh step run before the click count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, clicks[0]);
    }

    @Test
    public void articleShowsServerBody() throws Exception {
        Activity detail = openDetail(2, 1);
        assertTrue(detail instanceof DrabeTroArticaleDetail);
        WebView web = detail.findViewById(R.id.news_content_webview);
        waitFor("the article body", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The body must arrive through loadDataWithBaseURL with both paragraphs adjacent in the
        // markup.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新学期校园开放日。</p><p>这是要闻频道的正文内容。"));
        screenshot(detail, "j10-article");
    }

    @Test
    public void articleSaysSoWhenTheServerCantBeReached() throws Exception {
        // Binding to port 0 and closing the socket yields a local port with nothing listening, so
        // requests to it cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        pointAppAt("127.0.0.1:" + closed.getLocalPort());
        Activity detail = openDetail(2, 1);
        // The toast must show net_isnot_response, and add_load_text must show net_error.
        waitFor("the failure message", () -> detail.getString(R.string.net_isnot_response).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(detail.getString(R.string.net_error), ((TextView) detail.findViewById(R.id.add_load_text)).getText().toString());
    }

    @Test
    public void articleReadOnceOpensAgainOffline() throws Exception {
        WebView web = openDetail(3, 1).findViewById(R.id.news_content_webview);
        waitFor("the article body", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The first open runs online; clearing the active network info afterwards makes the second
        // open see no network.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);

        WebView again = openDetail(3, 1).findViewById(R.id.news_content_webview);
        waitFor("the saved article body", () -> shadowOf(again).getLastLoadDataWithBaseURL() != null);
        // The body in the second open must come from the copy saved during the first.
        assertTrue(shadowOf(again).getLastLoadDataWithBaseURL().data.contains("地铁新线今日试运行。"));
    }

    @Test
    public void imageTextLiveLoadsItsPage() throws Exception {
        // modelid 11 with contentid 6 must route to DrabeTroArticleLinktoDetail.
        Activity live = openDetail(6, 11);
        assertTrue(live instanceof DrabeTroArticleLinktoDetail);
        WebView web = live.findViewById(R.id.news_content_webview);
        waitFor("the live page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The URL is passed as the assertion message so a failure shows what was actually loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://" + host + "/page/live-text?"));
        assertTrue(texts(live).contains("社区图书馆上新"));
    }

    @Test
    public void linkArticleLoadsTarget() throws Exception {
        // modelid 3 with contentid 5 must route to DrabeTroLinktoDetail, whose page path is
        // checked below.
        Activity link = openDetail(5, 3);
        assertTrue(link instanceof DrabeTroLinktoDetail);
        WebView web = link.findViewById(R.id.news_content_webview);
        waitFor("the linked page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://" + host + "/page/link-news?"));
    }

    @Test
    public void galleryShowsServerPhotosAndSavesOne() throws Exception {
        Activity gallery = openDetail(25, 2);
        assertTrue(gallery instanceof DrabeTroGroupPicsDetail);
        ViewPager pager = gallery.findViewById(R.id.guidePages);
        // Waits for the first caption and at least one decoded bitmap in the photo pager.
        waitTicking("the first photo", () -> texts(gallery).contains("第1张图片说明") && loadedImages(pager) > 0);
        assertTrue(texts(gallery).contains("新闻图片图集1"));
        screenshot(gallery, "j13-gallery");

        // Storage is marked mounted before the download tap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gallery.findViewById(R.id.tool_comment_download).performClick();
        waitFor("the save toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // Expected file: the md5 of the first photo's URL plus .png, under mobile/home on external
        // storage; the toast must name its absolute path.
        String url = "http://" + host + "/img/p1_0_0.png";
        File saved = new File(Environment.getExternalStorageDirectory(), "mobile/home/" + AppUtils.md5(url) + ".png");
        assertEquals("保存成功：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // A length above zero shows that bytes were written, not just that a path was reported.
        assertTrue(saved.length() > 0);
    }

    /**
     * Asks the adapter for the item at the current position and returns that fragment's view; the
     * cast requires the adapter to produce Fragment items.
     */
    private static View currentPage(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Returns the first laid-out row whose texts contain the given text; rows outside the visible
     * list are not searched.
     */
    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /** waitFor that also moves the main looper's clock, for screens that post delayed steps. */
    private static void waitTicking(String what, Callable<Boolean> condition) throws Exception {
        // Each poll idles 100 ms before checking, so a condition that depends on postDelayed work
        // can become true; the condition runs after the idle.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static int loadedImages(View view) {
        // An ImageView counts only when its drawable is a BitmapDrawable, so an empty view or
        // another drawable type counts zero.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) return 1;
        int n = 0;
        // Groups add up the counts of all their children, recursively.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += loadedImages(((ViewGroup) view).getChildAt(i));
        return n;
    }

    /** Runs the launch as the user does (consent, welcome pages, config and channel sync) up to the main screen's start. */
    private static void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setting up the splash must show the consent dialog before anything else can be tapped.
        waitFor("the consent dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        ViewPager welcome = splash.findViewById(R.id.viewpage);
        // Moves the welcome pager to its last page before tapping the welcome button, as a user
        // would after swiping through.
        welcome.setCurrentItem(welcome.getAdapter().getCount() - 1);
        splash.findViewById(R.id.welcomebtn).performClick();
        Intent[] main = new Intent[1];
        waitFor("the main screen", () -> {
            Intent next;
            // Drains every intent started on the application and keeps the last one aimed at
            // DrabeTroActivity; all other intents are skipped.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (DrabeTroActivity.class.getName().equals(next.getComponent().getClassName())) main[0] = next;
            return main[0] != null;
        });
        // Only the setup of the main screen matters here; the built instance is not kept.
        Robolectric.buildActivity(DrabeTroActivity.class, main[0]).setup();
    }

    /** Opens a channel screen with the extras of a main-screen tab (isTab) or of the Discover grid. */
    private static Activity openChannels(Class<? extends Activity> screen, String type, String title, boolean isTab) {
        // The screens read isTab, titleName and type from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("isTab", isTab);
        intent.putExtra("titleName", title);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a detail screen the way list rows do: contentid + modelid through ShareHelper. */
    private static Activity openDetail(int contentId, int modelId) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("contentid", contentId);
        // The key is spelled offlilne, as the code has it; false marks an online open.
        intent.putExtra("offlilne", false);
        // A throwaway activity serves as the starting context so its shadow records the intent
        // that ShareHelper starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.startDetailActivity(from, intent, modelId);
        Intent started = shadowOf(from).getNextStartedActivity();
        // Builds whichever class the started intent names, so each test checks the routing from
        // modelid as well as the screen.
        return (Activity) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }
}
