/*
 * Drives the app's settings screen, push receiver, offline download service and QR scanner under
 * Robolectric, against the local server that the base class starts and points the app at. Each
 * test builds its activities or service directly and clicks real views. It then checks the outcome
 * through shadows: started activities and services, toasts, dialogs, notifications, WebView loads
 * and SharedPreferences. Network state, running tasks and running services are faked through the
 * ConnectivityManager and ActivityManager shadows, and a test that turns the network off restores
 * it before going on. Private helpers build push broadcasts, fake an app icon tap, run the splash
 * flow and draw QR camera frames.
 */
package com.drabetro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.drabetro.mobile.activity.DrabeTroAboutUs;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroFeedBack;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.DrabeTroSetting;
import com.drabetro.mobile.activity.DrabeTroSettingText;
import com.drabetro.mobile.activity.SplashActivity;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.adapter.AppAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.AppInfo;
import com.drabetro.mobile.service.DownloadService;
import com.drabetro.mobile.util.AppUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.camera.CameraManager;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings (font, push, images, offline download, cache, feedback, about pages), push messages, receivers and the QR scanner. */
public class SettingsAndServicesTest extends AppTestBase {
    /**
     * The Robolectric application shared by every test; the SharedPreferences, system services and
     * shadow queues used below all belong to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        // Built with an empty intent; setup runs the activity through create, start and resume so
        // its views are laid out and shown.
        DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class, new Intent()).setup().get();
        screenshot(settings, "j31-settings");
        List<String> shown = texts(settings);
        System.out.println("Settings: " + shown);
        // texts() collects only the text views that are shown, so every one of these labels must
        // be visible on the first screen.
        assertTrue(shown.containsAll(Arrays.asList("设置", "点击登录", "字体大小", "推送", "离线下载", "2G/3G下显示图片", "清除缓存", "意见反馈",
                "推荐给朋友", "声明", "关于", "用户协议", "隐私政策")));
        assertFalse(shown.contains("取消"));

        settings.findViewById(R.id.user_header_image).performClick();
        Intent login = waitForStarted(DrabeTroLoginActivity.class);
        // The -1 default tells a missing extra apart from the expected 0.
        assertEquals(0, login.getIntExtra("isRegistActivity", -1));
        // waitForStarted drains the queue of started activities, so each click is checked only
        // against the intents that follow it.
        settings.findViewById(R.id.textsetting_layout).performClick();
        waitForStarted(DrabeTroSettingText.class);
        settings.findViewById(R.id.backfeedSetting_layout).performClick();
        waitForStarted(DrabeTroFeedBack.class);
    }

    @Test
    public void aboutPagesLoadAndMoreAppsGoToTheInstaller() throws Exception {
        DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class, new Intent()).setup().get();
        // rows, titles and pages are parallel arrays: clicking rows[i] must open the about screen
        // with titles[i] and load a URL containing pages[i].
        int[] rows = {R.id.guanyuSetting_layout, R.id.smSetting_layout, R.id.tuijianSetting_layout, R.id.smAgreement_layout, R.id.smPrivacy_layout};
        String[] titles = {"关于我们", "免责声明", "更多应用", "用户协议", "隐私协议"};
        String[] pages = {"action=page&page=about", "action=page&page=declare", "action=moreapp&app_version=", "/yhxy.html", "/Privacy.html"};
        WebView moreApps = null;
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // The started intent is replayed into a real activity, because Robolectric only
            // records the start and does not create the activity.
            DrabeTroAboutUs about = Robolectric.buildActivity(DrabeTroAboutUs.class, waitForStarted(DrabeTroAboutUs.class)).setup().get();
            assertEquals(titles[i], ((TextView) about.findViewById(R.id.title_tv)).getText().toString());
            WebView page = about.findViewById(R.id.news_content_webview);
            String url = shadowOf(page).getLastLoadedUrl();
            // The loaded URL must point at the local server's host and port, proving the page
            // comes from the configured api.host.
            assertTrue(url, url.startsWith("http://" + host + "/") && url.contains(pages[i]));
            // Fetches the same URL directly from the local server; the \A delimiter makes next()
            // return the whole body, which must contain the screen's title.
            try (Scanner served = new Scanner(new URL(url).openStream(), "UTF-8")) {
                assertTrue(served.useDelimiter("\\A").next().contains(titles[i]));
            }
            // Index 2 is the more-apps row, so its WebView is kept for the download check below.
            if (i == 2) moreApps = page;
        }

        // an app offered on the "more apps" page is downloaded to the SD card and handed to the installer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider caches its roots statically; each Robolectric test has another external dir
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Fires the page's download listener as if a link to an APK were tapped; the file name
        // reader.apk comes from the last path segment of this URL.
        shadowOf(moreApps).getDownloadListener().onDownloadStart("http://" + host + "/files/reader.apk", "", "", "", 0);
        assertEquals("下载中，下载完毕会自动安装", ShadowToast.getTextOfLatestToast());
        Intent[] install = new Intent[1];
        // The assignment inside the lambda both stores the intent and tests it. The first activity
        // started after the download is taken as the installer intent.
        waitFor("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK lands in the root of the faked external storage, which is mounted a few lines
        // above.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "reader.apk").exists());

        // With no active network, an about page built directly with aboutType 0 loads no URL and
        // shows a dialog instead.
        setNetwork(null);
        DrabeTroAboutUs offline = Robolectric.buildActivity(DrabeTroAboutUs.class, new Intent().putExtra("aboutType", 0)).setup().get();
        assertNull(shadowOf((WebView) offline.findViewById(R.id.news_content_webview)).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fontSizeChoiceIsSaved() throws Exception {
        DrabeTroSettingText page = Robolectric.buildActivity(DrabeTroSettingText.class, new Intent()).setup().get();
        // Idles the main looper so list rows posted after setup are attached before getChildAt
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = page.findViewById(R.id.setting_textfont_listview);
        // Entry 0 of texts() is left out of this check, and the next four are the list's header
        // and its three choices.
        assertEquals(Arrays.asList("字体大小", "小", "中", "大"), texts(page).subList(1, 5));
        // Before any choice is made, row 1 carries the tick and row 2 does not.
        assertEquals(View.VISIBLE, tick(list, 1));
        assertEquals(View.GONE, tick(list, 2));
        // Clicking list row 2 saves textSize 24 and textSizePositon 2 under setting_config, then
        // finishes the page.
        list.getChildAt(2).performClick();
        assertTrue(page.isFinishing());
        assertEquals(24, app.getSharedPreferences("setting_config", 0).getInt("textSize", 0));
        assertEquals(2, app.getSharedPreferences("setting_config", 0).getInt("textSizePositon", 0));
        // an article's page defines the sizes, and the article asks it for the chosen one
        Activity detail = Robolectric.buildActivity(DrabeTroArticaleDetail.class, new Intent().putExtra("contentid", 1).putExtra("offlilne", false)).setup().get();
        WebView web = detail.findViewById(R.id.news_content_webview);
        waitFor("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("$.controlFontSize = {"));
        // Simulates the page finishing loading; the activity then asks the page for the saved
        // size, and position 2 maps to the big() function.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals("javascript:$.controlFontSize.big()", shadowOf(web).getLastLoadedUrl());

        // A fresh page reads the saved position, so the tick moves from row 1 to row 2.
        DrabeTroSettingText again = Robolectric.buildActivity(DrabeTroSettingText.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list2 = again.findViewById(R.id.setting_textfont_listview);
        assertEquals(View.GONE, tick(list2, 1));
        assertEquals(View.VISIBLE, tick(list2, 2));
    }

    /**
     * Returns the visibility of the tick image in the given list row; rows must already be laid
     * out, or getChildAt returns null.
     */
    private static int tick(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.setting_selectd_btn).getVisibility();
    }

    @Test
    public void pushSwitchGatesNotifications() throws Exception {
        DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class, new Intent()).setup().get();
        ToggleButton push = settings.findViewById(R.id.setting_push_alert);
        // The push switch starts on when nothing has been saved yet.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(app.getSharedPreferences("push_enable", 0).getBoolean("push_is_enable", true));
        // Turning the switch off writes false to push_enable, and a push received afterwards must
        // post no notification.
        push(3, 1, "关闭时的推送", "不应显示");
        assertEquals(0, notifications().size());

        push.performClick();
        assertTrue(app.getSharedPreferences("push_enable", 0).getBoolean("push_is_enable", false));
        // Turning it back on writes true, and the same kind of push now posts exactly one
        // notification.
        push(3, 1, "打开后的推送", "地铁新线今日试运行");
        assertEquals(1, notifications().size());
    }

    @Test
    public void imagesOnMobileSwitchDecidesImageLoading() throws Exception {
        // Runs the full launch first so the app's config and channels exist before images are
        // requested.
        launchApp(new Intent());
        DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class, new Intent()).setup().get();
        ToggleButton images = settings.findViewById(R.id.setting_offline_alert);
        assertTrue(images.isChecked());
        images.performClick();
        // Turning this switch off stores false for showing images on 2G/3G networks.
        assertFalse(app.getSharedPreferences("wifi_enable", 0).getBoolean("g2g3_image_enable", true));
        // Fakes a connected mobile (non-Wi-Fi) network, the case this switch governs.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Background data is allowed, so only the switch decides whether images load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        String url = "http://" + host + "/img/t1.png";
        ImageView off = new ImageView(settings);
        // With the switch off on a mobile network, no load is started for the view, so the loader
        // tracks no URI for it.
        AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), url, off, AppUtils.buildExactDisplayOptions(R.drawable.select_no));
        assertNull(AppUtils.getImageLoader().getLoadingUriForView(off));
        ImageView multi = new ImageView(settings); // the multi-image rows' way: only what the disk cache holds
        // This path may only show what the disk cache already holds, and this URL was never
        // cached, so nothing starts loading.
        AppUtils.displayImageWithFallback(settings, "http://" + host + "/img/uncached.png", multi, AppUtils.buildExactDisplayOptions(R.drawable.select_no), R.drawable.select_no);
        assertNull(AppUtils.getImageLoader().getLoadingUriForView(multi));

        DrabeTroSetting again = Robolectric.buildActivity(DrabeTroSetting.class, new Intent()).setup().get();
        ToggleButton images2 = again.findViewById(R.id.setting_offline_alert);
        // A new settings screen reads the saved false, so the toggle comes up unchecked.
        assertFalse(images2.isChecked());
        images2.performClick();
        assertTrue(app.getSharedPreferences("wifi_enable", 0).getBoolean("g2g3_image_enable", false));
        ImageView on = new ImageView(again);
        AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), url, on, AppUtils.buildExactDisplayOptions(R.drawable.select_no));
        // With the switch back on, the loader starts fetching the image for the view.
        assertTrue(AppUtils.getImageLoader().getLoadingUriForView(on).startsWith(url));
    }

    @Test
    public void offlineDownloadMakesArticlesReadableOffline() throws Exception {
        // The storage must be mounted before the click, or the row refuses to start the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launchApp(new Intent());
        DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class, new Intent()).setup().get();
        settings.findViewById(R.id.lixianSetting_layout).performClick();
        // The click only records a service start; the test reads the intent to create and start
        // the service itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The progress row becomes visible as soon as the download is requested.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lixianSetting_layout_show).getVisibility());
        // startCommand(0, 1) passes flags 0 and start id 1, which makes the service begin its
        // download work.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        TextView status = settings.findViewById(R.id.lixian_text);
        // The status text is updated while the service works in the background; the test waits for
        // the success text.
        waitFor("the download to finish", () -> "离线数据下载成功".equals(status.getText().toString()));
        screenshot(settings, "j36-offline-done");
        assertEquals(View.GONE, settings.findViewById(R.id.lixianSetting_layout_show).getVisibility());

        // The current network is saved so it can be restored after the offline check.
        NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(null);
        // contentid 14 must be among the downloaded articles; offlilne true makes the screen read
        // the saved copy instead of the server.
        Intent read = new Intent(app, DrabeTroArticaleDetail.class).putExtra("contentid", 14).putExtra("offlilne", true);
        Activity detail = Robolectric.buildActivity(DrabeTroArticaleDetail.class, read).setup().get();
        WebView web = detail.findViewById(R.id.news_content_webview);
        waitFor("the offline article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The saved article's body and the font-size script are both in the HTML handed to the
        // WebView.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新能源汽车销量增长。"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("$.controlFontSize"));
        // its images are files of the package, so the page's base is the package folder
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.startsWith("file://"));

        // the saved offline article opens with the network on too
        setNetwork(wifi);
        // With the network restored, the same offline intent still loads the saved article.
        WebView again = Robolectric.buildActivity(DrabeTroArticaleDetail.class, read).setup().get().findViewById(R.id.news_content_webview);
        waitFor("the offline article with the network on", () -> shadowOf(again).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void pushedArticleIsNotifiedAndOpens() throws Exception {
        // Fakes a running task whose top activity is the app's main screen, so a tapped
        // notification goes straight to the article.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, DrabeTroActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push(1, 1, "要闻推送", "城市绿道全线贯通");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("要闻推送", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("城市绿道全线贯通", shadowOf(shown.get(0)).getContentText().toString());
        // The notification's intent is limited to the app's own package.
        assertEquals(app.getPackageName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getPackage());

        // Sending the PendingIntent acts like tapping the notification.
        shown.get(0).contentIntent.send();
        Intent open = waitForStarted(DrabeTroArticaleDetail.class);
        assertEquals(1, open.getIntExtra("contentid", 0));
        Activity detail = Robolectric.buildActivity(DrabeTroArticaleDetail.class, open).setup().get();
        WebView web = detail.findViewById(R.id.news_content_webview);
        waitFor("the pushed article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("城市绿道全线贯通。"));

        // Notifications are cancelled so the count below starts from zero.
        clearNotifications();
        // A second push for the same article posts nothing, so a repeated contentid is not
        // notified twice.
        push(1, 1, "要闻推送", "城市绿道全线贯通");
        assertEquals(0, notifications().size());

        // a push whose text is no article opens the app
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", "通知").putExtra("content", "今晚八点直播"));
        // The body of this push is plain text rather than the JSON that push() builds; idling
        // delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping this notification opens the main screen instead of an article.
        notifications().get(0).contentIntent.send();
        waitForStarted(DrabeTroActivity.class);
    }

    @Test
    public void pushTappedWhileAppNotRunningLaunchesAppThenArticle() throws Exception {
        // The top task is the launcher, so the app counts as not running when the notification is
        // tapped.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        push(2, 1, "要闻推送", "新学期校园开放日");
        notifications().get(0).contentIntent.send();
        // The tap starts the splash screen and records in is_from_push that a push with contentid
        // 2 is pending.
        Intent launch = waitForStarted(SplashActivity.class);
        assertTrue(app.getSharedPreferences("is_from_push", 0).getBoolean("is_push", false));
        assertEquals(2, app.getSharedPreferences("is_from_push", 0).getInt("contentid", 0));

        // Replays the main-screen intent returned by the splash flow; the pending push is not
        // consumed here.
        Robolectric.buildActivity(DrabeTroActivity.class, launchApp(launch)).setup();
        // the main screen's news tab (Robolectric's TabHost doesn't start tab activities itself)
        Robolectric.buildActivity(DrabeTroHome.class, new Intent().putExtra("isTab", true).putExtra("titleName", "新闻").putExtra("type", "app:news")).setup();
        // The news tab reads the pending push and opens article 2.
        Intent open = waitForStarted(DrabeTroArticaleDetail.class);
        assertEquals(2, open.getIntExtra("contentid", 0));
        // After the article opens, is_push is reset to false, so a later launch does not reopen
        // it.
        assertFalse(app.getSharedPreferences("is_from_push", 0).getBoolean("is_push", true));
    }

    @Test
    public void offlineDownloadChecksStorageNetworkAndStops() throws Exception {
        // The row checks its conditions in order: storage first, then network, then whether the
        // service is already running.
        DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class, new Intent()).setup().get();
        View row = settings.findViewById(R.id.lixianSetting_layout);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        row.performClick();
        // With storage removed, only the storage toast appears.
        assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(null);
        row.performClick();
        // With storage mounted but no network, the network toast appears and no service is
        // started.
        assertEquals("网络无响应", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        setNetwork(wifi);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DownloadService.class);
        // Fakes DownloadService as running, so the next click stops it instead of starting it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        row.performClick();
        assertEquals("正在停止服务", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping the service also hides the progress row.
        assertEquals(View.GONE, settings.findViewById(R.id.lixianSetting_layout_show).getVisibility());
    }

    @Test
    public void clearCacheEmptiesTheAppFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Places a file inside the mobile folder on external storage, which the clear-cache row
        // measures and empties.
        File junk = new File(Environment.getExternalStorageDirectory(), "mobile/home/junk.bin");
        junk.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
            // 2 × 1024 × 1024 = 2,097,152 bytes, which the screen shows as "2.0M".
            f.setLength(2 * 1024 * 1024);
        }
        DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class, new Intent()).setup().get();
        TextView size = settings.findViewById(R.id.qingchu_text);
        // The size label starts at 0.0M and is filled in later, so the test waits for it to change
        // before checking its value.
        waitFor("the cache size", () -> !"0.0M".equals(size.getText().toString()));
        assertEquals("2.0M", size.getText().toString());
        settings.findViewById(R.id.qcSetting_layout).performClick();
        // Clearing finishes in the background; the label going back to 0.0M marks the end.
        waitFor("the cache to be cleared", () -> "0.0M".equals(size.getText().toString()));
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());
        settings.findViewById(R.id.qcSetting_layout).performClick();
        // A second click on the now empty folder shows the nothing-to-clear toast instead of
        // clearing again.
        assertEquals("没有可清除的缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentAndChecked() throws Exception {
        // The form checks its inputs in order: content must not be empty, then the email must be
        // well formed, and only then is the form posted.
        DrabeTroFeedBack form = Robolectric.buildActivity(DrabeTroFeedBack.class, new Intent()).setup().get();
        EditText content = form.findViewById(R.id.feedback_content_tv), email = form.findViewById(R.id.feedback_email_tv);
        View send = form.findViewById(R.id.send_btn);
        send.performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        content.setText("希望增加夜间模式");
        email.setText("not-an-email");
        send.performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        email.setText("reader@example.com");
        send.performClick();
        // The form finishes once the server has answered the post, so isFinishing marks the end.
        waitFor("the server's answer", form::isFinishing);
        assertEquals("提交成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
        // The post that the server recorded for index/feedback carries the app's version, read
        // through InteractionTest.lastPost.
        assertEquals("6.0.0", InteractionTest.lastPost("index/feedback").getString("app_version"));
    }

    @Test
    public void customWebModuleOpensItsLink() throws Exception {
        String link = "http://" + host + "/page/webmodule";
        // A bare Activity is enough to host the adapter row; no app screen is needed.
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        // An item whose URL is an http link opens the web screen with the item's name as its
        // title.
        click(grid, app("网页", link));
        Intent open = waitForStarted(DrabeTroLinkErWeiMa.class);
        DrabeTroLinkErWeiMa web = Robolectric.buildActivity(DrabeTroLinkErWeiMa.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网页", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
        // Checked with startsWith, so the loaded URL only has to begin with the module's link.
        String url = shadowOf((WebView) web.findViewById(R.id.news_content_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(link));
    }

    @Test
    public void scannedLinkOpensTheWebScreen() throws Exception {
        String link = "http://" + host + "/page/scanned";
        // The camera feature must be reported, so the QR item opens the scanner.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        click(grid, app("扫一扫", "app:qrcode"));
        ActivityController<CaptureActivity> scanning = Robolectric.buildActivity(CaptureActivity.class, waitForStarted(CaptureActivity.class)).setup();
        CaptureActivity scanner = scanning.get();
        SurfaceView preview = scanner.findViewById(R.id.capture_preview);
        // Robolectric creates no real surface, so each registered callback is told directly that
        // the surface exists; this opens the camera and starts the preview.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        // Reads the camera field of the CameraManager by reflection, because that is the object
        // whose preview callback receives frames.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A QR code holding text that is not a link is decoded and answered with a dialog instead
        // of a new screen.
        shadowOf(camera).invokePreviewCallback(frameWithQr("会员卡 12345", size.width, size.height));
        waitFor("the not-usable dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("暂不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the dialog and idling lets the scanner decode the next frame.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The decode thread is taken before the link is scanned, so it can be joined after the
        // scanner closes.
        Thread decoder = ReflectionHelpers.getField(scanner.getHandler(), "decodeThread");
        shadowOf(camera).invokePreviewCallback(frameWithQr(link, size.width, size.height));
        Intent open = waitForStarted(DrabeTroLinkErWeiMa.class);
        // The decoded text reaches the web screen unchanged, in the content extra.
        assertEquals(link, open.getStringExtra("content"));
        assertTrue(scanner.isFinishing());
        scanning.pause();
        // Pausing the scanner must end its decode thread; the join waits up to 5 seconds, then the
        // thread must no longer be alive.
        decoder.join(5000);
        assertFalse("the decode thread ends with the scanner", decoder.isAlive());
        DrabeTroLinkErWeiMa web = Robolectric.buildActivity(DrabeTroLinkErWeiMa.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.news_content_webview)).getLastLoadedUrl().startsWith(link));
    }

    /**
     * Builds a preview frame with a QR code on white. The buffer is width × height × 3 / 2 bytes,
     * the YUV 4:2:0 size, with the luminance plane first. For a 640 × 480 preview: side = 480 − 40
     * = 440, the buffer holds 460,800 bytes, and the code starts at x0 = 100, y0 = 20. Only
     * luminance bytes are set to 0 for dark modules; the rest of the buffer stays 0xff.
     */
    private static byte[] frameWithQr(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) - 40;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        int x0 = (width - side) / 2, y0 = (height - side) / 2;
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (qr.get(x, y)) frame[(y0 + y) * width + x0 + x] = 0;
        return frame;
    }

    /**
     * Wraps the item in a one-item AppAdapter and taps the icon of its row, the same path the
     * app's grid takes; getView with no parent inflates the row on its own.
     */
    private void click(Activity host, AppInfo item) {
        ArrayList<AppInfo> items = new ArrayList<>(Collections.singletonList(item));
        View row = new AppAdapter(items, host, false).getView(0, null, null);
        row.findViewById(R.id.ivAppIcon_laytou).performClick();
    }

    /**
     * Builds an AppInfo with only a name and a URL, the two fields the click path reads.
     */
    private static AppInfo app(String name, String url) {
        AppInfo item = new AppInfo();
        item.setName(name);
        item.setUrl(url);
        return item;
    }

    /** Runs the launcher (consent, welcome pages, config and channel sync); returns the main screen's intent. */
    private Intent launchApp(Intent launch) throws Exception {
        // Runs the launch flow, which shows a consent dialog, then welcome pages, then starts the
        // main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The consent dialog appears after setup, so the test waits for it before pressing
        // continue.
        waitFor("the consent dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        ViewPager welcome = splash.findViewById(R.id.viewpage);
        // Jumps to the last welcome page, where the button leading to the main screen is reached.
        welcome.setCurrentItem(welcome.getAdapter().getCount() - 1);
        splash.findViewById(R.id.welcomebtn).performClick();
        Intent main = waitForStarted(DrabeTroActivity.class);
        // By the time the main screen starts, exactly 4 news columns have been stored in the
        // content database.
        assertEquals(4, ContentDbFacade.loadColumnList(app, 1, "news").size());
        return main;
    }

    /**
     * Sends a push broadcast to the app's own package. The content extra holds JSON with an aps
     * object carrying title, alert, contentid and modelid. For example, push(3, 1, "t", "a") gives
     * {"aps":{"title":"t","alert":"a","contentid":3,"modelid":1}}. Idling the main looper delivers
     * the broadcast before the method returns.
     */
    private void push(int contentId, int modelId, String title, String alert) {
        Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName());
        push.putExtra("title", title);
        // Title and alert are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        push.putExtra("content", "{\"aps\":{\"title\":\"" + title + "\",\"alert\":\"" + alert + "\",\"contentid\":" + contentId
                + ",\"modelid\":" + modelId + "}}");
        push.putExtra("custom_content", "{\"key\":\"news\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every notification the app has posted and not cancelled, as the NotificationManager shadow
     * records them.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Cancels every posted notification, so later counts start from zero.
     */
    private void clearNotifications() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Replaces the active network; null means no connection, which the app treats as offline.
     */
    private void setNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }
}
