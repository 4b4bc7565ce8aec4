/*
 * Builds and sends a news tip made of a title, body text, photos, one optional video, a location
 * line and server-configured extra fields. onCreate reads the limits and the video upload address
 * from the stored app config. The bottom buttons switch between the photo grid, the video preview
 * and the extra-field panel. Pickers and the camera start for result, from the parent activity
 * when the screen sits in a tab, and both result entry points apply the same request-code cases to
 * the shared lists. Submitting runs through a main-thread Handler: an optional video upload ends
 * in message 5, which triggers message 1, a background submit reported back as message 3.
 */
package com.valnorel.mobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnorel.mobile.R;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.exception.DataParseException;
import com.valnorel.mobile.exception.NetworkException;
import com.valnorel.mobile.exception.ResponseParseException;
import com.valnorel.mobile.activity.pic.NewsBrokeVideoActivity;
import com.valnorel.mobile.activity.pic.PicGalleryActivity;
import com.valnorel.mobile.activity.pic.PicPreviewActivity;
import com.valnorel.mobile.activity.pic.VideoUploadActivity;
import com.valnorel.mobile.activity.pic.ImageOptionsFactory;
import com.valnorel.mobile.activity.pic.helper.CameraHelper;
import com.valnorel.mobile.activity.pic.helper.PhotoCaptureHelper;
import com.valnorel.mobile.api.ApiClient;
import com.valnorel.mobile.cmsview.CmsItemView;
import com.valnorel.mobile.model.AppConfig;
import com.valnorel.mobile.model.ApiResult;
import com.valnorel.mobile.model.CmsItem;
import com.valnorel.mobile.model.UploadReply;
import com.valnorel.mobile.model.UserInfo;
import com.valnorel.mobile.model.media.VideoItem;
import com.valnorel.mobile.net.request.NetRequest.ApiCallback;
import com.valnorel.mobile.common.StringUtil;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.ChooserDialog;
import com.valnorel.mobile.util.FileUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.tencent.map.geolocation.TencentLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 爆料
 */
