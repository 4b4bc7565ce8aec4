/*
 * Shows the signed-in user's stored profile (nickname, sex, birthday, phone, QQ, address and
 * avatar), lets each field be edited through sub-screens, dialogs or a date picker, and submits
 * the edits to the server. Network work (profile update, avatar upload, avatar download) runs on
 * plain background threads. Those threads hand results to uiHandler as integer message codes,
 * passing data through the fields responseJson and downloadedHeader. Avatar edits run from camera
 * or gallery to the system crop screen, then a size check, local display and upload. Fields are
 * filled from AppUtils.getUserInfo and written back with AppUtils.saveUserInfo.
 */
package com.valnorel.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorel.mobile.R;
import com.valnorel.mobile.a.ApiException;
import com.valnorel.mobile.a.ApiException2;
import com.valnorel.mobile.a.ApiException3;
import com.valnorel.mobile.a.ParseException2;
import com.valnorel.mobile.d.AppConfig;
import com.valnorel.mobile.d.ImageItem;
import com.valnorel.mobile.d.UserInfo;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.FileUriUtil;
import com.valnorel.mobile.g.FileUtil;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.time.DateUtils;
import com.valnorel.mobile.time.DatePicker;
import com.valnorel.mobile.time.DatePickerBuilder;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class DrabeTroCenterMessage extends DrabeTroAbscractActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private TextView userNameView, sexView, birthdayView, phoneView, qqView, addressView;
    private RoundImageView headerImage;
    private Button sendButton;
    /**
     * Runs on the main thread and maps codes sent by worker threads to UI effects: 0 shows the
     * downloaded avatar, 1 handles the update response, 2 and 3 are upload success and failure
     * toasts, 4 is the no-network toast, and 5 closes the screen after logout. For codes 0 and 1
     * the sending thread must assign the shared field before sending, because the handler reads
     * that field and not the message.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // downloadedHeader is assigned by the download thread in refreshUserInfo just
                    // before code 0 is sent.
                    Bitmap bitmap = FileUtil.decodeBitmap(new File(downloadedHeader.getPath()));
                    headerImage.setImageBitmap(bitmap);
                    break;
                }
                case 1: {
                    try {
                        // A true "state" means success; the "data" value is itself a JSON string,
                        // so it is parsed a second time before building the UserInfo.
                        if (Boolean.valueOf(responseJson.getBoolean("state"))) {
                            final JSONObject jsonObject = new JSONObject(responseJson.getString("data"));
                            final UserInfo userInfo = new UserInfo(jsonObject);
                            // An invalid returned user ends handling here, with no toast, no save
                            // and the screen left open.
                            if (AppUtils.isUserInvalid(userInfo)) return;
                            if (!AppUtils.isEmpty(userInfo.getHeaderUrl())) {
                                try {
                                    // Any exception from deleteFile is printed and swallowed, so
                                    // the save, toast and finish below still run.
                                    FileUtil.deleteFile(userInfo.getHeaderUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The server's copy replaces the stored profile before the success
                            // toast, then the screen closes with transition 1.
                            AppUtils.saveUserInfo(activity, userInfo);
                            AppUtils.showToast(activity, activity.getString(R.string.changeUserInfoSuccess));
                            activity.finish();
                            ActivityTransition.finishTransition(activity,1);
                        } else {
                            AppUtils.showToast(activity, responseJson.getString("message"));
                        }
                    } catch (JSONException | ApiException2 e) {
                        // Malformed JSON and ApiException2 end in the same generic failure toast,
                        // and the screen stays open for another try.
                        AppUtils.showToast(activity, activity.getString(R.string.changeUserInfoWrong));
                    }
                    break;
                }
                case 2: {
                    AppUtils.showToast(
                            activity,
                            activity.getString(R.string.UpLoadHeadImageSuccess)
                    );
                    break;
                }
                case 3: {
                    AppUtils.showToast(
                            activity,
                            activity.getString(R.string.UpLoadHeadImagefaliure)
                    );
                    break;
                }
                case 4:
                    AppUtils.showToast(
                            activity,
                            activity.getString(R.string.net_isnot_response)
                    );
                    break;
                case 5:
                    // Sent by the logout confirmation after the stored user has been replaced with
                    // an empty UserInfo.
                    finish();
                    break;
            }
        }
    };
    /**
     * Written by the update thread and read by handler code 1; it stays null until the first
     * update request returns.
     */
    private JSONObject responseJson = null;
    /**
     * Becomes true once a cropped avatar has been decoded and shown in this session, and is reset
     * by the clear option. It decides whether the avatar menu uses the camera_clear list or the
     * camera list.
     */
    private boolean headerChanged = false;
    private Activity activity;
    /**
     * Created once in initViews. Its photoPath carries the image file path from the camera or
     * gallery launch to the crop request and on to the crop result.
     */
    private AvatarOptionListener avatarOptionListener;
    ImageItem downloadedHeader;
    /**
     * Loaded in initViews. Phone mode 1 makes the phone row visible and makes a non-empty, valid
     * phone number required on submit.
     */
    private AppConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // IconFontUtil.init runs before initViews because initViews applies an icon font to the
        // cancel button.
        super.onCreate(savedInstanceState);
        /* 将自己添加到任务栈中  */
        ActivityRegistry.register(this);
        activity = this;
        IconFontUtil.init(activity);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_center_message;
    }

    /**
     * Uploads the cropped avatar on a background thread for the stored user's uid. The value
     * returned by AppUtils.checkResult is used as an error flag, so false means success. On
     * success the local file path is saved as headerPath, so refreshUserInfo later decodes the
     * avatar from disk instead of downloading it. Listed exceptions are only printed and send no
     * message, so no toast appears in that case.
     */
    private void uploadHeader(final File cropHeaderFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final UserInfo userInfo = AppUtils.getUserInfo(activity);
                    boolean uploadErrorTag = AppUtils.checkResult(DrabeTro.getApi().requestUploadHeader(cropHeaderFile, userInfo.getUid()));
                    if (!uploadErrorTag) {
                        userInfo.setHeaderPath(cropHeaderFile.getAbsolutePath());
                        System.out.println("file.getAbsolutePath()" + cropHeaderFile.getAbsolutePath());
                        AppUtils.saveUserInfo(activity, userInfo);
                        AppUtils.sendMessage(uiHandler, 2);
                    } else {
                        AppUtils.sendMessage(uiHandler, 3);
                    }
                } catch (ApiException3 | ApiException | ParseException2 e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Checks connectivity before calling the API and sends code 4 when offline. The uid comes from
     * the stored user at call time, not from the screen. An ApiException is only printed, so the
     * user sees no result.
     */
    private void updateUserInfo(final String nickName, final String sex, final String birthday, final String phone, final String QQ, final String address) {
        new Thread() {
            public void run() {

                if (AppUtils.isNetworkConnected(activity)) {
                    try {

                        responseJson = DrabeTro.getApi().requestUpdate(
                                activity,
                                nickName,
                                AppUtils.getUserInfo(activity).getUid(),
                                sex,
                                birthday,
                                phone,
                                QQ,
                                address
                        );
                        // responseJson is already assigned at this point, which handler code 1
                        // relies on.
                        AppUtils.sendMessage(uiHandler, 1);

                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.sendMessage(uiHandler, 4);
                }
            }

        }.start();
    }

    /**
     * Handles a gallery pick (request code 1). It resolves the picked Uri to a file path and
     * records that path in the listener, so the crop result (request code 2) reads and overwrites
     * the same file. A null Uri does nothing, and the method returns null in every case.
     */
    private Bitmap cropImage(final Intent data1) {
        Uri uri = data1.getData();
        if (uri != null) {
            final String photoFilePath = AppUtils.getPathFromUri(uri, activity);
            avatarOptionListener.setPhotoPath(photoFilePath);
            //  调用系统的剪切功能
            Intent intent = new Intent();
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(FileUriUtil.getUriForFile(activity, new File(photoFilePath)), "image/*");
            intent.putExtra("crop", "true");
            // Requests a 240 by 240 output with a 1:1 aspect, which gives a square avatar.
            intent.putExtra("outputX", 240);
            intent.putExtra("outputY", 240);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // return-data asks the crop screen to put the bitmap in the "data" extra, which
            // onActivityResult case 2 reads.
            intent.putExtra("return-data", true);
            intent.putExtra("scale", true);
            // These flags let the crop activity read the source Uri and write the EXTRA_OUTPUT Uri
            // built from the same file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(activity, new File(photoFilePath)));
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 2);// 裁切后以Bitmap形式返回
        }
        return null;
    }

    /**
     * Needs storage to be available and otherwise shows a long toast and stops. The photo file
     * name is the current millisecond timestamp plus ".jpg". The path is stored in the listener
     * before launch because case 0 of onActivityResult reads it back from there. If
     * createImageName throws FileNotFoundException, the camera still starts without EXTRA_OUTPUT
     * and photoPath keeps its earlier value.
     */
    private void openCamera() {
        if (!FileUtil.isSdCardAvailable()) {
            Toast.makeText(
                    activity, getString(R.string.InsertSD), Toast.LENGTH_LONG).show();
            return;
        }
        //调用相机
        Intent cameraIntent = new
                Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        String filename = System.currentTimeMillis() + ".jpg";
        try {
            String photoFilePath = FileUtil.createImageName(filename);
            file = new File(photoFilePath);
            // 为拍摄的图片指定一个存储的路径
            Uri uri = FileUriUtil.getUriForFile(activity, file);
            avatarOptionListener.setPhotoPath(photoFilePath);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } catch (FileNotFoundException e) {
        }
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * Opens the camera at once when the check passes. Otherwise it asks for CAMERA with request
     * code 111, the code that the denial callback a compares against.
     */
    private void requestCameraPermission() {
        if (EasyPermissions.a(activity, Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            EasyPermissions.requestPermissions(
                    activity,
                    activity.getString(R.string.camera_permission),
                    111,
                    Manifest.permission.CAMERA);
        }
    }

    /**
     * Result codes 9996 to 9999 come from the field edit screens and are checked before RESULT_OK
     * whatever the request code. Each result carries the new value in the "name" extra, and an
     * empty value leaves the field as it was. Other results are handled only on RESULT_OK and are
     * routed by request code: 0 is camera capture, 1 is a gallery pick and 2 is the crop result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 9999) {//昵称
            if (!AppUtils.isEmpty(data.getStringExtra("name"))) {
                userNameView.setText(data.getStringExtra("name"));
            }
        } else if (resultCode == 9997) {//QQ
            if (!AppUtils.isEmpty(data.getStringExtra("name"))) {
                qqView.setText(data.getStringExtra("name"));
            }
        } else if (resultCode == 9998) {//电话
            if (!AppUtils.isEmpty(data.getStringExtra("name"))) {
                phoneView.setText(data.getStringExtra("name"));
            }
        } else if (resultCode == 9996) {//地址
            if (!AppUtils.isEmpty(data.getStringExtra("name"))) {
                addressView.setText(data.getStringExtra("name"));
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    // After a capture, the photo file is sent to the crop screen with the same
                    // square 240 by 240 settings as cropImage, with the crop written back over the
                    // file.
                    String path = new File(avatarOptionListener.getPhotoPath()).getAbsolutePath();
                    Intent intent = new Intent();
                    intent.setAction("com.android.camera.action.CROP");
                    intent.setDataAndType(FileUriUtil.getUriForFile(activity, new File(path)), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 240);
                    intent.putExtra("outputY", 240);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(activity, new File(path)));
                    intent.putExtra("outputFormat",
                            Bitmap.CompressFormat.JPEG.toString());
                    startActivityForResult(intent, 2);
                    break;
                }
                case 2: {   //  处理剪切返回后的Bitmap数据
                    // The file at photoPath is the crop target whether the crop came from the
                    // camera or from the gallery.
                    final File photoFile = new File(avatarOptionListener.getPhotoPath());
                    Bitmap cropHeaderBitmap = data.getParcelableExtra("data");
                    if (cropHeaderBitmap != null) {
                        try {
                            // The returned bitmap is written over the photo file as JPEG at
                            // quality 100. If no bitmap came back, the file keeps whatever the
                            // crop screen wrote through EXTRA_OUTPUT.
                            cropHeaderBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(photoFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The size arrives as a string in MB and is parsed to a float; the limit is
                    // inclusive. For example "0.35" continues to upload, while "1.2" shows the
                    // too-big dialog and nothing is uploaded or shown.
                    String fileSizeStr = FileUtil.getFileSizeMb(avatarOptionListener.getPhotoPath());
                    float fileSize = Float.valueOf(fileSizeStr);
                    Bitmap headerBitmap = null;
                    if (fileSize <= 1) {
                        if (photoFile.exists()) {
                            // The upload runs in the background while the bitmap is decoded and
                            // shown at once; the upload outcome arrives later as a code 2 or 3
                            // toast.
                            uploadHeader(photoFile);
                            headerBitmap = FileUtil.decodeBitmap(photoFile);
                        } else {
                            AppUtils.showDialog(this, getString(R.string.WenXinTip), getString(R.string.FileIsNotExist));
                        }
                    } else {
                        AppUtils.showDialog(this, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
                    }
                    // headerChanged is set only when a bitmap was decoded, so a failed decode
                    // keeps the clear option hidden.
                    if (headerBitmap != null) {
                        headerImage.setImageBitmap(headerBitmap);
                        headerChanged = true;
                    }
                    break;
                }
                case 1: {
                    cropImage(data);
                    break;
                }
            }
        }

        // The superclass is called for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //            调用相册
    private void openGallery() {
        Intent getAlbum;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getAlbum = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        }
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        getAlbum.setType("image/*");
        startActivityForResult(
                Intent.createChooser(getAlbum, activity.getString(R.string.ChoosePhoto)),
                1);
    }

    /**
     * Finds the views and attaches listeners. The custom root layout setup and the back icon font
     * are wrapped in a try, so a failure there leaves the defaults. The phone row is shown and
     * clickable only in phone mode 1, and any exception while loading the config hides it.
     * refreshUserInfo runs last because it needs every field view already found.
     */
    private void initViews() {
        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setText(getString(R.string.SubmitBaoliao));
        sendButton.setOnClickListener(this);

        findViewById(R.id.exit_layout).setOnClickListener(this);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        try {
            MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
            allLayout.setActivity(activity);
            IconFontUtil.setIconFont(activity, cancelBtn, R.string.txicon_goback_btn);
        } catch (Exception e) {

        }

        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.user_center));

        headerImage = (RoundImageView) findViewById(R.id.user_header_image);
        findViewById(R.id.user_header_image_layout).setOnClickListener(this);
        // Kept if it already exists, so a photo path held in the listener is not lost if initViews
        // runs again.
        if (avatarOptionListener == null) {
            avatarOptionListener = new AvatarOptionListener();
        }

        userNameView = (TextView) findViewById(R.id.user_name);
        sexView = (TextView) findViewById(R.id.user_sex);
        birthdayView = (TextView) findViewById(R.id.user_birthday);
        phoneView = (TextView) findViewById(R.id.user_phone);
        qqView = (TextView) findViewById(R.id.user_qq);
        addressView = (TextView) findViewById(R.id.user_addrass);

        findViewById(R.id.user_name_layout).setOnClickListener(this);
        findViewById(R.id.user_sex_layout).setOnClickListener(this);
        findViewById(R.id.user_birthday_layout).setOnClickListener(this);
        findViewById(R.id.user_qq_layout).setOnClickListener(this);
        findViewById(R.id.user_addrass_layout).setOnClickListener(this);
        try {
            config = AppUtils.getAppConfig(activity);
            if (config.getPhoneMode() == 1) {
                findViewById(R.id.user_phone_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.user_phone_layout).setOnClickListener(this);
            } else {
                findViewById(R.id.user_phone_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            findViewById(R.id.user_phone_layout).setVisibility(View.GONE);
        }

        refreshUserInfo();
    }

    /**
     * On confirm, the stored user is replaced with an empty UserInfo, then code 5 closes the
     * screen through the handler. Cancel only dismisses the dialog.
     */
    private void confirmLogout() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.WenXinTip));
        builder.setMessage(getString(R.string.app_suretogout));
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.saveUserInfo(activity, new UserInfo());
                AppUtils.sendMessage(uiHandler, 5);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reads the stored user on every click, so the avatar branch sees the current login state.
     */
    @Override
    public void onClick(View v) {
        UserInfo userInfo = AppUtils.getUserInfo(activity);
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.cancel_btn:
                activity.finish();
                ActivityTransition.finishTransition(activity,1);
                break;
            case R.id.exit_layout:
                confirmLogout();
                break;
            case R.id.user_header_image_layout:
                // A user id of 0 opens the login screen instead of the avatar menu.
                if (userInfo.getUserId() == 0 || "".equals(userInfo.getUserId())) {
                    i.setClass(activity, DrabeTroLoginActivity.class);
                    i.putExtra("isRegistActivity", 0);
                    activity.startActivity(i);
                } else {
                    // List items map to the listener's index: 0 camera, 1 gallery, and in
                    // camera_clear 2 clears the avatar; any other index dismisses the dialog.
                    if (headerChanged) {
                        new android.app.AlertDialog.Builder(activity).setTitle(getString(R.string.chooseFrom)).setItems(R.array.camera_clear, avatarOptionListener).show();
                    } else {
                        new android.app.AlertDialog.Builder(activity).setTitle(getString(R.string.chooseFrom)).setItems(R.array.camera, avatarOptionListener).show();
                    }
                }
                break;
            case R.id.user_name_layout:
                i = new Intent(activity, DrabeTroCenterChange.class);
                i.putExtra("name", userNameView.getText().toString());
                i.putExtra("type", getString(R.string.userName));
                // The request code here is a view id, which onActivityResult never checks. Edited
                // values are matched only by the result code the edit screen returns.
                startActivityForResult(i, R.id.user_name);
                break;
            case R.id.user_sex_layout:
                showSexDialog(activity);
                break;
            case R.id.user_birthday_layout:
                showBirthdayPicker();
                break;
            case R.id.user_qq_layout:
                i = new Intent(activity, DrabeTroCenterChange.class);
                i.putExtra("name", qqView.getText().toString());
                i.putExtra("type", getString(R.string.userqq));
                startActivityForResult(i, R.id.user_qq);
                break;
            case R.id.user_phone_layout:
                i = new Intent(activity, DrabeTroChangPhone.class);
                i.putExtra("name", phoneView.getText().toString());
                i.putExtra("type", getString(R.string.userphone));
                startActivityForResult(i, R.id.user_phone);
                break;
            case R.id.user_addrass_layout:
                i = new Intent(activity, DrabeTroCenterChange.class);
                i.putExtra("name", addressView.getText().toString());
                i.putExtra("type", getString(R.string.useraddrass));
                startActivityForResult(i, R.id.user_addrass);
                break;
            // Validation stops at the first problem, in this order: nickname, sex, then phone only
            // in phone mode 1 (empty first, then format). Birthday, QQ and address are sent as
            // they are, even when empty.
            case R.id.send_btn:
                String nickName = userNameView.getText().toString();
                String sex = sexView.getText().toString();
                String birthday = birthdayView.getText().toString();
                String phone = phoneView.getText().toString();
                String qq = qqView.getText().toString();
                String address = addressView.getText().toString();

                if (AppUtils.isEmpty(nickName)) {
                    AppUtils.showToast(
                            activity,
                            activity.getString(R.string.userNameNotNull));
                    return;
                }
                if (AppUtils.isEmpty(sex)) {
                    AppUtils.showToast(
                            activity,
                            activity.getString(R.string.usersexNotNull));
                    return;
                }
                if (config.getPhoneMode() == 1) {
                    if (AppUtils.isEmpty(phone)) {
                        AppUtils.showToast(
                                activity,
                                activity.getString(R.string.BaolliaoAppPhoneNotNull));
                        return;
                    }
                    if (!AppUtils.isPhoneValid(phone)) {
                        AppUtils.showToast(
                                activity,
                                activity.getString(R.string.BaolliaoAppPhoneNotillegal));
                        return;
                    }
                }
                updateUserInfo(nickName,
                        sex, birthday, phone, qq, address);
                break;
        }
    }

    /**
     * Kept as a field so the dialog's positive button can read the selection after
     * showBirthdayPicker returns.
     */
    DatePicker timePicker;
    /**
     * Uses the same "yyyy-MM-dd" pattern that showBirthdayPicker checks with DateUtils.isValid
     * before parsing.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Starts the picker at the current birthday text when it matches yyyy-MM-dd and otherwise at
     * today. Calendar.MONTH is zero-based, so a May birthday passes month 4 to setDate. Confirming
     * writes the picker's selected date string into the birthday field, and cancel changes
     * nothing.
     */
    public void showBirthdayPicker() {

        View datePickerView = LayoutInflater.from(activity).inflate(R.layout.timepicker, null);
        DatePickerBuilder datePickerBuilder = new DatePickerBuilder(activity);
        timePicker = new DatePicker(datePickerView);
        timePicker.pickerOptions = datePickerBuilder.build();
        String birthdayStr = birthdayView.getText().toString();
        Calendar calendar = Calendar.getInstance();
        if (DateUtils.isValid(birthdayStr, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(birthdayStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        timePicker.setDate(year, month, day);

        new AlertDialog.Builder(activity).setTitle("选择时间").setView(datePickerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        birthdayView.setText(timePicker.getSelectedDate());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * The dialog is shown before its window content is replaced with the custom layout. A check
     * mark is shown on male only when the current text equals the male literal, and otherwise on
     * female, including when the text is empty. Either choice writes its literal to sexView and
     * dismisses the dialog. The activity parameter hides the field of the same name inside this
     * method.
     */
    public void showSexDialog(Activity activity) {
        RelativeLayout regionLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
                R.layout.activity_app_sex_change, null);

        Dialog builder = new AlertDialog.Builder(activity).create();
        builder.show();
        builder.getWindow().setContentView(regionLayout);

        View femaleChooseView = regionLayout.findViewById(R.id.femalechoose);
        View maleChooseView = regionLayout.findViewById(R.id.malechoose);

        if ("男".equals(sexView.getText().toString())) {
            femaleChooseView.setVisibility(View.GONE);
            maleChooseView.setVisibility(View.VISIBLE);
        } else {
            femaleChooseView.setVisibility(View.VISIBLE);
            maleChooseView.setVisibility(View.GONE);
        }

        regionLayout.findViewById(R.id.male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexView.setText("男");
                builder.dismiss();
            }
        });

        regionLayout.findViewById(R.id.female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexView.setText("女");
                builder.dismiss();
            }
        });
    }

    /**
     * The nickname falls back to the user name when empty. For the avatar, a local headerPath
     * comes first. Otherwise, when a headerUrl exists and the network is up, the image is
     * downloaded on a background thread and shown through handler code 0. With neither value set,
     * the image view is left as it is.
     */
    public void refreshUserInfo() {
        final UserInfo userInfo = AppUtils.getUserInfo(activity);
        userNameView.setText(TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getUserName() : userInfo.getNickName());
        sexView.setText(userInfo.getSex());
        birthdayView.setText(userInfo.getBirthday());
        phoneView.setText(userInfo.getPhone());
        qqView.setText(userInfo.getQq());
        addressView.setText(userInfo.getAddress());
        if (!AppUtils.isEmpty(userInfo.getHeaderPath())) {
            Bitmap bitmap = FileUtil.decodeBitmap(new File(userInfo.getHeaderPath()));
            headerImage.setImageBitmap(bitmap);

        } else if (!AppUtils.isEmpty(userInfo.getHeaderUrl())) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (AppUtils.isNetworkConnected(activity)) {
                            try {
                                downloadedHeader = FileUtil.loadImageItem(userInfo.getHeaderUrl());
                                AppUtils.sendMessage(uiHandler, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions with this activity as the receiver, which leads to
        // the callbacks b and a below.
        EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this);
    }

    @Override
    public void b(int requestCode, List<String> perms) {
        // Opens the camera for any request code, since camera is the only permission this screen
        // asks for.
        openCamera();
    }

    @Override
    public void a(int requestCode, List<String> perms) {
        // Acts only for the camera request code 111, and only when some permission was permanently
        // denied. It then shows a dialog built with the camera rationale string.
        if (requestCode == 111
                && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder appSettingsDialogBuilder =
                    new AppSettingsDialog.Builder(activity);
            appSettingsDialogBuilder.a(R.string.camera_permission);
            appSettingsDialogBuilder.build().show();
        }
    }

    /**
     * Handles taps in the avatar option list and holds photoPath, which starts empty and is set by
     * openCamera and cropImage before any crop result is read.
     */
    private class AvatarOptionListener implements DialogInterface.OnClickListener {
        private String photoPath = "";

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    requestCameraPermission();
                    break;
                case 1:
                    openGallery();
                    break;
                case 2:
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.WenXinTip));
                    builder.setMessage(activity.getString(R.string.SureToClearPhoto));
                    builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing resets headerChanged, blanks the stored headerPath and
                            // clears the image view. headerUrl is not touched, so a later
                            // refreshUserInfo may download the avatar again.
                            headerChanged = false;
                            UserInfo userInfo = AppUtils.getUserInfo(activity);
                            userInfo.setHeaderPath("");
                            AppUtils.saveUserInfo(activity, userInfo);
                            headerImage.setImageBitmap(null);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();

                    break;
                case 3:
                default:
                    dialog.dismiss();
                    break;
            }
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }
    }
}
