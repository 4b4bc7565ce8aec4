/*
 * Runs a report form where the user enters a title, content and contact details, attaches photos
 * and optionally one video, and sends them through the API client. onClick checks the fields in a
 * fixed order. With no video it posts message 1 to the handler. With a video it first uploads the
 * file to uploadPath through xUtils, reporting progress as message 2 and ending with message 5,
 * which chains to message 1. Message 1 submits on a worker thread and message 3 shows the outcome
 * on the main thread. The photos list, selectedIndex, currentImage, videoPath, uploadResult and
 * submitResult are shared by the dialogs, onActivityResult, the worker threads and the handler.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.PostResult;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.FileUriUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wole56.sdk.Video;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own clicks for the tab icons, cancel, send and the video preview; grid
 * cells use a separate item listener set in initViews.
 */
public class DrabeTroBaoLiao extends DrabeTroAbscractActivity implements View.OnClickListener {
  private EditText titleEdit;
  private EditText contentEdit;

  private EditText emailEdit;
  private EditText nameEdit;
  private EditText phoneEdit;

  /**
   * Holds the name, email and phone fields; it is one of three panels, shown one at a time with
   * the photo grid and the video preview.
   */
  private LinearLayout peopleInfoLayout;
  /**
   * Overlay with the percent bar and text; it is shown when a video upload starts and hidden once
   * progress reaches 99.
   */
  private RelativeLayout videoLayout;

  /**
   * Shown for the whole submission, from send until message 3, while uploadProgress only tracks
   * the video upload percentage.
   */
  private ProgressBar uploadProgressBar;
  private ProgressBar uploadProgress;
  private TextView progressText;

  private ImageView takeVideosView;
  private ImageView videoView;
  private Button submitButton;

  private GridView picsGridView;
  /**
   * Adapter over photos; each change to that list is followed by notifyDataSetChanged so the grid
   * redraws.
   */
  private GridAdapter photoAdapter;
  /**
   * Default limit, overwritten by config in onCreate; used by the insert checks in
   * onActivityResult and loadPickedBitmap.
   */
  private int maxPicNum = 10;
  /**
   * Per-photo limit in MB; a value of 0 becomes 100 in onCreate, and message 1 leaves larger files
   * out of the upload.
   */
  private int maxPicSize = 0;
  /**
   * Default, overwritten by config; send_btn refuses a video whose size in MB is at or above it,
   * and recordVideo passes it as the capture size limit.
   */
  private int maxVideoSize = 100; //单位M

  private int baoliaoLogin = 1; // 1为是，0为否
  /**
   * One instance serves every photo dialog; it also carries the camera output path between
   * takePhoto and onActivityResult.
   */
  private PhotoDialogListener photoListener;
  /**
   * Starts with one attachment with an empty path, which the grid shows as a cell with no picture;
   * new photos are inserted just before the last entry.
   */
  private ArrayList<PhotoAttachment> photos;
  /**
   * Position in photos of the grid cell last chosen; the clear option removes the entry at this
   * index, and take_photos reopens the dialog for it.
   */
  private int selectedIndex = 0;
  /**
   * Image view of the chosen cell; onActivityResult puts the 80x60 thumbnail on it and the clear
   * option resets its background.
   */
  private ImageView currentImage;

  private VideoDialogListener videoListener;
  /**
   * Local path of the chosen or recorded video; empty means send skips the upload step.
   */
  private String videoPath = "";
  /**
   * Id returned by the video upload server, written by the xUtils callbacks and passed to
   * submitBaoliaoWithFiles; empty when there is no video or the upload failed.
   */
  String uploadResult = "";

  /**
   * Read from the "isTab" intent extra in initViews; decides what back and cancel do and whether
   * the camera and pickers are started from the parent activity.
   */
  boolean isTab = false;
  private Activity activity;

