/*
 * Robolectric tests for the app's secondary reading screens: the video and live detail pages,
 * search, specials and topics, the single image and inner page opened from article links,
 * favourites, the city and weather pair, and the push message inbox. Each test builds an activity,
 * waits for its content, checks the visible texts, then reads the next started intent and often
 * builds the screen it names from that intent. Five of the eight tests first call launchApp so the
 * splash and main screens run before the screen under test. The static helpers pass and
 * waitTicking advance the main looper clock, push delivers a simulated push broadcast, and row,
 * find and favoriteButton locate views.
 */
package com.drabetro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroChooseCity;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroLivesDetail;
import com.drabetro.mobile.activity.DrabeTroMessage;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.DrabeTroSingleImageShow;
import com.drabetro.mobile.activity.DrabeTroSpTopic;
import com.drabetro.mobile.activity.DrabeTroSpTopicDetail;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;
import com.drabetro.mobile.activity.DrabeTroWeiboLinkDetail;
import com.drabetro.mobile.activity.SplashActivity;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.VideoPlayView;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.tencent.android.tpush.XGPushBaseReceiver;
import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Reading more: video article, live streams, search, specials, single image / inner page, favourites, inbox. */
public class ReadingMoreTest extends AppTestBase {

    /** Runs the launcher screen (consent, welcome pages) and the main screen it opens: config, channels, side menu. */
    private static void launchApp() throws Exception {
        // The splash setup is expected to show the consent dialog. Clicking its continue button
        // and then the welcome button should start the main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the consent dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        splash.findViewById(R.id.welcomebtn).performClick();
        // The main screen is built from the intent the splash actually started, so it receives the
        // same extras as it would in the running app.
        Robolectric.buildActivity(DrabeTroActivity.class, waitForStarted(DrabeTroActivity.class)).setup();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // only the tests' own starts follow
    }

