/*
 * Drives interaction screens under Robolectric against the local stub server and checks both the
 * UI and the server's stored state: native comments, Changyan comments, a vote with captcha, a
 * survey, an event with map and sign-up, and a news tip with a gallery photo. api and cyan read
 * server state directly, and lastPost reads the server's log of posted forms, so tests can check
 * exactly what the app sent. UI helpers find views by shown text, tap the nearest clickable
 * ancestor and fill edit boxes found by id, while await polls and advances the main looper.
 * DeviceImages answers the gallery's media-store query with paths the test sets, and parcelled
 * copies intents the way they cross between screens.
 */
package com.drabetro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.drabetro.mobile.activity.DrabeTroActionDetail;
import com.drabetro.mobile.activity.DrabeTroActionMapShow;
import com.drabetro.mobile.activity.DrabeTroActionSignUpDetail;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroComment;
import com.drabetro.mobile.activity.DrabeTroSurveyDetail;
import com.drabetro.mobile.activity.DrabeTroVoteDetail;
import com.drabetro.mobile.activity.comments.DrabeTroCyComment;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.pic.PicGalleryActivity;
import com.drabetro.mobile.view.VoteCodeDialog;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Interaction: native and Changyan comments, votes, surveys, events, news tips. */
public class InteractionTest extends AppTestBase {