  StatusResult submitResult = null;
  /**
   * Created by a field initializer on the main thread, so handleMessage runs there and may touch
   * views; worker threads reach the UI only by sending codes 1, 2, 3 and 5.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          // Message 1: the field texts are read here on the main thread and captured as finals, so
          // the worker thread below never reads the EditTexts.
          uploadProgressBar.setVisibility(View.VISIBLE);
          final String title = titleEdit.getText().toString();
          final String content = contentEdit.getText().toString();
          final String email = emailEdit.getText().toString();
          final String name = nameEdit.getText().toString();
          final String phone = phoneEdit.getText().toString();
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                List<File> files = new ArrayList<File>();
                int size = photos.size();
                // Entries with an empty path, such as the trailing empty entry, are skipped.
                for (int i = 0; i < size; i++) {
                  if (!AppUtils.isEmptyString(photos.get(i).getPath())) {
                    float fileSize = Float
                              .valueOf(ImageFileUtils.getFileSizeMb(photos.get(i).getPath()));
                    // Keeps files whose size does not exceed maxPicSize: with the limit at 100, a
                    // 2.5 MB photo is sent and a 120 MB one is dropped without a message.
                    if((fileSize - maxPicSize) <=0){
                      files.add(new File(photos.get(i).getPath()));
                    }
                  }
                }
                // submitResult is written here and read in case 3. If submitBaoliao throws,
                // submitResult is set to null and message 3 is still sent.
                submitResult =
                    DrabeTro.getApiClient().submitBaoliaoWithFiles(title, content, name, phone, email, files,
                        uploadResult);
                AppUtils.sendMessage(handler, 3);
              } catch (NoMoreDataException e) {
                e.printStackTrace();
                submitResult = null;
                AppUtils.sendMessage(handler, 3);
              } catch (DrabeTroException e) {
                e.printStackTrace();
                submitResult = null;
                AppUtils.sendMessage(handler, 3);
              }
            }
          }).start();
          break;
        case 2:
          // Message 2 carries the upload percentage in arg1, computed in onLoading.
          uploadProgress.setProgress(msg.arg1);
          progressText.setText(activity.getString(R.string.HadDone) + msg.arg1
              + "%");
          // The overlay is hidden at exactly 99; with integer division, 100 * 4,950,000 /
          // 5,000,000 gives 99.
          if (msg.arg1 == 99) {
            videoLayout.setVisibility(View.GONE);
          }
          break;
        case 3:
          // Message 3 undoes what send_btn set up, re-enabling the button and hiding the spinner,
          // before reporting the result.
          submitButton.setClickable(true);
          uploadProgressBar.setVisibility(View.GONE);

          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);

          // Null is the failure value set by the worker thread's catch blocks.
          if (submitResult == null) {
            ToastUtil.showToastById(activity, R.string.net_isnot_response);
          } else if (submitResult.isState()) {
            // 提交成功
            AppUtils.setPageName(activity, submitResult.getMessage());
            uploadResult = "";
            // Opened on its own, the screen closes after a successful submission; as a tab it
            // stays open and resets instead.
            if (!isTab) {
              activity.finish();
              ShareHelper.applyTransition(activity,1);
              return;
            }
            // Only title, content, photos and video are reset; the contact fields keep their text
            // for the next report.
            titleEdit.setText("");
            contentEdit.setText("");
            photos.clear();
            selectedIndex = 0;
            // Restores the empty trailing entry that photo inserts rely on.
            photos.add(new PhotoAttachment());
            videoPath = "";
            videoView.setImageBitmap(null);
            videoView.setBackgroundResource(R.drawable.vedio_loading);
            photoAdapter.notifyDataSetChanged();
          } else {
            AppUtils.setPageName(activity, submitResult.getMessage());
          }
          break;
        case 5:
          // 去提交报料
          if (AppUtils.isEmptyString(uploadResult)) {
            ToastUtil.showToast(activity, "\u89c6\u9891\u4e0a\u4f20\u5931\u8d25");
            uploadResult = "";
          }
          AppUtils.sendMessage(handler, 1);
          break;
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Request codes: 0 camera photo, 1 picked photo, 2 recorded video, 3 picked video; any other
    // result code goes straight to super.
    if (resultCode == RESULT_OK) {
      Bitmap bitmap = null;
      switch (requestCode) {
        case 0:// camera
          try {
            // The camera wrote to the path that takePhoto stored in photoListener before
            // launching, so the file is read from there and the intent data is not used.
            bitmap = ImageFileUtils.getImageThumbnail(activity, photoListener.getPath());
            PhotoAttachment thumbPa = new PhotoAttachment();
            thumbPa.setPath(photoListener.getPath());
            // Both branches insert before the last entry, so only a list already larger than
            // maxPicNum is refused. With maxPicNum 10 the list grows from 1 to 11 entries (10
            // photos and the empty one), and the next photo gets HadEnoughImages.
            if (photos.size() < maxPicNum) {
              photos.add(photos.size() - 1, thumbPa);
            } else if (photos.size() == maxPicNum) {
              photos.add(photos.size() - 1, thumbPa);
            } else {
              AppUtils.setPageName(activity, activity.getString(R.string.HadEnoughImages));
            }
            photoAdapter.notifyDataSetChanged();

            // Falls back to decoding the file when no thumbnail is available.
            if (AppUtils.isEmptyObject(bitmap)) {
              bitmap = ImageFileUtils.decodeSampledBitmap(new File(photoListener.getPath()));
            }
          } catch (Exception e) {
          }
          // The 80x60 copy goes onto the cell chosen earlier; the grid also redraws after
          // notifyDataSetChanged.
          if (bitmap != null) {
            Bitmap thumbBt = Bitmap.createScaledBitmap(bitmap, 80, 60, true);
            currentImage.setImageBitmap(thumbBt);
          }
          break;
        case 1:// gallay
          // loadPickedBitmap inserts the attachment itself; only the decoded bitmap comes back
          // here.
          bitmap = loadPickedBitmap(intent);
          if (bitmap != null) {
            Bitmap thumbBt = Bitmap.createScaledBitmap(bitmap, 80, 60, true);
            currentImage.setImageBitmap(thumbBt);
          }
          break;
        case 2:
          if (resultCode == Activity.RESULT_OK) {
            Uri uri = intent.getData();
            // Recording result: the returned URI is turned into a file path, and a micro thumbnail
            // is scaled to videoView's current size.
            videoPath = Video.getFilePath(activity, uri);
            if (!AppUtils.isEmptyString(videoPath)) {
              Bitmap bitmap2 =
                  ThumbnailUtils.createVideoThumbnail(videoPath,
                      MediaStore.Images.Thumbnails.MICRO_KIND);
              if (bitmap2 != null) {
                bitmap2 =
                    Bitmap.createScaledBitmap(bitmap2, videoView.getWidth(), videoView.getHeight(),
                        true);
                videoView.setImageBitmap(bitmap2);// 显示用于缩略图的Bitmap
              }
            }
          }
          break;
        case 3:
          if (resultCode == Activity.RESULT_OK) {
            // Picked video: on KitKat and later pickVideo used ACTION_OPEN_DOCUMENT, whose URIs go
            // through AppUtils.getFilePathFromUri; older versions use Video.getFilePath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              Uri uri = intent.getData();
              if (uri != null) {
                videoPath = AppUtils.getFilePathFromUri(activity, uri);
              }
            } else {
              Uri uri = intent.getData();
              videoPath = Video.getFilePath(activity, uri);
            }
            // The thumbnail is shown only for a non-empty path that AppUtils.isVideoFile accepts;
            // videoPath itself keeps whatever path was resolved.
            if (!AppUtils.isEmptyString(videoPath) && AppUtils.isVideoFile(videoPath)) {
              Bitmap bitmap2 = ImageFileUtils.getVideoThumbnail(activity, videoPath);
              if (bitmap2 != null) {
                bitmap2 =
                    Bitmap.createScaledBitmap(bitmap2, videoView.getWidth(), videoView.getHeight(),
                        true);
                videoView.setImageBitmap(bitmap2);// 显示用于缩略图的Bitmap
              }
            }
          }
          break;
      }
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * Resolves a picked image to a file path, adds it to photos under the same limit as the camera
   * case, and returns the decoded bitmap or null. Every exception is swallowed and yields null.
   * When the intent has no data the path stays empty and that empty path is still inserted.
   */
  private Bitmap loadPickedBitmap(Intent intent) {
    Bitmap bitmap = null;
    try {
      Uri uri = intent.getData();
      String filePath = "";

      if (uri != null) {
        filePath = AppUtils.getImagePath(uri, activity);
      }

      PhotoAttachment thumbPa = new PhotoAttachment();
      thumbPa.setPath(filePath);
      if (photos.size() < maxPicNum) {
        photos.add(photos.size() - 1, thumbPa);
      } else if (photos.size() == maxPicNum) {
        photos.add(photos.size() - 1, thumbPa);
      } else {
        AppUtils.setPageName(activity, activity.getString(R.string.HadEnoughImages));
      }
      photoAdapter.notifyDataSetChanged();

      try {
        bitmap = ImageFileUtils.getImageThumbnail(activity, filePath);
        if (AppUtils.isEmptyObject(bitmap)) {
          bitmap = ImageFileUtils.decodeSampledBitmap(new File(filePath));
        }
      } catch (Exception e) {
      }

      // The path is recorded in photoListener only when the image could be decoded.
      if (bitmap != null) {
        photoListener.setPath(filePath);
      }
    } catch (Exception e) {
    }
    return bitmap;
  }