    /** Lets the main looper's clock run on (the screens post their refreshes with delays). */
    private static void pass(long millis) {
        // idleFor moves the paused main looper's clock forward by millis and runs every task that
        // falls due, including delayed posts. A plain idle() would run only the tasks that are
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** waitFor for list screens, whose loads start from delayed posts: the clock moves on meanwhile. */
    private static void waitTicking(String what, Callable<Boolean> condition) throws Exception {
        // Each poll first moves the clock 100 ms, so a load posted with a delay falls due while
        // the wait is still retrying. Without this, such a post stays pending for as long as
        // nothing else advances the main looper clock.
        waitFor(what, () -> {
            pass(100);
            return condition.call();
        });
    }

    /**
     * The contentid extra selects the item that a detail screen loads. The "offlilne" extra is
     * always passed as false here.
     */
    private static Intent detail(int contentid) {
        return new Intent().putExtra("contentid", contentid).putExtra("offlilne", false);
    }

    /**
     * Opens a video article by its contentid alone, the way a push or a message does, with no list
     * item behind it.
     */
    @Test
    public void videoArticleShowsServerDetailAndPlaysPausesAndSeeksItsStream() throws Exception {
        launchApp();
        DrabeTroVideosDetail screen = Robolectric.buildActivity(DrabeTroVideosDetail.class, detail(31)).setup().get();
        VideoView video = screen.findViewById(R.id.videoview);
        ShadowVideoView player = shadowOf(video);
        // The video path is set only once the detail has arrived, so a non-null path marks the end
        // of the load.
        waitFor("the video detail", () -> player.getVideoPath() != null);
        List<String> shown = texts(screen);
        System.out.println("Video detail: " + shown);
        assertTrue(shown.contains("新闻视频1"));
        assertTrue(shown.contains("新闻视频简介"));
        assertTrue(shown.stream().anyMatch(t -> t.endsWith("本地新闻网")));
        // The stream address is taken from the detail data served by the test host.
        assertEquals("http://" + host + "/files/video0.mp4", player.getVideoPath());

        // Robolectric never prepares the video on its own, so the test sets the duration and fires
        // the prepared listener itself. 100000 ms is 100 s, which the screen shows as 01:40.
        player.setDuration(100000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals("01:40", ((TextView) screen.findViewById(R.id.total_time)).getText().toString());
        // The play button toggles playback: the first click pauses and the second click resumes.
        screen.findViewById(R.id.play_btn).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        screen.findViewById(R.id.play_btn).performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // a swipe right over a quarter of the screen width seeks a quarter of the video forward
        float quarter = screen.getResources().getDisplayMetrics().widthPixels / 4f;
        // The move covers width/4 pixels, so the swipe spans a quarter of the screen. On the
        // 100000 ms video that is 25000 ms, shown as 00:25. The event times 0, 10 and 20 keep
        // down, move and up in order.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + quarter, 50, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + quarter, 50, 0));
        assertEquals(25000, video.getCurrentPosition());
        assertEquals("00:25", ((TextView) screen.findViewById(R.id.play_time)).getText().toString());
        screenshot(screen, "j14-video");
        // opened as a push or a message opens it (no list item), it can still be kept as a favourite
        favoriteButton(screen).performClick();
        // The toast text shows that the add-to-favourites path ran, rather than the remove path.
        assertEquals(screen.getString(R.string.ToFav), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Covers the live list, then the live detail screen built from the intent the list started.
     */
    @Test
    public void liveListOpensStreamThatPlaysPausesAndSeeks() throws Exception {
        launchApp();
        // Opened as a standalone screen rather than a tab, with its title passed in. The other
        // list screens in this file are opened the same way.
        Intent fromDiscover = new Intent().putExtra("isTab", false).putExtra("titleName", "直播");
        DrabeTroLives lives = Robolectric.buildActivity(DrabeTroLives.class, fromDiscover).setup().get();
        // The list loads from a delayed post, so the clock has to tick while the test waits.
        waitTicking("the live list", () -> texts(lives).contains("直播2：发布会现场"));
        System.out.println("Live list: " + texts(lives));
        // PullToRefreshListView wraps the real ListView. Children and item clicks come from
        // getRefreshableView.
        ListView list = ((PullToRefreshListView) lives.findViewById(R.id.lv_item_news)).getRefreshableView();
        int row = 1;
        // The second child is clicked, with 1 as both position and id. The assertions below expect
        // it to open contentid 38.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroLivesDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(38, open.getIntExtra("contentid", 0));

        // A one-element array lets the lambda keep the shadow of the MediaPlayer that the player
        // view creates later, because a lambda can only capture effectively final locals.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        String stream = "http://" + host + "/files/live1.m3u8";
        // ShadowMediaPlayer can prepare only a data source that has media info registered. Here
        // the info is a 600000 ms duration with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(stream)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        DrabeTroLivesDetail screen = Robolectric.buildActivity(DrabeTroLivesDetail.class, open).setup().get();
        VideoPlayView video = screen.findViewById(R.id.play_view);
        // The player view receives its URL only after the live detail has loaded.
        waitFor("the live detail", () -> video.getVideoUrl() != null);
        List<String> shown = texts(screen);
        System.out.println("Live detail: " + shown);
        assertTrue(shown.containsAll(Arrays.asList("直播2：发布会现场", "本地新闻网", "正在直播")));
        assertEquals(stream, video.getVideoUrl());

        // Playback starts asynchronously, so the test waits for isPlaying before it checks the
        // shadow's state.
        screen.findViewById(R.id.vedio_play_btn).performClick();
        waitFor("playback", video::isPlaying);
        assertEquals(Uri.parse(stream), player[0].getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // The test relies on child index 2 of the player view being its play/pause control, so
        // reordering that layout breaks this line.
        View playPause = video.getChildAt(2); // the player's own start/pause button
        playPause.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        SeekBar bar = find(video, SeekBar.class);
        // x sits one fifth of the way along the track: the left padding plus a fifth of the width
        // between the paddings. On ten minutes that is about 120000 ms, and the bounds below allow
        // for the thumb offset and rounding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 5, 0));
        assertTrue(bar.getProgress() > 100000 && bar.getProgress() < 140000); // a fifth of the 10 minutes
        // The seek reaches the player after the touch, so the test waits until the position equals
        // the bar's progress before it resumes.
        waitFor("the seek", () -> video.getCurrentPosition() == bar.getProgress());
        playPause.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    /**
     * Searches with a single character, checks which news items match, follows one hit, pages
     * through the results, then searches for a term that matches nothing.
     */
    @Test
    public void searchShowsMatchingServerNewsAndOpensThem() throws Exception {
        launchApp();
        DrabeTroSearchNews search = Robolectric.buildActivity(DrabeTroSearchNews.class,
                new Intent().putExtra("isTab", false).putExtra("titleName", "搜索")).setup().get();
        ((EditText) search.findViewById(R.id.search_editer)).setText("新");
        // The send button starts the query for the text typed above.
        search.findViewById(R.id.send_btn).performClick();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_item_news)).getRefreshableView();
        waitTicking("the results", () -> texts(list).contains("地铁新线今日试运行"));
        System.out.println("Search results: " + texts(list));
        assertTrue(texts(list).contains("新学期校园开放日"));
        // A news item without the search term must not appear among the results.
        assertFalse(texts(list).contains("城市绿道全线贯通"));
        row(list, "地铁新线今日试运行").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroArticaleDetail.class.getName(), open.getComponent().getClassName());
        // Contentid 3 belongs to the clicked hit, so the intent carries the server's id for that
        // row.
        assertEquals(3, open.getIntExtra("contentid", 0));
        // 7 hits at 5 a page: scrolling to the end loads the second page
        waitFor("the second page", () -> {
            // Selecting the last row scrolls the list to its end, which should trigger the next
            // page load. The selection is repeated on every poll because the count grows as rows
            // arrive.
            list.setSelection(list.getCount() - 1);
            return texts(list).contains("科技馆推出新展");
        });

        ((EditText) search.findViewById(R.id.search_editer)).setText("没有这样的新闻");
        search.findViewById(R.id.send_btn).performClick();
        // A query with no hits is reported through the data_is_null toast.
        waitTicking("the empty notice", () -> search.getString(R.string.data_is_null).equals(ShadowToast.getTextOfLatestToast()));
        // The adapter count minus header and footer views is the number of result rows. Zero means
        // the earlier hits were cleared, not kept alongside the empty result.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /**
     * Checks the specials list, the topic page it opens with its grouped articles, and the older
     * topic list screen.
     */
    @Test
    public void specialsListAndTopicPageShowServerTopics() throws Exception {
        launchApp();
        // The "type" extra selects which content the home list screen shows; the favourites test
        // passes "app:video" for the video list.
        DrabeTroHomeSpecial specials = Robolectric.buildActivity(DrabeTroHomeSpecial.class, new Intent()
                .putExtra("isTab", false).putExtra("titleName", "专题").putExtra("type", "app:special")).setup().get();
        // The wait targets topic 3 so that the whole list has loaded before topic 2 is clicked.
        waitTicking("the specials", () -> texts(specials).contains("专题3：城市更新"));
        System.out.println("Specials: " + texts(specials));
        // find walks the container depth-first for its first ListView, so the code does not depend
        // on the container's wrapper type.
        ListView list = find(specials.findViewById(R.id.lv_item_news), ListView.class);
        row(list, "专题2：城市更新").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroSpTopicDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(41, open.getIntExtra("contentid", 0));

        DrabeTroSpTopicDetail topic = Robolectric.buildActivity(DrabeTroSpTopicDetail.class, open).setup().get();
        // The topic's article groups arrive after the header, so the test waits for an article
        // title inside them.
        waitFor("the topic groups", () -> texts(topic).contains("城市绿道全线贯通"));
        List<String> shown = texts(topic);
        System.out.println("Topic: " + shown);
        screenshot(topic, "j17-topic");
        assertTrue(shown.containsAll(Arrays.asList("专题2：城市更新", "专题导语")));
        // trim allows for spaces around the group heading text.
        assertTrue(shown.stream().anyMatch(t -> t.trim().equals("最新进展")));
        ListView groups = topic.findViewById(R.id.expandableListView);
        // A ListView creates child views only for visible rows. Scrolling to the end and ticking
        // 20 ms lays out the last rows, and scrolling back to 0 brings the first article's row
        // back as a child so row() can find it.
        groups.setSelection(groups.getCount() - 1);
        pass(20);
        System.out.println("Topic end: " + texts(groups));
        assertTrue(texts(groups).contains("新学期校园开放日"));
        groups.setSelection(0);
        pass(20);
        row(groups, "城市绿道全线贯通").performClick();
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroArticaleDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("contentid", 0));

        // the older topic screen: a tap on its gallery header opens nothing
        DrabeTroSpTopic old = Robolectric.buildActivity(DrabeTroSpTopic.class, new Intent()).setup().get();
        // The gallery header is child 0 of this list.
        ListView topics = ((PullToRefreshListView) old.findViewById(R.id.lv_item_news)).getRefreshableView();
        waitTicking("the topics", () -> texts(topics).contains("专题3：城市更新"));
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        // The start is looked up on the topic screen's own shadow, so a click that opened anything
        // from this screen would fail this check.
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    /**
     * Runs without launchApp, and drives the article body's WebViewClient directly with the custom
     * link schemes the body uses.
     */
    @Test
    public void articleLinksOpenSingleImageToSaveAndInnerWebPage() throws Exception {
        DrabeTroArticaleDetail article = Robolectric.buildActivity(DrabeTroArticaleDetail.class, detail(1)).setup().get();
        WebView body = article.findViewById(R.id.news_content_webview);
        // The body has rendered once loadDataWithBaseURL has been called on the WebView.
        waitFor("the article body", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        String image = "http://" + host + "/img/p1_0_0.png";
        // A "pic:" link opens the single image screen. The intent's "url" extra holds the address
        // with the scheme prefix removed.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "pic:" + image);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroSingleImageShow.class.getName(), open.getComponent().getClassName());
        assertEquals(image, open.getStringExtra("url"));

        DrabeTroSingleImageShow single = Robolectric.buildActivity(DrabeTroSingleImageShow.class, open).setup().get();
        ImageView photo = single.findViewById(R.id.image);
        waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        screenshot(single, "j18-image");
        // Saving requires external storage to be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        single.findViewById(R.id.save_image).performClick();
        waitFor("the save toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The saved file is named after the lowercase MD5 hex of the image URL, with .png added,
        // under mobile/home on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "mobile/home/" + md5(image) + ".png");
        assertEquals("保存成功：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // A non-empty file shows that the image bytes were written and not just the toast shown.
        assertTrue(saved.length() > 0);

        String page = "http://" + host + "/page/inner";
        // A "link:" link opens the inner web page screen instead.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "link:" + page);
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroWeiboLinkDetail.class.getName(), open.getComponent().getClassName());
        DrabeTroWeiboLinkDetail web = Robolectric.buildActivity(DrabeTroWeiboLinkDetail.class, open).setup().get();
        WebView view = web.findViewById(R.id.news_content_webview);
        // The inner page loads the link with a cmstopid query parameter added. The assertion
        // message prints the actual URL if the check fails.
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith(page + "?cmstopid="));
        assertTrue(texts(web).contains("内部跳转"));
    }

    /**
     * Adds an article and a video to favourites from their detail screens, lists them, opens one,
     * then removes the article and checks the list again.
     */
    @Test
    public void favoritesToggleFromDetailScreensAndListThem() throws Exception {
        launchApp();
        DrabeTroSearchNews search = Robolectric.buildActivity(DrabeTroSearchNews.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.search_editer)).setText("新学期");
        search.findViewById(R.id.send_btn).performClick();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.lv_item_news)).getRefreshableView();
        waitTicking("the search result", () -> texts(found).contains("新学期校园开放日"));
        row(found, "新学期校园开放日").performClick();
        // The detail screen is built from the intent the result row started, so it carries
        // whatever the row passed along.
        DrabeTroArticaleDetail article = Robolectric.buildActivity(DrabeTroArticaleDetail.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WebView body = article.findViewById(R.id.news_content_webview);
        waitFor("the article", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        favoriteButton(article).performClick();
        assertEquals(article.getString(R.string.ToFav), ShadowToast.getTextOfLatestToast());
        DrabeTroHomeVideo videos = Robolectric.buildActivity(DrabeTroHomeVideo.class, new Intent()
                .putExtra("isTab", false).putExtra("titleName", "视频").putExtra("type", "app:video")).setup().get();
        waitTicking("the videos", () -> texts(videos).contains("新闻视频1"));
        row(find(videos.findViewById(R.id.lv_item_news), ListView.class), "新闻视频1").performClick();
        Intent fromList = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DrabeTroVideosDetail video = Robolectric.buildActivity(DrabeTroVideosDetail.class, fromList).setup().get();
        waitFor("the video", () -> shadowOf((VideoView) video.findViewById(R.id.videoview)).getVideoPath() != null);
        favoriteButton(video).performClick();
        assertEquals(video.getString(R.string.ToFav), ShadowToast.getTextOfLatestToast());

        // The controller is kept so the favourites screen can be paused and resumed later in the
        // test.
        ActivityController<DrabeTroFavNews> favorites = Robolectric.buildActivity(DrabeTroFavNews.class,
                new Intent().putExtra("isTab", false).putExtra("titleName", "收藏")).setup();
        ListView list = ((PullToRefreshListView) favorites.get().findViewById(R.id.lv_item_news)).getRefreshableView();
        waitFor("the favorites", () -> texts(list).containsAll(Arrays.asList("新学期校园开放日", "新闻视频1")));
        System.out.println("Favorites: " + texts(list));
        // The rows show each item's summary as well as its title.
        assertTrue(texts(list).containsAll(Arrays.asList("新学期校园开放日，详细报道。", "新闻视频简介")));
        // the two favourites fill the first page of two; the second page holds none
        assertEquals(2, ContentDbFacade.getFavorites(favorites.get(), 1, 2, "").size());
        assertTrue(ContentDbFacade.getFavorites(favorites.get(), 2, 2, "").isEmpty());
        screenshot(favorites.get(), "j19-favorites");
        row(list, "新闻视频1").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroVideosDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(31, open.getIntExtra("contentid", 0));

        // The article screen is still alive, so a second click on its button removes the
        // favourite, as the UnFav toast shows.
        favoriteButton(article).performClick();
        assertEquals(article.getString(R.string.UnFav), ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the favourites screen makes it reread the store, so the removal
        // appears without building the screen again.
        favorites.pause().resume();
        waitFor("the list without it", () -> !texts(list).contains("新学期校园开放日"));
        assertTrue(texts(list).contains("新闻视频1"));
    }

    /**
     * Picks a city in the chooser and checks that a new weather screen opens on that city.
     */
    @Test
    public void weatherShowsTheCityChosenInTheList() throws Exception {
        DrabeTroChooseCity chooser = Robolectric.buildActivity(DrabeTroChooseCity.class, new Intent()).setup().get();
        ListView cities = chooser.findViewById(R.id.section_list_view);
        waitFor("the cities", () -> texts(cities).contains("天津"));
        ((ViewGroup) row(cities, "天津")).getChildAt(1).performClick();
        // Choosing a city finishes the chooser.
        assertTrue(chooser.isFinishing());
        // A fresh weather screen shows the chosen city, so the choice outlives the chooser
        // activity.
        DrabeTroWeatherActivity weather = Robolectric.buildActivity(DrabeTroWeatherActivity.class, new Intent()).setup().get();
        assertEquals("天津", ((TextView) weather.findViewById(R.id.title_tv)).getText().toString());
        ImageView background = weather.findViewById(R.id.weather_background);
        // String.valueOf turns a null URI into "null", so the check does not throw before loading
        // starts. The wait ends when the background's requested image names the expected file.
        waitFor("the city's weather", () -> String.valueOf(AppUtils.getImageLoader().getLoadingUriForView(background)).contains("/weather-101030100.png"));
    }

    /**
     * Starts with an empty inbox, stores three pushes, then checks that each message opens the
     * right screen or is refused.
     */
    @Test
    public void messageInboxListsStoredPushesAndOpensThem() throws Exception {
        Intent fromDiscover = new Intent().putExtra("isTab", false).putExtra("titleName", "消息");
        DrabeTroMessage empty = Robolectric.buildActivity(DrabeTroMessage.class, fromDiscover).setup().get();
        // With no stored messages the inbox shows the nomessage toast.
        waitFor("the empty notice", () -> empty.getString(R.string.nomessage).equals(ShadowToast.getTextOfLatestToast()));
        push(2, 1, "新学期校园开放日", "开放日推送");
        push(31, 4, "新闻视频1", "视频推送");
        // Contentid 0 is used as a message without content, which the inbox later refuses to open.
        push(0, 1, "坏消息", "没有内容");

        // A new inbox screen is built so that it reads the messages stored by the pushes.
        DrabeTroMessage inbox = Robolectric.buildActivity(DrabeTroMessage.class, fromDiscover).setup().get();
        ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.lv_item_news)).getRefreshableView();
        waitFor("the messages", () -> texts(list).containsAll(Arrays.asList("新学期校园开放日", "开放日推送", "新闻视频1", "视频推送", "坏消息")));
        System.out.println("Inbox: " + texts(list));
        // The row's child index is passed as both position and id. This assumes child 0 is
        // position 0, which holds while the list has not scrolled.
        int row = list.indexOfChild(row(list, "新闻视频1"));
        list.performItemClick(list.getChildAt(row), row, row);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroVideosDetail.class.getName(), open.getComponent().getClassName());
        // Modelid 4 on this push leads to the video screen, while modelid 1 leads to the article
        // screen.
        assertEquals(31, open.getIntExtra("contentid", 0));
        row = list.indexOfChild(row(list, "坏消息"));
        list.performItemClick(list.getChildAt(row), row, row);
        // Opening the message with contentid 0 only toasts; the null check below shows that no
        // screen was started.
        assertEquals(inbox.getString(R.string.wrong_data_null), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row = list.indexOfChild(row(list, "新学期校园开放日"));
        list.performItemClick(list.getChildAt(row), row, row);
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroArticaleDetail.class.getName(), open.getComponent().getClassName());

        // read messages are greyed the next time the inbox opens
        DrabeTroMessage again = Robolectric.buildActivity(DrabeTroMessage.class, fromDiscover).setup().get();
        ListView rows = ((PullToRefreshListView) again.findViewById(R.id.lv_item_news)).getRefreshableView();
        waitFor("the messages again", () -> texts(rows).contains("新闻视频1"));
        // Rows for messages that have been read use the secondary text colour.
        int grey = again.getResources().getColor(R.color.text_secondtext_color);
        assertEquals(grey, title(row(rows, "新闻视频1")).getCurrentTextColor());
        assertEquals(grey, title(row(rows, "新学期校园开放日")).getCurrentTextColor());

        // the article opened from a message can be added to favourites (it has no list item)
        DrabeTroArticaleDetail article = Robolectric.buildActivity(DrabeTroArticaleDetail.class, open).setup().get();
        WebView body = article.findViewById(R.id.news_content_webview);
        waitFor("the article", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        favoriteButton(article).performClick();
        assertEquals(article.getString(R.string.ToFav), ShadowToast.getTextOfLatestToast());
    }

    private static TextView title(View row) {
        // The title view inside a list row, whose text colour marks a message as read.
        return row.findViewById(R.id.news_list_item_title);
    }

    /**
     * Sends the push library's message action, limited to the app's package, with the message as
     * JSON in "content". For example, push(31, 4, "新闻视频1", "视频推送") sends
     * {"aps":{"title":"新闻视频1","alert":"视频推送","contentid":31,"modelid":4}}.
     */
    private static void push(int contentId, int modelId, String title, String alert) {
        Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra("title", title);
        push.putExtra("content", "{\"aps\":{\"title\":\"" + title + "\",\"alert\":\"" + alert + "\",\"contentid\":" + contentId
                + ",\"modelid\":" + modelId + "}}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling runs the receiver on the main looper, so the message is stored before push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View favoriteButton(Activity screen) {
        // The favourite button sits either in the toolbar or in the bottom bar, depending on the
        // screen. isShown is true only if the view and all its ancestors are visible, so the
        // toolbar button is used only when it can actually be seen.
        View button = screen.findViewById(R.id.tool_favorite_imgBtn);
        return button.isShown() ? button : screen.findViewById(R.id.newsdetail_bottom_operation_collect);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, with negative bytes printed unsigned,
        // giving 32 characters in total.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static View row(ViewGroup list, String text) {
        // Only direct children are searched, so only rows that are currently laid out can match.
        // When nothing matches, the failure message lists the texts that are visible.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is checked first, then each child in index
        // order, and null is returned if nothing matches.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
