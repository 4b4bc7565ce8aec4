/*
 * Runs the settings screen: it shows the signed-in user, measures and clears image caches, starts
 * and stops the offline DownloadService, stores the push and 2g3g image switches, and opens the
 * about, feedback and text-size pages. Slow work (cache sizing, cache deletion, avatar upload)
 * runs on plain threads that post a numeric code to messageHandler, so view changes happen back on
 * the main thread. Download progress arrives as a broadcast to DownloadProgressReceiver, which
 * moves between the offline-setting and progress layouts. An avatar picked by camera (request 0)
 * or gallery (request 1) comes back through onActivityResult. It is checked against a 3 MB limit,
 * uploaded, and shown at 80x80; PhotoPickerDialog's path field carries the camera file between the
 * two steps.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FileUriUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.service.DownloadService;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**************************************************************************************************
 * <p/>
 * Title: DrabeTroSetting.java
 * <p/>
 *
 * @Description: 设置页面
 **************************************************************************************************/
public class DrabeTroSetting extends DrabeTroAbscractActivity implements View.OnClickListener {
    /**
     * Colour and size passed to ThemeUtils.setIconTextWithSize for every icon set up in
     * initIconFonts. Being public and static, they are shared by every instance of this screen.
     */
    public static int iconColor = R.color.black;
    public static int iconSize = 20;
    /**
     * One Toast created in onCreate and reused through setText and show rather than built per
     * message. It is null until onCreate runs, so no click path may fire earlier.
     */
    Toast toast;
    /**
     * Read only by message 0 of messageHandler, which decodes the image file at this attachment's
     * path.
     */
    PhotoAttachment userInfo;
    /**
     * Set to this in onCreate and used as the Context everywhere, including inner classes and
     * worker threads.
     */
    private Activity activity;
    private TextView offlineText;

    private TextView titleView;
    /*2g3g开关*/
    private ToggleButton offlineSwitch;
    /*push开关*/
    private ToggleButton pushSwitch;
    /*离线下载控件*/
    private RelativeLayout offlineSettingLayout, offlineProgressLayout;

    /*控制下载进度变更*/
    private DownloadProgressReceiver downloadReceiver;
    private TextView progressText, columnNameText;
    private ProgressBar progressBar;
    /*缓存*/
    private TextView cacheSizeText;
    /*用户信息*/
    private ImageView userHeaderImage;
    private TextView userLoginText;
    /*图片选取*/
    private PhotoPickerDialog photoPicker;
    private TextView defaultAvatarText;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Written by the sizing thread started in initViews and read by message 6, which that thread
     * posts after writing it. The value is the sum in MB of three directories.
     */
    float cacheSize = 0;
    /*用户*/
    private boolean hasUserImage = false;
    /**
     * Created without a Looper, so it binds to the thread that builds the activity, the main
     * thread. Codes: 0 show the picked file, 1 upload succeeded, 2 upload failed, 3 refresh user,
     * 4 network error, 5 finish cache clearing, 6 show cache size.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bitmap cameraBitmap = ImageFileUtils.decodeSampledBitmap(new File(userInfo.getPath()));
                    // Decoded at a sampled size, then scaled to the same 80x80 that
                    // onActivityResult uses for the header.
                    cameraBitmap = Bitmap.createScaledBitmap(cameraBitmap, 80, 80, true);
                    userHeaderImage.setImageBitmap(cameraBitmap);
                    break;
                case 1:
                    AppUtils.setPageName(activity, activity.getString(R.string.UpLoadHeadImageSuccess));
                    // uploadAvatar has already saved the server's user record before posting 1, so
                    // this refresh shows the new avatar.
                    refreshUserView();
                    break;
                case 2:
                    AppUtils.setPageName(activity, activity.getString(R.string.UpLoadHeadImagefaliure));
                    break;
                case 3:
                    refreshUserView();
                    break;
                case 4:
                    AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
                    break;
                case 5:
                    File cacheDir = new File(ImageFileUtils.getMobileBaseDir());
                    // If the base directory is already gone, this returns before any toast or
                    // label change, so the label keeps its old size.
                    if (!cacheDir.exists()) {
                        return;
                    }
                    // A plain file is deleted directly; a directory goes through
                    // deleteRecursively. This runs on the main thread after clearAllCaches has
                    // finished on the worker.
                    boolean isDeleted = !cacheDir.isDirectory() ? cacheDir.delete() : AppUtils
                            .deleteRecursively(cacheDir);
                    if (isDeleted) {
                        // The label is reset only on success, so after a failed delete it still
                        // shows the old size.
                        cacheSizeText.setText("0.0M");
                        toast.setText(R.string.clearChacheSuccess);
                    } else {
                        toast.setText(R.string.clearChacheFail);
                    }
                    toast.show();
                    break;
                case 6:
                    // The clear-cache click compares this label with the literal "0.0M", so the
                    // text built here decides whether the cache counts as empty.
                    cacheSizeText.setText(ImageFileUtils.roundToOneDecimal(cacheSize) + "M");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles a gallery result (request 1). When the Intent has no URI, filePath stays empty and
     * the size check runs on that.
     */
    private Bitmap decodeIntentImage(Intent data) {
        Uri uri = data.getData();
        Bitmap bitmap = null;
        String filePath = "";
        if (null != uri) {
            filePath = AppUtils.getFilePathFromUri(activity, uri);
        }

        File file = new File(filePath);
        /*取出来的图片不大于3M时，记录路径并上传头像*/
        if (Float.valueOf(ImageFileUtils.getFileSizeMb(filePath)) <= 3) {
            Bitmap resizeBitmap = ImageFileUtils.getImageThumbnail(activity, filePath);
            // A thumbnail is tried first and a sampled full decode is the fallback. The path is
            // recorded in photoPicker only if one of them gave a bitmap.
            resizeBitmap = AppUtils.isEmptyObject(resizeBitmap) ? ImageFileUtils.decodeSampledBitmap(file) : resizeBitmap;
            if (null != resizeBitmap) {
                photoPicker.setPath(filePath);
            }
            // The upload starts before the bitmap below is decoded and runs alongside it. The
            // local image is shown at once, and the server result arrives later as message 1 or 2.
            uploadAvatar(file);
            bitmap = ImageFileUtils.decodeSampledBitmap(file);
        } else {
            AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
        }
        return bitmap;
    }

