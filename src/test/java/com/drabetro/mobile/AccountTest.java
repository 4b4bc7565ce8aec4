/*
 * Robolectric tests that drive the account screens and check their results against the live server
 * at host, which they also query directly over HTTP. The helpers type into fields and tap views
 * only after asserting that the view is shown, or for taps also clickable, then idle the main
 * looper. Tests then check toasts, started intents, the user_info preferences and the member data
 * the server returns on login. SMS codes and new passwords are read from what the server prints on
 * System.out, which serverPrints can capture only when the server runs in this JVM. Members get
 * fresh names from newName, so tests do not collide on a shared server.
 */
package com.drabetro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import com.drabetro.mobile.activity.DrabeTroAboutUs;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroCenterChange;
import com.drabetro.mobile.activity.DrabeTroCenterMessage;
import com.drabetro.mobile.activity.DrabeTroChangPhone;
import com.drabetro.mobile.activity.DrabeTroCheckCaptcha;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account: share, login/register/reset/third-party, phone code, Me tab, profile. */
public class AccountTest extends AppTestBase {
    /**
     * Appended to every name, so two names made in the same millisecond still differ.
     */
    private static int serial;

    @Test
    public void shareOfAnArticleOpensSystemChooserWithTitleAndLink() throws Exception {
        // Extras are used with the keys the detail screen reads. started() then picks up the
        // launched intent, and the activity is built from it.
        Intent open = new Intent().putExtra("contentid", 1).putExtra("offlilne", false);
        ShareHelper.startDetailActivity(Robolectric.buildActivity(Activity.class).get(), open, 1);
        Activity detail = Robolectric.buildActivity(DrabeTroArticaleDetail.class, started(DrabeTroArticaleDetail.class)).setup().get();
        WebView page = find(detail.getWindow().getDecorView(), WebView.class);
        // The article HTML loads asynchronously, so the test waits until loadDataWithBaseURL has
        // been called.
        waitFor("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("城市绿道全线贯通"));
        tap(detail.findViewById(R.id.tool_free_imgBtn));
        // With null, started accepts any activity and never reads the intent's component.
        Intent chooser = started(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("城市绿道全线贯通", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The message argument shows the actual share text if the assertion fails.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://" + host + "/page/share-1"));
    }

    @Test
    public void newMemberRegistersAndLogsIn() throws Exception {
        // Form 1 opens the registration form.
        DrabeTroLoginActivity register = loginScreen(1);
        String name = newName();
        type(register, R.id.setting_register_name_et, name);
        type(register, R.id.setting_register_email_et, "not-an-email");
        type(register.findViewById(R.id.setting_register_password_et).findViewById(R.id.input_edit), "secret1");
        // The register button stays unclickable until both agreement views are tapped.
        assertFalse(register.findViewById(R.id.setting_register_btn).isClickable());
        tap(register.findViewById(R.id.agree_checkbox));
        tap(register.findViewById(R.id.btn_register_privacy_agree));
        tap(register.findViewById(R.id.setting_register_btn));
        // The email is checked on the client, so the toast is already there once tap has idled the
        // looper.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(register, R.id.setting_register_email_et, name + "@example.com");
        tap(register.findViewById(R.id.setting_register_btn));
        // A successful registration logs the member in and closes the screen.
        waitFor("registration", register::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, userPrefs().getString("userName", ""));

        // Clearing the preferences is how the test logs out.
        userPrefs().edit().clear().commit(); // logged out
        DrabeTroLoginActivity login = loginScreen(0);
        type(login, R.id.setting_login_name_et, name);
        type(login, R.id.setting_login_password_et, "wrong1");
        assertFalse(login.findViewById(R.id.setting_login_btn).isClickable());
        tap(login.findViewById(R.id.btn_privacy_agree));
        tap(login.findViewById(R.id.setting_login_btn));
        // The server's answer arrives asynchronously, so the test waits for the toast instead of
        // reading it at once.
        waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.setting_login_password_et, "secret1");
        tap(login.findViewById(R.id.setting_login_btn));
        waitFor("login", login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, userPrefs().getString("userName", ""));
        assertTrue(userPrefs().getInt("userid", 0) > 1);
        assertFalse(userPrefs().getString("userauth", "").isEmpty());
        // Compares the key from a fresh server login with the one the app wrote to files/authkey,
        // so the test relies on the server returning the same key on each login.
        String authKey = post("login", "username", name, "password", AppUtils.md5("secret1")).getJSONObject("data").getString("authkey");
        assertEquals(authKey, new String(Files.readAllBytes(new File(login.getFilesDir(), "authkey").toPath()), "UTF-8"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        String name = newMember();
        DrabeTroLoginActivity login = loginScreen(0);
        tap(login.findViewById(R.id.setting_login_lostPassTv));
        assertTrue(login.findViewById(R.id.setting_forget_layout).isShown());
        type(login, R.id.setting_forget_name_et, name);
        type(login, R.id.setting_forget_email_et, "other@example.com");
        tap(login.findViewById(R.id.setting_forget_up_btn));
        waitFor("the refusal", () -> "用户名与邮箱不匹配".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.setting_forget_email_et, name + "@example.com");
        // The server prints the new password, and group 1 of the pattern captures it.
        String password = serverPrints("New password for " + name + ": (\\w+)", () -> tap(login.findViewById(R.id.setting_forget_up_btn)));
        waitFor("the login form", () -> login.findViewById(R.id.setting_login_layout).isShown());
        assertEquals("新密码已发送到您的邮箱", ShadowToast.getTextOfLatestToast());
        // Passwords are sent to the server as AppUtils.md5 hashes, as the app does.
        assertTrue(post("login", "username", name, "password", AppUtils.md5(password)).getBoolean("state"));
    }

    @Test
    public void thirdPartyLoginRunsAndShowsTheSignInFailure() throws Exception {
        // Verify mode off, and only the qq platform listed, so only its button shows and the
        // wechat one stays hidden.
        saveConfig(0, "[{\"index\":1,\"appid\":\"\",\"appkey\":\"\",\"appsecret\":\"\",\"redirect_uri\":\"\",\"text\":\"QQ\",\"alias\":\"qq\",\"islogin\":true}]");
        Robolectric.buildActivity(DrabeTroTabActivity.class).setup(); // the main screen registers the platforms at start
        DrabeTroLoginActivity login = loginScreen(0);
        View qq = login.findViewById(R.id.login_qq);
        assertTrue(qq.isShown());
        assertFalse(login.findViewById(R.id.login_wechat).isShown());
        tap(qq);
        // Before agreeing, a tap only shows the prompt.
        assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast());
        tap(login.findViewById(R.id.btn_privacy_agree));
        tap(qq);
        waitFor("the sign-in failure", () -> "授权出错".equals(ShadowToast.getTextOfLatestToast()));
        // userid still 0 means no login took place.
        assertEquals(0, userPrefs().getInt("userid", 0));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registrationInVerifyModeNeedsTheSmsCode() throws Exception {
        // mobilecode 1 makes registration go through the SMS check screen instead of logging in
        // directly.
        saveConfig(1, "[]");
        DrabeTroLoginActivity register = loginScreen(1);
        String name = newName();
        type(register, R.id.setting_register_name_et, name);
        type(register, R.id.setting_register_email_et, name + "@example.com");
        type(register.findViewById(R.id.setting_register_password_et).findViewById(R.id.input_edit), "secret1");
        tap(register.findViewById(R.id.agree_checkbox));
        tap(register.findViewById(R.id.btn_register_privacy_agree));
        tap(register.findViewById(R.id.setting_register_btn));
        Intent next = started(DrabeTroCheckCaptcha.class);
        assertTrue(register.isFinishing());
        Activity check = Robolectric.buildActivity(DrabeTroCheckCaptcha.class, next).setup().get();
        TextView send = check.findViewById(R.id.check_phone_send_tv);
        // A ten-digit number keeps the send button disabled. Eleven digits enable it.
        type(check, R.id.check_phone_et, "1391234567");
        assertFalse(send.isClickable());
        type(check, R.id.check_phone_et, "13912345678");
        String code = serverPrints("SMS code for 13912345678: (\\d+)", () -> tap(send));
        // The countdown is written into the send button's own text.
        waitFor("the countdown", () -> send.getText().toString().endsWith("秒后重新获取"));
        // Three digits keep the submit button disabled. Four enable it, and the wrong code then
        // draws the server's refusal.
        type(check, R.id.check_phone_back_et, "000");
        assertFalse(check.findViewById(R.id.send_check_number).isClickable());
        type(check, R.id.check_phone_back_et, "0000");
        tap(check.findViewById(R.id.send_check_number));
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.check_phone_back_et, code);
        tap(check.findViewById(R.id.send_check_number));
        waitFor("registration", check::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, userPrefs().getString("userName", ""));
        // The server's login data shows the phone bound during registration.
        assertEquals("13912345678", post("login", "username", name, "password", AppUtils.md5("secret1")).getJSONObject("data").getString("mobile"));
    }

    @Test
    public void memberWithoutPhoneBindsOneAtLoginAndChangesItInTheProfile() throws Exception {
        saveConfig(1, "[]");
        String name = newMember();
        // In verify mode a member without a phone is sent to the check screen, so the login screen
        // finishes without storing a userid.
        DrabeTroLoginActivity login = logIn(name);
        Intent next = started(DrabeTroCheckCaptcha.class);
        assertTrue(login.isFinishing());
        assertEquals(0, userPrefs().getInt("userid", 0));
        Activity check = Robolectric.buildActivity(DrabeTroCheckCaptcha.class, next).setup().get();
        type(check, R.id.check_phone_et, "13700000001");
        String code = serverPrints("SMS code for 13700000001: (\\d+)", () -> tap(check.findViewById(R.id.check_phone_send_tv)));
        type(check, R.id.check_phone_back_et, code);
        tap(check.findViewById(R.id.send_check_number));
        waitFor("binding", check::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, userPrefs().getString("userName", ""));
        assertEquals("13700000001", userPrefs().getString("userphone", ""));

        // With a phone bound, the profile shows the phone row, which stays hidden for members
        // without one.
        DrabeTroCenterMessage profile = Robolectric.buildActivity(DrabeTroCenterMessage.class).setup().get();
        TextView phone = profile.findViewById(R.id.user_phone);
        assertEquals("13700000001", phone.getText().toString());
        tap(profile.findViewById(R.id.user_phone_layout));
        Intent change = started(DrabeTroChangPhone.class);
        DrabeTroChangPhone changer = Robolectric.buildActivity(DrabeTroChangPhone.class, change).setup().get();
        type(changer, R.id.check_phone_et, "13700000002");
        String code2 = serverPrints("SMS code for 13700000002: (\\d+)", () -> tap(changer.findViewById(R.id.check_phone_send_tv)));
        type(changer, R.id.check_phone_back_et, code2);
        tap(changer.findViewById(R.id.send_check_number));
        waitFor("the new phone", () -> "13700000002".equals(userPrefs().getString("userphone", "")));
        // Cancel closes the changer with result code 9998. receiveResult then hands that result to
        // the profile as the framework would.
        tap(changer.findViewById(R.id.cancel_btn));
        assertTrue(changer.isFinishing());
        assertEquals(9998, shadowOf(changer).getResultCode());
        shadowOf(profile).receiveResult(change, 9998, shadowOf(changer).getResultIntent());
        assertEquals("13700000002", phone.getText().toString());
        assertEquals("13700000002", post("login", "username", name, "password", AppUtils.md5("secret1")).getJSONObject("data").getString("mobile"));
    }

    @Test
    public void meTabOpensLoginAndThenShowsTheMember() throws Exception {
        DrabeTroTabActivity host = Robolectric.buildActivity(DrabeTroTabActivity.class).setup().get();
        ViewGroup tabs = host.findViewById(R.id.hometab_itemgroup);
        // The Me tab is the last item of the tab bar.
        View meTab = tabs.getChildAt(tabs.getChildCount() - 1);
        assertTrue(texts(meTab).contains("我的"));
        tap(meTab);
        // Robolectric's TabHost starts no child activity: start the tab's intent as LocalActivityManager would
        TabHost tabHost = host.findViewById(R.id.mytabhost);
        assertEquals("app:me", tabHost.getCurrentTabTag());
        Intent tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
        // The controller is kept so the screen can be paused and resumed after login.
        ActivityController<DrabeTroMe> meController = Robolectric.buildActivity(DrabeTroMe.class, tab).setup();
        DrabeTroMe me = meController.get();
        assertTrue(texts(me).contains("点击登录"));
        assertTrue(texts(me).containsAll(Arrays.asList("字体大小", "推送", "离线下载", "清除缓存", "关于")));
        assertFalse(me.findViewById(R.id.tuijianSetting_layout).isShown());
        tap(me.findViewById(R.id.guanyuSetting_layout));
        // The default -1 tells a missing extra apart from the expected 0.
        assertEquals(0, started(DrabeTroAboutUs.class).getIntExtra("aboutType", -1));

        tap(me.findViewById(R.id.user_login_tv));
        Intent toLogin = started(DrabeTroLoginActivity.class);
        String name = newMember();
        DrabeTroLoginActivity login = Robolectric.buildActivity(DrabeTroLoginActivity.class, toLogin).setup().get();
        type(login, R.id.setting_login_name_et, name);
        type(login, R.id.setting_login_password_et, "secret1");
        tap(login.findViewById(R.id.btn_privacy_agree));
        tap(login.findViewById(R.id.setting_login_btn));
        waitFor("login", login::isFinishing);
        // Pausing and resuming makes the Me screen read the login state again.
        meController.pause().resume();
        assertTrue(texts(me).contains(name));
        tap(me.findViewById(R.id.user_header_image));
        started(DrabeTroCenterMessage.class);
    }

    @Test
    public void profileEditsAreSavedOnTheServer() throws Exception {
        String name = newMember();
        logIn(name);
        DrabeTroCenterMessage profile = Robolectric.buildActivity(DrabeTroCenterMessage.class).setup().get();
        assertTrue(texts(profile).contains(name));
        assertFalse(profile.findViewById(R.id.user_phone_layout).isShown());

        // A refused value shows its toast, and the result code 0 is then unused. Accepted values
        // expect the code each row's change screen returns: 9999 name, 9997 QQ, 9996 address.
        edit(profile, R.id.user_name_layout, "", "用户名不能为空", 0);
        edit(profile, R.id.user_name_layout, "新昵称", null, 9999);
        edit(profile, R.id.user_qq_layout, "12a", "QQ号格式不正确", 0);
        edit(profile, R.id.user_qq_layout, "123456", null, 9997);
        edit(profile, R.id.user_addrass_layout, "幸福路1号", null, 9996);
        tap(profile.findViewById(R.id.user_sex_layout));
        // Picking the female item is saved on the server as "女".
        tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.female));
        tap(profile.findViewById(R.id.user_birthday_layout));
        // The positive button keeps the date picker's current date, so only the yyyy-MM-dd format
        // is checked.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        String birthday = ((TextView) profile.findViewById(R.id.user_birthday)).getText().toString();
        assertTrue(birthday, birthday.matches("\\d{4}-\\d{2}-\\d{2}"));

        tap(profile.findViewById(R.id.send_btn));
        waitFor("the save", profile::isFinishing);
        assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新昵称", userPrefs().getString("usertruename", ""));
        JSONObject saved = post("login", "username", name, "password", AppUtils.md5("secret1")).getJSONObject("data");
        assertEquals("新昵称", saved.getString("usertruename"));
        assertEquals("女", saved.getString("usersex"));
        assertEquals(birthday, saved.getString("userbirthday"));
        assertEquals("123456", saved.getString("userqq"));
        assertEquals("幸福路1号", saved.getString("useraddress"));
    }

    @Test
    public void avatarIsUploadedAndLogOutForgetsTheMember() throws Exception {
        String name = newMember();
        logIn(name);
        DrabeTroCenterMessage profile = Robolectric.buildActivity(DrabeTroCenterMessage.class).setup().get();
        tap(profile.findViewById(R.id.user_header_image_layout));
        // Item 1 of the avatar dialog opens the gallery chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = started(null);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // A real 300 by 300 JPEG is written so the app can read the picked file.
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        picked.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the file Uri from the gallery makes the profile start a crop with a 240-pixel
        // output.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started(null);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(240, crop.getIntExtra("outputX", 0));
        // The cropped bitmap comes back in the data extra, and this starts the upload.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
        waitFor("the upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = post("login", "username", name, "password", AppUtils.md5("secret1")).getJSONObject("data").getString("avatar");
        assertTrue(avatar, avatar.contains("/files/"));

        tap(profile.findViewById(R.id.exit_layout));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the logout", profile::isFinishing);
        // The default -1 makes the assertion pass only if the app wrote userid 0, not if it
        // removed the key.
        assertEquals(0, userPrefs().getInt("userid", -1));
        assertEquals("", userPrefs().getString("userName", ""));
    }

    // --- helpers ---

    private void edit(DrabeTroCenterMessage profile, int row, String value, String refusal, int resultCode) throws Exception {
        tap(profile.findViewById(row));
        Intent open = started(DrabeTroCenterChange.class);
        Activity change = Robolectric.buildActivity(DrabeTroCenterChange.class, open).setup().get();
        type(change, R.id.new_change_et, value);
        tap(change.findViewById(R.id.send_btn));
        if (refusal != null) {
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
            assertFalse(change.isFinishing());
            return;
        }
        assertTrue(change.isFinishing());
        assertEquals(resultCode, shadowOf(change).getResultCode());
        shadowOf(profile).receiveResult(open, resultCode, shadowOf(change).getResultIntent());
        assertTrue(texts(profile).contains(value));
    }

    /**
     * Depth-first search in child order that returns the view itself if it matches, the first
     * matching descendant otherwise, and null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Form 0 opens the login form and 1 the registration form.
     */
    private DrabeTroLoginActivity loginScreen(int form) {
        return Robolectric.buildActivity(DrabeTroLoginActivity.class, new Intent().putExtra("isRegistActivity", form)).setup().get();
    }

    /** Logs in through the login screen. */
    private DrabeTroLoginActivity logIn(String name) throws Exception {
        DrabeTroLoginActivity login = loginScreen(0);
        type(login, R.id.setting_login_name_et, name);
        type(login, R.id.setting_login_password_et, "secret1");
        tap(login.findViewById(R.id.btn_privacy_agree));
        tap(login.findViewById(R.id.setting_login_btn));
        waitFor("login", login::isFinishing);
        return login;
    }

    /**
     * Last five digits of the clock plus the serial: a clock ending in 12345 on the third call
     * gives m12345x3.
     */
    private static String newName() {
        return "m" + System.currentTimeMillis() % 100000 + "x" + (++serial);
    }

    /** Registers a member (password secret1, email NAME@example.com) straight on the server. */
    private static String newMember() throws Exception {
        String name = newName();
        // Registration must report state true, or the test fails here.
        assertTrue(post("register", "username", name, "email", name + "@example.com", "password", AppUtils.md5("secret1")).getBoolean("state"));
        return name;
    }

    /** The server's config as the splash stores it, with the verify mode and third-party platforms the server's operator chose. */
    private static void saveConfig(int mobilecode, String platforms) throws Exception {
        // Takes the server's own splash config, overrides the verify mode and the platform list,
        // and saves it where the app reads it.
        JSONObject config = request("index", "splash").getJSONObject("data");
        config.put("mobilecode", mobilecode);
        config.getJSONObject("config").put("api", platforms);
        AppUtils.saveAppConfig(Robolectric.buildActivity(Activity.class).get(), new AppConfig(config));
    }

    private static SharedPreferences userPrefs() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
    }

    private static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    private static void type(View field, String text) {
        // Asserting isShown catches typing into a form that is hidden.
        assertTrue(field.isShown());
        ((EditText) field).setText(text);
    }

    /**
     * Idling the main looper runs work posted by the click, such as toasts, before the next line.
     * Replies from other threads still need waitFor.
     */
    private static void tap(View view) {
        assertTrue("shown", view.isShown());
        assertTrue("clickable", view.isClickable());
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next started activity (of the given class, or any when null). */
    private static Intent started(Class<?> screen) throws Exception {
        // The one-element array lets the lambda return the match.
        Intent[] found = new Intent[1];
        waitFor(screen == null ? "a started activity" : screen.getSimpleName(), () -> {
            // Each call takes one intent off Robolectric's started queue, so intents of other
            // classes seen while waiting are dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && (screen == null || screen.getName().equals(next.getComponent().getClassName()))) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the action and returns group 1 of what the server (in this JVM) prints on stdout. */
    private static String serverPrints(String regex, ThrowingRunnable action) throws Exception {
        // Autoflush makes the server's prints visible at once. The finally block restores
        // System.out even when waitFor fails.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Pattern pattern = Pattern.compile(regex);
        Matcher[] m = new Matcher[1];
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            action.run();
            // The whole captured text is searched on each poll, so the first print matching the
            // pattern wins.
            waitFor(regex, () -> (m[0] = pattern.matcher(out.toString("UTF-8"))).find());
        } finally {
            System.setOut(old);
        }
        return m[0].group(1);
    }

    /**
     * Like Runnable but allowed to throw checked exceptions.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static JSONObject post(String action, String... params) throws Exception {
        return request("member", action, params);
    }

    private static JSONObject request(String controller, String action, String... params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/mobile/index.php?app=mobile&controller="
                + controller + "&action=" + action).openConnection();
        StringBuilder body = new StringBuilder();
        // Parameters come as name and value pairs, and only values are URL-encoded. For example,
        // username, a, password, h gives username=a&password=h.
        for (int i = 0; i < params.length; i += 2)
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        // Writing a body through setDoOutput makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter reads the whole response as one token.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