    /** GETs a server call (controller/action plus query) and returns its JSON answer. */
    static JSONObject api(String call, String query) throws Exception {
        // A call such as "comment/index" splits into controller and action; a call without a slash
        // throws ArrayIndexOutOfBoundsException.
        String[] ca = call.split("/");
        URL url = new URL("http://" + host + "/mobile/index.php?app=mobile&controller=" + ca[0] + "&action=" + ca[1] + "&" + query);
        try (InputStream in = url.openStream()) {
            // With the "\A" delimiter, next() returns the whole body; an empty body throws
            // NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The last form the app posted to the call (server's posts/index). */
    static JSONObject lastPost(String call) throws Exception {
        JSONArray posts = api("posts/index", "").getJSONArray("data");
        // Scans from the newest entry, so a repeated call returns its latest form; returns null if
        // the call never posted.
        for (int i = posts.length() - 1; i >= 0; i--) if (call.equals(posts.getJSONObject(i).getString("call"))) return posts.getJSONObject(i);
        return null;
    }

    static void alertIs(String message) throws Exception {
        await("alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Dismissing means a later alertIs waits for a dialog that is showing again, not this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** POSTs a form to the Changyan endpoints of the server. */
    static JSONObject cyan(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + path).openConnection();
        // Allowing output turns the request into a POST; it is sent when the response is read.
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    static JSONObject findComment(JSONArray list, String content) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("content").equals(content)) return list.getJSONObject(i);
            JSONArray replies = list.getJSONObject(i).optJSONArray("followdata");
            // Searches nested replies recursively, at any depth.
            if (replies != null && findComment(replies, content) != null) return findComment(replies, content);
        }
        return null;
    }

    /** Like waitFor, but lets the main looper's clock run on, for the app's delayed posts (pull-refresh, dialogs). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Clicks the nearest clickable parent of the shown text, as a finger on it would. */
    static void tap(View root, String text) {
        // Depth-first over shown views, so the first match in layout order wins.
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View view, String text) {
        // Hidden subtrees are skipped, so text on an invisible page never matches.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The shown edit boxes with the id, in layout order. */
    static List<EditText> edits(View view, int id) {
        List<EditText> out = new ArrayList<>();
        if (!view.isShown()) return out;
        // Every view with this id is cast to EditText.
        if (view.getId() == id) out.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(edits(((ViewGroup) view).getChildAt(i), id));
        return out;
    }

    /** Opens a module list screen as the Discover grid does (AppAdapter) and taps the item with the title; returns the started detail intent. */
    static Intent openFromList(Class<? extends Activity> home, String type, String title, Class<?> detail) throws Exception {
        // The extras the Discover grid sends: isTab false, a title and the module type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), home).putExtra("isTab", false).putExtra("titleName", "t").putExtra("type", type);
        Activity list = Robolectric.buildActivity(home, intent).setup().get();
        await("the list item " + title, () -> find(list.getWindow().getDecorView(), title) != null);
        tap(list.getWindow().getDecorView(), title);
        return waitForStarted(detail);
    }

    static void toastIs(String text) throws Exception {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the list row that shows the text (the app's item click). */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) {
                // Only rows on screen are searched; adding the first visible position turns the
                // child index into the adapter position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, position);
                return;
            }
        throw new AssertionError("no row shows " + text);
    }

    static void tapMenu(int item) {
        // The row menu is the latest popup window; the tests use item 0 to support, 1 to reply and
        // 2 to report.
        AdapterView<?> grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // The click is made with no view, by position and id alone.
        grid.performItemClick(null, item, item);
    }

    static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.comment_bottom_Content)).setText(text);
        screen.findViewById(R.id.comment_bottom_send_btn).performClick();
    }

    @Test
    public void nativeCommentsReadPostReplySupportReport() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrabeTroComment.class).putExtra("topicid", 1).putExtra("title", "t");
        DrabeTroComment screen = Robolectric.buildActivity(DrabeTroComment.class, intent).setup().get();
        // The pull-to-refresh wrapper holds the ListView that shows the rows.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_item_news)).getRefreshableView();
        await("the seeded comment", () -> texts(list).contains("写得很好"));

        screen.findViewById(R.id.input_comment_edit).performClick();
        // Empty content is refused with a toast before anything is posted.
        send(screen, "");
        toastIs(screen.getString(R.string.CommentContentNotNull));
        send(screen, "测试评论一");
        toastIs(screen.getString(R.string.CommentSuccess));
        await("the new comment", () -> texts(list).contains("测试评论一"));
        // The new comment is stored on the server, not only shown.
        assertTrue(findComment(api("comment/index", "topicid=1").getJSONArray("data"), "测试评论一") != null);
        // Snapshot before supporting, so the expected counts can be worked out from it.
        JSONObject seeded = findComment(api("comment/index", "topicid=1").getJSONArray("data"), "写得很好");
        tapRow(list, "写得很好");
        tapMenu(0);
        toastIs(screen.getString(R.string.SurportSuccess));
        // One above the seed: a seeded 5 expects "6 " followed by the support label.
        int supports = seeded.getInt("supports") + 1;
        await("the raised count", () -> texts(list).contains(supports + " " + screen.getString(R.string.Surport)));
        assertEquals(supports, findComment(api("comment/index", "topicid=1").getJSONArray("data"), "写得很好").getInt("supports"));

        tapRow(list, "写得很好");
        // Item 1 starts a reply to the tapped comment, so the next send posts a reply.
        tapMenu(1);
        send(screen, "测试回复");
        toastIs(screen.getString(R.string.CommentSuccess));
        JSONObject reply = findComment(api("comment/index", "topicid=1").getJSONArray("data"), "测试回复");
        // The reply is stored under its parent: followid equals the parent's commentid.
        assertEquals(seeded.getInt("commentid"), reply.getInt("followid"));
        await("the nested reply", () -> texts(list).contains("测试回复"));

        tapRow(list, "写得很好");
        tapMenu(2);
        toastIs(screen.getString(R.string.ReportJUSuccess));
        // Reporting raises the stored report count by one.
        assertEquals(seeded.getInt("reports") + 1, findComment(api("comment/index", "topicid=1").getJSONArray("data"), "写得很好").getInt("reports"));
    }

    @Test
    public void changyanCommentsPostListLikeReply() throws Exception {
        // the app decides by the saved splash config (AppUtils.loadAppConfig)
        RuntimeEnvironment.getApplication().getSharedPreferences("SplashData_info", 0).edit()
                .putInt("sohu_changyan", 1).putString("sohu_changyan_appid", "local").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrabeTroCyComment.class).putExtra("topicid", 3).putExtra("title", "t");
        DrabeTroCyComment screen = Robolectric.buildActivity(DrabeTroCyComment.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_item_news)).getRefreshableView();
        await("the empty list", () -> screen.findViewById(R.id.comment_blank_imageBtn).isShown());

        screen.findViewById(R.id.input_comment_edit).performClick();
        // A single space is refused like empty content.
        send(screen, " ");
        toastIs(screen.getString(R.string.CommentContentNotNull));
        send(screen, "畅言评论");
        await("the posted comment", () -> texts(list).contains("畅言评论"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发表成功,id:"));
        // Maps the app's topic source id 3 to the server's topic_id, which the listing needs.
        long topic = cyan("/changyan/api/2/topic/load", "client_id=local&topic_source_id=3").getLong("topic_id");
        // The first comment on the first page of ten.
        JSONObject listed = cyan("/api/2/topic/comments", "client_id=local&topic_id=" + topic + "&page_size=10&page_no=1").getJSONArray("comments").getJSONObject(0);
        assertEquals("畅言评论", listed.getString("content"));

        tapRow(list, "畅言评论");
        tapMenu(0);
        // The first like reports a count of 1.
        toastIs("顶数1");
        await("the like count", () -> texts(list).contains("1 " + screen.getString(R.string.Surport)));
        tapRow(list, "畅言评论");
        tapMenu(0);
        // A second like is refused and the stored count stays 1.
        toastIs("已经顶过");
        assertEquals(1, cyan("/api/2/topic/comments", "client_id=local&topic_id=" + topic + "&page_size=10&page_no=1").getJSONArray("comments").getJSONObject(0).getInt("support_count"));

        tapRow(list, "畅言评论");
        tapMenu(1);
        send(screen, "畅言回复");
        await("the reply", () -> texts(list).contains("畅言回复"));
        JSONObject reply = cyan("/api/2/topic/comments", "client_id=local&topic_id=" + topic + "&page_size=10&page_no=1").getJSONArray("comments").getJSONObject(0);
        // The reply's reply_id points at the comment it answers.
        assertEquals(listed.getLong("comment_id"), reply.getLong("reply_id"));
    }

    @Test
    public void voteWithCaptchaShowsResults() throws Exception {
        Intent intent = openFromList(DrabeTroHomeVote.class, "app:vote", "投票1：你最喜欢的公园", DrabeTroVoteDetail.class);
        // The list item carries contentid 46 to the detail screen.
        assertEquals(46, intent.getIntExtra("contentid", 0));
        // Vote counts before voting, to compare afterwards.
        JSONArray before = api("vote/content", "contentid=46").getJSONObject("data").getJSONArray("options");
        DrabeTroVoteDetail screen = Robolectric.buildActivity(DrabeTroVoteDetail.class, intent).setup().get();
        await("the choices", () -> find(screen.getWindow().getDecorView(), "滨江公园") != null);
        screen.findViewById(R.id.signSendBtn).performClick();
        // Sending with no choice only shows a toast.
        toastIs(screen.getString(R.string.HadNotChooseItem));

        tap(screen.getWindow().getDecorView(), "滨江公园");
        // openCaptcha presses send and returns once the captcha dialog shows and its image URL has
        // loaded.
        VoteCodeDialog dialog = openCaptcha(screen);
        dialog.findViewById(R.id.sure_btn).performClick();
        toastIs("验证码内容不能为空");
        // A wrong code is refused before any vote counts.
        dialog.codeInput.setText("0");
        dialog.findViewById(R.id.sure_btn).performClick();
        toastIs("验证码错误");

        // Presses send again and takes whatever captcha dialog is latest and showing.
        dialog = openCaptcha(screen);
        WebView image = dialog.findViewById(R.id.code_im);
        // Fetches the page the captcha WebView loaded; stripping tags and trimming leaves the code
        // to type in.
        String page = new Scanner(new URL(shadowOf(image).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        dialog.codeInput.setText(page.replaceAll("<[^>]*>", "").trim());
        dialog.findViewById(R.id.sure_btn).performClick();
        toastIs(screen.getString(R.string.TouPiaoAppSuccess));
        ListView results = screen.findViewById(R.id.show_result_choiceList);
        assertTrue(results.isShown());
        JSONArray options = api("vote/content", "contentid=46").getJSONObject("data").getJSONArray("options");
        // The test expects the tapped choice to be option 1, which gains one vote while option 0
        // stays the same.
        assertEquals(before.getJSONObject(1).getInt("votes") + 1, options.getJSONObject(1).getInt("votes"));
        assertEquals(before.getJSONObject(0).getInt("votes"), options.getJSONObject(0).getInt("votes"));
        List<String> shown = texts(results);
        // The results list shows the server's percent for the choice followed by "%".
        assertTrue(shown.toString(), shown.contains("滨江公园") && shown.contains(options.getJSONObject(1).get("percent") + "%"));
    }

    static VoteCodeDialog openCaptcha(Activity screen) throws Exception {
        screen.findViewById(R.id.signSendBtn).performClick();
        await("the captcha dialog", () -> ShadowDialog.getLatestDialog() instanceof VoteCodeDialog && ShadowDialog.getLatestDialog().isShowing());
        VoteCodeDialog dialog = (VoteCodeDialog) ShadowDialog.getLatestDialog();
        // Waits until the captcha WebView has loaded a URL, so the code page can be read.
        await("the captcha image", () -> shadowOf((WebView) dialog.findViewById(R.id.code_im)).getLastLoadedUrl() != null);
        return dialog;
    }

    @Test
    public void surveyAnswerChecksRequiredAndSendsOtherText() throws Exception {
        Intent intent = openFromList(DrabeTroHomeSurvey.class, "app:survey", "问卷1：公共交通满意度", DrabeTroSurveyDetail.class);
        DrabeTroSurveyDetail screen = Robolectric.buildActivity(DrabeTroSurveyDetail.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        await("the questions", () -> find(root, "地铁") != null);
        screen.findViewById(R.id.signSendBtn).performClick();
        // Required answers left empty bring an alert instead of a post.
        alertIs(screen.getString(R.string.MustContentNotNull));

        // The first "other" text box goes out as q1_other; the first multi-line box goes out as
        // q2.
        edits(root, R.id.drabetro_multchoose_item_combin_edit_et).get(0).setText("骑车");
        edits(root, R.id.drabetro_et_mult).get(0).setText("多开公交线路");
        screen.findViewById(R.id.signSendBtn).performClick();
        toastIs("提交成功");
        assertTrue(screen.isFinishing());
        JSONObject post = lastPost("survey/answer");
        // Form values are posted as strings, hence "48".
        assertEquals("48", post.getString("contentid"));
        assertEquals("骑车", post.getString("q1_other"));
        assertEquals("多开公交线路", post.getString("q2"));
    }

    @Test
    public void eventDetailMapAndSignUp() throws Exception {
        Intent intent = openFromList(DrabeTroHomeAction.class, "app:activity", "活动1：周末志愿服务", DrabeTroActionDetail.class);
        DrabeTroActionDetail detail = Robolectric.buildActivity(DrabeTroActionDetail.class, intent).setup().get();
        // Read before signing up, for both the shown count and the expected rise.
        int signed = api("activity/content", "contentid=43").getJSONObject("data").getInt("signed");
        await("the event", () -> texts(detail).contains("市民广场"));
        // The detail shows the count taken from the server.
        assertTrue(texts(detail).toString(), texts(detail).contains("已 " + signed + "人报名"));
        assertTrue(texts(detail).toString(), texts(detail).contains("欢迎报名"));

        detail.findViewById(R.id.action_map_btn).performClick();
        DrabeTroActionMapShow map = Robolectric.buildActivity(DrabeTroActionMapShow.class, waitForStarted(DrabeTroActionMapShow.class)).setup().get();
        LatLng centre = ((MapView) map.findViewById(R.id.map_show)).getMap().getMapStatus().target;
        // The map is centred on the event's coordinates, checked to within 1e-9.
        assertEquals(39.915, centre.latitude, 1e-9);
        assertEquals(116.404, centre.longitude, 1e-9);
        map.findViewById(R.id.send_btn).performClick();
        // The send button starts an intent whose data is a geo URI of the same point.
        assertEquals("geo:39.915,116.404", shadowOf(map).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.action_sign_up_btn).performClick();
        DrabeTroActionSignUpDetail signUp = Robolectric.buildActivity(DrabeTroActionSignUpDetail.class,
                waitForStarted(DrabeTroActionSignUpDetail.class)).setup().get();
        View root = signUp.getWindow().getDecorView();
        await("the form", () -> find(root, "女") != null);
        signUp.findViewById(R.id.signSendBtn).performClick();
        alertIs(signUp.getString(R.string.MustContentNotNull));
        // The first single-line field is the name, the second the phone.
        edits(root, R.id.drabetro_et_signle).get(0).setText("张三");
        edits(root, R.id.drabetro_et_signle).get(1).setText("13900000000");
        // Choosing the second gender option is posted as gender "2".
        tap(root, "女");
        signUp.findViewById(R.id.signSendBtn).performClick();
        toastIs("提交成功");
        assertTrue(signUp.isFinishing());
        JSONObject post = lastPost("activity/add");
        assertEquals("43", post.getString("contentid"));
        assertEquals("张三", post.getString("realname"));
        assertEquals("13900000000", post.getString("phone"));
        assertEquals("2", post.getString("gender"));
        // The server's count rose by exactly one.
        assertEquals(signed + 1, api("activity/content", "contentid=43").getJSONObject("data").getInt("signed"));
    }

    @Test
    public void newsTipWithGalleryPhotoIsUploadedAndSent() throws Exception {
        // Two PNG files of different sizes, so the upload can be told apart by its length.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tip.png");
        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "street.png");
        try (FileOutputStream out = new FileOutputStream(photo); FileOutputStream otherOut = new FileOutputStream(other)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, otherOut);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrabeTroBaoLiaoNew.class).putExtra("isTab", false).putExtra("titleName", "爆料");
        DrabeTroBaoLiaoNew screen = Robolectric.buildActivity(DrabeTroBaoLiaoNew.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // The form is ready once both contact fields show.
        await("the contact fields", () -> edits(root, R.id.drabetro_et_signle).size() == 2);
        screen.findViewById(R.id.send_btn).performClick();
        // Title is checked before content, so each empty field gets its own toast in this order.
        toastIs(screen.getString(R.string.BaolliaoAppTitleNotNull));
        ((EditText) screen.findViewById(R.id.baoliao_title)).setText("路灯坏了");
        screen.findViewById(R.id.send_btn).performClick();
        toastIs(screen.getString(R.string.BaolliaoAppContentNotNull));
        ((EditText) screen.findViewById(R.id.baoliao_content)).setText("人民路的路灯不亮");
        edits(root, R.id.drabetro_et_signle).get(0).setText("13900000000");

        // the add tile opens the camera/gallery choice; the gallery lists the device's images
        screen.findViewById(R.id.take_photos).performClick();
        GridView grid = screen.findViewById(R.id.baoliao_pics_gridview);
        // Before any photo the grid holds one tile, the add tile.
        await("the add tile", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // The second option in the choice dialog opens the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_option_two).performClick();
        Intent pick = waitForStarted(PicGalleryActivity.class);
        // Must be set before the provider is created and the gallery queries it.
        DeviceImages.paths = new String[] {other.getPath(), photo.getPath()};
        // Registers DeviceImages under the media store's authority, so the gallery's query reaches
        // it.
        Robolectric.buildContentProvider(DeviceImages.class).create(MediaStore.AUTHORITY);
        // The gallery gets a parcelled copy, as it would on a device.
        PicGalleryActivity gallery = Robolectric.buildActivity(PicGalleryActivity.class, parcelled(pick)).setup().get();
        GridView photos = gallery.findViewById(R.id.galleryitem_grid);
        await("the gallery images", () -> photos.getChildCount() == 2 && photos.isShown());
        // The test expects the second cell to be tip.png, following the order of paths.
        photos.getChildAt(1).findViewById(R.id.item_picturelist_select).performClick();
        // previewing hides the preview button; the submit stays at the bottom, clear of the title bar's back
        gallery.findViewById(R.id.gallery_preview).performClick();
        // Runs pending layout so the submit button's position can be read.
        shadowOf(Looper.getMainLooper()).idle();
        View submit = gallery.findViewById(R.id.gallery_submit);
        assertTrue(submit.getTop() >= gallery.findViewById(R.id.title_layout).getBottom());
        // the preview's toggle unselects the photo it shows, then selects it again
        gallery.findViewById(R.id.gallery_select).performClick();
        // With nothing selected, submit is disabled.
        assertFalse(submit.isEnabled());
        gallery.findViewById(R.id.gallery_select).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(gallery.isFinishing());
        // The result goes back to the tip screen as a parcelled copy, under the request's intent.
        shadowOf(screen).receiveResult(pick, shadowOf(gallery).getResultCode(), parcelled(shadowOf(gallery).getResultIntent()));
        // The chosen photo adds one tile beside the add tile.
        await("the photo tile", () -> grid.getChildCount() == 2);

        screen.findViewById(R.id.send_btn).performClick();
        toastIs("提交成功，感谢您的参与");
        assertTrue(screen.isFinishing());
        JSONObject post = lastPost("baoliao/baoliao");
        assertEquals("路灯坏了", post.getString("title"));
        assertEquals("人民路的路灯不亮", post.getString("content"));
        assertEquals("13900000000", post.getString("phone"));
        // The server stores the upload under the posted image value followed by "_" and the file
        // name.
        URL uploaded = new URL("http://" + host + "/files/" + post.getString("image") + "_tip.png");
        try (InputStream in = uploaded.openStream()) {
            // Equal length shows the whole file was uploaded.
            assertEquals(photo.length(), readAll(in).length);
        }
    }

    /** The device's media store: one image. */
    public static class DeviceImages extends ContentProvider {
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every row comes from paths and sits in the bucket "Camera"; the query's arguments
            // are ignored, and paths must be set before it runs.
            MatrixCursor images = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME});
            for (String path : paths) images.addRow(new Object[] {path, "Camera"});
            return images;
        }

        /**
         * true reports the provider as ready to take queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The intent as the other screen gets it on a device: a copy through a Parcel, not the same list objects. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds so reading starts where writing began.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Recycled only after the copy has been read out.
        parcel.recycle();
        return copy;
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
