/*
 * Runs the user's settings screen: login state and avatar, push and image-download switches,
 * offline download control with live progress, cache size and clearing, and links to other
 * screens. onCreate prepares a shared toast and the icons, then initViews wires the listeners,
 * registers the download-progress receiver and starts a thread that measures the caches. Each
 * worker thread started here reports back by posting a code from 1 to 6 to the handler, which then
 * updates the views on the main thread. Avatar changes go through PhotoPickerDialog, which starts
 * the camera (request 0) or a picker (request 1). onActivityResult checks the image, uploads it
 * and shows a preview.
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
import android.text.TextUtils;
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
import com.drabetro.mobile.activity.broke.DrabeTroBroke;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FileUriUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.service.DownloadService;
import com.drabetro.mobile.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class DrabeTroMe extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	Toast toast;
	/**
	 * Shared by every icon styled in initSettingIcons; because these are static, changing them
	 * affects every later instance of this screen.
	 */
	public static int iconColor = R.color.black;
	public static int iconSize = 20;

	private ToggleButton pushSwitch;

	private RelativeLayout offlineSettingLayout;
	private ToggleButton offlineSwitch;
	private TextView offlineText;
	private TextView cacheSizeText;
	/**
	 * Created and registered in initViews and unregistered in onDestroy, so the two calls stay
	 * paired over the activity's life.
	 */
	private DownloadProgressReceiver downloadReceiver;

	private RelativeLayout offlineProgressLayout;
	private TextView progressText;
	private TextView columnNameText;
	private ProgressBar progressBar;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Total megabytes of the three cache directories. The measuring thread writes it and then
	 * posts code 6, and the handler reads it only after that code arrives.
	 */
	float cacheSize = 0;
	private ImageView headerImage;
	private TextView loginText;
	/**
	 * Keeps the camera output path between takePhoto and onActivityResult, because the camera
	 * result arrives later in a separate callback.
	 */
	private PhotoPickerDialog photoHelper;
	private boolean headImageSet = false;

	/**
	 * Codes: 1 upload succeeded, 2 upload failed, 3 refresh user, 4 network error, 5 caches
	 * cleared, 6 cache size measured.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 头像上传成功
			case 1:
				AppUtils.setPageName(activity, activity.getString(R.string.UpLoadHeadImageSuccess));
				// Reloads the stored user, which the upload thread has just saved, so the new
				// avatar and name appear.
				refreshUserState();
				break;
			// 头像上传失败
			case 2:
				AppUtils.setPageName(activity, activity.getString(R.string.UpLoadHeadImagefaliure));
				break;
			// 刷新用户状态
			case 3:
				refreshUserState();
				break;
			// 网络错误
			case 4:
				AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
				break;
			// 缓存清理完成后删除缓存目录
			case 5:
				// Runs after clearAllCaches. If the base directory is already gone, the method
				// returns before any toast is shown and the size label is left as it was.
				File dir = new File(ImageFileUtils.getMobileBaseDir());
				if (!dir.exists()) {
					return;
				}
				boolean success = false;
				if (dir.isDirectory()) {
					success = AppUtils.deleteRecursively(dir);
				}
				else {
					success = dir.delete();
				}
				if (success) {
					// Resetting to exactly "0.0M" makes a later clear-cache click take the
					// no-cache path.
					cacheSizeText.setText("0.0M");
					toast.setText(R.string.clearChacheSuccess);
				}
				else {
					toast.setText(R.string.clearChacheFail);
				}
				toast.show();

				break;
			// 更新缓存大小
			case 6:
				// The M suffix matches the "0.0M" placeholder that the clear-cache click compares
				// against.
				cacheSizeText.setText(ImageFileUtils.roundToOneDecimal(cacheSize) + "M");
				break;
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_me;
	}

	public void initViews() {
		findViewById(R.id.titleBar).setOnClickListener(this);
		offlineText = (TextView) findViewById(R.id.lixian_text);
		cacheSizeText = (TextView) findViewById(R.id.qingchu_text);
		// Walking three directory trees can be slow, so it runs off the main thread, and the
		// result reaches the view only through message 6.
		Thread cacheThread = new Thread(new Runnable() {
			@Override
			public void run() {
				cacheSize = ImageFileUtils.getFileSizeMb(ImageFileUtils.getMobileBaseDir()) + ImageFileUtils.getFileSizeMb(activity.getFilesDir().getAbsolutePath()) + ImageFileUtils.getFileSizeMb(activity.getCacheDir().getAbsolutePath());
				AppUtils.sendMessage(handler, 6);
			}
		});
		cacheThread.start();
		// Placeholder until message 6 arrives. A clear-cache click before then sees this text and
		// stops after clearing only the image loader's caches.
		cacheSizeText.setText("0.0M");

		RelativeLayout textLayout = (RelativeLayout) findViewById(R.id.textsetting_layout);
		textLayout.setOnClickListener(this);

		RelativeLayout tuisongSettingLayout = (RelativeLayout) findViewById(R.id.tuisongsetting_layout);
		tuisongSettingLayout.setOnClickListener(this);
		pushSwitch = (ToggleButton) findViewById(R.id.setting_push_alert);
		pushSwitch.setOnClickListener(this);

		offlineSettingLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout);
		offlineProgressLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout_show);
		offlineSettingLayout.setOnClickListener(this);
		offlineSwitch = (ToggleButton) findViewById(R.id.setting_offline_alert);
		offlineSwitch.setOnClickListener(this);

		RelativeLayout friendLayout = (RelativeLayout) findViewById(R.id.tuijianSetting_layout);
		friendLayout.setOnClickListener(this);
		// The listener is set, but the layout is hidden, so its recommend case in onClick cannot
		// be reached from this screen.
		friendLayout.setVisibility(View.GONE);

		RelativeLayout qingchuLayout = (RelativeLayout) findViewById(R.id.qcSetting_layout);
		qingchuLayout.setOnClickListener(this);

		RelativeLayout fankuiLayout = (RelativeLayout) findViewById(R.id.backfeedSetting_layout);
		fankuiLayout.setOnClickListener(this);

		RelativeLayout guanyuLayout = (RelativeLayout) findViewById(R.id.guanyuSetting_layout);
		guanyuLayout.setOnClickListener(this);

		RelativeLayout shengmingLayout = (RelativeLayout) findViewById(R.id.smSetting_layout);
		shengmingLayout.setOnClickListener(this);

		progressText = (TextView) findViewById(R.id.textShowProgress);
		columnNameText = (TextView) findViewById(R.id.column_name_show);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		Button smallCancelBtn = (Button) findViewById(R.id.smallCancelBtn);
		smallCancelBtn.setOnClickListener(this);

		// Only the progress bar value is kept from this block; the visibility set here is
		// overwritten by the checks that follow.
		if ("yes".equals(getIntent().getStringExtra("completed"))) {/*
																	 * 离线下载已完成
																	 */
			progressBar.setProgress(100);
			offlineProgressLayout.setVisibility(View.GONE);
			offlineSettingLayout.setVisibility(View.VISIBLE);
		}

		// The intent extra sets visibility first, but the DownloadService check below runs last
		// and decides the final state.
		boolean isloading = getIntent().getBooleanExtra("isloading", false);
		if (isloading) {/*
						 * 正在加载
						 */
			offlineProgressLayout.setVisibility(View.VISIBLE);
			offlineSettingLayout.setVisibility(View.GONE);
		} else {
			offlineProgressLayout.setVisibility(View.GONE);
			offlineSettingLayout.setVisibility(View.VISIBLE);
		}

		/*
		 * 任意进到页面的时候，下载状态仍在执行
		 */
		if (!DownloadService.finished && DownloadService.serviceRunning) {
			offlineProgressLayout.setVisibility(View.VISIBLE);
			offlineSettingLayout.setVisibility(View.GONE);
		} else {
			offlineProgressLayout.setVisibility(View.GONE);
			offlineSettingLayout.setVisibility(View.VISIBLE);
		}

		downloadReceiver = new DownloadProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		// On Android 13 and later the flag form is used; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps away from this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, filter);
		}
		// Cast to RoundImageView, stored as an ImageView; refreshUserState and onActivityResult
		// both set images on it.
		headerImage = (RoundImageView) findViewById(R.id.user_header_image);
		headerImage.setOnClickListener(this);
		loginText = (TextView) findViewById(R.id.user_login_tv);
		loginText.setOnClickListener(this);
	}

	/**
	 * Draws each settings icon from an icon-font string resource with the shared iconColor and
	 * iconSize. It needs the activity field, which onCreate sets first.
	 */
	public void initSettingIcons() {
		// 设置字号
		TextView textLayoutTv = (TextView) findViewById(R.id.textSettingImage);
		ThemeUtils.setIconTextWithSize(activity, textLayoutTv, R.string.txicon_setting_fontsize, iconColor, iconSize);

		// 信息推送
		TextView tuisongLayoutTv = (TextView) findViewById(R.id.tuisongSettingImage);
		ThemeUtils.setIconTextWithSize(activity, tuisongLayoutTv, R.string.txicon_zan, iconColor, iconSize);

		// 离线阅读
		TextView lixianLayoutTv = (TextView) findViewById(R.id.lixianSettingImage);
		ThemeUtils.setIconTextWithSize(activity, lixianLayoutTv, R.string.txicon_download_btn, iconColor, iconSize);
		TextView lixianLayoutTv1 = (TextView) findViewById(R.id.lixianSettingImage1);
		ThemeUtils.setIconTextWithSize(activity, lixianLayoutTv1, R.string.txicon_download_btn, iconColor, iconSize);

		// 无图下载
		TextView notDownLayoutTv = (TextView) findViewById(R.id.notDownSettingImage);
		ThemeUtils.setIconTextWithSize(activity, notDownLayoutTv, R.string.txicon_setting_web, iconColor, iconSize);

		// 清除缓存
		TextView qcLayoutTv = (TextView) findViewById(R.id.qcSettingImage);
		ThemeUtils.setIconTextWithSize(activity, qcLayoutTv, R.string.txicon_setting_delete, iconColor, iconSize);

		// 意见反馈
		TextView backfeedLayoutTv = (TextView) findViewById(R.id.backfeedSettingImage);
		ThemeUtils.setIconTextWithSize(activity, backfeedLayoutTv, R.string.txicon_setting_email, iconColor, iconSize);

		// 推荐给朋友
		TextView tuijianLayoutTv = (TextView) findViewById(R.id.tuijianSettingImage);
		ThemeUtils.setIconTextWithSize(activity, tuijianLayoutTv, R.string.txicon_setting_recommend, iconColor, iconSize);

		// 版权声明
		TextView shengmingLayoutTv = (TextView) findViewById(R.id.smSettingImage);
		ThemeUtils.setIconTextWithSize(activity, shengmingLayoutTv, R.string.txicon_setting_statement, iconColor, iconSize);

		// 关于我们
		TextView guanyuLayoutTv = (TextView) findViewById(R.id.guanyuSettingImage);
		ThemeUtils.setIconTextWithSize(activity, guanyuLayoutTv, R.string.txicon_setting_about, iconColor, iconSize);

	}

	/**
	 * 检查离线下载服务是否正在运行
	 * */
	public boolean isDownloadServiceRunning() {
		// Asks the system for up to 30 running services and matches them by DownloadService's
		// class name. The result can differ from the static flags that initViews reads.
		ArrayList<ActivityManager.RunningServiceInfo> rsi = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) activity.getSystemService(ACTIVITY_SERVICE)).getRunningServices(30);
		for (int i = 0; i < rsi.size(); i++) {
			if (rsi.get(i).service.getClassName().toString().equals(DownloadService.class.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects the extras progress (percent), columnName and rate. For example, progress 100 with
	 * rate 80 updates the bar but keeps the progress row visible; only when both reach 100 does
	 * the setting row come back.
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
			String one = bundle.getString("columnName");
			columnNameText.setText(one);
			progressBar.setProgress(progress);
			int current = bundle.getInt("rate");
			if (current >= 100 && progress >= 100) {
				offlineText.setText(activity.getString(R.string.offlineDataDownSuccess));
				offlineProgressLayout.setVisibility(View.GONE);
				offlineSettingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resolves the picked URI to a file path; a null URI leaves the path empty. Files up to 3.0 MB
	 * are accepted, so 3.0 passes while 3.1 shows the too-big dialog and returns null.
	 */
	private Bitmap getPickedBitmap(Intent data) {
		Bitmap result = null;
		String imagePath = "";
		Uri selectedImageUri = data.getData();
		if (null != selectedImageUri) {
			imagePath = AppUtils.getFilePathFromUri(activity, selectedImageUri);
		}
		File file = new File(imagePath);
		float fileSizeMb = ImageFileUtils.getFileSizeMb(imagePath);
		if (fileSizeMb <= 3.0F) {
			// The thumbnail is tried first, and a sampled decode of the original is the fallback
			// when no thumbnail comes back.
			result = ImageFileUtils.getImageThumbnail(activity, imagePath);
			if (AppUtils.isEmptyObject(result)) {
				// 如果什么都没有就用原图的压缩图片
				result = ImageFileUtils.decodeSampledBitmap(file);
			}
			if (null != result) {
				// The path is recorded only when one of the two decodes produced a bitmap.
				photoHelper.setPhotoPath(imagePath);
			}
			// The upload starts whether or not a bitmap was produced, and the returned bitmap is
			// always this final sampled decode, replacing the one chosen above.
			uploadHeadImage(file);
			result = ImageFileUtils.decodeSampledBitmap(file);

		}
		else {
			AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
		}

		return result;
	}

	/**
	 * Uploads on a worker thread and reports with message 1 or 2. If an exception is caught, it is
	 * printed and message 2 is sent.
	 */
	private void uploadHeadImage(final File imageFile) {
		Thread upladThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserInfo tempUser = null;
					// The auth value from the locally stored user is sent with the avatar file.
					UserInfo localUser = AppUtils.loadUserInfo(activity);
					tempUser = DrabeTro.getApiClient().uploadAvatar(imageFile, localUser.getUserAuth());
					if (!AppUtils.isEmptyObject(tempUser)) {
						// The returned user is stored with its cache key set to the local file
						// path, so the saved user points at the uploaded image.
						tempUser.setCacheKey(imageFile.getAbsolutePath());
						AppUtils.saveUserInfo(activity, tempUser);
						AppUtils.sendMessage(handler, 1);
					}
					else {
						AppUtils.sendMessage(handler, 2);
					}
				} catch (DrabeTroException e) {
					e.printStackTrace();
					AppUtils.sendMessage(handler, 2);
				}
			}
		});
		upladThread.start();
	}

	/**
	 * A user id of 0 counts as logged out, which clears the label and avatar. Otherwise the label
	 * shows the true name, or the user name when that is empty, and the avatar loads from the
	 * stored path through buildApiUrl with a default image.
	 */
	private void refreshUserState() {
		UserInfo localUser = AppUtils.loadUserInfo(activity);
		if (0 == localUser.getUserId() || "".equals(localUser.getUserId())) {
			loginText.setText("点击登录");
			headerImage.setImageBitmap(null);
			headImageSet = false;
		}
		else {
			// 登录了设置用户昵称和用户头像
			loginText.setText(TextUtils.isEmpty(localUser.getTrueName()) ? localUser.getUserName() : localUser.getTrueName());
			if (!AppUtils.isEmptyString(localUser.getAvatar())) {
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), AppUtils.buildApiUrl(localUser.getAvatar()), headerImage, AppUtils.buildExactDisplayOptions(R.drawable.default_user_image));
			}
			else {
				headerImage.setImageBitmap(null);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip image handling, but super still gets every result.
		// Request codes 0 and 1 match those used by PhotoPickerDialog.
		if (Activity.RESULT_OK == resultCode) {
			Bitmap result = null;
			switch (requestCode) {
			// 从相册选择
			case 1:
				result = getPickedBitmap(data);
				break;
			// 拍照
			case 0:
				// The camera writes into the path recorded by takePhoto. The existence check
				// covers a shot that was never saved there.
				File file = new File(photoHelper.getPhotoPath());
				float fileSizeMb = ImageFileUtils.getFileSizeMb(photoHelper.getPhotoPath());
				// The same 3.0 MB limit as for picked images applies to camera photos.
				if (fileSizeMb <= 3.0F) {
					if (file.exists()) {
						uploadHeadImage(file);
						result = ImageFileUtils.decodeSampledBitmap(file);
					}
					else {
						AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.FileIsNotExist));
					}
				}
				else {
					AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
				}

				break;
			default:
				break;
			}
			if (null != result) {
				// Both sides are fixed at 80, so a non-square photo is stretched to fit the round
				// preview.
				Bitmap imageBitmap = Bitmap.createScaledBitmap(result, 80, 80, true);
				headerImage.setImageBitmap(imageBitmap);
				headImageSet = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// A fresh intent and stored user are loaded on every click; only the title bar, avatar and
		// login label cases read the user.
		Intent intent = new Intent();
		UserInfo localUser = AppUtils.loadUserInfo(activity);
		switch (v.getId()) {
		// 设置字号
		case R.id.textsetting_layout:
			intent.setClass(activity, DrabeTroSettingText.class);
			activity.startActivity(intent);
			ShareHelper.applyTransition(activity, 0);
			break;
		// 信息推送
		case R.id.setting_push_alert:
			// A ToggleButton flips its checked state before onClick runs, so isChecked already
			// shows the new position; the saved preference lets onResume restore it.
			if (pushSwitch.isChecked()) {
				pushSwitch.setChecked(true);
				AppUtils.noOpLog("start push");
				// The push SDK callbacks only log the outcome, so a failed registration leaves the
				// switch and preference on.
				XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						AppUtils.noOpLog("+++ register push sucess. token:" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						AppUtils.noOpLog("+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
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
		case R.id.setting_offline_alert:
			if (offlineSwitch.isChecked()) {
				offlineSwitch.setChecked(true);
				// Stores the 2G/3G image preference that onResume reads back into this switch.
				AppUtils.saveG2g3ImageEnabled(activity, true);
				AppUtils.noOpLog("2g3g");
			} else {
				offlineSwitch.setChecked(false);
				AppUtils.saveG2g3ImageEnabled(activity, false);
				AppUtils.noOpLog("wifi");
			}
			break;
		// 离线阅读
		case R.id.lixianSetting_layout:
			// Offline download needs mounted storage and a network connection; either check
			// failing shows a toast and changes nothing.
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

			// Acts as a toggle: a running service is stopped and the setting row restored,
			// otherwise the service is started and the progress row shown.
			if (isDownloadServiceRunning()) {
				offlineProgressLayout.setVisibility(View.GONE);
				offlineSettingLayout.setVisibility(View.VISIBLE);
				stopService(new Intent(this, DownloadService.class));
				toast.setText(R.string.isstopping_serverce);
				toast.show();
			} else {
				offlineProgressLayout.setVisibility(View.VISIBLE);
				offlineSettingLayout.setVisibility(View.GONE);
				startService(new Intent(this, DownloadService.class));
			}
			break;
		// 关于我们
		case R.id.guanyuSetting_layout:
			intent.putExtra("aboutType", 0);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			ShareHelper.applyTransition(activity, 0);
			break;
		// 推荐给朋友
		case R.id.tuijianSetting_layout:
			intent.putExtra("aboutType", 2);
			intent.setClass(activity, DrabeTroBroke.class);
			activity.startActivity(intent);
			ShareHelper.applyTransition(activity, 0);
			break;
		// 版权声明
		case R.id.smSetting_layout:
			intent.putExtra("aboutType", 1);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			ShareHelper.applyTransition(activity, 0);
			break;
		// 意见反馈
		case R.id.backfeedSetting_layout:
			intent.setClass(activity, DrabeTroFeedBack.class);
			activity.startActivity(intent);
			ShareHelper.applyTransition(activity, 0);
			break;
		// 清除缓存
		case R.id.qcSetting_layout:
			toast.setText(R.string.InDealing);
			toast.show();
			// The image loader's memory and disc caches are cleared before the label check, so
			// they are cleared even when the label reports nothing to clear.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			if ("0.0M".equals(cacheSizeText.getText().toString())) {
				toast.setText(R.string.NoChacheToClear);
				toast.show();
				return;
			}
			// Any exception from clearAllCaches is printed, and message 5 is still sent, so the
			// handler always goes on to delete the base directory and report.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AppUtils.clearAllCaches(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppUtils.sendMessage(handler, 5);
				}
			});
			thread.start();
			break;
		case R.id.cancel_btn:
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;
		// Stops the service without the running check that the offline row click uses.
		case R.id.smallCancelBtn:
			offlineProgressLayout.setVisibility(View.GONE);
			offlineSettingLayout.setVisibility(View.VISIBLE);
			stopService(new Intent(this, DownloadService.class));
			break;
		// The title bar, avatar and login label all branch the same way: logged out opens login
		// with isRegistActivity 0, and logged in opens the message center.
		case R.id.titleBar:
			if (0 == localUser.getUserId() || "".equals(localUser.getUserId())) {
				// 未登录
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			}
			else {
				// 已经登录
				intent.setClass(activity, DrabeTroCenterMessage.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.user_header_image:
			if (0 == localUser.getUserId() || "".equals(localUser.getUserId())) {
				// 未登录
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			}
			else {
				// 已经登录
				intent.setClass(activity, DrabeTroCenterMessage.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.user_login_tv:
			if (0 == localUser.getUserId() || "".equals(localUser.getUserId())) {
				// 未登录
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			}
			else {
				// 已经登录
				intent.setClass(activity, DrabeTroCenterMessage.class);
				activity.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy.
		ActivityRegistry.addActivity(this);
		// Must be set before initSettingIcons and initViews, because both, and the threads
		// initViews starts, use this field.
		activity = this;
		// Created once and reused, so the recorded photo path survives between launching the
		// camera and its result.
		if (null == photoHelper) {
			photoHelper = new PhotoPickerDialog();
		}
		ThemeUtils.setTitleBarColor(activity);

		// One toast is reused through setText, so a new message replaces the current text instead
		// of queuing another toast.
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		initSettingIcons();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews, which onCreate always calls.
		unregisterReceiver(downloadReceiver);
		ActivityRegistry.removeActivity(this);
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键所触发的动作
			// Uses transition 1, the same as the cancel button, after finishing.
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so login or avatar changes made in other activities
		// show up here.
		refreshUserState();
		super.onResume();
		// Both switches are set from stored preferences, so they reflect the saved state rather
		// than whatever the views held before.
		if (AppUtils.isPushEnabled(activity)) {
			pushSwitch.setChecked(true);
		} 
		else {
			pushSwitch.setChecked(false);
		}
		// 设置离线阅读开关状态<用于重进时候的开关状态>
		if (AppUtils.isG2g3ImageEnabled(activity)) {
			offlineSwitch.setChecked(true);
		} 
		else {
			offlineSwitch.setChecked(false);
		}
	}

	/**
	 * Maps dialog item indexes: 0 takes a photo, 1 picks from the gallery, 2 asks to clear the
	 * photo, and any other index dismisses the dialog.
	 */
	private class PhotoPickerDialog implements DialogInterface.OnClickListener {
		private String photoPath = "";

		/**
		 * 调用相机拍照，并记录图片保存路径
		 */
		private void takePhoto() {
			// Check sd card.
			if (!ImageFileUtils.isSdCardMounted()) {
				ToastUtil.showToastById(activity, R.string.InsertSD);
				return;
			}

			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			// Named from the current time in milliseconds, so each shot gets a new file.
			String fileName = System.currentTimeMillis() + ".jpg";
			try {
				File file = null;
				Uri imageUri = null;

				String filePath = ImageFileUtils.getMobilePath(fileName);
				file = new File(filePath);
				// The path is recorded before the camera starts so that onActivityResult can find
				// the file. If FileNotFoundException is thrown, the camera still starts without an
				// output location and the recorded path keeps its earlier value.
				imageUri = FileUriUtils.getUriForFile(activity, file);
				photoHelper.setPhotoPath(filePath);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			} catch (FileNotFoundException e1) {
			}
			startActivityForResult(getImageByCamera, 0);
		}

		/**
		 * 从相册选择图片
		 */
		private void pickPhoto() {
			Intent getImage = new Intent();
			String action;
			// From KitKat on, ACTION_OPEN_DOCUMENT is used, and earlier versions fall back to
			// ACTION_GET_CONTENT. CATEGORY_OPENABLE limits results to content that can be opened
			// as a stream.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				/** 4.4以后 */
				action = Intent.ACTION_OPEN_DOCUMENT;
			}
			else {
				action = Intent.ACTION_GET_CONTENT;
			}
			getImage.setAction(action);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(Intent.createChooser(getImage, activity.getString(R.string.ChoosePhoto)), 1);
		}

		public String getPhotoPath() {
			return photoPath;
		}

		public void setPhotoPath(String photoPath) {
			this.photoPath = photoPath;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				takePhoto();
				break;
			case 1:
				pickPhoto();
				break;
			case 2:
				// Asks for confirmation before clearing; cancelling only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(DrabeTroMe.this.getString(R.string.WenXinTip));
				builder.setMessage(activity.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(DrabeTroMe.this.getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						headImageSet = false;
						UserInfo userInfo = AppUtils.loadUserInfo(activity);
						// Only the stored cache key is cleared and the preview emptied; the rest
						// of the saved user is written back unchanged.
						userInfo.setCacheKey("");
						AppUtils.saveUserInfo(activity, userInfo);
						headerImage.setImageBitmap(null);
					}
				});
				builder.setNegativeButton(DrabeTroMe.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;

			default:
				dialog.dismiss();
				break;
			}
		}

	}

}
