/*
 * Shows an event sign-up form and submits it. onCreate reads the event's title, count and sign-up
 * window from the launching intent, shows the window status, then starts a background load of the
 * form definition. The loader posts message 1 to the handler, which builds one view per supported
 * field type. Photo and file fields open a chooser whose camera or gallery result comes back
 * through onActivityResult into the field held by the shared photoChooser. Submission checks every
 * field tag, then on a worker thread uploads files, calls addActivity and posts message 0 so the
 * handler can show the result.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.cmsview.DrabeTroImageView;
import com.drabetro.mobile.cmsview.DrabeTroListView;
import com.drabetro.mobile.cmsview.EditFieldView;
import com.drabetro.mobile.model.FormField;
import com.drabetro.mobile.model.FormInfo;
import com.drabetro.mobile.model.ShareInfo;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.FileUriUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 活动报名
 * 
 */
public class DrabeTroActionSignUpDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
  /**
   * 内容的id
   */
  private int contentId;

  /**
   * 活动报名人数
   */
  private int total;

  /**
   * Topic
   */
  private int topicId;

  /**
   * 是否提交
   */
  private boolean submitted = false;

  /**
   * 是否报名已结束
   */
  private boolean signEnded = false;

  /**
   * 活动报名是否开始
   */
  private boolean signOpen = true;

  /**
   * 活动标题
   */
  private String title = "";

  /**
   * 共有 傳值的時間
   */
  long signStart = 0;
  /**
   * Together with signStart above and now below, these hold epoch seconds: onCreate divides the
   * current millis by 1000 and multiplies signEnd by 1000 before formatting it. Zero means the
   * intent supplied no value.
   */
  long signEnd = 0;
  long now = 0;

  /**
   * 结果集
   */
  private StatusResult result = null;
  /**
   * 报名信息实体类
   */
  FormInfo detail;
  /**
   * 各个字段实体类
   */
  ArrayList<FormField> fields;

  /**
   * 提交按钮
   */
  private TextView sendBtn;
  /**
   * 取消按钮
   */
  private TextView cancelBtn;
  /**
   * 报名提交按钮
   */
  private TextView signSendBtn;
  /**
   * 进度条
   */
  private ProgressBar progressBar;
  /**
   * 本文件中的全局activity
   */
  private Activity activity;
  // 标题 ，内容， 结束时间
  private TextView newsTitleView, totalView, endTimeView;

  // 您选择的操作是：
  private TextView whatView;

  // 添加字段的容器
  private LinearLayout fieldsLayout;
  /**
   * 图片文件处理类
   */
  private PhotoChooserListener photoChooser;

  /**
   * Handles the item picked in one field's chooser dialog and keeps the state that
   * onActivityResult reads back later: the target field and the file the camera was told to write.
   */
  private class PhotoChooserListener implements DialogInterface.OnClickListener {

    /**
     * 为每个图片添加的信息
     */
    private DrabeTroImageView imageField;

    /**
     * 相机写入的文件路径
     */
    private String cameraPath;

    /**
     * A new instance is made on every tap of a photo or file field and stored in photoChooser, so
     * a later camera or gallery result always lands in the field tapped last.
     */
    public PhotoChooserListener(DrabeTroImageView field) {
      imageField = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Item 0 launches the camera and item 1 the gallery. Item 2 asks before clearing the image,
      // and any other index just dismisses the dialog.
      switch (which) {
      case 0:
        openCamera(this);
        break;
      case 1:
        openGallery();
        break;
      case 2:
        // 清除图片
        AlertDialog.Builder dialogClear = new AlertDialog.Builder(activity);
        dialogClear.setTitle(getString(R.string.WenXinTip));
        dialogClear.setMessage(activity.getString(R.string.SureToClearPhoto));
        dialogClear.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Undoes everything onActivityResult sets on success: the hasImage flag, the bitmap,
            // the stored path and the delete icon. It also restores the upload placeholder
            // background.
            imageField.setHasImage(false);
            imageField.getImageView().setImageBitmap(null);
            imageField.getImageView().setBackgroundResource(R.drawable.up_img);
            imageField.setImagePath("");
            imageField.getImageViewDel().setVisibility(View.GONE);
          }
        });
        // The negative button does nothing itself; the dialog closes on its own.
        dialogClear.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
        dialogClear.create().show();
        break;
      default:
        dialog.dismiss();
      }
    }

    /**
     * 打开相机
     * 
     * @param listener
     *          监听
     */
    private void openCamera(PhotoChooserListener listener) {
      // Without mounted storage, a message is shown through setPageName and no camera is launched.
      if (!ImageFileUtils.isSdCardMounted()) {
        AppUtils.setPageName(activity, activity.getString(R.string.InsertSD));
        return;
      }

      // Request code 0 sends the result to the camera branch of onActivityResult.
      Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
      // The file is named from the current millis, so a millis value of 1234 gives 1234.jpg.
      String fileName = System.currentTimeMillis() + ".jpg";
      Uri uri;
      // If getMobilePath throws, the catch below is empty: the camera is still launched, but
      // without EXTRA_OUTPUT and with cameraPath left unchanged.
      try {
        String path = ImageFileUtils.getMobilePath(fileName);
        File imageFile = new File(path);

        // The content URI for the target file goes into EXTRA_OUTPUT, so the camera writes the
        // full image to that path.
        uri = FileUriUtils.getUriForFile(DrabeTro.getAppContext(), imageFile);
        // The path is kept before the camera starts because the camera result is read back from
        // this path in onActivityResult (case 0), not from the returned intent.
        listener.cameraPath = path;

        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      } catch (FileNotFoundException e) {
      }
      // 跳转并获取返回值
      startActivityForResult(camera, 0);
    }

    /**
     * 打开图库
     */
    private void openGallery() {
      Intent intent = new Intent();

      // 按系统版本选择打开方式
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        intent.setAction(Intent.ACTION_GET_CONTENT);
      } else {
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
      }

      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("image/*");
      // Request code 1 sends the picked URI to getBitmapFromIntent through onActivityResult.
      startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)), 1);
    }
  }

  /**
   * Handler
   */
  private Handler handler = new Handler() {
    // Runs on the thread that built the activity. Message 0 is a submit result, with result
    // written by the worker before sending. Message 1 means fields were loaded by DetailLoader.
    // Message 2 means the API returned an empty detail.
    @Override
    @SuppressWarnings("deprecation")
    public void handleMessage(Message message) {
      // The submit button is revealed for every message, including the empty-data case 2.
      signSendBtn.setVisibility(View.VISIBLE);
      switch (message.what) {
      case 0:// 提交
        signSendBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        cancelBtn.setClickable(true);
        signSendBtn.setClickable(true);
        // On success the server message is shown and the activity finishes. On failure an alert
        // shows and the screen stays, with the buttons re-enabled above so the user can retry.
        if (result.isState()) {
          AppUtils.setPageName(activity, result.getMessage());
          activity.finish();
        } else {
          AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), result.getMessage());
        }
        break;
      case 1:// 加载活动详细
        // 添加字段
        if (!AppUtils.isEmptyObject(fields)) {
          DrabeTroListView listView;
          if (fields.size() > 0) {
            int length = fields.size();
            for (int i = 0; i < length; i++) {
              FormField field = fields.get(i);
              String type = field.getType();

              // 加载多选或单选，
              // 选择栏
              LinearLayout fieldView;

              // D:多选
              if ("checkbox".equals(type)) {
                listView = new DrabeTroListView(activity);
                fieldView = listView;
                // Checkbox binds with the field's own limit and 0, while radio and select below
                // bind with 1 and 1.
                listView.bindData(field, field.getLimit(), 0);
                AppUtils.setListViewHeight(listView.getListView());

                // 单选
              } else if ("radio".equals(type) || "select".equals(type)) {
                listView = new DrabeTroListView(activity);
                fieldView = listView;
                listView.bindData(field, 1, 1);
                AppUtils.setListViewHeight(listView.getListView());

              }
              // 加载文本框
              else if ("text".equals(type)) {
                // The boolean separates the single-line text field (true) from textarea (false).
                EditFieldView edittext = new EditFieldView(activity, true);
                fieldView = edittext;
                edittext.setActionSignUpField(field);
              }

              // 多行文本框
              else if ("textarea".equals(type)) {
                EditFieldView edittext = new EditFieldView(activity, false);
                fieldView = edittext;
                edittext.setActionSignUpField(field);
              }

              // 图片选择器
              else if ("photo".equals(type)) {
                // The view is shown before any image is chosen; its click listener captures this
                // view, so each photo field opens a chooser bound to itself.
                DrabeTroImageView uploadImageView = new DrabeTroImageView(activity);
                fieldView = uploadImageView;
                uploadImageView.setActionSignUpField(field);
                View.OnClickListener clickListener = new View.OnClickListener() {
                  public void onClick(View view) {
                    DrabeTroImageView listener = uploadImageView;
                    photoChooser = new PhotoChooserListener(listener);
                    AlertDialog.Builder dialog = null;
                    if (!listener.isHasImage()) {
                      // With no image yet, the R.array.camera items are offered; once hasImage is
                      // true, R.array.camera_clear is offered. The item index picked is what
                      // PhotoChooserListener.onClick switches on.
                      dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera, photoChooser);
                    } else {
                      dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_clear, photoChooser);
                    }
                    dialog.show();
                  }
                };

                uploadImageView.getImageView().setOnClickListener(clickListener);
              }
              // 文件选择器
              else if ("file".equals(type)) {
                // File fields reuse the same image view and the same camera or gallery chooser as
                // photo fields.
                DrabeTroImageView uploadFileView = new DrabeTroImageView(activity);
                fieldView = uploadFileView;
                uploadFileView.setActionSignUpField(field);
                final View.OnClickListener clickListener = new View.OnClickListener() {
                  public void onClick(View view) {
                    DrabeTroImageView listener = uploadFileView;
                    photoChooser = new PhotoChooserListener(listener);
                    AlertDialog.Builder dialog = null;
                    if (!listener.isHasImage()) {
                      dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera, photoChooser);
                    } else {
                      dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_clear, photoChooser);
                    }
                    dialog.show();
                  }
                };
                uploadFileView.getImageView().setOnClickListener(clickListener);
              }
              // 未知类型的字段不添加
              else {
                // Unknown types skip addView, so fieldsLayout holds only views built in this loop.
                continue;
              }
              fieldsLayout.addView(fieldView);
            }
          }
        }
        break;
      case 2: 
        // Reached when the API call returned an empty FormInfo.
        AppUtils.setPageName(activity, activity.getString(R.string.wrong_data_null)); 
        break;

      default:
        break;
      }
    }
  };

  @Override
  protected int getLayoutId() {
    return R.layout.activity_action_sign_up;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and removed in onDestroy.
    ActivityRegistry.addActivity(this);
    // 赋值本文件的全局变量activity
    activity = this;
    ThemeUtils.setTitleBarColor(activity);

    MyRelativeLayout myRelativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
    myRelativeLayout.setActivity(activity);

    // 初始化界面
    detail = new FormInfo();
    progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
    sendBtn = (TextView) findViewById(R.id.send_btn);
    cancelBtn = (TextView) findViewById(R.id.cancel_btn);
    ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
    ThemeUtils.setIconText(activity, sendBtn, R.string.txicon_rightmenu_btn);
    sendBtn.setVisibility(View.GONE);
    cancelBtn.setOnClickListener(this);
    signSendBtn = (TextView) findViewById(R.id.signSendBtn);
    signSendBtn.setOnClickListener(this);
    signSendBtn.setVisibility(View.GONE);

    TextView titleTV = (TextView) findViewById(R.id.title_tv);
    titleTV.setText(getString(R.string.ActionSignUp));
    newsTitleView = (TextView) findViewById(R.id.news_title);
    totalView = (TextView) findViewById(R.id.jion_total);
    endTimeView = (TextView) findViewById(R.id.endtime);

    // 您参加的活动是
    whatView = (TextView) findViewById(R.id.jion_what);
    whatView.setText(getString(R.string.jionAction));

    fieldsLayout = (LinearLayout) findViewById(R.id.addLinearLayout);
    // 读取传入的参数
    Intent intent = getIntent();

    // Each extra overwrites its default only when it is nonzero or non-empty. Missing extras leave
    // contentId, total and the times at 0 and title at "".
    if (intent.getIntExtra("contentid", 0) != 0) {
      contentId = intent.getIntExtra("contentid", 0);
    }
    if (intent.getIntExtra("Total", 0) != 0) {
      total = intent.getIntExtra("Total", 0);
    }
    if (intent.getIntExtra("Topicid", 0) != 0) {
      topicId = intent.getIntExtra("Topicid", 0);
    }
    if (!AppUtils.isEmptyString(intent.getStringExtra("Title"))) {
      title = intent.getStringExtra("Title");
    }
    if (intent.getLongExtra("Signstart", 0) != 0) {
      signStart = intent.getLongExtra("Signstart", 0);

    }
    if (intent.getLongExtra("Signend", 0) != 0) {
      signEnd = intent.getLongExtra("Signend", 0);

    }
    // Seconds, to match the units of signStart and signEnd.
    now = System.currentTimeMillis() / 1000;

    newsTitleView.setText(title);
    totalView.setText(String.valueOf(total));

    // Worked cases: with signStart 1000 and now 900, it shows not started. With now 1500 and
    // signEnd 2000, it shows the formatted end time plus HadEnd. With signEnd 0, the branches fall
    // to the blank text. With signEnd 1200 and now 1500, it shows stopped and sets signEnded.
    if (signStart != 0 && now < signStart) {
      signOpen = false;
      endTimeView.setText(getString(R.string.ActionNotStart));
    } else if (signOpen && now <= signEnd) {
      endTimeView.setText(DateUtil.formatYearDateTime(new Date(signEnd * 1000)) + getString(R.string.HadEnd));
    } else if (signOpen && signEnd == 0) {
      // 没有结束时间
      endTimeView.setText(" ");
    } else if (signOpen && now > signEnd && signEnd != 0) {
      endTimeView.setText(getString(R.string.ActionHadStop));
      signEnded = true;
    }

    // If there is no network or no contentId, no loader starts and the form stays empty with the
    // submit button hidden.
    Thread detailThread = new Thread(new Runnable() {
      @Override
      public void run() {
        if (AppUtils.isNetworkConnected(activity)) {
          if (contentId != 0) {
            new DetailLoader().start();
          }
        }
      }
    });
    detailThread.start();
  }

  /**
   * 加载活动报名
   */
  public class DetailLoader extends Thread {
    @Override
    public void run() {
      try {

        // Runs off the main thread. fields is assigned before message 1 is sent, so the handler
        // sees it. An exception is only printed and sends no message.
        detail = DrabeTro.getApiClient().getActivitySignup(contentId);

        if (!AppUtils.isEmptyObject(detail)) {
          fields = detail.getFields();
          AppUtils.sendMessage(handler, 1);
        } else {
          AppUtils.sendMessage(handler, 2);          
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  protected void onDestroy() {
    // Paired with addActivity in onCreate.
    ActivityRegistry.removeActivity(this);
    System.gc();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes with the exit transition and is consumed. Other keys get the default
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // 退出
      activity.finish();
      // Same exit as the cancel button: finish, then the type-1 transition.
      ShareHelper.applyTransition(activity, 1);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.cancel_btn:
      activity.finish();
      ShareHelper.applyTransition(activity, 1);
      break;
    case R.id.signSendBtn:
      // 提交，然后退出

      final UserInfo userinfo = AppUtils.loadUserInfo(activity);
      // submitted becomes true only after a successful result, so later taps just show
      // ActiovAppHadDone.
      if (!submitted) {
        // 是否布局已经加载
        if ((fieldsLayout.getChildCount() != 0)) {
          // 判断信息是否完整
          final ArrayList<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
          int length = fieldsLayout.getChildCount();
          for (int i = 0; i < length; i++) {
            // Each child's tag is cast to ShareInfo, one entry per child in layout order.
            ShareInfo info = (ShareInfo) fieldsLayout.getChildAt(i).getTag();
            shareInfos.add(info);
          }

          int length2 = shareInfos.size();
          if (length2 != 0) {
            // 网络是否已连接
            if (AppUtils.isNetworkConnected(activity)) {
              boolean isWrong = false;
              // 信息是否有错误
              for (int i = 0; i < length2; i++) {
                ShareInfo info = shareInfos.get(i);
                // 文件类型是否正确
                if (("file".equals(info.getShareTag()) || "photo".equals(info.getShareTag()))) {

                  if (!AppUtils.isEmptyString(info.getShareDesc())) {
                    File file = new File(info.getShareDesc());
                    if (file.exists()) {
                      Float size = ImageFileUtils.getFileSizeMb(file.getAbsolutePath());
                      // 是否文件过大
                      if (info.getShareCount() != 0 && (info.getShareCount() == 0 || !(size - info.getShareCount() <= 0))) {
                        AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), shareInfos.get(i).getShareUrl() + getString(R.string.FileIsTooBig));
                        isWrong = true;
                      }
                    } else {
                      AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), shareInfos.get(i).getShareUrl() + getString(R.string.network_not_connected_right));
                      isWrong = true;
                    }
                  }
                }
                // 非文件类型是否为空
                else if ((info.getLikeCount() == 1 && AppUtils.isEmptyString(info.getShareDesc()))) {
                  AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.MustContentNotNull));
                  isWrong = true;
                }

                // 信息错误
                if (isWrong) {
                  break;
                }
              }
              // 信息是否有错误
              if (isWrong) {
                // Leaves the switch case without submitting; the buttons stay enabled.
                break;
              }
              // 全部正确，提交
              else {
                // Shows progress and locks both buttons. They are unlocked by handler case 0 or by
                // onSubmitFailed.
                progressBar.setVisibility(View.VISIBLE);
                cancelBtn.setClickable(false);
                signSendBtn.setClickable(false);

                Thread thread = new Thread(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      // 判断是否有图片或文件
                      // 有，上传获取相应id
                      for (int i = 0, len = shareInfos.size(); i < len; i++) {
                        ShareInfo info = shareInfos.get(i);

                        if (("file".equals(info.getShareTag()) || "photo".equals(info.getShareTag()))) {

                          if (!AppUtils.isEmptyString(info.getShareDesc())) {
                            info.setShareDesc(String.valueOf(DrabeTro.getApiClient().uploadFile(new File(info.getShareDesc())).getAid()));
                          }
                        }
                      }
                      // 提交
                      result = DrabeTro.getApiClient().addActivity(contentId, userinfo.getUserAuth(), shareInfos);

                      // 判断结果
                      if (result.isState()) {
                        submitted = true;
                      } else {
                        submitted = false;
                      }
                      AppUtils.sendMessage(handler, 0);
                    }

                     catch (NoMoreDataException e) {
                      e.printStackTrace();
                      onSubmitFailed();
                    } catch (DrabeTroException e) {
                      e.printStackTrace();
                      onSubmitFailed();
                    }

                  }
                });
                thread.start();

              }
            } else {
              AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.net_isnot_response));
            }
          } else {

            AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.ActionAppNotNull));
          }
        } else {

          AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.ActionAppNotNull));
        }

      }
      // 已经提交
      else {
        // 提示
        AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.ActiovAppHadDone));
      }

      break;

    default:
      break;
    }

  }

  private void onSubmitFailed() {
    // Posting to the handler puts these view changes on the thread that created it, not on the
    // upload worker.
    handler.post(new Runnable() {
      @Override
      public void run() {
        progressBar.setVisibility(View.GONE);
        cancelBtn.setClickable(true);
        signSendBtn.setClickable(true);
        AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.net_isnot_response));
      }
    });
  }

  /**
   * 选取照片或拍照
   * 
   * @param intent
   *          返回的intent
   * @return 获取的到的图片
   */

  private Bitmap getBitmapFromIntent(Intent intent) {
    String picturePath = "";

    // 从相册选择
    Uri data = intent.getData();
    // Converts the gallery URI into a file path. Without data the path stays "", which the decode
    // below then gets.
    if (data != null) {
      picturePath = AppUtils.getFilePathFromUri(activity, data);
    }

    Bitmap photo = null;
    try {
      // Tries a thumbnail first and falls back to a sampled decode of the file. Any exception is
      // swallowed and leaves photo null.
      photo = ImageFileUtils.getImageThumbnail(activity, picturePath);
      if (AppUtils.isEmptyObject(photo)) {
        photo = ImageFileUtils.decodeSampledBitmap(new File(picturePath));
      }
    } catch (Exception e) {
    }

    // 图片是否存在
    if (photo != null) {
      // The path is stored only when decoding worked, so a failed pick keeps the field's previous
      // path.
      photoChooser.imageField.setImagePath(picturePath);
    }
    return photo;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Canceled or failed results are ignored, and the field keeps whatever image it had.
    if (resultCode == RESULT_OK) {
      Bitmap photo = null;

      switch (requestCode) {
      // 拍照
      case 0:
        try {
          // 读取索引所指定文件的图片
          photo = ImageFileUtils.decodeSampledBitmap(new File(photoChooser.cameraPath));
          if (photo != null) {
            photoChooser.imageField.setImagePath(photoChooser.cameraPath);
          }
        } catch (Exception e) {
        }

        break;
      case 1:
        // 从相册选择
        photo = getBitmapFromIntent(intent);
        break;
      }
      // 是否获取图片成功
      if (photo != null) {
        // Scaled to the ImageView's current size. A 4000x3000 photo in a 200x150 view becomes
        // exactly 200x150, and the aspect ratio is not kept if the view's ratio differs.
        photo = Bitmap.createScaledBitmap(photo, photoChooser.imageField.getImageView().getWidth(), photoChooser.imageField.getImageView().getHeight(), true);
        // 为图片赋值
        photoChooser.imageField.getImageView().setImageBitmap(photo);
        photoChooser.imageField.setHasImage(true);
        photoChooser.imageField.getImageViewDel().setVisibility(View.VISIBLE);
      }
    }
    // Called for every result, including canceled ones.
    super.onActivityResult(requestCode, resultCode, intent);
  }

}
