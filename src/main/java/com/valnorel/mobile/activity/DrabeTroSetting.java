/*
 * Runs a settings screen. onCreate binds icon fonts, then initViews wires the clickable rows to
 * one onClick switch, starts a worker thread that totals cache size, and registers a receiver for
 * download progress. Worker threads never touch views; they post numbered messages to the handler,
 * which updates the cache label, shows toasts and reloads the login header on the main thread.
 * Camera results (request 0) and gallery results (request 1) come back through onActivityResult
 * and are uploaded on a worker thread. onResume reloads login state and both toggles from saved
 * settings, and onDestroy unregisters the receiver registered in initViews.
 */
package com.valnorel.mobile.activity;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnorel.mobile.R;
import com.valnorel.mobile.a.ApiException;
import com.valnorel.mobile.a.ApiException3;
import com.valnorel.mobile.a.ParseException2;
import com.valnorel.mobile.d.ImageItem;
import com.valnorel.mobile.d.UserInfo;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.FileUriUtil;
import com.valnorel.mobile.g.FileUtil;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.ToastUtil;
import com.valnorel.mobile.service.DownloadService;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Implements View.OnClickListener so that the single onClick switch serves every view initViews
 * registers with this.
 */
public class DrabeTroSetting extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * Alias for this, set in onCreate before any view setup, so anonymous listeners, threads and
	 * inner classes can reach the activity.
	 */
	private Activity activity;
	/**
	 * Static, so a value written here applies to every later bindIconViews call in any instance.
	 */
	public static int textIconColor = R.color.black;
	public static int textIconSize = 20;
	private TextView titleTextView;	
	private TextView cacheSizeText;
	private ToggleButton offlineToggle;
	private RelativeLayout offlineLayout;
	private RelativeLayout offlineShowLayout;
	private TextView offlineStatusText;

	private ToggleButton pushToggle;
	/**
	 * One Toast is created in onCreate and reused, so setText followed by show replaces the shown
	 * text instead of queuing new toasts.
	 */
	Toast toast;

	private TextView loginText;
	private ImageView headImage;
	private TextView headImageHintText;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Written by the size thread started in initViews and read by the handler only after that
	 * thread posts message 6.
	 */
	float cacheSizeMB = 0.0F;
	private DownloadProgressReceiver progressReceiver;
	private TextView progressText;
	private TextView columnNameText;
	private ProgressBar downloadProgress;

	/**
	 * Carries the camera output path from openCamera to onActivityResult request 0.
	 */
	private PhotoSourceListener photoPicker;
	ImageItem photoConfig;//头像保存配置

	private boolean hasHeadImage;

	/**
	 * Built on the main thread with no looper argument, so handleMessage runs there; worker
	 * threads reach it through AppUtils.a(handler, code).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					// Code 6: the background size total is ready; FileUtil.a formats it and "M" is
					// appended.
					cacheSizeText.setText(FileUtil.a(cacheSizeMB) + "M");
					break;
				case 5:
					// Code 5 arrives after the clear-cache thread has run AppUtils.c; when the
					// FileUtil.a() path is missing it exits with no toast.
					File localFile = new File(FileUtil.a());	
					if (!localFile.exists()) {
						break;
					}
					// A directory goes through AppUtils.a and a plain file through delete; the
					// boolean result picks the success or failure toast.
					boolean rs = localFile.isDirectory() ? AppUtils.a(localFile) : localFile.delete();
					if (rs) {
						cacheSizeText.setText("0.0M");
						toast.setText(R.string.clearChacheSuccess);
					} else {
						toast.setText(R.string.clearChacheFail);
					}
					toast.show();
					break;
				// Code 1 has no break, so after the success message it falls into code 3 and
				// reloads the header from the saved user info.
				case 1:
					AppUtils.a(activity, activity.getString(R.string.UpLoadHeadImageSuccess));
				case 3://重新刷新登录状态和头像
					refreshLoginState();
					break;
				case 2:
					AppUtils.a(activity, activity.getString(R.string.UpLoadHeadImagefaliure));
					break;
				case 4:
					AppUtils.a(activity, activity.getString(R.string.net_isnot_response));
					break;
				case 0:
					// Code 0 decodes the file at photoConfig.c() and scales it to the same 80x80
					// size onActivityResult uses.
					Bitmap src = FileUtil.a(new File(photoConfig.c()));
					src = Bitmap.createScaledBitmap(src, 80, 80, true);
					headImage.setImageBitmap(src);
					break;
			}
		}
	};

	/**
	 * Handles a gallery result. A null Uri leaves the path empty, and a set Uri is resolved to a
	 * file path by AppUtils.a before the size check.
	 */
	private Bitmap loadPhotoFromIntent(Intent data) {
		boolean isBack = false;
		Uri imageUri = data.getData();
		String imagePath = "";
		if (imageUri != null)
			imagePath = AppUtils.a(imageUri, activity);
		File imageFile = new File(imagePath);
		Bitmap bitmap = null;
		float bmpMb = Float.valueOf(FileUtil.d(imagePath));
		// FileUtil.d's value is compared with 3, the same limit used for camera photos; a value of
		// 2.5 goes on to upload, while 3.2 shows the too-big dialog and returns null.
		if (bmpMb <= 3) {
			bitmap = FileUtil.a(activity, imagePath);
			isBack = AppUtils.a(bitmap);			
			// When AppUtils.a reports true for the first bitmap, the image is decoded again
			// straight from the file.
			if (isBack) {
				bitmap = FileUtil.a(imageFile);
			}
			if (bitmap != null){
				// The path is kept on photoPicker only when some bitmap was decoded.
				photoPicker.setPath(imagePath);
			}
			// The upload starts whatever the decode gave, and the bitmap returned to the caller is
			// decoded once more from the file.
			uploadHeadImage(imageFile);
			bitmap = FileUtil.a(imageFile);
		} else {
			bitmap = null;
			AppUtils.b(activity, getString(R.string.WenXinTip),getString(R.string.FileIsTooBig));  
		}
		return bitmap;
	}

	/**
	 * Sends the file together with the saved user's m() value on a new thread. A result that
	 * AppUtils.a does not reject gets the local path stored and saved, then posts 1; otherwise it
	 * posts 2. The three caught exceptions are only printed, so no message is posted and no toast
	 * appears.
	 */
	private void uploadHeadImage(final File imageFile) {			
		new Thread(new Runnable() {
			@Override
			public void run() {	
				try{
					UserInfo userinfo = AppUtils.s(activity);
					UserInfo userinfo1 = DrabeTro.d().a(imageFile, userinfo.m());
					if (!AppUtils.a(userinfo1)) {
						userinfo1.a(imageFile.getAbsolutePath());
						AppUtils.a(activity, userinfo1);
						AppUtils.a(handler, 1);
					} else {
						AppUtils.a(handler, 2);
					}
				}catch(ApiException3 |ApiException |ParseException2 e){
					e.printStackTrace();
				}				
			}
		}).start();
	}

	/**
	 * An o() of zero counts as logged out: a fixed prompt text is shown, the image is cleared and
	 * hidden, and the hint icon is shown in its place. Otherwise k() becomes the label, and when
	 * AppUtils.j returns false for c() the image loads through AppUtils.a with default_user_image
	 * passed via AppUtils.b.
	 */
	private void refreshLoginState() {
		UserInfo userInfo = AppUtils.s(activity);
		if ((userInfo.o() == 0 || "".equals(userInfo.o()))) {
			loginText.setText("\u70b9\u51fb\u767b\u5f55");
			headImage.setImageBitmap(null);
			headImageHintText.setVisibility(View.VISIBLE);
			headImage.setVisibility(View.GONE);
		} else {
            headImageHintText.setVisibility(View.GONE);
            headImage.setVisibility(View.VISIBLE);
			loginText.setText(userInfo.k());
			if (!AppUtils.j(userInfo.c())) {
				AppUtils.a(AppUtils.a(), AppUtils.g(userInfo.c()), headImage, AppUtils.b(R.drawable.default_user_image));
			} else {
				headImage.setImageBitmap(null);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	/**
	 * Each settings row icon is a TextView drawn with an icon-font glyph at the shared static
	 * color and size. This also stores headImageHintText, which refreshLoginState later shows or
	 * hides.
	 */
	public void bindIconViews() {
		this.headImageHintText = ((TextView) findViewById(R.id.textuser_Image_tx));
		IconFontUtil.a(activity, this.headImageHintText, R.string.txicon_photo_defaullt, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView = (TextView) findViewById(R.id.textSettingImage);
		IconFontUtil.a(activity, textView, R.string.txicon_setting_fontsize, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView2 = (TextView) findViewById(R.id.tuisongSettingImage);
		IconFontUtil.a(activity, textView2, R.string.txicon_zan, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView3 = (TextView) findViewById(R.id.lixianSettingImage);
		IconFontUtil.a(activity, textView3, R.string.txicon_download_btn, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView33 = (TextView) findViewById(R.id.lixianSettingImage1);
		IconFontUtil.a(activity, textView33, R.string.txicon_download_btn, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView4 = (TextView) findViewById(R.id.notDownSettingImage);
		IconFontUtil.a(activity, textView4, R.string.txicon_setting_web, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView5 = (TextView) findViewById(R.id.qcSettingImage);
		IconFontUtil.a(activity, textView5, R.string.txicon_setting_delete, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView6 = (TextView) findViewById(R.id.backfeedSettingImage);
		IconFontUtil.a(activity, textView6, R.string.txicon_setting_email, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView7 = (TextView) findViewById(R.id.tuijianSettingImage);
		IconFontUtil.a(activity, textView7, R.string.txicon_setting_recommend, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView8 = (TextView) findViewById(R.id.smSettingImage);
		IconFontUtil.a(activity, textView8, R.string.txicon_setting_statement, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView88 = (TextView) findViewById(R.id.smPrivacyImage);
		IconFontUtil.a(activity, textView88, R.string.txicon_setting_statement, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView888 = (TextView) findViewById(R.id.smAgreementImage);
		IconFontUtil.a(activity, textView888, R.string.txicon_setting_statement, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
		TextView textView9 = (TextView) findViewById(R.id.guanyuSettingImage);
		IconFontUtil.a(activity, textView9, R.string.txicon_setting_about, DrabeTroSetting.textIconColor, DrabeTroSetting.textIconSize);
	}

	/**
	 * Looks up views and attaches this as the click listener for every row, toggle and header
	 * view.
	 */
	public void initViews() {
		findViewById(R.id.top_user_layout).setOnClickListener(this);
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = ((TextView) findViewById(R.id.cancel_btn));
		IconFontUtil.a(this.activity, cancelBtn, R.string.txicon_goback_btn);
		sendBtn.setVisibility(View.GONE);
		offlineStatusText = (TextView)findViewById(R.id.lixian_text);
		titleTextView = (TextView) findViewById(R.id.title_tv);
		titleTextView.setText(getString(R.string.SettingPage));
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		this.cacheSizeText = ((TextView) findViewById(R.id.qingchu_text));
		// The size of three directories is summed off the main thread. Until message 6 arrives the
		// label reads "0.0M", so a clear-cache click in that window reports nothing to clear.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cacheSizeMB = FileUtil.d(FileUtil.a())  + FileUtil.d(activity.getFilesDir().getAbsolutePath()) + FileUtil.d(activity.getCacheDir().getAbsolutePath());
				AppUtils.a(handler, 6);
			}
		}).start();
		this.cacheSizeText.setText("0.0M");
        findViewById(R.id.textsetting_layout).setOnClickListener(this);
        findViewById(R.id.tuisongsetting_layout).setOnClickListener(this);
		pushToggle = (ToggleButton) findViewById(R.id.setting_push_alert);
		pushToggle.setOnClickListener(this);
		offlineLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout);
		offlineShowLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout_show);
		offlineLayout.setOnClickListener(this);
		offlineToggle = (ToggleButton) findViewById(R.id.setting_offline_alert);
		offlineToggle.setOnClickListener(this);
		findViewById(R.id.tuijianSetting_layout).setOnClickListener(this);
		findViewById(R.id.qcSetting_layout).setOnClickListener(this);
		findViewById(R.id.backfeedSetting_layout).setOnClickListener(this);
		findViewById(R.id.guanyuSetting_layout).setOnClickListener(this);
		(findViewById(R.id.smSetting_layout)).setOnClickListener(this);
		(findViewById(R.id.smAgreement_layout)).setOnClickListener(this);
		(findViewById(R.id.smPrivacy_layout)).setOnClickListener(this);
		progressText = (TextView)findViewById(R.id.textShowProgress);
		columnNameText = (TextView)findViewById(R.id.column_name_show);		
		downloadProgress = (ProgressBar)findViewById(R.id.progress);		
		//中止下载点击事件
		findViewById(R.id.smallCancelBtn).setOnClickListener(this);		
		// The action string must match the one the download broadcasts use; this registration is
		// paired with unregisterReceiver in onDestroy.
		progressReceiver = new DownloadProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		this.registerReceiver(progressReceiver, filter);
		headImage = (RoundImageView) findViewById(R.id.user_header_image);
		headImage.setOnClickListener(this);
		loginText = (TextView) findViewById(R.id.user_login_tv);
		loginText.setOnClickListener(this);
	}
	
	/**
	 * 下载服务是否正在运行
	 */
	public boolean isDownloadServiceRunning() {
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// get only 30 running service
		List<ActivityManager.RunningServiceInfo> runningServices = am
				.getRunningServices(30);
		for (int i = 0; i < runningServices.size(); i++) {
			ActivityManager.RunningServiceInfo runningServiceInfo = runningServices
					.get(i);
			String serviceClassName = runningServiceInfo.service
					.getClassName().toString();
			if (serviceClassName
					.equals("cn.com.rmlt.app.service.DownloadService")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only RESULT_OK is handled. Request 0 uploads the saved camera file when it exists and passes
	 * the size limit of 3; request 1 goes through loadPhotoFromIntent. super runs for every
	 * result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				File imageFile = new File(photoPicker.getPath());
				float bmpMb = Float.valueOf(FileUtil.d(photoPicker.getPath()));
				if (bmpMb <= 3) {
					if (imageFile.exists()) {
						uploadHeadImage(imageFile);
						bitmap = FileUtil.a(imageFile);
					} else {
						AppUtils.b(activity, getString(R.string.WenXinTip),getString(R.string.FileIsNotExist));						
					}
				} else {
					bitmap = null;
					AppUtils.b(activity, getString(R.string.WenXinTip),getString(R.string.FileIsTooBig));	
				}
				break;
			case 1:
				bitmap = loadPhotoFromIntent(data);
				break;
			}
			// Any decoded bitmap is scaled to 80x80 before it is shown in the header.
			if (bitmap != null) {
				bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
				headImage.setImageBitmap(bitmap);// 本页面显示本次上传图片
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A new intent and the saved user info are built on each click, even for ids that return
	 * through default.
	 */
	public void onClick(View view) {
		Intent intent = new Intent();
		UserInfo userInfo = AppUtils.s(this);
		switch (view.getId()) {
		default:
			return;
		case R.id.textsetting_layout:
			intent.setClass(this.activity, DrabeTroSettingText.class);
			activity.startActivity(intent);
			ActivityTransition.a(this.activity, 0);

			break;
		case R.id.setting_push_alert:
			// A ToggleButton flips its checked state before onClick runs, so isChecked gives the
			// new value; it is set again and then saved through AppUtils.c.
			if (this.pushToggle.isChecked()) {
				pushToggle.setChecked(true);
				AppUtils.a("start push");
				AppUtils.c(activity, true);
			} else {
				pushToggle.setChecked(false);
				AppUtils.c(activity, false);
				AppUtils.a("stop push");				
			}

			break;
		case R.id.setting_offline_alert:
			// Same pattern as push: the new checked value is saved through AppUtils.a(Context,
			// boolean).
			if (this.offlineToggle.isChecked()) {
				offlineToggle.setChecked(true);
				AppUtils.a((Context) activity, true);
				AppUtils.a("2g3g");
			} else {
				offlineToggle.setChecked(false);
				AppUtils.a((Context) activity, false);
				AppUtils.a("wifi");				
			}

			break;
		case R.id.cancel_btn:
			finish();
			ActivityTransition.a(this.activity, 1);

			break;
		// Requires FileUtil.c() and the AppUtils.z network check. If the service is already
		// running, this click stops it and restores the start row; otherwise it shows the progress
		// row and starts the service.
		case R.id.lixianSetting_layout:
			if(!FileUtil.c()){
				toast.setText(R.string.InsertSD);
				toast.show();			
				return;
			}
			if(!AppUtils.z(activity)){
				toast.setText(R.string.net_isnot_response);
				toast.show();			
				return;
			}
			if(isDownloadServiceRunning()){					
				offlineShowLayout.setVisibility(View.GONE);
				offlineLayout.setVisibility(View.VISIBLE);
				Intent offlineIntent = new Intent(DrabeTroSetting.this, DownloadService.class);					
				stopService(offlineIntent);	
				toast.setText(R.string.isstopping_serverce);
				toast.show();
				return;
			}

			offlineShowLayout.setVisibility(View.VISIBLE);
			offlineLayout.setVisibility(View.GONE);

			Intent offlineIntent = new Intent(DrabeTroSetting.this, DownloadService.class);
			startService(offlineIntent);

			break;
		case R.id.tuijianSetting_layout:
			// The rows that open DrabeTroAboutUs differ only in aboutType: recommend 2, about 0,
			// statement 1, privacy 4, agreement 3.
			intent.putExtra("aboutType", 2);
			intent.setClass(this.activity, DrabeTroAboutUs.class);
			this.activity.startActivity(intent);
			ActivityTransition.a(this.activity, 0);

			break;
		case R.id.qcSetting_layout:
			toast.setText(R.string.InDealing);
			toast.show();
			// Both image-loader caches are cleared before the label check, so they are emptied
			// even when the label reads "0.0M".
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			if ("0.0M".equals(cacheSizeText.getText().toString())) {
				toast.setText(R.string.NoChacheToClear);
				toast.show();
				return;
			}
			// AppUtils.c runs off the main thread, and any exception is printed. Message 5 is
			// posted in either case, so the handler still deletes the FileUtil.a() path.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AppUtils.c((Context) activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppUtils.a(handler, 5);
				}
			}).start();

			break;
		case R.id.backfeedSetting_layout:
			intent.setClass(this.activity, DrabeTroFeedBack.class);
			this.activity.startActivity(intent);
			ActivityTransition.a(this.activity, 0);

			break;
			case R.id.guanyuSetting_layout:
				intent.putExtra("aboutType", 0);
				intent.setClass(this.activity, DrabeTroAboutUs.class);
				this.activity.startActivity(intent);
				ActivityTransition.a(this.activity, 0);

				break;
		case R.id.smSetting_layout:
			intent.putExtra("aboutType", 1);
			intent.setClass(this.activity, DrabeTroAboutUs.class);
			this.activity.startActivity(intent);
			ActivityTransition.a(this.activity, 0);

			break;
		case R.id.smPrivacy_layout:
			intent.putExtra("aboutType", 4);
			intent.setClass(this.activity, DrabeTroAboutUs.class);
			this.activity.startActivity(intent);
			ActivityTransition.a(this.activity, 0);

			break;
		case R.id.smAgreement_layout:
			intent.putExtra("aboutType", 3);
			intent.setClass(this.activity, DrabeTroAboutUs.class);
			this.activity.startActivity(intent);
			ActivityTransition.a(this.activity, 0);

			break;
		// All three header views share one branch: an o() of zero opens login with
		// isRegistActivity 0, and any other value opens DrabeTroCenterMessage. No
		// ActivityTransition call follows, unlike the other rows.
		case R.id.user_header_image:
		case R.id.user_login_tv:
		case R.id.top_user_layout:
			if (userInfo.o() == 0 || "".equals(userInfo.o())) {
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
			} else {
				intent.setClass(activity, DrabeTroCenterMessage.class);
			}
			activity.startActivity(intent);
			break;
		// Stops the service without checking whether it is running and swaps back to the start
		// row.
		case R.id.smallCancelBtn:
			offlineShowLayout.setVisibility(View.GONE);
			offlineLayout.setVisibility(View.VISIBLE);					
			Intent offlineIntent1 = new Intent(DrabeTroSetting.this, DownloadService.class);
			stopService(offlineIntent1);			
			break;
		}

	}

	/**
	 * activity is assigned first because later steps use it. The toast exists before initViews
	 * wires clicks that show it, and bindIconViews runs before onResume calls refreshLoginState,
	 * which needs headImageHintText.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.a(this);
		this.activity = this;
		if (photoPicker == null) {
			photoPicker = new PhotoSourceListener();
		}
		IconFontUtil.a(activity);
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(this);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		bindIconViews();
		initViews();
	}

	/**
	 * Unregisters the receiver from initViews and undoes the ActivityRegistry.a call made in
	 * onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(progressReceiver);
		ActivityRegistry.b(this);
		System.gc();
	}

	/**
	 * Back finishes with transition 1, the same as the cancel button. true is returned for every
	 * key code, so no key reaches default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityTransition.a(this.activity, 1);
		}
		return true;
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * The login header refreshes on each resume so it reflects any user info saved while the
	 * screen was hidden; both toggles then reload from AppUtils.p and AppUtils.l.
	 */
	protected void onResume() {
		refreshLoginState();
		super.onResume();
		if (AppUtils.p(activity)) {
			this.pushToggle.setChecked(true);
		} else {
			this.pushToggle.setChecked(false);
		}
		if (AppUtils.l(this)) {
			this.offlineToggle.setChecked(true);
		} else {
			this.offlineToggle.setChecked(false);
		}
	}
	
	/**
	 * Dialog choice 0 opens the camera, 1 opens the gallery, 2 asks to confirm clearing the photo,
	 * and any other choice dismisses the dialog. path starts empty.
	 */
	private class PhotoSourceListener implements DialogInterface.OnClickListener {
		private String path;
		PhotoSourceListener() {
			super();
			path = "";
		}
		/**
		 * Needs FileUtil.c() to pass, and names the file with the current millisecond count plus
		 * ".jpg". If FileUtil.h throws FileNotFoundException, the camera still launches with no
		 * output extra and path unchanged.
		 */
		private void openCamera() {
			if (!FileUtil.c()) {
				ToastUtil.b(activity, R.string.InsertSD);
				return;
			}
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String timeStamp = System.currentTimeMillis() + ".jpg";
			try {
				String filePath = FileUtil.h(timeStamp);	//保存文件路径
				File PHOTO_DIR = new File(filePath);
				Uri uri = FileUriUtil.a(DrabeTro.g(), PHOTO_DIR);
				
				photoPicker.setPath(filePath);

				// "output" is the key that MediaStore.EXTRA_OUTPUT stands for, so the camera
				// writes the full image to this Uri.
				photoIntent.putExtra("output", uri);	
			} catch (FileNotFoundException e) {}
			startActivityForResult(photoIntent, 0);		//触发
		}

		//打开图片库
		private void openGallery() {
			// KITKAT and above use ACTION_OPEN_DOCUMENT, older versions use ACTION_GET_CONTENT;
			// request code 1 sends the result to loadPhotoFromIntent.
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			}else{
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)), 1);
		}

		public String getPath() {
			return path;    	
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
				case 0:
					openCamera();	//执行触发拍摄照片
					break;
				case 1:
					openGallery(); //打开相册
					break;
				case 2:
					AlertDialog.Builder builder=new AlertDialog.Builder(activity);
					builder.setTitle(getString(R.string.WenXinTip));
					builder.setMessage(activity.getString(R.string.SureToClearPhoto));
					builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the image value on the saved user info and blanks the header
							// locally; nothing is sent to the server here.
							hasHeadImage = false;
							UserInfo userinfo = AppUtils.s(activity);
							userinfo.a("");
							AppUtils.a(activity, userinfo);
							headImage.setImageBitmap(null);
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {		
						}
					});
					AlertDialog alertDialog=builder.create();
					alertDialog.show();										   
					break;
				default:
					dialog.dismiss();
					break;
			}
		}
	}

	//根据下载进度动态更新progressbar
	private class DownloadProgressReceiver extends BroadcastReceiver {
		/**
		 * Progress text, column name and bar update on every broadcast. The completion text and
		 * the row swap need both rate and progress at 100 or more: progress 100 with rate 80 keeps
		 * the progress row shown.
		 */
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int progress = bundle.getInt("progress"); 	
			progressText.setText(progress+"%");
			String columnName = bundle.getString("columnName");
			columnNameText.setText(columnName);
			downloadProgress.setProgress(progress);
			int rate = bundle.getInt("rate");
			if(rate>=100 && progress>= 100){
				offlineStatusText.setText(activity.getString(R.string.offlineDataDownSuccess));
				offlineShowLayout.setVisibility(View.GONE);
				offlineLayout.setVisibility(View.VISIBLE);
				
			}
		}
	}	
}
