/*
 * Runs the app's launch sequence. It first fetches a splash config, then checks the network and
 * shows a declaration dialog, and on first launch shows a three-page welcome pager. It then fades
 * in a stored splash ad, fetches the config a second time, compares it with the stored copy, and
 * merges categories into the local database, ending in either an update dialog or the main
 * activity. The steps are chained through numbered handler messages and Volley callbacks that post
 * the next message. Fields carry shared state: appConfig is the latest fetched config, isJump
 * marks a required update, and adLink and adClicked decide what a splash tap does and whether
 * enterMain opens the main screen. Updates download on an AsyncTask and reach the system installer
 * only when the APK's package name and signatures match the installed app.
 */
package com.drabetro.mobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.drabetro.mobile.R;
import com.drabetro.mobile.api.ApiConstants;
import com.drabetro.mobile.api.ApiRequests;
import com.drabetro.mobile.declaration.DeclarationDialog;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.model.LinkItem;
import com.drabetro.mobile.db.ColumnDBHelper;
import com.drabetro.mobile.net.volley.StringRequests;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.ApkDownloader;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FileUriUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.view.PageIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Besides driving the launch, the activity is the click listener for the splash image and layout
 * and the EasyPermissions callback target.
 */
public class SplashActivity extends Activity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static, so it outlives this activity instance within the process; message 8 clears it when
     * the stored and fetched square versions differ.
     */
    private static boolean isFirst = true;
    /**
     * Expected cache path of the update APK for the fetched version; assigned on the worker thread
     * of ApkDownloadTask.
     */
    File apkFile;
    /**
     * The APK that installApk hands to the installer; it stays null until ApkDownloadTask finds a
     * matching cached file or a download returns one.
     */
    File apkToInstall;
    private DrabeTro app;
    private boolean isRefresh = true;
    private View mSplashLayout;
    private ImageView mSplashImg;
    private ArrayList<View> pageViews;
    /**
     * Filled in onCreate before any request, because both splash-config requests send its width
     * and height.
     */
    private DisplayMetrics dm;
    /**
     * Drawable ids for the welcome pages; initViews must assign it before initWelcomePages builds
     * one page per id.
     */
    private int[] imgIdArray = null;
    private RelativeLayout mIntroductionLayout;
    private PageIndicatorView pageIndicatorView;
    private ImageView welcomeButton;
    private ViewPager viewPager;
    private PagerAdapter vpAdaper;
    private Activity activity;
    /**
     * Set in message 8 when the installed version passes the check against
     * appConfig.getLowestId(). It routes saveConfigAndEnter to the forced dialog and stops the
     * message 5 dialog from opening the main screen.
     */
    private boolean isJump = false;
    /**
     * Latest config parsed from a splash response; stays null when no response parsed with state
     * true, which message 8 and saveConfigAndEnter test through AppUtils.isEmptyObject.
     */
    private AppConfig appConfig = null;
    /**
     * Drives the launch by message code: 7 picks the welcome pager or the ad, 0 shows the stored
     * ad, 3 enables image taps, 2 handles being offline, 8 applies the fresh config and merges
     * categories, 1 and 6 offer updates, and 5 follows a download start. The no-argument Handler
     * binds to the looper of the thread creating the activity, the main thread, so every case may
     * touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Uses the config saved by an earlier message 8 run, not the one fetched in
                    // onCreate, and publishes it as the user info until message 8 replaces it.
                    final AppConfig config = AppUtils.loadAppConfig(activity);
                    DrabeTro.setUserInfo(config);
                    adLink = config.getAdLink();
                    AppUtils.preloadMenuImage(config, activity);
                    // With no stored image the network step starts at once; otherwise it waits
                    // until the fade-in ends.
                    if (AppUtils.isEmptyString(config.getImage())) { // 没广告
                        loadDataIfOnline(config);
                        AppUtils.sendMessage(handler, 3);
                    } else { // 有广告
                        AppUtils.displayImageIfAllowed(
                                AppUtils.getImageLoader(),
                                config.getImage(), mSplashImg,
                                AppUtils.buildExactDisplayOptions(R.drawable.start));
                        // Fades the whole splash layout from transparent to opaque over 4000 ms;
                        // fill-after keeps it opaque once the animation is done instead of
                        // snapping back.
                        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                        aa.setFillAfter(true);
                        aa.setDuration(4000);
                        aa.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            // Both the network step and the image's own click listener wait for
                            // the fade to finish; during the fade only the layout listener set in
                            // initViews reacts to taps.
                            public void onAnimationEnd(Animation animation) {
                                loadDataIfOnline(config);
                                AppUtils.sendMessage(handler, 3);
                            }
                        });
                        mSplashLayout.startAnimation(aa);
                    }

                    break;
                // Optional update offered by saveConfigAndEnter, which posts this only after
                // checking that appConfig is not empty.
                case 1:
                    showOptionalUpdateDialog(appConfig.getAppDescription());
                    break;
                // Offline after the ad step: a user who already tapped the ad gets enterMain,
                // which then only closes the splash, instead of the network dialog.
                case 2:
                    if (!adClicked) {
                        showNetworkDialog();
                    } else {
                        enterMain();
                    }
                    break;
                case 3:
                    // Until this runs only the layout has a click listener; afterwards taps on the
                    // image also reach onClick.
                    mSplashImg.setOnClickListener(SplashActivity.this);
                    break;
                // Posted by ApkDownloadTask.onPreExecute, so this dialog appears as the download
                // starts.
                case 5:
                    // A dialog needs the window of the activity actually on screen, so a hosted
                    // activity builds it from its parent; every dialog here makes the same choice.
                    AlertDialog.Builder mdialog = null;
                    if (activity.getParent() != null) {
                        mdialog = new AlertDialog.Builder(activity.getParent());
                    } else {
                        mdialog = new AlertDialog.Builder(activity);
                    }

                    mdialog.setCancelable(false);
                    // The dialog cannot be cancelled and the listener consumes every key, so back
                    // acts only through this check. With isJump true neither back nor the button
                    // opens the main screen, so a forced update never leaves for it from here.
                    mdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (isJump == false) {
                                    dialog.dismiss();
                                    enterMain();
                                }
                            }
                            return true;
                        }
                    });
                    mdialog.setTitle(getString(R.string.WenXinTip));
                    mdialog.setMessage(activity.getString(R.string.downAndInstall));
                    mdialog.setPositiveButton(
                            activity.getString(R.string.sure),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (isJump == false) {
                                        dialog.dismiss();
                                        enterMain();
                                    }
                                }
                            });
                    mdialog.create().show();
                    break;
                // Forced update, posted by saveConfigAndEnter when isJump is set.
                case 6:
                    showForceUpdateDialog("你的版版本较低，需要升级才能使用");
                    break;
                case 7:
                    // 初次进入呈现欢迎页
                    if (AppUtils.isFirstCome(activity)) {
                        mIntroductionLayout.setVisibility(View.VISIBLE);
                    } else {
                        mIntroductionLayout.setVisibility(View.GONE);
                        AppUtils.sendMessage(handler, 0);
                    }
                    break;
                // Runs after the second splash fetch in loadNetworkData, even when that response
                // had state false and appConfig kept its earlier value.
                case 8:
                    if (!AppUtils.isEmptyObject(appConfig)) {
                        // The comparisons run only when a config with a non-empty version was
                        // saved before; otherwise the fetched config is just published and saved.
                        AppConfig existConfig = AppUtils
                                .loadAppConfig(activity);
                        if (!AppUtils.isEmptyString(existConfig.getVersion())) {
                            adLink = appConfig.getAdLink();
                            if (existConfig.getSquareVersion() != appConfig
                                    .getSquareVersion()) {
                                isFirst = false;
                            }
                            if (!AppUtils.getAppVersionName(activity).equals(
                                    appConfig.getVersion())) {
                                isRefresh = false;
                            }
                            if (AppUtils.isNewerVersion(
                                    AppUtils.getAppVersionName(activity),
                                    appConfig.getVersion())) {
                                isRefresh = false;
                            }
                            // A passing check of the installed version name against getLowestId
                            // marks the required update that saveConfigAndEnter turns into message
                            // 6.
                            if (AppUtils.isNewerVersion(
                                    AppUtils.getAppVersionName(activity),
                                    appConfig.getLowestId())) {
                                isJump = true;
                            }
                            // A changed weather version is recorded through saveWeatherCityChanged
                            // so that later code can react to it.
                            if (existConfig.getWeatherVersion() != appConfig
                                    .getWeatherVersion()) {
                                AppUtils.saveWeatherCityChanged(activity, true);
                            }
                        }
                        // The fetched config replaces the stored one, so the next launch's message
                        // 0 shows its image and ad link.
                        DrabeTro.setUserInfo(appConfig);
                        AppUtils.saveAppConfig(activity, appConfig);
                    }
                    // The category request runs whether or not a config arrived; its error and its
                    // success both end in saveConfigAndEnter, so launch goes on without category
                    // data.
                    ApiRequests.fetchCategories(activity,
                            new StringRequests.Callback() {
                                public void onError(VolleyError error,
                                                    int requestId) {
                                    saveConfigAndEnter();
                                }

                                @SuppressWarnings("unchecked")
                                public <T> void onSuccess(T response,
                                                          int requestId) {
                                    AppUtils.noOpLog("加载后"
                                            + System.currentTimeMillis());
                                    try {
                                        // Shared across channel types and cleared before each list
                                        // is parsed; a type missing from data or holding an empty
                                        // string is skipped without touching the database.
                                        List<Category> columns = new ArrayList<Category>();
                                        String string = (String) response;
                                        org.json.JSONObject jo = new org.json.JSONObject(
                                                string);
                                        Boolean state = jo.getBoolean("state");
                                        // A state of false, a missing data key or an empty data
                                        // object leaves every cached category as it was.
                                        if (state && jo.has("data")
                                                && !AppUtils.isEmptyObject(jo
                                                .getJSONObject("data"))) {
                                            JSONObject result = jo
                                                    .getJSONObject("data");
                                            // Each entry of ApiConstants.channelTypes is a key in
                                            // data whose value is a JSON array string; each
                                            // element's index j and the type name go to the
                                            // Category constructor.
                                            int classifalength = ApiConstants.channelTypes.length;
                                            for (int i = 0; i < classifalength; i++) {
                                                String classify = ApiConstants.channelTypes[i];
                                                if (result.has(classify)
                                                        && !AppUtils
                                                        .isEmptyString(result
                                                                .getString(classify))) {
                                                    String data = result
                                                            .getString(classify);
                                                    JSONArray array = new JSONArray(
                                                            data);
                                                    columns.clear();
                                                    int len = array.length();
                                                    for (int j = 0; j < len; j++) {
                                                        columns.add(new Category(
                                                                array.getJSONObject(j),
                                                                j, classify));
                                                    }
                                                } else {
                                                    continue;
                                                }

                                                if (AppUtils
                                                        .isEmptyObject(columns)
                                                        || columns.size() == 0)
                                                    continue;

                                                ColumnDBHelper helper = new ColumnDBHelper(
                                                        activity);
                                                // Cached columns come back ordered by localsort
                                                // ascending, and that order is the one the merge
                                                // keeps for ids still on the server.
                                                List<Category> cachecolumns = helper
                                                        .queryColumns(
                                                                "localsort asc",
                                                                classify);
                                                int catchcolumnsize = cachecolumns
                                                        .size();
                                                int columnsize = columns.size();
                                                // No cached columns for this type, so the server
                                                // list is stored unchanged.
                                                if (catchcolumnsize < 1) {
                                                    helper.saveColumns(columns);
                                                    helper.close();
                                                } else {
                                                    helper.close();
                                                    // Merges the server list into the cache. Ids in both
                                                    // keep their cached object and order but take the
                                                    // server's name and icon, ids only on the server are
                                                    // appended in server order, and cache-only ids are
                                                    // dropped. For example, cache [3, 1, 2] and server
                                                    // [1, 2, 4] give remain [1, 2], add [4] and a result
                                                    // of 1, 2, 4.
                                                    List<Integer> catchcatids = new ArrayList<Integer>();
                                                    for (int k = 0; k < catchcolumnsize; k++) {
                                                        catchcatids
                                                                .add(cachecolumns
                                                                        .get(k)
                                                                        .getCatId());
                                                    }
                                                    List<Integer> catids = new ArrayList<Integer>();
                                                    for (int k = 0; k < columnsize; k++) {
                                                        catids.add(columns
                                                                .get(k)
                                                                .getCatId());
                                                    }
                                                    List<Integer> addCategory = new ArrayList<Integer>();
                                                    List<Integer> remainCategory = new ArrayList<Integer>();
                                                    // 新增多的频道

                                                    for (int k = 0, c = catids
                                                            .size(); k < c; k++) {
                                                        if (!catchcatids
                                                                .contains(catids
                                                                        .get(k))) {
                                                            addCategory
                                                                    .add(catids
                                                                            .get(k));
                                                        }
                                                    }
                                                    // 保留的频道
                                                    for (int k = 0, c = catchcatids
                                                            .size(); k < c; k++) {
                                                        if (catids
                                                                .contains(catchcatids
                                                                        .get(k))) {
                                                            remainCategory
                                                                    .add(catchcatids
                                                                            .get(k));
                                                        }
                                                    }

                                                    // remainCategory follows cache order, so kept
                                                    // entries keep the order and all fields other than
                                                    // name and icon that were cached.
                                                    List<Category> newColumns = new ArrayList<Category>();
                                                    for (int k = 0, c = remainCategory
                                                            .size(); k < c; k++) {
                                                        int catid = remainCategory
                                                                .get(k);
                                                        for (int l = 0; l < catchcolumnsize; l++) {
                                                            if (catid == (cachecolumns
                                                                    .get(l)
                                                                    .getCatId())) {
                                                                if (catids
                                                                        .contains(catid)) {
                                                                    for (int m = 0; m < columnsize; m++) {
                                                                        if (catid == columns
                                                                                .get(m)
                                                                                .getCatId()) {
                                                                            Category temp = cachecolumns
                                                                                    .get(l);
                                                                            temp.setName(columns
                                                                                    .get(m)
                                                                                    .getName());
                                                                            temp.setIconUrl(columns
                                                                                    .get(m)
                                                                                    .getIconUrl());
                                                                            newColumns
                                                                                    .add(temp);
                                                                        }
                                                                    }
                                                                } else {
                                                                    newColumns
                                                                            .add(cachecolumns
                                                                                    .get(l));
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // New ids come after all kept ones, in the order the
                                                    // server listed them.
                                                    for (int k = 0, c = addCategory
                                                            .size(); k < c; k++) {
                                                        int catid = addCategory
                                                                .get(k);
                                                        for (int l = 0; l < columnsize; l++) {
                                                            if (catid == columns
                                                                    .get(l)
                                                                    .getCatId()) {
                                                                newColumns
                                                                        .add(columns
                                                                                .get(l));
                                                            }
                                                        }
                                                    }

                                                    // The type's rows are replaced only when the delete
                                                    // reports success; a failed delete keeps the old
                                                    // rows and skips the save.
                                                    if (newColumns.size() > 0) {
                                                        ColumnDBHelper dbHelper = new ColumnDBHelper(
                                                                activity);
                                                        boolean result_ = dbHelper
                                                                .deleteByClassify(classify);
                                                        if (result_) {
                                                            dbHelper.saveColumns(newColumns);
                                                        }
                                                        dbHelper.close();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException | DataException e) {
                                    }
                                    saveConfigAndEnter();

                                }

                            });
                    break;
            }
        }
    };
    /**
     * Link opened when the splash is tapped. Message 0 takes it from the stored config, and
     * message 8 from the fetched one when a stored version exists; an empty link makes taps do
     * nothing.
     */
    private String adLink = "";

    /**
     * Current connectivity alone decides between the network fetch and the offline message 2.
     */
    private void loadDataIfOnline(AppConfig config) {
        boolean hasNetwork = AppUtils.hasConnectedNetwork(this.activity);
        if (hasNetwork) {
            loadNetworkData();
        } else {
            AppUtils.sendMessage(handler, 2);
        }
    }

    /**
     * Offers an update the user cannot skip: there is no negative button, the dialog cannot be
     * cancelled, and back closes the splash instead of opening the main screen. The button starts
     * ApkDownloadTask.
     */
    private void showForceUpdateDialog(String description) {

        AlertDialog.Builder mdialog = null;
        if (activity.getParent() != null) {
            mdialog = new AlertDialog.Builder(activity.getParent());
        } else {
            mdialog = new AlertDialog.Builder(activity);
        }
        mdialog.setCancelable(false);
        mdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                }
                return true;
            }
        });
        mdialog.setTitle(activity.getString(R.string.NewVersiong));
        mdialog.setMessage(description);
        mdialog.setPositiveButton(activity.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ApkDownloadTask downloader = new ApkDownloadTask();
                        downloader.execute("");
                    }
                });
        mdialog.create().show();
    }

    /**
     * Offers an update the user may decline: cancel and back both go to enterMain, while the
     * button starts ApkDownloadTask, whose message 5 dialog then leads on to the main screen.
     */
    private void showOptionalUpdateDialog(String description) {

        AlertDialog.Builder mdialog = null;
        if (activity.getParent() != null) {
            mdialog = new AlertDialog.Builder(activity.getParent());
        } else {
            mdialog = new AlertDialog.Builder(activity);
        }
        mdialog.setCancelable(false);
        mdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    enterMain();
                }
                return true;
            }
        });
        mdialog.setTitle(activity.getString(R.string.NewVersiong));
        mdialog.setMessage(description);
        mdialog.setPositiveButton(activity.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ApkDownloadTask downloader = new ApkDownloadTask();
                        downloader.execute("");
                    }
                });
        mdialog.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        enterMain();
                    }
                });
        mdialog.create().show();
    }

    /**
     * Gate before any view setup: offline shows the network dialog, and online shows the
     * declaration, whose click listener builds the views and starts the handler chain.
     */
    private void checkNetworkOrPrompt() {
        final boolean hasConnectedNetwork = AppUtils.hasConnectedNetwork(activity);
        if (!hasConnectedNetwork) {
            showNetworkDialog();
            return;
        }

        DeclarationDialog.showDeclaration(SplashActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initViews();
            }
        });
    }

    /**
     * Called after the download task; installation proceeds only when
     * FileUriUtils.canRequestInstall returns true, and otherwise this method does nothing.
     */
    private void installPendingApk() {
        if (FileUriUtils.canRequestInstall(activity)) {
            installApk();
        }
    }

    /**
     * Both guards return silently, so a failed download or a file that fails isSignedLikeThisApp
     * ends without any message.
     */
    private void installApk() {
        if (apkToInstall == null || !apkToInstall.exists()) {
            return;
        }
        if (!isSignedLikeThisApp(apkToInstall)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 开启一个新的活动窗口压入已打开的活动栈中
        Uri apkUri = FileUriUtils.getUriForFile(activity, apkToInstall);
        // The installer reads the APK through the URI from FileUriUtils, so read permission must
        // be granted on that URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        activity.startActivity(i);
    }

    /**
     * Accepts an APK only when its package name equals this app's and its signature array equals
     * the installed app's element by element and in order. An unparsable file, another package
     * name, an installed app with no signatures or a failed lookup all give false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Display metrics are read before the first request because it sends the screen width and
        // height; the no-title feature must be requested before setContentView adds content.
        super.onCreate(savedInstanceState);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ActivityRegistry.addActivity(this);
        DrabeTro.setAppContext(this.getApplicationContext());
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // The first config fetch happens before any views are set up. Success or failure both lead
        // to checkNetworkOrPrompt. A parse failure leaves appConfig null, and that null is still
        // published to DrabeTro.userInfo.
        ApiRequests.fetchSplash(activity, new StringRequests.Callback() {
            public void onError(VolleyError error, int requestId) {
                checkNetworkOrPrompt();
            }

            public <T> void onSuccess(T response, int requestId) {
                try {
                    String string = (String) response;
                    org.json.JSONObject jo = new org.json.JSONObject(
                            string);
                    Boolean state = jo.getBoolean("state");
                    // A state of false also leaves appConfig null, since this is its first
                    // assignment.
                    if (state) {
                        appConfig = new AppConfig(jo.getJSONObject("data"));
                    }
                } catch (Exception e) {
                }
                // The published value is replaced later: message 0 publishes the stored config and
                // message 8 the refreshed one.
                DrabeTro.userInfo = appConfig;
                checkNetworkOrPrompt();
            }
        }, dm.widthPixels, dm.heightPixels);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the splash and welcome views and posts message 7, which starts the handler chain;
     * imgIdArray must be assigned before initWelcomePages reads it.
     */
    protected void initViews() {
        // The application object is cast to DrabeTro, so the manifest must name that class as the
        // application or this throws.
        app = (DrabeTro) activity.getApplicationContext();
        app.initApiClient();
        DrabeTro.setChannels(ShareHelper
                .fillNewsTabs(new ArrayList<LinkItem>()));
        DrabeTro.setScreenWidth(dm.heightPixels);
        DrabeTro.setScreenHeight(dm.widthPixels);
        mSplashImg = (ImageView) this.findViewById(R.id.splash_image);
        mSplashLayout = this.findViewById(R.id.splash_layout);
        mSplashLayout.setOnClickListener(this);

        imgIdArray = new int[]{R.drawable.welcome1, R.drawable.welcome2,
                R.drawable.welcome3};

        initWelcomePages();
        AppUtils.sendMessage(handler, 7);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Forwards the result to EasyPermissions and then builds the views whatever was granted.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code and data are ignored for this request code; it only calls installApk again
        // and returns without calling super.
        if (requestCode == 123456) {
            installApk();
            return;
        }
        // Request code 0 comes back from the system settings screen that the network dialog opens.
        // The network is checked again: still offline leaves the app on first launch and enters
        // the main screen otherwise; online goes on through the consent dialog as the start does.
        if (requestCode == 0) {
            boolean hasConnectedNetwork = AppUtils
                    .hasConnectedNetwork(activity);
            if (!hasConnectedNetwork) {
                if (AppUtils.isFirstCome(activity)) {
                    this.finish();
                } else {
                    enterMain();
                }
            } else {
                checkNetworkOrPrompt();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EasyPermissions grant callback; it builds the views as well.
     */
    @Override
    public void onPermissionsGranted(int requestcode, List<String> perms) {
        initViews();
    }

    @Override
    public void onPermissionsDenied(int requestcode, List<String> perms) {

    }

    /**
     * Reuses a cached APK for the target version when its signature matches. Otherwise it
     * downloads the APK. Any exception leaves apkToInstall unchanged, and installApk then returns
     * early on a null or missing file.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... values) {
            // Runs on a worker thread and reads appConfig. For version 2.1 the cached file is the
            // external storage root followed by /mobile/2.1.apk.
            try {
                apkFile = new File(Environment.getExternalStorageDirectory()
                        .getPath() + "/mobile/" + appConfig.getVersion() + ".apk");
                // A cached file that fails the signature check is ignored and a fresh download is
                // made.
                if (apkFile.exists() && isSignedLikeThisApp(apkFile)) {
                    apkToInstall = apkFile;
                } else {
                    apkToInstall = ApkDownloader.downloadApk(appConfig.getAppUrl(), appConfig.getVersion());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread before the background work, posting message 5 so its dialog
         * shows while the file is fetched.
         */
        @Override
        protected void onPreExecute() {
            AppUtils.sendMessage(handler, 5);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is always null, since doInBackground returns null, so the install relies
            // on apkToInstall and not on this path.
            onApkDownloaded(result);
        }

        /**
         * Installation works from apkToInstall, set in doInBackground; AsyncTask calls this on the
         * main thread after that work has finished.
         */
        protected void onApkDownloaded(String path) {
            installPendingApk();
        }

    }

    /**
     * Reached from both outcomes of the category request; images of the current config are
     * preloaded before the update or enter decision.
     */
    public void saveConfigAndEnter() {
        AppUtils.preloadAppImages(this.appConfig, activity);
        // An update that message 8 found is offered first (6 forced, 1 optional); the dialog's own
        // buttons decide whether the main screen opens.
        if (isJump) {
            AppUtils.sendMessage(handler, 6);
        } else if (!AppUtils.isEmptyObject(appConfig) && AppUtils.isNewerVersion(
                AppUtils.getAppVersionName(activity), appConfig.getVersion())) {
            AppUtils.sendMessage(handler, 1);
        } else {
            enterMain();
        }
    }

    /**
     * Second splash fetch, made after the ad step. Unlike the one in onCreate, an error goes
     * straight to enterMain and skips the update checks, while a parsed response posts message 8.
     * The form-field request runs alongside without being awaited, and its errors are ignored.
     */
    public void loadNetworkData() {
        AppUtils.noOpLog("加载前" + System.currentTimeMillis());
        ApiRequests.fetchSplash(activity,
                new StringRequests.Callback() {
                    public void onError(VolleyError error,
                                        int requestId) {
                        enterMain();
                    }

                    public <T> void onSuccess(T response,
                                              int requestId) {
                        AppUtils.noOpLog("加载后"
                                + System.currentTimeMillis());
                        try {
                            String string = (String) response;
                            org.json.JSONObject jo = new org.json.JSONObject(
                                    string);
                            Boolean state = jo.getBoolean("state");
                            // With state false appConfig keeps the value from onCreate, and
                            // message 8 still runs on it.
                            if (state) {
                                appConfig = new AppConfig(
                                        jo.getJSONObject("data"));
                            }
                            // Posted even when state is false; only a JSONException or
                            // DataException goes to enterMain instead.
                            AppUtils.sendMessage(handler, 8);
                            AppUtils.noOpLog("再次加载前"
                                    + System.currentTimeMillis());

                        } catch (JSONException | DataException e) {
                            enterMain();
                        }

                    }

                }, dm.widthPixels, dm.heightPixels);
        ApiRequests.fetchBaoliaoField(activity, new StringRequests.Callback() {
            public void onError(VolleyError error, int requestId) {
            }

            public <T> void onSuccess(T response, int requestId) {
                AppUtils.noOpLog("爆料的表单"
                        + System.currentTimeMillis());
                // The raw response string is saved unchanged; no parsing happens here.
                AppUtils.saveBrokeInfo(activity, (String) response);
            }
        });
    }

    /**
     * Both buttons settle the offline case: OK opens system settings with request code 0, which
     * onActivityResult checks again; cancel closes the splash on first launch and enters the main
     * screen otherwise.
     */
    public void showNetworkDialog() {

        AlertDialog.Builder mdialog = null;
        if (activity.getParent() != null) {
            mdialog = new AlertDialog.Builder(activity.getParent());
        } else {
            mdialog = new AlertDialog.Builder(activity);
        }
        mdialog.setCancelable(false);
        mdialog.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.netState)
                .setMessage(R.string.setnetwork)
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Above API level 10 the general settings screen opens; older
                                // devices get the wireless settings screen.
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    startActivityForResult(new Intent(
                                                    android.provider.Settings.ACTION_SETTINGS),
                                            0);
                                } else {
                                    startActivityForResult(new Intent(
                                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS),
                                            0);
                                }

                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                                if (AppUtils.isFirstCome(activity)) {
                                    SplashActivity.this.finish();
                                } else {
                                    enterMain();
                                }
                            }
                        }).create();
        mdialog.show();
    }

    /**
     * When the ad was tapped, its activity has already been started, so only the splash finishes;
     * otherwise the main activity starts first. Every caller ends the splash through here.
     */
    public void enterMain() {
        Intent intent = new Intent();
        if (!adClicked) {
            intent.setClass(activity, DrabeTroActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from ActivityRegistry, matching the registration in onCreate.
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();

    }

    /**
     * Pages are the prebuilt image views, added to the pager on instantiate and removed on
     * destroy, so the same view objects return when a page is shown again. instantiateItem returns
     * the view itself, which makes isViewFromObject an identity check. PagerAdapter's ViewGroup
     * methods call these View overloads by default.
     */
    public class WelcomePagerAdapter extends PagerAdapter {
        private List<View> pages = new ArrayList<>();

        public WelcomePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pages.get(arg1));
        }

        public int getCount() {
            return pages.size();
        }

        public Object instantiateItem(View pager, int position) {
            ((ViewPager) pager).addView(pages.get(position));
            return pages.get(position);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Builds one ImageView per id in imgIdArray and ties the page indicator to the pager. The
     * welcome button's click records that the first visit is done, hides the pager and posts
     * message 0 to continue with the ad step.
     */
    private void initWelcomePages() {
        mIntroductionLayout = (RelativeLayout) this
                .findViewById(R.id.introduction_layout);

        viewPager = (ViewPager) this.findViewById(R.id.viewpage);
        viewPager.setOffscreenPageLimit(1);
        welcomeButton = (ImageView) this.findViewById(R.id.welcomebtn);
        welcomeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.saveFirstCome(activity, false);
                mIntroductionLayout.setVisibility(View.GONE);
                AppUtils.sendMessage(handler, 0);
            }
        });

        pageIndicatorView = (PageIndicatorView) this
                .findViewById(R.id.pageIndicatorView);
        pageViews = new ArrayList<View>();
        for (int index : imgIdArray) {
            ImageView imageView = new ImageView(activity);
            imageView.setBackgroundResource(index);
            pageViews.add(imageView);
        }

        pageIndicatorView.setTotalPage(pageViews.size(), 50, 50, 5);
        pageIndicatorView.setCurrentPage(0);
        vpAdaper = new WelcomePagerAdapter(pageViews);
        viewPager.setAdapter(vpAdaper);
        viewPager
                .setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // The button shows only on the last page, index 2 with three images, and
                        // hides again when the user swipes back.
                        if (arg0 == pageViews.size() - 1) {
                            welcomeButton.setVisibility(View.VISIBLE);
                        } else {
                            welcomeButton.setVisibility(View.INVISIBLE);
                        }
                        pageIndicatorView.setCurrentPage(arg0);

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });

    }

    private boolean adClicked = false;

    /**
     * Shared by the splash layout and, after message 3, the splash image. With an ad link the ad
     * activity opens and adClicked makes enterMain and the offline message skip the main screen;
     * with no link a tap only resets adClicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_image:
            case R.id.splash_layout:
                if (AppUtils.isEmptyString(adLink)) {
                    adClicked = false;
                } else {
                    Intent intent = new Intent(activity, DrabeTroLinkHomeAd.class);
                    intent.putExtra("content", adLink);
                    adClicked = true;
                    activity.startActivity(intent);
                }
                break;
        }
    }
}