@SuppressLint("ResourceAsColor")
public class DrabeTroBaoLiaoNew extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnFocusChangeListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * 全局上下文
     */
    private Activity activity;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 标题编辑框
     */
    private EditText titleEdit;
    /**
     * 新闻内容编辑框
     */
    private EditText contentEdit;
    /**
     * 照片文件名
     */
    private String photoFileName = "";
    /**
     * 图片网格
     */
    private GridView picsGridView;
    /**
     * 图片集合
     */
    private ArrayList<String> selectedPhotoPaths;
    /**
     * 图片网格的适配器
     */
    private PhotoGridAdapter adapter;
    /**
     * 展示图片集合，判断是否满9张
     */
    private ArrayList<String> photoDisplayList;
    /**
     * 爆料按钮
     */
    private Button sendButton;
    /**
     * 加号
     */
    private String addButtonTag = "BANK";
    /**
     * 最大图片数（默认9张）
     */
    private int maxPhotoCount = 9;
    /**
     * 最大附件大小
     */
    private int maxAttachmentCount = 0;
    /**
     * 最大视频大小
     */
    private int maxVideoSizeMb = 100;
    /**
     * 需要登录，默认登录
     */
    private int requireLogin = 1;
    /**
     * 摄像头
     */
    private ImageView videoButton;
    /**
     * 视频地址
     */
    private String videoPath = "";
    /**
     * 上传视频地址
     */
    String uploadedVideoUrl = "";
    /**
     * 放在tab上还是弹出
     */
    boolean fromTab = false;
    /**
     * 上传结果
     */
    ApiResult uploadResult = null;
    /**
     * 选择的视频集合
     */
    private List<VideoItem> selectedVideos;
    /**
     * 地址信息
     */
    private TextView locationText;
    /**
     * 腾讯位置对象
     */
    private TencentLocation location;
    /**
     * 标题大小内容
     */
    private TextView titleSizeText;
    /**
     * 上传进度布局
     */
    private RelativeLayout uploadLayout;
    /**
     * 视频上传时的进度显示
     */
    private ProgressBar progressBarBaoliao;

    /**
     * Bar inside uploadLayout, set from message 2 to the percentage reported while a video is
     * uploading.
     */
    private ProgressBar progressBar;
    /**
     * Text beside that bar, showing a localized prefix followed by the percentage and a percent
     * sign.
     */
    private TextView progressText;

    /**
     * Container for the server-configured extra fields; its rows are built from cached items in
     * onCreate and rebuilt on message 6.
     */
    private LinearLayout peopleInfoLayout;

    /**
     * 视频预览控件
     */
    private ImageView videoPreview;

    /**
     * Field definitions read from local storage through AppUtils.getCmsItems; when this list is
     * empty, the take_people click and onCreate fetch the definitions from the server.
     */
    List<CmsItem> cmsItems = new ArrayList<>();

    /**
     * Holds one view per entry in cmsItems, in the same order. The send path walks both lists with
     * a single index, so they must keep the same length.
     */
    List<CmsItemView> itemViews = new ArrayList<>();

    /**
     * True when the camera flow should record a video, false when it should take a still photo.
     * Both openCamera and b read it to pick the branch.
     */
    private boolean cameraPermissionRequested = false;


    /**
     * Created without a looper argument, this Handler binds to the thread that builds the
     * activity. Worker threads and network callbacks send messages here so that views change only
     * on that thread. Message codes: 1 submit, 2 upload progress, 3 submit result, 4 no-network
     * notice, 5 video upload finished, 6 extra fields refreshed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The spinner is shown before the worker starts. It is hidden again either by
                    // message 3 or by resetAfterSubmitError.
                    progressBarBaoliao.setVisibility(View.VISIBLE);

                    // The texts are copied into final strings here on the handler thread, so the
                    // worker thread below reads only plain values and no views.
                    final String title = titleEdit.getText().toString();
                    final String content = contentEdit.getText().toString();
                    final String place = locationText.getText().toString();

                    // 开子线程传递数据
                    new Thread(new Runnable() {
                        public void run() {
                            // 向服务器上传数据
                            try {
                                // Keeps only non-empty paths whose size, as FileUtil.getFileSizeMb
                                // reports it, does not exceed maxAttachmentCount. Example: with
                                // the default of 100, a 3.5 MB photo gives 3.5 - 100 = -96.5 and
                                // is kept, while a 120 MB file gives 20 and is left out without a
                                // notice.
                                List<File> selectFiles = new ArrayList<File>();
                                int size = selectedPhotoPaths.size();
                                for (int i = 0; i < size; i++) {
                                    if (!AppUtils.isEmpty(selectedPhotoPaths.get(i))) {
                                        float fileSize = Float.valueOf(FileUtil.getFileSizeMb(selectedPhotoPaths.get(i)))
                                                - maxAttachmentCount;
                                        // 超过大小限制的图片不上传
                                        if (fileSize <= 0) {
                                            selectFiles.add(new File(selectedPhotoPaths.get(i)));
                                        }
                                    }
                                }
                                // uploadResult is written on this worker thread and only read in
                                // case 3. Sending message 3 afterwards keeps that read after the
                                // write. If one of the caught exceptions is thrown, message 3 is
                                // never sent, and the spinner and send button are reset instead.
                                uploadResult = DrabeTro.getApi().submitNewsBroke(title, content, place, itemViews,
                                        selectFiles, uploadedVideoUrl);
                                AppUtils.sendMessage(handler, 3);
                            } catch (NetworkException e) {
                                e.printStackTrace();
                                resetAfterSubmitError();
                            } catch (ApiException e) {
                                e.printStackTrace();
                                resetAfterSubmitError();
                            } catch (ResponseParseException e) {
                                e.printStackTrace();
                                resetAfterSubmitError();
                            }
                        }
                    }).start();
                    break;
                }
                case 2: {
                    // arg1 carries the percent computed in uploadVideo's onLoading.
                    progressBar.setProgress(msg.arg1);
                    progressText.setText(activity.getString(R.string.HadDone) + msg.arg1 + "%");
                    int i = msg.arg1;
                    // The condition reduces to any value above 95, so the progress overlay
                    // disappears near the end of the upload rather than at 100. Message 5 hides it
                    // again in any case.
                    if (i == 99 || i == 100 || i > 95) {
                        uploadLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                case 3: { // 上传结果
                    // The button is re-enabled before the result is examined, so a failed submit
                    // can be sent again with the same inputs.
                    enableSendButton();
                    progressBarBaoliao.setVisibility(View.GONE);
                    // 收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                    // 输出提示框
                    if (uploadResult.isSuccess()) {
                        AppUtils.showToast(activity, uploadResult.getMessage());
                        // 清空文本框
                        uploadedVideoUrl = "";
                        // A standalone screen closes with the closing transition. Hosted in a tab,
                        // the screen stays and resets its form instead.
                        if (!fromTab) {
                            activity.finish();
                            ActivityTransition.play(activity, 1);
                        } else {
                            titleEdit.setText("");
                            contentEdit.setText("");
                            selectedPhotoPaths.clear();
                            // After the clear the selection is empty, so the display list ends up
                            // holding only the add tile, the same starting state onCreate sets up.
                            photoDisplayList.clear();
                            photoDisplayList.addAll(selectedPhotoPaths);
                            photoDisplayList.add(addButtonTag);
                            videoPath = "";
                            selectedVideos.clear();
                            // The video preview goes back to its placeholder drawable, matching
                            // the cleared video list and path.
                            videoPreview.setImageBitmap(null);
                            videoPreview.setBackgroundResource(R.drawable.default_vedio_im);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        AppUtils.showToast(activity, uploadResult.getMessage());
                    }
                    break;
                }
                case 4: {
                    // Sent when the extra fields need fetching but no network is available.
                    ToastUtil.showRes(activity, R.string.net_isnot_response);
                    break;
                }
                case 5: {
                    // Both onSuccess and onFailure of the upload send this message, so this case
                    // follows every finished upload attempt.
                    uploadLayout.setVisibility(View.GONE);
                    // An empty address means the request failed, or the reply had no true "state",
                    // or it failed to parse. The user is warned, but the submit below still runs
                    // and the tip goes out without a video.
                    if (AppUtils.isEmpty(uploadedVideoUrl)) {
                        ToastUtil.showNotice(activity, "视频上传失败");
                        uploadedVideoUrl = "";
                    }
                    // Chains into case 1, which submits the text, the photos and whatever
                    // uploadedVideoUrl holds.
                    AppUtils.sendMessage(handler, 1);
                    break;
                }
                case 6: {
                    // Re-reads the items that the fetch callback has just saved. Old rows and
                    // views are removed first, so repeated fetches do not stack duplicate rows.
                    cmsItems = AppUtils.getCmsItems(activity);
                    int size = cmsItems.size();
                    if (size > 0) {
                        peopleInfoLayout.removeAllViews();
                        itemViews.clear();
                        peopleInfoLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < size; i++) {
                            CmsItemView itemView;
                            // Only the last row is built with true as the third constructor
                            // argument; every earlier row gets false.
                            if (i == size - 1) {
                                itemView = new CmsItemView(activity, cmsItems.get(i), true);
                            } else {
                                itemView = new CmsItemView(activity, cmsItems.get(i), false);
                            }
                            itemViews.add(itemView);
                            peopleInfoLayout.addView(itemView);
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * 上次点击返回键时间
     */
    private long lastBackPressTime = 0;

    /**
     * 视频上传接口地址
     */
    private String uploadUrl = "";

    /**
     * 视频预览宽度
     */
    private int previewSize = 200;

    /**
     * 选择照片、拍照或者清空
     *
     * @param isCanClear
     */
    private void showPhotoChooser(boolean isCanClear) {
        // Refuses to open the chooser when the photo count equals maxAttachmentCount and shows
        // that number in the toast instead. In both dialogs, index 0 calls selectPhoto(true) and
        // index 1 calls selectPhoto(false).
        if (selectedPhotoPaths.size() == maxAttachmentCount) {
            ToastUtil.showText(activity,
                    getString(R.string.newsbroke_audio_not_gt_x) + maxAttachmentCount + "个");
            return;
        }
        if (isCanClear) {
            ChooserDialog.with(this).showThreeOptions(getString(R.string.open_camera), getString(R.string.open_gallery),
                    getString(R.string.open_gallery_clear), new ChooserDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int which) {
                            switch (which) {
                                case 0:
                                    selectPhoto(true);
                                    break;
                                case 1:
                                    selectPhoto(false);
                                    break;
                                case 2:
                                    break;
                            }
                        }
                    });
        } else {
            ChooserDialog.with(this).showTwoOptions(getString(R.string.open_camera), getString(R.string.open_gallery),
                    new ChooserDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int which) {
                            switch (which) {
                                case 0:
                                    selectPhoto(true);
                                    break;
                                case 1:
                                    selectPhoto(false);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 选择视频
     */
    private void showVideoChooser(boolean isCanClear) {
        // Index 0 records a new video through selectVideo(true) and index 1 picks an existing one
        // through selectVideo(false). In the three-option dialog, index 2 empties selectedVideos
        // and restores the placeholder preview.
        if (isCanClear) {
            ChooserDialog.with(this).showThreeOptions(getString(R.string.open_video), getString(R.string.open_video_gallery),
                    getString(R.string.open_gallery_clear), new ChooserDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int which) {
                            switch (which) {
                                case 0:
                                    selectVideo(true);
                                    break;
                                case 1:
                                    selectVideo(false);
                                    break;
                                case 2:
                                    selectedVideos.clear();
                                    videoPreview.setImageBitmap(null);
                                    videoPreview.setBackgroundResource(R.drawable.default_vedio_im);
                                    break;
                            }
                        }
                    });
        } else {
            ChooserDialog.with(this).showTwoOptions(getString(R.string.open_video), getString(R.string.open_video_gallery),
                    new ChooserDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int which) {
                            switch (which) {
                                case 0:
                                    selectVideo(true);
                                    break;
                                case 1:
                                    selectVideo(false);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 选择视频
     *
     * @param isRecord 拍照
     */
    private void openVideoUpload(boolean isRecord) {
        // Request code 101 routes the picked video into the result handlers. The two extras pass
        // the record flag and mark this editor as the caller.
        Intent videoIntent = new Intent(activity, VideoUploadActivity.class);
        videoIntent.putExtra("isRecord", isRecord);
        videoIntent.putExtra("isFromNewsBrokeEdit", true);
        // In a tab the parent starts the activity, so the result is delivered to the parent rather
        // than to onActivityResult here.
        if (fromTab) {
            getParent().startActivityForResult(videoIntent, 101);
        } else {
            startActivityForResult(videoIntent, 101);
        }
        // Transition 0 is played when a screen opens; the closing paths in this class play 1.
        ActivityTransition.play(activity, 0);
    }

    /**
     * 选择照片
     *
     * @param isCamera 拍照
     */
    private void selectPhoto(boolean isCamera) {
        // The photo branch goes through openCamera, which holds the permission check. The gallery
        // branch needs no such check here.
        if (isCamera) {
            cameraPermissionRequested = false;
            openCamera();
        }
        // 开启图片选择器
        else {
            // The gallery receives maxAttachmentCount as "max" plus the current selection. Its
            // request-104 result replaces the whole selection instead of appending to it.
            Intent photoIntent = new Intent(this, PicGalleryActivity.class);
            photoIntent.putExtra("max", maxAttachmentCount);
            photoIntent.putStringArrayListExtra("selectPhotos", selectedPhotoPaths);
            if (fromTab) {
                getParent().startActivityForResult(photoIntent, 104);
            } else {
                startActivityForResult(photoIntent, 104);
            }
            ActivityTransition.play(activity, 0);
        }
    }

    /**
     * 选择视频
     *
     * @param isCamera 拍照
     */
    private void selectVideo(boolean isCamera) {
        if (isCamera) {
            // This flag sends the camera to video recording, both right away and after permission
            // is granted in b. selectPhoto sets it back to false for photos.
            cameraPermissionRequested = true;
            openCamera();
        } else {
            openVideoUpload(false);
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // 在Android 6.0权限控制中
        Activity activity = getParent();
        // Permission requests go through the parent activity when one exists; a standalone screen
        // uses itself. Requests use code 111, which a compares against.
        if (activity == null) {
            activity = this;
        }

        //判断是否有相机权限,如果有就直接执行,没有就申请
        if (EasyPermissions.a(activity, Manifest.permission.CAMERA)) {
            // The flag set by selectPhoto or selectVideo decides between video recording and a
            // still photo.
            if (cameraPermissionRequested) {
                openVideoUpload(true);
            } else {
                takePhoto();
            }
        } else {
            //申请权限
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.camera_permission), 111,
                    new String[]{Manifest.permission.CAMERA});
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Focus starts on the title, so its character counter is visible from the beginning.
        titleEdit = (EditText) findViewById(R.id.baoliao_title);
        titleEdit.requestFocus();

        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setText(getString(R.string.SubmitBaoliao));
        sendButton.setOnClickListener(this);

        TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        try {
            // The "isTab" extra sets the cancel button's role. In a tab with left-menu mode it
            // shows a menu icon, in a tab without that mode it is hidden, and on a standalone
            // screen it shows a back icon while the keyboard is forced open.
            fromTab = getIntent().getBooleanExtra("isTab", false);
            if (fromTab && AppUtils.isLeftMenuMode()) {
                IconFontUtil.setIcon(activity, cancelButton,
                        R.string.txicon_leftmenu_btn);
            } else if (fromTab && !AppUtils.isLeftMenuMode()) {
                cancelButton.setVisibility(View.GONE);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                MyRelativeLayout relativeView = (MyRelativeLayout) findViewById(R.id.all_layout);
                relativeView.setActivity(activity);
                relativeView.setEditText(titleEdit);

                IconFontUtil.setIcon(activity, cancelButton,
                        R.string.txicon_goback_btn);
            }
        } catch (Exception ex) {

        }
        TextView titleText = (TextView) findViewById(R.id.title_tv);
        String titleString = activity.getIntent().getStringExtra("titleName");
        // Uses the "titleName" extra when it is not empty, otherwise the default title string.
        titleText.setText(AppUtils.isEmpty(titleString) ? getString(R.string.BaolliaoApp) : "" + titleString);
        progressBarBaoliao = (ProgressBar) findViewById(R.id.progressBar_baoliao_up);

        contentEdit = (EditText) findViewById(R.id.baoliao_content);
        locationText = (TextView) findView(R.id.newsbrokeedit_location);
        titleSizeText = (TextView) findViewById(R.id.newsbrokeedit_titlesize);

        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);

        // A change in the body text only re-evaluates whether sending is allowed.
        contentEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the title's characters against 36. At or under 36 it shows the remaining
                // count in green, and over 36 it shows the excess in red. Example: 30 characters
                // show 6, and 40 characters show 4 in red.
                int numb = titleEdit.getText().toString().length();
                if (numb > 36) {
                    titleSizeText.setTextColor(Color.RED);
                    titleSizeText.setText((numb - 36) + "");
                } else {
                    titleSizeText.setTextColor(getResources().getColor(R.color.color_04be02));
                    titleSizeText.setText((36 - numb) + "");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        // 初始化按钮
        titleSizeText.setText("36");
        // The three bottom buttons all route to onClick, which switches the visible panel.
        ImageView takePeopleBtn = (ImageView) findViewById(R.id.take_people);
        ImageView takePhotosBtn = (ImageView) findViewById(R.id.take_photos);
        videoButton = (ImageView) findViewById(R.id.take_videos);
        takePeopleBtn.setOnClickListener(this);
        takePhotosBtn.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        // 初始化上传布局
        uploadLayout = (RelativeLayout) findViewById(R.id.upvideo_layout_show);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.textShowProgress);
        // 初始化视频预览
        videoPreview = (ImageView) findViewById(R.id.baoliao_show_vedio);
        // The preview is previewSize wide and three quarters of that tall. With previewSize 810
        // the box is 810 by 607 after integer division, so onCreate must set previewSize before it
        // calls initViews.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPreview
                .getLayoutParams();
        layoutParams.width = previewSize;
        layoutParams.height = previewSize * 3 / 4;
        videoPreview.setLayoutParams(layoutParams);
        videoPreview.setOnClickListener(this);
        // 初始化图片网格
        picsGridView = (GridView) findViewById(R.id.baoliao_pics_gridview);
        adapter = new PhotoGridAdapter(activity);
        picsGridView.setAdapter(adapter);
        // 人物信息
        peopleInfoLayout = (LinearLayout) findViewById(R.id.baoliao_people_info_layout);
        // 初始化
        videoPreview.setVisibility(View.GONE);
        videoPreview.setOnClickListener(this);
        // Starting state: the photo grid and video preview are hidden and the extra-field panel is
        // shown. onCreate hides that panel again when no fields are cached.
        picsGridView.setVisibility(View.GONE);
        peopleInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 内容大于0则有效
     */
    private void updateSendButton() {
        // Sending is allowed when the title is not blank and at least one of body text, a photo or
        // a video is present. Example: a title with an empty body and one photo enables the
        // button, while an empty title disables it whatever else is filled in.
        if ((StringUtil.isBlank(titleEdit.getText().toString()) || (StringUtil.isBlank(contentEdit
                .getText().toString()) && selectedPhotoPaths.isEmpty() && selectedVideos.isEmpty()))) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        } else {
            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The file name comes from the current time in milliseconds, so 1234567 gives
        // "1234567.jpg". It is kept in photoFileName because the request-103 result rebuilds the
        // full path from PhotoCaptureHelper.photoDir plus this name.
        photoFileName = System.currentTimeMillis() + ".jpg";
        // 图片保存目录
        if (fromTab) {
            PhotoCaptureHelper.startCamera(getParent(), 103, photoFileName);
        } else {
            PhotoCaptureHelper.startCamera(this, 103, photoFileName);
        }
    }

    /**
     * 处理由上层页面转发的返回结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the same cases as onActivityResult to results handed in from outside. This
        // matters in tab mode, where requests start from getParent() and their results come back
        // to the parent. A result code other than RESULT_OK changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 选择图片
                case 104: {
                    // The picker returns the whole selection, so both lists are rebuilt from
                    // scratch rather than appended to.
                    photoDisplayList.clear();
                    selectedPhotoPaths.clear();
                    boolean isOverflow = false;
                    for (String path : data.getStringArrayListExtra("selectPhotos")) {
                        if (selectedPhotoPaths.size() < maxPhotoCount) {
                            selectedPhotoPaths.add(path);
                        } else if (selectedPhotoPaths.size() == maxPhotoCount) {
                            selectedPhotoPaths.add(path);
                            isOverflow = true;
                        } else {
                            AppUtils.showToast(activity, activity.getString(R.string.HadEnoughImages));
                            isOverflow = true;
                            break;
                        }
                    }
                    photoDisplayList.clear();
                    photoDisplayList.addAll(selectedPhotoPaths);
                    // The add tile is appended only when the loop never set isOverflow, so the
                    // grid shows no add tile once the selection has reached the limit.
                    if (!isOverflow) {
                        photoDisplayList.add(addButtonTag);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                // 拍照
                case 103: {
                    // 保存到相册
                    String imagePath = PhotoCaptureHelper.photoDir + photoFileName;
                    // The file saved by the camera sits at photoDir plus the name chosen in
                    // takePhoto; that same path is handed to the gallery helper and then added to
                    // the selection.
                    PhotoCaptureHelper.saveToGallery(this, imagePath);
                    boolean isOverflow = false;
                    imagePath = PhotoCaptureHelper.photoDir + photoFileName;
                    // Below the limit the new photo is appended. At the limit it is inserted and
                    // the add tile is dropped. Beyond the limit only a toast appears and the lists
                    // stay unchanged.
                    if (selectedPhotoPaths.size() < maxPhotoCount) {
                        selectedPhotoPaths.add(imagePath);
                    } else if (selectedPhotoPaths.size() == maxPhotoCount) {
                        selectedPhotoPaths.add(selectedPhotoPaths.size() - 1, imagePath);
                        isOverflow = true;
                    } else {
                        AppUtils.showToast(activity, activity.getString(R.string.HadEnoughImages));
                        break;
                    }
                    photoDisplayList.clear();
                    photoDisplayList.addAll(selectedPhotoPaths);
                    if (!isOverflow) {
                        photoDisplayList.add(addButtonTag);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                // 选择视频
                case 101: {
                    // 清除原来的
                    selectedVideos.clear();
                    // A picked video replaces any earlier one, so the list holds at most one
                    // VideoItem. videoPath and the preview thumbnail always follow element 0.
                    VideoItem item = new VideoItem();
                    item.setThumbnail((Bitmap) data.getParcelableExtra("bitmap"));
                    item.setDuration(data.getLongExtra("duration", 0));
                    item.setPath(data.getStringExtra("path"));
                    selectedVideos.add(item);
                    videoPath = selectedVideos.get(0).getPath();
                    videoPreview.setImageBitmap(selectedVideos.get(0).getThumbnail());
                    break;
                }
                // 预览视频返回，同步视频地址
                case 106: {
                    // 移除
                    int position = data.getIntExtra("position", 0);
                    // Removes the item at the returned "position", which defaults to 0. If the
                    // list is then empty, the path and thumbnail are cleared, so the next send
                    // skips the video upload.
                    selectedVideos.remove(position);
                    if (selectedVideos.size() <= 0) {
                        videoPath = "";
                        videoPreview.setImageBitmap(null);
                    } else {
                        videoPath = selectedVideos.get(0).getPath();
                        videoPreview.setImageBitmap(selectedVideos.get(0).getThumbnail());
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results delivered straight to this activity with the same cases as
        // handleActivityResult.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 选择图片
                case 104: {
                    photoDisplayList.clear();
                    selectedPhotoPaths.clear();
                    boolean isOverflow = false;
                    for (String path : data.getStringArrayListExtra("selectPhotos")) {
                        if (selectedPhotoPaths.size() < maxPhotoCount) {
                            selectedPhotoPaths.add(path);
                        } else if (selectedPhotoPaths.size() == maxPhotoCount) {
                            selectedPhotoPaths.add(path);
                            isOverflow = true;
                        } else {
                            AppUtils.showToast(activity, activity.getString(R.string.HadEnoughImages));
                            isOverflow = true;
                            break;
                        }
                    }
                    photoDisplayList.clear();
                    photoDisplayList.addAll(selectedPhotoPaths);
                    if (!isOverflow) {
                        photoDisplayList.add(addButtonTag);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                // 拍照
                case 103: {
                    // 保存到相册
                    String imagePath = PhotoCaptureHelper.photoDir + photoFileName;
                    PhotoCaptureHelper.saveToGallery(this, imagePath);
                    boolean isOverflow = false;
                    imagePath = PhotoCaptureHelper.photoDir + photoFileName;
                    if (selectedPhotoPaths.size() < maxPhotoCount) {
                        selectedPhotoPaths.add(imagePath);
                    } else if (selectedPhotoPaths.size() == maxPhotoCount) {
                        selectedPhotoPaths.add(selectedPhotoPaths.size() - 1, imagePath);
                        isOverflow = true;
                    } else {
                        AppUtils.showToast(activity, activity.getString(R.string.HadEnoughImages));
                        break;
                    }
                    photoDisplayList.clear();
                    photoDisplayList.addAll(selectedPhotoPaths);
                    if (!isOverflow) {
                        photoDisplayList.add(addButtonTag);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                // 选择视频
                case 101: {
                    // 清除原来的
                    selectedVideos.clear();
                    VideoItem item = new VideoItem();
                    item.setThumbnail((Bitmap) data.getParcelableExtra("bitmap"));
                    item.setDuration(data.getLongExtra("duration", 0));
                    item.setPath(data.getStringExtra("path"));
                    selectedVideos.add(item);
                    videoPath = selectedVideos.get(0).getPath();
                    videoPreview.setImageBitmap(selectedVideos.get(0).getThumbnail());
                    break;
                }
                // 预览视频返回，同步视频地址
                case 106: {
                    // 移除
                    int position = data.getIntExtra("position", 0);
                    selectedVideos.remove(position);
                    if (selectedVideos.size() <= 0) {
                        videoPath = "";
                        videoPreview.setImageBitmap(null);
                    } else {
                        videoPath = selectedVideos.get(0).getPath();
                        videoPreview.setImageBitmap(selectedVideos.get(0).getThumbnail());
                    }
                    break;
                }
            }
        }
        // super runs after the switch for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void a(int requestCode, List<String> list) {
        // 权限被永久拒绝时引导去设置页
        if (requestCode == 111 && EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            // Acts only on request 111 and only when
            // EasyPermissions.somePermissionPermanentlyDenied returns true for the listed
            // permissions. In that case a settings dialog built with the camera-permission text is
            // shown; otherwise nothing happens.
            AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(activity);
            builder.a(R.string.camera_permission);
            builder.build().show();
        }
    }

    /**
     * 上传视频文件
     */
    public void uploadVideo(final String videoPath, final String serviceUrl, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds a multipart body with the video file under "f_video" plus an "apikey"
                // field and posts it to serviceUrl. Progress and the outcome come back to the
                // handler as messages 2 and 5.
                RequestParams params = new RequestParams();
                params.addBodyParameter("f_video", new File(videoPath));
                params.addBodyParameter("apikey", "API_KEY_PLACEHOLDER");
                new HttpUtils().send(HttpRequest.HttpMethod.POST, serviceUrl, params, new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (isUploading) {// 上传
                            // Works out the percent in long arithmetic before narrowing it to int.
                            // Example: 512 of 2048 bytes sent gives 100 * 512 / 2048 = 25.
                            int percent = Long.valueOf(100 * current / total)
                                    .intValue();
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = percent;
                            handler.sendMessage(msg);
                            AppUtils.log("upload: " + current
                                    + "/" + total);
                        } else {// 回复
                            AppUtils.log("reply: " + current
                                    + "/" + total);
                        }
                    }

                    @Override
                    public void onStart() {
                        AppUtils.log("conn...");
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {// 链接服务器失败
                        // A failed connection clears the address and still sends message 5, so the
                        // submit continues without a video.
                        AppUtils.log(arg0.getExceptionCode() + ":" + arg1);
                        uploadedVideoUrl = "";
                        AppUtils.sendMessage(handler, 5);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {// 上传文件完成
                        AppUtils.log("reply: " + result.result);
                        // The address is cleared first, so a reply without a true "state", or one
                        // that fails to parse, leaves it empty and case 5 warns the user.
                        uploadedVideoUrl = "";
                        try {
                            AppUtils.log(result.result.toString());
                            JSONObject obj = new JSONObject(result.result);
                            // 返回成功
                            if (obj.getBoolean("state")) {
                                // The video address is read through UploadReply, which is built
                                // from the whole JSON reply.
                                uploadedVideoUrl = new UploadReply(obj).getVideoUrl();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (DataParseException e) {
                            e.printStackTrace();
                        }
                        // Message 5 is sent whatever the outcome, handing control back to the
                        // handler for the text submit.
                        AppUtils.sendMessage(handler, 5);
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getLayoutResId() {
        // Supplies this screen's layout resource id through the base class's abstract method.
        return R.layout.activity_app_baoliao_new;
    }

    @Override
    public void b(int requestCode, List<String> list) {
        // Repeats the choice that openCamera makes, using the same flag to pick video recording or
        // a still photo.
        if (cameraPermissionRequested) {
            openVideoUpload(true);
        } else {
            takePhoto();
        }
    }

    public void handleBackPressed() {
        // Closing takes two presses within 2000 ms. The first press shows a hint and records the
        // time, and a second press before 2000 ms have passed calls finish. Example: presses at 0
        // and 1500 ms close the screen, while presses at 0 and 2500 ms only show the hint again.
        // lastBackPressTime starts at 0, so the first press always shows the hint.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            AppUtils.showToast(activity, activity.getString(R.string.AgainToExit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 按钮有效
     */
    public void enableSendButton() {
        // Called when a submit ends. Unlike updateSendButton, it enables the button without
        // looking at the field contents.
        sendButton.setEnabled(true);
        sendButton.setTextColor(getResources().getColor(R.color.color_ffffff));
    }

    /**
     * 按钮无效
     */
    public void disableSendButton() {
        // Called before a submit starts, so the same tip cannot be sent a second time while one is
        // in progress.
        sendButton.setEnabled(false);
        sendButton.setTextColor(getResources().getColor(R.color.color_cccccc));
    }

    private void resetAfterSubmitError() {
        // Called from the submit worker thread, so the view changes are posted to the handler's
        // thread instead of running on the worker.
        handler.post(new Runnable() {
            public void run() {
                enableSendButton();
                progressBarBaoliao.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The input method manager is fetched up front because most branches hide the keyboard
        // before switching panels.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.take_people:
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                // With cached fields the panel is simply shown. Otherwise it stays hidden while
                // the fields are fetched; on success the response is saved and message 6 builds
                // the rows. Offline, message 4 shows a notice instead.
                if (cmsItems.size() > 0) {
                    videoPreview.setVisibility(View.GONE);
                    picsGridView.setVisibility(View.GONE);
                    peopleInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    peopleInfoLayout.setVisibility(View.GONE);

                    if (AppUtils.isNetworkAvailable(activity)) {
                        ApiClient.fetchCmsItems(activity, new ApiCallback() {
                            @Override
                            public void onError(VolleyError error, int requestId) {

                            }

                            @Override
                            public <T> void onSuccess(T response, int requestId) {
                                AppUtils.saveCmsItems(activity, (String) response);
                                AppUtils.sendMessage(handler, 6);
                            }
                        });
                    } else {
                        AppUtils.sendMessage(handler, 4);
                    }
                }
                break;
            case R.id.take_photos: {
                // A photo limit of 0 blocks the photo panel with a notice and leaves the keyboard
                // and panels as they are.
                if (maxPhotoCount == 0) {
                    ToastUtil.showText(activity, "后台设置不能上传图片");
                    return;
                }
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                videoPreview.setVisibility(View.GONE);
                picsGridView.setVisibility(View.VISIBLE);
                peopleInfoLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.take_videos: {
                // The video panel opens only when an upload address is configured and the size
                // limit is not 0.
                if (!AppUtils.isEmpty(uploadUrl) && maxVideoSizeMb != 0) {
                    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                    videoPreview.setVisibility(View.VISIBLE);
                    picsGridView.setVisibility(View.GONE);
                    peopleInfoLayout.setVisibility(View.GONE);
                } else {
                    ToastUtil.showText(activity, "后台设置不能上传视频");
                    return;
                }
                break;
            }
            case R.id.baoliao_show_vedio: {
                if (!AppUtils.isEmpty(uploadUrl) && maxVideoSizeMb != 0) {
                    // If a video is already chosen, tapping the preview opens
                    // NewsBrokeVideoActivity at position 0 under request 106, and that result may
                    // remove the video. If none is chosen, the tap opens the two-option video
                    // chooser.
                    if (!AppUtils.isEmpty(videoPath)) {
                        Intent videoPreviewIntent = new Intent(this, NewsBrokeVideoActivity.class);
                        videoPreviewIntent.putExtra("position", 0);
                        videoPreviewIntent.putExtra("path", videoPath);
                        if (fromTab) {
                            getParent().startActivityForResult(videoPreviewIntent, 106);
                        } else {
                            startActivityForResult(videoPreviewIntent, 106);
                        }
                        ActivityTransition.play(activity, 0);
                    } else {
                        showVideoChooser(false);
                    }
                } else {
                    ToastUtil.showText(activity, "后台设置不能上传视频");
                    return;
                }
                break;
            }
            case R.id.cancel_btn:
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                // In a tab with the left menu, cancel toggles the main activity's menu; otherwise
                // it closes the screen with the closing transition.
                if (fromTab && AppUtils.isLeftMenuMode()) {
                    DrabeTro.getMainActivity().toggleLeftMenu();
                } else {
                    activity.finish();
                    ActivityTransition.play(activity, 1);
                }
                break;
            case R.id.newsbrokeedit_location_icon: {
                // Refreshes the location text from the cached location and clears it when the
                // location is null. Example: province A, city B and district C are shown as
                // "A●BC".
                location = CameraHelper.getInstance().getLocation();
                locationText.setText(location != null ?
                        location.getProvince() + "●"
                                + location.getCity() + location.getDistrict() : "");
                break;
            }
            case R.id.send_btn:
                // 没有网络不能执行
                if (!AppUtils.isNetworkAvailable(activity)) {
                    ToastUtil.showRes(activity, R.string.net_isnot_response);
                    return;
                }
                // The extra-field panel is brought to the front before validation starts.
                videoPreview.setVisibility(View.GONE);
                picsGridView.setVisibility(View.GONE);
                peopleInfoLayout.setVisibility(View.VISIBLE);
                final String title = titleEdit.getText().toString();
                final String content = contentEdit.getText().toString();
                String hint;
                // 空值不能执行
                if (AppUtils.isEmpty(title)) {
                    titleEdit.requestFocus();
                    hint = activity
                            .getString(R.string.BaolliaoAppTitleNotNull);
                } else if (AppUtils.isEmpty(content)) {
                    contentEdit.requestFocus();
                    hint = activity
                            .getString(R.string.BaolliaoAppContentNotNull);
                } else {
                    // 需要登录状态
                    if (requireLogin == 1) {
                        // Without a stored user id and user name the login screen opens and the
                        // send stops here. The break also skips the hint toast at the end.
                        UserInfo info = AppUtils.getUserInfo(activity);
                        if (AppUtils.isEmpty(info.getUserId())
                                || AppUtils.isEmpty(info.getUserName())) {
                            AppUtils.showToast(activity, activity
                                    .getString(R.string.BaolliaoAppNameNotNull));
                            Intent intent = new Intent();
                            intent.setClass(activity, DrabeTroLoginActivity.class);
                            intent.putExtra("isRegistActivity", 0);
                            activity.startActivity(intent);
                            ActivityTransition.play(activity, 0);
                            break;
                        }

                        // isInputValid is called on each field view in order, and the first false
                        // stops the send without any toast from this method.
                        int length = cmsItems.size();
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                if (!itemViews.get(i).isInputValid()) {
                                    return;
                                }
                            }
                        }
                    }

                    // Without a video the submit starts at once as message 1. With a video, its
                    // size is checked first.
                    if (AppUtils.isEmpty(videoPath)) {
                        disableSendButton();
                        AppUtils.sendMessage(handler, 1);
                        break;
                    } else if (Float.valueOf(FileUtil.getFileSizeMb(videoPath)) >= maxVideoSizeMb) {
                        // 大于视频限制，取消
                        videoPreview.requestFocus();
                        // The limit is inclusive: with maxVideoSizeMb at 100, a file reported as
                        // exactly 100 MB is already refused.
                        hint = activity.getString(R.string.VideoCantBigger) + maxVideoSizeMb + "M";
                    } else {
                        // 禁止按钮
                        disableSendButton();
                        // The spinner and the progress overlay are shown before the upload starts,
                        // and message 2 fills the overlay as data is sent.
                        progressBarBaoliao.setVisibility(View.VISIBLE);
                        // 显示进度
                        uploadLayout.setVisibility(View.VISIBLE);
                        // 开启线程上传文件
                        new Thread(new Runnable() {
                            public void run() {
                                // uploadVideo starts its own worker thread, so this outer thread
                                // only hands over the work. The submit continues later through
                                // message 5.
                                uploadVideo(videoPath,
                                        uploadUrl,
                                        title);
                            }
                        }).start();
                        // Returns instead of breaking, because hint is never assigned on this path
                        // and the final toast must not run.
                        return;
                    }
                }
                // 提示信息
                AppUtils.showToast(activity, hint);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds this screen to ActivityRegistry; onDestroy removes it again.
        ActivityRegistry.add(this);

        // previewSize becomes three quarters of the display width, so 1080 px gives 810. It has to
        // be set before initViews sizes the preview.
        previewSize = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 3 / 4;
        // The lists are created before initViews because the adapter built there reads
        // photoDisplayList for its count. The display list starts with just the add tile.
        selectedPhotoPaths = new ArrayList<String>();
        photoDisplayList = new ArrayList<String>();
        selectedVideos = new ArrayList<VideoItem>();
        photoDisplayList.add(addButtonTag);
        // The display options must exist before the adapter draws its first photo.
        imageOptions = ImageOptionsFactory.create(1);
        TextView locationIconText = (TextView) findViewById(R.id.newsbrokeedit_location_icon);
        locationIconText.setOnClickListener(this);
        IconFontUtil
                .setIconWithColor(this, locationIconText, R.string.txicon_map_btn,
                        R.color.color_999999);

        // activity is assigned only at this point. The location-icon setup above passes this
        // directly, and everything below may rely on the field.
        activity = this;

        // 获取字体图标
        IconFontUtil.init(activity);

        // When a config exists, its values replace the field defaults for the limits, the login
        // rule and the upload address.
        AppConfig info = AppUtils.getAppConfig(activity);
        if (!AppUtils.isNull(info)) {
            maxPhotoCount = info.getMaxPhotoCount();
            maxVideoSizeMb = info.getMaxVideoSize();
            maxAttachmentCount = info.getMaxAttachment();
            requireLogin = info.getRequireLogin();
            uploadUrl = info.getVideoUploadUrl();
        }

        // Zero counts as unset only for these two limits. maxVideoSizeMb and requireLogin keep a 0
        // from the config, which turns off video and the login check.
        if (maxAttachmentCount == 0) {
            maxAttachmentCount = 100;
        }

        if (maxPhotoCount == 0) {
            maxPhotoCount = 9;
        }
        // 初始化
        initViews();
        // 初始化视频上传
        if (AppUtils.isEmpty(uploadUrl)) {
            // The video button is visible only when an upload address is configured.
            videoButton.setVisibility(View.GONE);
        } else {
            videoButton.setVisibility(View.VISIBLE);
        }

        location = CameraHelper.getInstance().getLocation();
        // Same location format and null handling as the location-icon click.
        locationText.setText(location != null ?
                location.getProvince() + "●"
                        + location.getCity() + location.getDistrict() : "");

        // Cached extra fields are built into rows at once. Otherwise the panel is hidden and a
        // fetch runs that ends in message 6, or message 4 is sent when offline. Unlike case 6,
        // nothing is cleared first because the lists start empty.
        cmsItems = AppUtils.getCmsItems(activity);
        int size = cmsItems.size();
        if (size > 0) {
            peopleInfoLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < size; i++) {
                CmsItemView itemView;
                if (i == size - 1) {
                    itemView = new CmsItemView(activity, cmsItems.get(i), true);
                } else {
                    itemView = new CmsItemView(activity, cmsItems.get(i), false);
                }
                itemViews.add(itemView);
                peopleInfoLayout.addView(itemView);
            }
        } else {
            peopleInfoLayout.setVisibility(View.GONE);
            if (AppUtils.isNetworkAvailable(activity)) {
                ApiClient.fetchCmsItems(activity, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error, int requestId) {

                    }

                    @Override
                    public <T> void onSuccess(T response, int requestId) {
                        AppUtils.saveCmsItems(activity, (String) response);
                        AppUtils.sendMessage(handler, 6);
                    }
                });
            } else {
                AppUtils.sendMessage(handler, 4);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves the registry before the base class tears down.
        ActivityRegistry.remove(this);

        System.gc();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only focus gains matter here. The character counter shows while the title has focus and
        // hides when the body takes focus.
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.baoliao_title:
                    titleSizeText.setVisibility(View.VISIBLE);
                    break;
                case R.id.baoliao_content:
                    titleSizeText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a standalone screen directly with the closing transition; in a tab it goes
        // through the double-press check.
        if (keyCode == event.KEYCODE_BACK) {
            if (fromTab) {
                handleBackPressed();
            } else {
                activity.finish();
                ActivityTransition.play(activity, 1);
            }
        }
        // Returns true for every key code, back or not, so this method reports each key event as
        // handled.
        return true;
    }

    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard whenever the screen leaves the foreground.
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's permission result to EasyPermissions with this activity as the
        // callback object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 图片显示配置
     */
    private DisplayImageOptions imageOptions;

    /**
     * 图片网格的ViewHolder
     */
    private class PhotoGridViewHolder {
        /**
         * Holds the cell's single image view, so recycled cells skip the view lookup.
         */
        private ImageView imageView;
    }

    /**
     * 图片网格适配器
     */
    private class PhotoGridAdapter extends BaseAdapter {
        private Activity activity;
        /**
         * Cell edge length in pixels; it is computed on the first getView and then reused.
         */
        private int itemSize;

        public PhotoGridAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Counts the display list, which includes the add tile when it is present, not only
            // the selected photos.
            return photoDisplayList.size();
        }

        @Override
        public String getItem(int position) {
            return photoDisplayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PhotoGridViewHolder viewHolder;

            // Standard recycling: a new cell inflates its layout and tags its holder, and a
            // recycled cell reads that holder back.
            if (convertView == null) {
                viewHolder = new PhotoGridViewHolder();
                convertView = LayoutInflater.from(activity)
                        .inflate(R.layout.activity_app_baoliaonew_gridview_item, null);
                viewHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.baoliao_gridview_item_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PhotoGridViewHolder) convertView.getTag();
            }

            // Fits three square cells per row with four DIMEN_10PX gaps. Example: a width of 1080
            // with a 10 px gap gives (1080 - 40) / 3 = 346 after the int cast.
            if (itemSize == 0) {
                int windowWidth = ((WindowManager) activity
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                itemSize = (int) ((windowWidth - activity.getResources()
                        .getDimension(R.dimen.DIMEN_10PX) * 4) / 3);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.imageView
                    .getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            viewHolder.imageView.setLayoutParams(layoutParams);

            String captureName = photoDisplayList.get(position);
            // The old bitmap is cleared first, so a recycled cell never shows the previous photo.
            // The add tile is recognized by its tag and gets no image load.
            viewHolder.imageView.setImageBitmap(null);
            if (!captureName.contains(addButtonTag)) {
                imageLoader.displayImage("file://" + photoDisplayList.get(position), viewHolder.imageView, imageOptions);
            }

            // A new listener is set on each bind so that it captures this cell's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tag at the last position acts as the add button. Any other cell
                    // opens PicPreviewActivity over the selected paths under request 104, whose
                    // result goes through the same request-104 case as the gallery.
                    if (photoDisplayList.get(position).endsWith(addButtonTag)
                            && position == photoDisplayList.size() - 1) {
                        showPhotoChooser(false);
                    } else {
                        Intent intent = new Intent(activity, PicPreviewActivity.class);
                        intent.putStringArrayListExtra("photoList", selectedPhotoPaths);
                        intent.putExtra("index", position % 300);
                        intent.putExtra("isFromNewsBrokeEdit", true);
                        if (fromTab) {
                            getParent().startActivityForResult(intent, 104);
                        } else {
                            startActivityForResult(intent, 104);
                        }
                        ActivityTransition.play(activity, 0);
                    }
                }
            });

            return convertView;
        }
    }
}