  /**
   * Time of the last back press that showed the exit prompt; it is 0 until then, so the first
   * press always prompts.
   */
  private long lastBackTime = 0;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_app_baoliao;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and removed again in onDestroy.
    ActivityRegistry.addActivity(this);

    activity = this;
    ThemeUtils.setTitleBarColor(activity);

    // The listeners must exist before initViews wires up the dialogs that use them.
    if (photoListener == null) {
      photoListener = new PhotoDialogListener();
    }
    if (videoListener == null) {
      videoListener = new VideoDialogListener();
    }

    // photos is built, with its empty trailing entry, before initViews because the grid adapter
    // reads it at once.
    photos = new ArrayList<PhotoAttachment>();
    photos.add(new PhotoAttachment());

    // Config values replace the defaults only when a config was loaded; otherwise uploadPath stays
    // empty.
    AppConfig config = AppUtils.loadAppConfig(activity);
    if (!AppUtils.isEmptyObject(config)) {
      maxPicNum = config.getMaxPicNum();
      maxVideoSize = config.getMaxVideoSize();
      maxPicSize = config.getMaxPicSize();
      baoliaoLogin = config.getBaoliaoLogin();
      uploadPath = config.getUploadPath();
    }
    // At 0 every photo larger than 0 MB would be filtered out in message 1, so 0, from the default
    // or from config, becomes 100.
    if(maxPicSize == 0){
      maxPicSize = 100;
    }
    initViews();
    // Runs after initViews, which looks up takeVideosView; without an upload URL the video tab is
    // hidden.
    takeVideosView.setVisibility(AppUtils.isEmptyString(uploadPath) ? View.GONE : View.VISIBLE);
  }

  @Override
  protected void onDestroy() {
    ActivityRegistry.removeActivity(this);
    System.gc();
    super.onDestroy();
  }

  private void initViews() {
    titleEdit = (EditText) findViewById(R.id.baoliao_title);
    titleEdit.requestFocus();

    submitButton = (Button) findViewById(R.id.send_btn);
    submitButton.setText(getString(R.string.SubmitBaoliao));
    submitButton.setOnClickListener(this);

    TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
    cancelButton.setOnClickListener(this);

    try {
      // Three layouts: a tab in drawer mode shows a menu icon that toggles the sliding menu, a tab
      // outside drawer mode hides cancel, and a standalone screen forces the keyboard open and
      // shows a back icon. Any exception here is ignored.
      isTab = getIntent().getBooleanExtra("isTab", false);

      if (isTab && AppUtils.isDrawerMode()) {
        ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
      } else if (isTab && !AppUtils.isDrawerMode()) {
        cancelButton.setVisibility(View.GONE);
      } else {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
        allLayout.setActivity(activity);
        allLayout.setEditText(titleEdit);
        ThemeUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
      }
    } catch (Exception e) {
    }

    TextView titleView = (TextView) findViewById(R.id.title_tv);
    // A non-empty "titleName" extra replaces the default heading.
    String titleString = activity.getIntent().getStringExtra("titleName");
    titleView
        .setText(AppUtils.isEmptyString(titleString) ? getString(R.string.BaolliaoApp) : ""
            + titleString);

    uploadProgressBar = (ProgressBar) findViewById(R.id.progressBar_baoliao_up);

    contentEdit = (EditText) findViewById(R.id.baoliao_content);

    ImageView peopleTab = (ImageView) findViewById(R.id.take_people);
    ImageView picTab = (ImageView) findViewById(R.id.take_photos);
    takeVideosView = (ImageView) findViewById(R.id.take_videos);

    peopleTab.setOnClickListener(this);
    picTab.setOnClickListener(this);
    takeVideosView.setOnClickListener(this);

    videoLayout = (RelativeLayout) findViewById(R.id.upvideo_layout_show);
    uploadProgress = (ProgressBar) findViewById(R.id.progress);
    progressText = (TextView) findViewById(R.id.textShowProgress);

    videoView = (ImageView) findViewById(R.id.baoliao_show_vedio);
    videoView.setOnClickListener(this);

    picsGridView = (GridView) findViewById(R.id.baoliao_pics_gridview);

    photoAdapter = new GridAdapter(activity);
    picsGridView.setAdapter(photoAdapter);

    peopleInfoLayout = (LinearLayout) findViewById(R.id.baoliao_people_info_layout);

    // Starts on the contact panel; the photo grid and video preview stay hidden until their tabs
    // are tapped.
    videoView.setVisibility(View.GONE);
    videoView.setOnClickListener(this);
    picsGridView.setVisibility(View.GONE);
    peopleInfoLayout.setVisibility(View.VISIBLE);

    emailEdit = (EditText) findViewById(R.id.baoliao_email_et);
    nameEdit = (EditText) findViewById(R.id.baoliao_name_et);
    phoneEdit = (EditText) findViewById(R.id.baoliao_phone_et);

    // Fills the contact fields from stored user info, only where the stored value is non-empty;
    // onResume repeats this.
    UserInfo userInfo = AppUtils.loadUserInfo(activity);
    if(!AppUtils.isEmptyString(userInfo.getEmail())){
        emailEdit.setText(userInfo.getEmail());
    }
    if(!AppUtils.isEmptyString(userInfo.getUserName())){
        nameEdit.setText(userInfo.getUserName());
    }
    if(!AppUtils.isEmptyString(userInfo.getPhone())){
        phoneEdit.setText(userInfo.getPhone());
    }

    picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the cell before the dialog opens so the photo listener's callbacks act on it; a
        // cell with a photo gets the camera_clear list, others the camera list.
        currentImage = (ImageView) view.findViewById(R.id.baoliao_gridview_item_image);
        selectedIndex = position;
        if (!AppUtils.isEmptyString(photos.get(position).getPath())) {
          new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom))
              .setItems(R.array.camera_clear, photoListener).show();
        } else {
          new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom))
              .setItems(R.array.camera, photoListener).show();
        }
      }
    });
  }

  private String uploadPath = "";

  @Override
  public void onClick(View v) {
    AlertDialog.Builder dialog = null;
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // The three tab icons switch panels so exactly one of contact info, photo grid and video
    // preview is visible.
    switch (v.getId()) {
      case R.id.take_people:
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        videoView.setVisibility(View.GONE);
        picsGridView.setVisibility(View.GONE);
        peopleInfoLayout.setVisibility(View.VISIBLE);
        break;
      case R.id.take_photos:
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        videoView.setVisibility(View.GONE);
        picsGridView.setVisibility(View.VISIBLE);
        peopleInfoLayout.setVisibility(View.GONE);
        // A fresh cell view is inflated for selectedIndex through getView rather than taken from
        // the grid, and its image view becomes currentImage.
        View firstView = photoAdapter.getView(selectedIndex, null, null);
        currentImage = (ImageView) firstView.findViewById(R.id.baoliao_gridview_item_image);
        if (!AppUtils.isEmptyString(photos.get(selectedIndex).getPath())) {
          dialog =
              new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom))
                  .setItems(R.array.camera_clear, photoListener);
        } else {
          dialog =
              new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom))
                  .setItems(R.array.camera, photoListener);
        }
        dialog.show();
        break;
      case R.id.take_videos:
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        videoView.setVisibility(View.VISIBLE);
        picsGridView.setVisibility(View.GONE);
        peopleInfoLayout.setVisibility(View.GONE);
        // The list depends on whether a video is already chosen: camera_video_clear if so,
        // camera_video otherwise; VideoDialogListener treats index 2 as clear.
        if (!AppUtils.isEmptyString(videoPath)) {
          dialog =
              new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom))
                  .setItems(R.array.camera_video_clear, videoListener);
        } else {
          dialog =
              new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom))
                  .setItems(R.array.camera_video, videoListener);
        }
        dialog.show();
        break;
      case R.id.baoliao_show_vedio:
        if (AppUtils.isEmptyString(videoPath)) {
          dialog =
              new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom))
                  .setItems(R.array.camera_video, videoListener);
        } else {
          dialog =
              new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom))
                  .setItems(R.array.camera_video_clear, videoListener);
        }
        dialog.show();
        break;
      case R.id.cancel_btn:
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        // Follows the same cancel modes that initViews set up.
        if (isTab && AppUtils.isDrawerMode()) {
          DrabeTro.getSlidingMenu().toggle();
        } else {
          activity.finish();
          ShareHelper.applyTransition(activity,1);
        }
        break;
      case R.id.send_btn:
        // Checks stop at the first failure, which focuses that field and passes its message to
        // AppUtils.setPageName.
        if (!AppUtils.isNetworkConnected(activity)) {
          ToastUtil.showToastById(activity, R.string.net_isnot_response);
          break;
        }
        // Switches back to the contact panel so a failing contact field can be seen.
        videoView.setVisibility(View.GONE);
        picsGridView.setVisibility(View.GONE);
        peopleInfoLayout.setVisibility(View.VISIBLE);
        final String title = titleEdit.getText().toString();
        String tipContent = "";
        if (AppUtils.isEmptyString(title)) {
          titleEdit.requestFocus();
          tipContent = activity.getString(R.string.BaolliaoAppTitleNotNull);
          AppUtils.setPageName(activity, tipContent);
          return;
        }
        String content = contentEdit.getText().toString();
        final String email = emailEdit.getText().toString();
        final String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (AppUtils.isEmptyString(content)) {
          contentEdit.requestFocus();
          tipContent = activity.getString(R.string.BaolliaoAppContentNotNull);
          AppUtils.setPageName(activity, tipContent);
          return;
        }
        // When login is required, the stored account must have a name and email, or the login
        // screen opens and onResume refills the fields on return; after that, name, a valid email
        // and a valid phone are all required.
        if (baoliaoLogin == 1) {
          UserInfo userInfo = AppUtils.loadUserInfo(activity);
          if (AppUtils.isEmptyString(userInfo.getUserName())
              || AppUtils.isEmptyString(userInfo.getEmail())) {
            nameEdit.requestFocus();
            tipContent = activity.getString(R.string.BaolliaoAppNameNotNull);
            AppUtils.setPageName(activity, tipContent);
            Intent intent = new Intent();
            intent.setClass(activity, DrabeTroLoginActivity.class);
            intent.putExtra("isRegistActivity", 0);
            activity.startActivity(intent);
            ShareHelper.applyTransition(activity, 0);
            return;
          }
          if (AppUtils.isEmptyString(name)) {
            nameEdit.requestFocus();
            tipContent = activity.getString(R.string.BaolliaoAppNameNotNull);
            AppUtils.setPageName(activity, tipContent);
            return;
          }
          if (AppUtils.isEmptyString(email) || !AppUtils.isEmail(email)) {
            emailEdit.requestFocus();
            tipContent = activity.getString(R.string.userEmailNotNull);
            AppUtils.setPageName(activity, tipContent);
            return;
          }
          if (AppUtils.isEmptyString(phone) || !AppUtils.isPhoneNumber(phone)) {
            phoneEdit.requestFocus();
            tipContent = activity.getString(R.string.BaolliaoAppPhoneNotillegal);
            AppUtils.setPageName(activity, tipContent);
            return;
          }
        }
        // Email and phone must be valid when given, and name becomes required once both are
        // filled.
        if (!AppUtils.isEmptyString(email) && !AppUtils.isEmail(email)) {
          emailEdit.requestFocus();
          tipContent = activity.getString(R.string.userEmailNotIllegal);
          AppUtils.setPageName(activity, tipContent);
          return;
        }
        if (!AppUtils.isEmptyString(phone) && !AppUtils.isPhoneNumber(phone)) {
          phoneEdit.requestFocus();
          tipContent = activity.getString(R.string.BaolliaoAppPhoneNotillegal);
          AppUtils.setPageName(activity, tipContent);
          return;
        }
        if (!AppUtils.isEmptyString(phone) && !AppUtils.isEmptyString(email)
            && AppUtils.isEmptyString(name)) {
          nameEdit.requestFocus();
          tipContent = activity.getString(R.string.BaolliaoAppNameNotNull);
          AppUtils.setPageName(activity, tipContent);
          return;
        }

        // 去提交报料
        if (AppUtils.isEmptyString(videoPath)) {
          submitButton.setClickable(false);
          AppUtils.sendMessage(handler, 1);
          return;
        }

        // 视频上传
        float fileSize = Float.valueOf(ImageFileUtils.getFileSizeMb(videoPath));
        // The check uses >=, so with maxVideoSize 100 a file of exactly 100 MB is refused.
        if (fileSize >= maxVideoSize) {
          videoView.requestFocus();
          tipContent = activity.getString(R.string.VideoCantBigger) + maxVideoSize + "M";
          AppUtils.setPageName(activity, tipContent);
          return;
        }
        // Disabled here and re-enabled by message 3, which comes after messages 5 and 1 once the
        // upload ends.
        submitButton.setClickable(false);
        uploadProgressBar.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        // uploadVideo starts its own thread as well, so this outer thread ends right after calling
        // it.
        new Thread(new Runnable() {
          public void run() {
            uploadVideo(videoPath, uploadPath, title);
          }
        }).start();
        break;
      default:
        break;
    }
  }

  /**
   * Posts the video file as the multipart field f_video, plus an apikey field, to url via xUtils.
   * Progress goes to the handler as message 2, and both success and failure end with message 5
   * after setting uploadResult.
   */
  public void uploadVideo(final String filePath, final String url, final String title) {
    new Thread(new Runnable() {
      public void run() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("f_video", new File(filePath));
        params.addBodyParameter("apikey", "YOUR_API_KEY");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url,
            params, new RequestCallBack<String>() {
              @Override
              public void onStart() {
                AppUtils.noOpLog("conn...");
              }

              @Override
              public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                  // Percentage of bytes sent, truncated: 500,000 of 2,000,000 gives 100 * 500,000
                  // / 2,000,000 = 25.
                  Long a = 100 * current;
                  Long b = total;
                  int progress = Long.valueOf(a / b).intValue();
                  Message message = new Message();
                  message.what = 2;
                  message.arg1 = progress;
                  handler.sendMessage(message);
                  AppUtils.noOpLog("upload: " + current + "/" + total);
                } else {
                  AppUtils.noOpLog("reply: " + current + "/" + total);
                }
              }

              @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
                AppUtils.noOpLog("reply: " + responseInfo.result);
                // Cleared first, so a reply without a true "state", or one that fails to parse,
                // leaves it empty.
                uploadResult = "";
                try {
                  AppUtils.noOpLog(responseInfo.result.toString());
                  JSONObject obj = new JSONObject(responseInfo.result);
                  // getBoolean throws JSONException when "state" is missing; the catch below
                  // handles it and uploadResult stays empty.
                  boolean status = obj.getBoolean("state");
                  if (status) {
                    PostResult postResult = new PostResult(obj);
                    uploadResult = postResult.getId();
                  }
                } catch (JSONException e1) {
                  e1.printStackTrace();
                }
                // Sent in every case; message 5 decides what to tell the user.
                AppUtils.sendMessage(handler, 5);
              }

              @Override
              public void onFailure(HttpException error, String msg) {
                AppUtils.noOpLog(error.getExceptionCode() + ":" + msg);
                uploadResult = "";
                AppUtils.sendMessage(handler, 5);
              }
            });
      }
    }).start();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // As a tab, back uses the two-press exit; otherwise it closes with the same transition as
    // cancel.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (isTab) {
        exitOnBack();
      } else {
        activity.finish();
        ShareHelper.applyTransition(activity,1);
      }
      return true;
    }
    // Only Back is consumed here; other keys go on to the default handling.
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Two presses within 2000 ms finish the activity. A press at 10,000 ms prompts and stamps; one
   * at 11,500 (1,500 later) finishes, while one at 12,500 (2,500 later) prompts again and
   * re-stamps.
   */
  public void exitOnBack() {
    if (System.currentTimeMillis() - lastBackTime > 2000) {
      AppUtils.setPageName(activity, activity.getString(R.string.AgainToExit));
      lastBackTime = System.currentTimeMillis();
    } else {
      finish();
    }
  }

  @Override
  public void onPause() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
    super.onPause();
  }

  @Override
  protected void onResume() {
    // Refills the contact fields each time the screen returns, for example after the login screen
    // opened from send; empty stored values leave the typed text alone.
    UserInfo userInfo = AppUtils.loadUserInfo(activity);
    if(!AppUtils.isEmptyString(userInfo.getEmail())){
        emailEdit.setText(userInfo.getEmail());
    }
    if(!AppUtils.isEmptyString(userInfo.getUserName())){
        nameEdit.setText(userInfo.getUserName());
    }
    if(!AppUtils.isEmptyString(userInfo.getPhone())){
        phoneEdit.setText(userInfo.getPhone());
    }
    super.onResume();
  }

  /**
   * Grid over photos, trailing empty entry included; getView ignores convertView and inflates and
   * decodes a new cell on every call.
   */
  private class GridAdapter extends BaseAdapter {
    private Activity context;

    public GridAdapter(Activity context) {
      this.context = context;
    }

    public PhotoAttachment getPhoto(int position) {
      return photos.get(position);
    }

    @Override
    public int getCount() {
      return photos.size();
    }

    @Override
    public Object getItem(int position) {
      return getPhoto(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      PhotoAttachment pa = photos.get(position);

      View view = LayoutInflater.from(context).inflate(R.layout.activity_app_baoliao_gridview_item, null);
      ImageView imageView = (ImageView) view.findViewById(R.id.baoliao_gridview_item_image);
      ImageView picChoose = (ImageView) view.findViewById(R.id.baliao_pic_choose);
      // A cell with a path shows the picChoose marker and an 80x60 thumbnail; an empty cell keeps
      // the layout's own picture.
      if (!AppUtils.isEmptyString(pa.getPath())) {
        picChoose.setVisibility(View.VISIBLE);
        Bitmap map = ImageFileUtils.decodeSampledBitmap(new File(pa.getPath()));
        if (map != null) {
          map = Bitmap.createScaledBitmap(map, 80, 60, true);
          imageView.setImageBitmap(map);
        }
      } else {
        picChoose.setVisibility(View.GONE);
      }
      return view;
    }
  }

  /**
   * Handles the video list: index 0 records, 1 picks from storage, 2 asks before clearing, and any
   * other index dismisses.
   */
  private class VideoDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        case 0:
          if (AppUtils.hasCamera(activity)) {
            recordVideo();
          } else {
            AppUtils.setPageName(activity, activity.getString(R.string.msg_check_camera));
          }
          break;
        case 1:
          pickVideo();
          break;
        case 2:
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(getString(R.string.WenXinTip));
          builder.setMessage(activity.getString(R.string.SureToClearVideo));
          builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Clearing videoPath makes send skip the upload; videoView gets back its loading
              // background.
              videoPath = "";
              videoView.setImageBitmap(null);
              videoView.setBackgroundResource(R.drawable.vedio_loading);
            }
          });
          builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          builder.create().show();
          break;

        default:
          dialog.dismiss();
          break;
      }
    }

    private void recordVideo() {
      if (!ImageFileUtils.isSdCardMounted()) {
        AppUtils.setPageName(activity, activity.getString(R.string.InsertSD));
        return;
      }
      Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
      // MediaStore.EXTRA_SIZE_LIMIT is given in bytes, so maxVideoSize is converted from MB.
      captureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxVideoSize * 1024L * 1024L);

      // As a tab the capture is started from the parent activity; request code 2 matches the
      // recording branch of onActivityResult.
      if (isTab) {
        getParent().startActivityForResult(captureIntent, 2);
      } else {
        startActivityForResult(captureIntent, 2);
      }
    }

    private void pickVideo() {
      Intent albumIntent = new Intent();
      // Same action choice as pickPhoto; onActivityResult case 3 resolves the URI with the same
      // version test.
      albumIntent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
      albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
      albumIntent.setType("video/*");

      if (isTab) {
        getParent().startActivityForResult(Intent.createChooser(albumIntent, activity.getString(R.string.ChooseVideo)), 3);
      } else {
        startActivityForResult(Intent.createChooser(albumIntent, activity.getString(R.string.ChooseVideo)), 3);
      }
    }
  }

  /**
   * Handles the photo list with the same indexes as the video one; its path field carries the
   * camera output file between takePhoto and onActivityResult.
   */
  private class PhotoDialogListener implements DialogInterface.OnClickListener {
    /**
     * Path of the last camera target or decoded pick; empty until one is set.
     */
    private String path = "";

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
          if (AppUtils.hasCamera(activity)) {
            takePhoto();
          } else {
            AppUtils.setPageName(activity, activity.getString(R.string.msg_check_camera));
          }
          break;
        case 1:
          pickPhoto();
          break;
        case 2:
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(getString(R.string.WenXinTip));
          builder.setMessage(activity.getString(R.string.SureToClearPhoto));
          builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The entry at selectedIndex is emptied and removed, and the grid redraws from
              // photos.
              currentImage.setBackgroundResource(R.drawable.no_img);
              photos.get(selectedIndex).setPath("");
              photos.remove(selectedIndex);
              photoAdapter.notifyDataSetChanged();
            }
          });
          builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          builder.create().show();
          break;

        default:
          dialog.dismiss();
          break;
      }
    }

    private void takePhoto() {
      if (!ImageFileUtils.isSdCardMounted()) {
        AppUtils.setPageName(activity, activity.getString(R.string.InsertSD));
        return;
      }
      Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The name is the current time in ms, so each capture gets its own file under getMobilePath.
      String fileName = System.currentTimeMillis() + ".jpg";

      try {
        // If getMobilePath throws, the capture still starts without EXTRA_OUTPUT and path keeps
        // its previous value.
        String pathName = ImageFileUtils.getMobilePath(fileName);
        File file = new File(pathName);
        Uri phototUri = FileUriUtils.getUriForFile(activity, file);
        // Stored before launching because onActivityResult case 0 reads the path from
        // photoListener.
        photoListener.setPath(pathName);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, phototUri);
      } catch (FileNotFoundException e) {
      }

      if (isTab) {
        getParent().startActivityForResult(captureIntent, 0);
      } else {
        startActivityForResult(captureIntent, 0);
      }
    }

    private void pickPhoto() {
      Intent albumIntent = new Intent();
      albumIntent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
      albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
      albumIntent.setType("image/*");
      // Request code 1 sends the result to loadPickedBitmap through onActivityResult.
      if (isTab) {
        getParent().startActivityForResult(Intent.createChooser(albumIntent, activity.getString(R.string.ChoosePhoto)), 1);
      } else {
        startActivityForResult(Intent.createChooser(albumIntent, activity.getString(R.string.ChoosePhoto)), 1);
      }
    }
  }
}