    /**
     * Uploads on a new thread because network I/O is not allowed on the main thread. Success
     * stores the returned user with the local file path as its cache key and posts 1; an empty
     * reply posts 2. Exceptions are printed and also post 2.
     */
    private void uploadAvatar(final File file) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    UserInfo info = AppUtils.loadUserInfo(activity);
                    // The reply replaces the loaded user, so the saved record is the server's copy
                    // plus the local cache key. Only DrabeTroException is caught; any other
                    // exception ends the thread without posting a message.
                    info = DrabeTro.getApiClient().uploadAvatar(file, info.getUserAuth());
                    if (!AppUtils.isEmptyObject(info)) {
                        info.setCacheKey(file.getAbsolutePath());
                        AppUtils.saveUserInfo(activity, info);
                        AppUtils.sendMessage(messageHandler, 1);
                    } else {
                        AppUtils.sendMessage(messageHandler, 2);
                    }
                } catch (DrabeTroException e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(messageHandler, 2);
                }
            }
        }).start();
    }

    /**
     * Called from onResume and from messages 1 and 3. A non-zero user id counts as signed in. A
     * signed-in user gets their name, plus the avatar loaded by URL with default_user_image as
     * placeholder; an empty avatar clears the image. Otherwise the login prompt and the icon-font
     * default avatar replace the image, and hasUserImage is cleared.
     */
    private void refreshUserView() {
        UserInfo userInfo = AppUtils.loadUserInfo(activity);
        if (userInfo.getUserId() != 0 && !"".equals(userInfo.getUserId())) {
            defaultAvatarText.setVisibility(View.GONE);
            userHeaderImage.setVisibility(View.VISIBLE);
            userLoginText.setText(userInfo.getUserName());
            if (!AppUtils.isEmptyString(userInfo.getAvatar())) {
                AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), AppUtils.buildApiUrl(userInfo.getAvatar()),
                        userHeaderImage, AppUtils.buildExactDisplayOptions(R.drawable.default_user_image));
            } else {
                userHeaderImage.setImageBitmap(null);
            }
        } else {
            userLoginText.setText("点击登录");
            hasUserImage = false;
            userHeaderImage.setImageBitmap(null);
            defaultAvatarText.setVisibility(View.VISIBLE);
            userHeaderImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Called once from onCreate after initIconFonts. Each call registers downloadReceiver again,
     * and onDestroy unregisters it once.
     */
    public void initViews() {
        findViewById(R.id.top_user_layout).setOnClickListener(this);
        TextView rightText = (TextView) findViewById(R.id.send_btn);
        TextView leftText = (TextView) findViewById(R.id.cancel_btn);
        ThemeUtils.setIconText(activity, leftText, R.string.txicon_goback_btn);
        rightText.setVisibility(View.GONE);
        offlineText = (TextView) findViewById(R.id.lixian_text);

        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.SettingPage));

        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        /*设置清除图片缓存事件*/
        cacheSizeText = (TextView) findViewById(R.id.qingchu_text);
        // The three directory walks run off the main thread. Message 6 then moves the total onto
        // the label.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheSize = ImageFileUtils.getFileSizeMb(ImageFileUtils.getMobileBaseDir())
                        + ImageFileUtils.getFileSizeMb(activity.getFilesDir().getAbsolutePath())
                        + ImageFileUtils.getFileSizeMb(activity.getCacheDir().getAbsolutePath());
                AppUtils.sendMessage(messageHandler, 6);
            }
        }).start();
        // Message 6 is handled on this main thread only after initViews returns, so this
        // placeholder is always replaced by the computed size, never the reverse.
        cacheSizeText.setText("0.0M");
        /*设置字体设置事件*/
        ((RelativeLayout) findViewById(R.id.textsetting_layout)).setOnClickListener(this);
        /*设置推送设置事件*/
        ((RelativeLayout) findViewById(R.id.tuisongsetting_layout)).setOnClickListener(this);
        pushSwitch = (ToggleButton) findViewById(R.id.setting_push_alert);
        pushSwitch.setOnClickListener(this);
        /*设置离线下载*/
        offlineSettingLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout);
        offlineProgressLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout_show);
        offlineSettingLayout.setOnClickListener(this);
        offlineSwitch = (ToggleButton) findViewById(R.id.setting_offline_alert);
        offlineSwitch.setOnClickListener(this);
        /*设置推荐设置事件*/
        ((RelativeLayout) findViewById(R.id.tuijianSetting_layout)).setOnClickListener(this);
        /*设置清除缓存点击事件*/
        ((RelativeLayout) findViewById(R.id.qcSetting_layout)).setOnClickListener(this);
        /*设置意见反馈事件*/
        ((RelativeLayout) findViewById(R.id.backfeedSetting_layout)).setOnClickListener(this);
        /*设置关于设置事件*/
        ((RelativeLayout) findViewById(R.id.guanyuSetting_layout)).setOnClickListener(this);
        /*设置声明*/
        ((RelativeLayout) findViewById(R.id.smSetting_layout)).setOnClickListener(this);
        /*设置用户条款与隐私性声明*/
        findView(R.id.smAgreement_layout).setOnClickListener(this);
        findView(R.id.smPrivacy_layout).setOnClickListener(this);
        /*设置初始离线下载*/
        progressText = (TextView) findViewById(R.id.textShowProgress);
        columnNameText = (TextView) findViewById(R.id.column_name_show);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        Button smallCancelBtn = (Button) findViewById(R.id.smallCancelBtn);
        smallCancelBtn.setOnClickListener(this);
        downloadReceiver = new DownloadProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_RECEIVER");
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }

        // The view is a RoundImageView but is kept as an ImageView; only ImageView methods are
        // used on it.
        userHeaderImage = (RoundImageView) findViewById(R.id.user_header_image);
        userHeaderImage.setOnClickListener(this);
        userLoginText = (TextView) findViewById(R.id.user_login_tv);
        userLoginText.setOnClickListener(this);
    }

    /**
     * Sets defaultAvatarText, which refreshUserView depends on, so it has to run before the first
     * onResume; onCreate calls it before initViews.
     */
    public void initIconFonts() {
        defaultAvatarText = (TextView) findViewById(R.id.textuser_Image_tx);
        ThemeUtils.setIconTextWithSize(activity, defaultAvatarText, R.string.txicon_photo_defaullt, iconColor,
                iconSize);
        TextView textSettingImage = (TextView) findViewById(R.id.textSettingImage);
        ThemeUtils.setIconTextWithSize(activity, textSettingImage, R.string.txicon_setting_fontsize, iconColor,
                iconSize);
        TextView tuisongSettingImage = (TextView) findViewById(R.id.tuisongSettingImage);
        ThemeUtils.setIconTextWithSize(activity, tuisongSettingImage, R.string.txicon_zan, iconColor, iconSize);

        TextView lixianSettingImage = (TextView) findViewById(R.id.lixianSettingImage);
        ThemeUtils.setIconTextWithSize(activity, lixianSettingImage, R.string.txicon_download_btn, iconColor, iconSize);
        TextView lixianSettingImage1 = (TextView) findViewById(R.id.lixianSettingImage1);
        ThemeUtils.setIconTextWithSize(activity, lixianSettingImage1, R.string.txicon_download_btn, iconColor, iconSize);
        TextView notDownSettingImage = (TextView) findViewById(R.id.notDownSettingImage);
        ThemeUtils.setIconTextWithSize(activity, notDownSettingImage, R.string.txicon_setting_web, iconColor, iconSize);

        TextView qcSettingImage = (TextView) findViewById(R.id.qcSettingImage);
        ThemeUtils.setIconTextWithSize(activity, qcSettingImage, R.string.txicon_setting_delete, iconColor, iconSize);
        TextView backfeedSettingImage = (TextView) findViewById(R.id.backfeedSettingImage);
        ThemeUtils.setIconTextWithSize(activity, backfeedSettingImage, R.string.txicon_setting_email, iconColor, iconSize);
        TextView tuijianSettingImage = (TextView) findViewById(R.id.tuijianSettingImage);
        ThemeUtils.setIconTextWithSize(activity, tuijianSettingImage, R.string.txicon_setting_recommend, iconColor, iconSize);
        TextView smSettingImage = (TextView) findViewById(R.id.smSettingImage);
        ThemeUtils.setIconTextWithSize(activity, smSettingImage, R.string.txicon_setting_statement, iconColor, iconSize);
        TextView smPrivacyImage = (TextView) findViewById(R.id.smPrivacyImage);
        ThemeUtils.setIconTextWithSize(activity, smPrivacyImage, R.string.txicon_setting_statement, iconColor, iconSize);
        TextView smAgreementImage = (TextView) findViewById(R.id.smAgreementImage);
        ThemeUtils.setIconTextWithSize(activity, smAgreementImage, R.string.txicon_setting_statement, iconColor, iconSize);
        TextView guanyuSettingImage = (TextView) findViewById(R.id.guanyuSettingImage);
        ThemeUtils.setIconTextWithSize(activity, guanyuSettingImage, R.string.txicon_setting_about, iconColor, iconSize);
    }

    /**
     * Looks at up to 30 running services and matches on the DownloadService class name. On recent
     * Android versions getRunningServices reports only this app's own services, which is all this
     * check needs.
     */
    public boolean isDownloadServiceRunning() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(DownloadService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        Bitmap bitmap = null;
        // Cancelled or failed picks skip everything here but still reach super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The camera writes to the path that openCamera stored in photoPicker before
                    // launching it. That is how request 0 finds the file without any Intent data.
                    File file = new File(photoPicker.getPath());
                    if (Float.valueOf(ImageFileUtils.getFileSizeMb(photoPicker.getPath())) <= 3) {
                        if (file.exists()) {
                            uploadAvatar(file);
                            bitmap = ImageFileUtils.decodeSampledBitmap(file);
                        } else {
                            AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
                                    getString(R.string.FileIsNotExist));
                        }
                    } else {
                        AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
                                getString(R.string.FileIsTooBig));
                    }
                    break;
                case 1:
                    bitmap = decodeIntentImage(result);
                    break;
                default:
                    break;
            }

            // Both request paths end here. A decoded bitmap is scaled to 80x80, shown, and marks
            // hasUserImage; a null bitmap leaves the header unchanged.
            if (null != bitmap) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                userHeaderImage.setImageBitmap(bitmap);
                hasUserImage = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Loaded on every click, though only the user-header cases read it.
        UserInfo userInfo = AppUtils.loadUserInfo(activity);
        switch (view.getId()) {
            case R.id.textsetting_layout:
                intent.setClass(activity, DrabeTroSettingText.class);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
                break;
            case R.id.tuijianSetting_layout:
                // aboutType picks which page DrabeTroAboutUs shows. This screen uses 0 about, 1
                // statement, 2 recommend, 3 agreement and 4 privacy.
                intent.putExtra("aboutType", 2);
                intent.setClass(activity, DrabeTroAboutUs.class);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
                break;
            case R.id.lixianSetting_layout:
                // SD card and network are checked first, and either failure only shows a toast.
                // After that, the click toggles: a running service is stopped and the setting
                // layout returns, otherwise the progress layout appears and the service starts.
                if (!ImageFileUtils.isSdCardMounted()) {
                    toast.setText(R.string.InsertSD);
                    toast.show();
                    return;
                }
                if (!AppUtils.isNetworkConnected(activity)) {
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    return;
                }
                if (isDownloadServiceRunning()) {
                    offlineProgressLayout.setVisibility(View.GONE);
                    offlineSettingLayout.setVisibility(View.VISIBLE);
                    stopService(new Intent(this, DownloadService.class));
                    toast.setText(R.string.isstopping_serverce);
                    toast.show();
                    return;
                }
                offlineProgressLayout.setVisibility(View.VISIBLE);
                offlineSettingLayout.setVisibility(View.GONE);
                startService(new Intent(this, DownloadService.class));
                break;
            case R.id.qcSetting_layout:
                toast.setText(R.string.InDealing);
                toast.show();
                // The image loader's memory and disc caches are cleared before the label check, so
                // they are emptied even when the label reports no cache.
                imageLoader.clearMemoryCache();
                imageLoader.clearDiscCache();
                if ("0.0M".equals(cacheSizeText.getText().toString())) {
                    toast.setText(R.string.NoChacheToClear);
                    toast.show();
                } else {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AppUtils.clearAllCaches(activity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Posted even when clearAllCaches throws, so message 5 still
                                    // tries to delete the base directory and reports the outcome.
                                    AppUtils.sendMessage(messageHandler, 5);
                                }
                            }).start();
                }
                break;
            case R.id.backfeedSetting_layout:
                intent.setClass(activity, DrabeTroFeedBack.class);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
                break;
            case R.id.guanyuSetting_layout:
                intent.putExtra("aboutType", 0);
                intent.setClass(activity, DrabeTroAboutUs.class);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
                break;
            case R.id.smSetting_layout:
                intent.putExtra("aboutType", 1);
                intent.setClass(activity, DrabeTroAboutUs.class);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
                break;
            case R.id.cancel_btn:
                activity.finish();
                ShareHelper.applyTransition(activity, 1);
                break;
            case R.id.user_header_image:
            case R.id.user_login_tv:
            case R.id.top_user_layout:
                // Same signed-in test as refreshUserView: signed-in users go to the message
                // centre, others to login with isRegistActivity 0.
                if (userInfo.getUserId() != 0 && !"".equals(userInfo.getUserId())) {
                    intent.setClass(this.activity, DrabeTroCenterMessage.class);
                } else {
                    intent.setClass(this.activity, DrabeTroLoginActivity.class);
                    intent.putExtra("isRegistActivity", 0);
                }
                this.activity.startActivity(intent);
                break;
            case R.id.smAgreement_layout:
                intent.putExtra("aboutType", 3);
                intent.setClass(activity, DrabeTroAboutUs.class);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
                break;
            case R.id.smPrivacy_layout:
                intent.putExtra("aboutType", 4);
                intent.setClass(activity, DrabeTroAboutUs.class);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
                break;
            case R.id.setting_offline_alert:
                // ToggleButton has already flipped its state before onClick runs, so isChecked is
                // the new state. The stored flag is what onResume reads back into the switch.
                if (offlineSwitch.isChecked()) {
                    offlineSwitch.setChecked(true);
                    AppUtils.saveG2g3ImageEnabled(activity, true);
                    AppUtils.noOpLog("2g3g");
                } else {
                    offlineSwitch.setChecked(false);
                    AppUtils.saveG2g3ImageEnabled(activity, false);
                    AppUtils.noOpLog("wifi");
                }
                break;
            case R.id.smallCancelBtn:
                offlineProgressLayout.setVisibility(View.GONE);
                offlineSettingLayout.setVisibility(View.VISIBLE);
                // Stops the service without checking whether it runs, unlike the setting-layout
                // click.
                stopService(new Intent(this, DownloadService.class));
                break;
            case R.id.setting_push_alert:
                if (pushSwitch.isChecked()) {
                    pushSwitch.setChecked(true);
                    AppUtils.noOpLog("start push");
                    // The register callbacks only log. The preference below is saved as on at
                    // once, whatever the registration outcome, and turning the switch off only
                    // stores the preference.
                    XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
                        @Override
                        public void onSuccess(Object data, int flag) {
                            AppUtils.noOpLog("+++ register push sucess. token:" + data);
                        }

                        @Override
                        public void onFail(Object data, int errCode, String msg) {
                            AppUtils.noOpLog("+++ register push fail. token:" + data
                                    + ", errCode:" + errCode + ",msg:" + msg);
                        }
                    });
                    XGPushManager.onActivityStarted(activity);
                    AppUtils.savePushEnabled(activity, true);
                } else {
                    pushSwitch.setChecked(false);
                    AppUtils.savePushEnabled(activity, false);
                    AppUtils.noOpLog("stop push");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is assigned before anything else uses it, and photoPicker and toast are created
        // before initIconFonts and initViews, which the later handlers rely on.
        ActivityRegistry.addActivity(this);
        activity = this;
        if (null == photoPicker) {
            photoPicker = new PhotoPickerDialog();
        }
        ThemeUtils.setTitleBarColor(activity);
        MyRelativeLayout myLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
        myLayout.setActivity(activity);
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        initIconFonts();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registerReceiver call in initViews.
        unregisterReceiver(downloadReceiver);
        ActivityRegistry.removeActivity(this);
        System.gc();
    }

    /**
     * Only back is consumed; other keys go on to the default handling. Back finishes with the
     * closing transition.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ShareHelper.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rebuilds the header from stored user data on every return, so a login done on another
        // screen shows up here. The switches below are reset from stored preferences for the same
        // reason.
        refreshUserView();
        super.onResume();
        if (AppUtils.isPushEnabled(activity)) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }
        if (AppUtils.isG2g3ImageEnabled(activity)) {
            offlineSwitch.setChecked(true);
        } else {
            offlineSwitch.setChecked(false);
        }
    }

    /**
     * Reads "progress", "columnName" and "rate" from the broadcast extras. The progress layout is
     * hidden only when both reach 100. For example, progress 100 with rate 80 fills the bar but
     * keeps the layout visible.
     */
    private class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras returns null for a broadcast with no extras, and such a broadcast is
            // ignored.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            int progress = bundle.getInt("progress");
            progressText.setText(progress + "%");

            String columnName = bundle.getString("columnName");
            columnNameText.setText(columnName);

            progressBar.setProgress(progress);
            int totalRate = bundle.getInt("rate");
            if (totalRate >= 100 && progress >= 100) {
                offlineText.setText(activity.getString(R.string.offlineDataDownSuccess));
                offlineProgressLayout.setVisibility(View.GONE);
                offlineSettingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses by item index: 0 camera, 1 gallery, 2 confirm clearing the photo, anything else
     * dismisses. Its path field is the shared hand-off between the camera launch and
     * onActivityResult.
     */
    private class PhotoPickerDialog implements DialogInterface.OnClickListener {
        private String path = "";

        private void openCamera() {
            if (!ImageFileUtils.isSdCardMounted()) {
                ToastUtil.showToastById(activity, R.string.InsertSD);
                return;
            }
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A timestamped name gives each capture its own file. The path is stored before the
            // camera starts so request 0 can read it on return.
            String fileName = System.currentTimeMillis() + ".jpg";
            try {
                String path = ImageFileUtils.getMobilePath(fileName);
                File file = new File(path);
                Uri imageUri = FileUriUtils.getUriForFile(DrabeTro.getAppContext(), file);
                photoPicker.setPath(path);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } catch (FileNotFoundException e) {
            }

            startActivityForResult(intentCamera, 0);
        }

        private void openGallery() {
            Intent innerIntent = new Intent();
            // From KitKat ACTION_OPEN_DOCUMENT is used, otherwise ACTION_GET_CONTENT. The result
            // comes back as request 1 and is handled by decodeIntentImage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                innerIntent.setAction(Intent.ACTION_GET_CONTENT);
            }
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            innerIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(innerIntent, activity.getString(R.string.ChoosePhoto)), 1);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    openCamera();
                    break;
                case 1:
                    openGallery();
                    break;
                case 2:
                    AlertDialog.Builder clearBuilder = new AlertDialog.Builder(activity);
                    clearBuilder.setTitle(getString(R.string.WenXinTip));
                    clearBuilder.setMessage(activity.getString(R.string.SureToClearPhoto));
                    clearBuilder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Clearing only empties the stored cache key and the shown image; no
                            // server call is made.
                            hasUserImage = false;
                            UserInfo info = AppUtils.loadUserInfo(activity);
                            info.setCacheKey("");
                            AppUtils.saveUserInfo(activity, info);
                            userHeaderImage.setImageBitmap(null);
                        }
                    });
                    clearBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    AlertDialog clearDialog = clearBuilder.create();
                    clearDialog.show();
                    break;
                default:
                    dialog.dismiss();
                    break;
            }
        }
    }
}
