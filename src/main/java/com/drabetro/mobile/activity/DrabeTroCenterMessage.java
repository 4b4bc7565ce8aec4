/*
 * Lets a signed-in user view and edit their profile and avatar. initViews binds the views and
 * fills them from the locally saved UserInfo through refreshUserInfo. Text edits come back through
 * onActivityResult result codes or local dialogs, and the send button validates the fields before
 * handing them to submitUserInfo. Avatar changes run the camera or gallery, then a crop activity
 * (request code 2), and the cropped file is uploaded by uploadHeadImage. The background threads
 * post numbered messages to messageHandler rather than setting views themselves, and
 * PhotoOptionListener holds the image path shared by the camera, crop and upload steps.
 */
package com.drabetro.mobile.activity;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FileUriUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.time.DatePickerBuilder;
import com.drabetro.mobile.time.DatePickerView;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.RoundImageView;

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

/**
 * 用户中心（包括头像照相，头像选择，头像裁剪，头像修改等）
 * 
 */
public class DrabeTroCenterMessage extends DrabeTroAbscractActivity implements
		View.OnClickListener, EasyPermissions.PermissionCallbacks {


	/**
	 * 发送按钮
	 */
	private Button sendButton;
	/**
	 * 当前本页面
	 */
	private Activity activity;
	/**
	 * 头像
	 */
	private RoundImageView headImage;
	/**
	 * Handles the avatar menu choices and carries the image file path from openCamera or
	 * cropPickedImage to the crop result in onActivityResult; it is created in initViews.
	 */
	private PhotoOptionListener photoOptionListener;
	/**
	 * 用户名
	 */
	private TextView userNameView;
	/**
	 * 用户性别
	 */
	private TextView sexView;
	/**
	 * 用户生日
	 */
	private TextView birthdayView;
	/**
	 * 用户电话
	 */
	private TextView phoneView;
	/**
	 * 用户QQ
	 */
	private TextView qqView;
	/**
	 * 用户地址
	 */
	private TextView addressView;
	/**
	 * 客户端功能信息
	 */
	private AppConfig settings;

	/** 头像 */
	PhotoAttachment headFile;
	/**
	 * Rebuilt on each showBirthdayPicker call; the OK button reads the date from the latest
	 * instance.
	 */
	DatePickerView datePicker;// 时间选择器
	/**
	 * 保存状态信息
	 */
	StatusResult pendingAccount = null;

	/** 头像改变标志 */
	private boolean headImageChanged = false;

	/**
	 * Created with the activity, so it runs on that thread and can touch views. Codes: 0 shows the
	 * downloaded avatar, 1 handles the profile-update reply, 2 and 3 report avatar upload success
	 * or failure, 4 reports no network, and 5 closes the page after logout.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// headFile is set by the download thread in refreshUserInfo just before it posts this
			// code, so it points at the freshly downloaded file.
			case 0:
				// 加载本地头像
				Bitmap bitmap = ImageFileUtils.decodeSampledBitmap(new File(
						headFile.getPath()));
				headImage.setImageBitmap(bitmap);
				break;
			case 1:
				
				try {
					// Reads the reply that submitUserInfo stored in response. The state flag
					// chooses between saving the returned user and showing the server's message
					// text.
					if (Boolean.valueOf(response.getBoolean("state"))) {
						// 更新本地cookie
						JSONObject json = new JSONObject(response.getString("data"));
						// The user data sits in the reply as a JSON string under data, so it is
						// parsed a second time here.
						UserInfo userInfo = new UserInfo(json);
						if (!AppUtils.isEmptyObject(userInfo)) {
							// 头像重新加载
							if (!AppUtils.isEmptyString(userInfo.getAvatar())) {
								try {
									// Removes the cached copy for this avatar URL so a later load
									// fetches it again; a failure here is only logged and does not
									// stop the save.
									ImageFileUtils.deleteCachedFile(userInfo
											.getAvatar());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							// The returned profile overwrites the saved one, and only then is the
							// success notice shown and the page closed.
							AppUtils.saveUserInfo(activity, userInfo);
							AppUtils.setPageName(activity,activity.getString(R.string.changeUserInfoSuccess));
							activity.finish();
							ShareHelper.applyTransition(activity, 1);

						}

					} else {
						AppUtils.setPageName(activity,response.getString("message"));

					}

				} catch (JSONException | DataException e) {
					// A reply that is not valid JSON, lacks a field, or fails UserInfo parsing
					// ends here with one generic error notice.
					AppUtils.setPageName(activity,activity.getString(R.string.changeUserInfoWrong));
				}
				break;
			case 2:
				AppUtils.setPageName(activity,activity.getString(R.string.UpLoadHeadImageSuccess));
				break;
			case 3:
				AppUtils.setPageName(activity,activity.getString(R.string.UpLoadHeadImagefaliure));
				break;
			case 4:
				AppUtils.setPageName(activity,activity.getString(R.string.net_isnot_response));
				break;
			// Posted by the logout confirmation after the saved user has been replaced with an
			// empty UserInfo.
			case 5:// 退出登录
				DrabeTroCenterMessage.this.finish();
				break;
			}
		}
	};

	/**
	 * Turns a gallery result into a crop request. It resolves the picked Uri to a file path,
	 * stores that path in photoOptionListener, and starts the crop activity with request code 2,
	 * asking it to write a 240x240 square back to the same file. It returns null on every path;
	 * the cropped image arrives in onActivityResult instead. If the result has no data Uri,
	 * nothing is started.
	 */
	private Bitmap cropPickedImage(Intent intent) {

		Uri originalUri = intent.getData();
		if (originalUri != null) {
			String path = AppUtils.getFilePathFromUri(activity, originalUri);
			// The request code 2 branch reads this path to find the cropped file, so it must be
			// set before the crop starts.
			photoOptionListener.setImagePath(path);
			Intent intent1 = new Intent();
			/* 开启Crop <span style="color: #FF0000;">com.android.camera.action.CROP</span>Action */

			intent1.setAction("com.android.camera.action.CROP");
			/* 设置Crop图片的Uri和类型 */

			intent1.setDataAndType(FileUriUtils.getUriForFile(activity, new File(path)), "image/*");
			/* 设置Crop图片的宽高比例 */
			intent1.putExtra("crop", "true");
			// A 240 by 240 output with a 1:1 aspect ratio gives a square avatar.
			intent1.putExtra("outputX", 240);
			intent1.putExtra("outputY", 240);
			intent1.putExtra("aspectX", 1);
			intent1.putExtra("aspectY", 1);
			/* 设置返回值 */

			intent1.putExtra("return-data", true);
			/* 设置图片是否支持缩放 */
			intent1.putExtra("scale", true);
			/* 授权应用读写URI指定的文件 */
			intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The read and write grants let the crop app open the source and write the output
			// through the content Uri.
			intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// EXTRA_OUTPUT names the same file as the input, so the crop asks to overwrite the
			// picked image in place.
			intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(activity, new File(
					path)));
			intent1.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());

			startActivityForResult(intent1, 2); // 这里就将裁剪后的图片的Uri返回了
		}
		return null;
	}


	/**
	 * Uploads the cropped avatar on a background thread. On success, the local file path is saved
	 * as the user's cache key and message 2 is posted. On an empty reply, message 3 is posted.
	 * Exceptions are logged and also post message 3.
	 */
	private void uploadHeadImage(final File portraitFile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					UserInfo userInfo = AppUtils.loadUserInfo(activity);
					// Any non-empty reply from uploadAvatar counts as success; its contents are
					// not otherwise read.
					if (!AppUtils.isEmptyObject(DrabeTro.getApiClient().uploadAvatar(portraitFile,
							userInfo.getUserAuth()))) {

						userInfo.setCacheKey(portraitFile.getAbsolutePath());
						System.out.println("file.getAbsolutePath()"+ portraitFile.getAbsolutePath());
						AppUtils.saveUserInfo(activity, userInfo);
						AppUtils.sendMessage(messageHandler, 2);
					} else {
						AppUtils.sendMessage(messageHandler, 3);

					}

				} catch (DrabeTroException e) {
					e.printStackTrace();
					AppUtils.sendMessage(messageHandler, 3);
				}
			}

		}).start();
	}

	/**
	 * Written by the submitUserInfo thread and read by messageHandler case 1; message 1 is posted
	 * only after this assignment.
	 */
	private JSONObject response = null;

	/**
	 * 修改用户信息(用户昵称、用户性别、用户生日、用户手机、用户QQ、用户地址)
	 * 
	 * @param userName
	 * @param sex
	 * @param Birthday
	 * @param phone
	 * @param QQ
	 * @param Address
	 */
	private void submitUserInfo(final String userName, final String sex,
			final String Birthday, final String phone, final String QQ,
			final String Address) {
		// The network check runs on the background thread. With no connection, message 4 is posted
		// and nothing is sent.
		new Thread() {
			@Override
			public void run() {
				if (AppUtils.isNetworkConnected(activity)) {
					try {

						UserInfo userInfo = AppUtils.loadUserInfo(activity);
						// The saved user's auth value is sent along with the new field values, and
						// the reply is kept in response for messageHandler case 1.
						response = DrabeTro.getApiClient().updateMember(
								activity,
								userName,// 用户昵称
								userInfo.getUserAuth(),
								sex,// 用户性别
								Birthday,// 用户生日
								phone,// 用户电话
								QQ,// 用户QQ
								Address);// 用户地址
						AppUtils.sendMessage(messageHandler, 1);
					} catch (NoMoreDataException ex) {
						ex.printStackTrace();
					}
				} else {
					// 提交失败提示
					AppUtils.sendMessage(messageHandler, 4);
				}
			}
		}.start();
	}

	/**
	 * Binds the views and wires the click listeners. The phone row is shown only when the app
	 * config's mobile code is 1. refreshUserInfo runs last, after every view it writes to is
	 * bound.
	 */
	private void initViews() {
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setText(getString(R.string.SubmitBaoliao));
		sendButton.setOnClickListener(this);
		findViewById(R.id.exit_layout).setOnClickListener(this);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		backBtn.setOnClickListener(this);

		// The MyRelativeLayout setup and the back icon are optional; any exception here is ignored
		// so the rest of the setup still runs.
		try {
			MyRelativeLayout myparent = (MyRelativeLayout) findViewById(R.id.all_layout);
			myparent.setActivity(activity);
			ThemeUtils.setIconText(activity, backBtn, R.string.txicon_goback_btn);

		} catch (Exception ex) {
		}

		TextView titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.user_center));

		headImage = (RoundImageView) findViewById(R.id.user_header_image);
		findViewById(R.id.user_header_image_layout).setOnClickListener(this);

		// The listener must exist before openCamera or cropPickedImage store a path in it.
		if (photoOptionListener == null) {
			photoOptionListener = new PhotoOptionListener();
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
		// If the config cannot be loaded, the phone row is hidden, the same as with a mobile code
		// other than 1.
		try {
			settings = AppUtils.loadAppConfig(activity);
			if (settings.getMobileCode() == 1) {
				findViewById(R.id.user_phone_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.user_phone_layout).setOnClickListener(this);
			} else {
				findViewById(R.id.user_phone_layout).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			findViewById(R.id.user_phone_layout).setVisibility(View.GONE);
		}
		refreshUserInfo();
	}

	/**
	 * Request code 111 links this request to onPermissionsDenied. A grant comes back through
	 * onPermissionsGranted, which opens the camera.
	 */
	private void checkCameraPermission() {
		if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
			openCamera();
		} else {
			EasyPermissions.requestPermissions(activity, activity.getString(R.string.camera_permission),
					111, Manifest.permission.CAMERA);
		}
	}

	/**
	 * Starts the camera with request code 0. The photo goes to a new file named from
	 * System.currentTimeMillis plus .jpg, and that path is stored in photoOptionListener for the
	 * crop step.
	 */
	private void openCamera() {
		if (!ImageFileUtils.isSdCardMounted()) {
			Toast.makeText(activity, getString(R.string.InsertSD),
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent1 = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);// IMAGE CAPTURE
		String fileName = System.currentTimeMillis() + ".jpg";
		// If the target path cannot be built, the camera still starts but without EXTRA_OUTPUT,
		// and the stored image path keeps its earlier value.
		try {
			String filePath = ImageFileUtils.getMobilePath(fileName);
			File imageUri = new File(filePath);
			Uri fileUri = FileUriUtils.getUriForFile(activity, imageUri);
			photoOptionListener.setImagePath(filePath);
			intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
		} catch (FileNotFoundException e) {
		}
		startActivityForResult(intent1, 0); // Camera
	}

	/**
	 * Uses ACTION_OPEN_DOCUMENT from KitKat onward and ACTION_GET_CONTENT before that. The result
	 * arrives as request code 1 and is passed to cropPickedImage.
	 */
	private void openGallery() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */

		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		else
			intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)), 1);

	}

	/**
	 * Maps menu positions to actions: 0 checks the camera permission, 1 opens the gallery, 2 asks
	 * to clear the avatar, and any other position dismisses the menu.
	 */
	private class PhotoOptionListener implements DialogInterface.OnClickListener {
		/**
		 * Starts empty; set by openCamera or cropPickedImage and read when the crop result
		 * (request code 2) comes back.
		 */
		private String imagePath = "";

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:// Camera
				checkCameraPermission();
				break;

			case 1:// Gallery
				openGallery();
				break;

			case 2:

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Clearing resets the changed flag, so the next menu uses the
								// camera list again. It also blanks the saved cache key and the
								// displayed image; nothing is sent to the server.
								headImageChanged = false;
								UserInfo userInfo = AppUtils
										.loadUserInfo(activity);
								userInfo.setCacheKey("");
								AppUtils.saveUserInfo(activity, userInfo);

								headImage.setImageBitmap(null);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.create().show();

				break;
			default:// Cancel
				dialog.dismiss();
				break;

			}
		}
	}

	/** 退出登陆 */
	private void showLogoutDialog() {
		// Confirming overwrites the saved user with an empty UserInfo, then message 5 closes the
		// page through the handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.WenXinTip));
		builder.setMessage(getString(R.string.app_suretogout));
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppUtils.saveUserInfo(activity, new UserInfo());
						AppUtils.sendMessage(messageHandler, 5);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_center_message;
	}

	/**
	 * Any grant opens the camera; 111 is the only permission request code this activity uses.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		openCamera();
	}

	/**
	 * 性别修改
	 * 
	 * @param activity
	 */
	public void showSexDialog(Activity activity) {
		// Changes only the sex text on screen; the value reaches the server when the send button
		// submits the form.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity)
				.inflate(R.layout.activity_app_sex_change, null);
		final Dialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		View femalechoose = layout.findViewById(R.id.femalechoose);
		View malechoose = layout.findViewById(R.id.malechoose);
		// The male marker shows only when the field reads exactly 男. Any other text, including an
		// empty one, shows the female marker.
		if ("男".equals(sexView.getText().toString())) {
			femalechoose.setVisibility(View.GONE);
			malechoose.setVisibility(View.VISIBLE);
		} else {
			femalechoose.setVisibility(View.VISIBLE);
			malechoose.setVisibility(View.GONE);
		}
		layout.findViewById(R.id.male).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sexView.setText("男");
						dialog.dismiss();
					}
				});
		layout.findViewById(R.id.female).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sexView.setText("女");
						dialog.dismiss();
					}
				});
	}

	/** 更新用户信息到ui界面 */
	public void refreshUserInfo() {
		// Shows the true name, or the user name when the true name is empty.
		final UserInfo userInfo = AppUtils.loadUserInfo(activity);
		userNameView.setText(TextUtils.isEmpty(userInfo.getTrueName())?userInfo.getUserName():userInfo.getTrueName());
		sexView.setText(userInfo.getSex());
		birthdayView.setText(userInfo.getBirthday());
		phoneView.setText(userInfo.getPhone());
		qqView.setText(userInfo.getQq());
		addressView.setText(userInfo.getAddress());
		// A stored display-name path is decoded as a local image file first. Only when it is empty
		// is the avatar URL downloaded, on a background thread and only with a network connection,
		// then shown through message 0.
		if (!AppUtils.isEmptyString(userInfo.getDisplayName())) {
			Bitmap bitmap = ImageFileUtils.decodeSampledBitmap(new File(
					userInfo.getDisplayName()));

			headImage.setImageBitmap(bitmap);
		} else if (!AppUtils.isEmptyString(userInfo.getAvatar())) {
			new Thread() {
				@Override
				public void run() {
					try {

						if (AppUtils.isNetworkConnected(activity)) {
							try {
								// headFile is assigned before message 0 is posted so the handler
								// decodes the downloaded file.
								headFile = ImageFileUtils
										.downloadFile(userInfo.getAvatar());
								AppUtils.sendMessage(messageHandler, 0);
							} catch (Exception ex) {
								ex.printStackTrace();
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
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Only a permanent denial of the camera request opens the app-settings dialog; an ordinary
		// denial does nothing.
		if (requestCode == 111 && EasyPermissions.somePermissionPermanentlyDenied(this, perms))
			new AppSettingsDialog.Builder(activity)
					.setRationale(R.string.camera_permission).build().show();
	}

	/**
	 * Parses the birthday text in the same yyyy-MM-dd form that DateUtil.isDateFormat checks.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	// 选择生日
	public void showBirthdayPicker() {
		View timepickerview = LayoutInflater.from(activity).inflate(
				R.layout.timepicker, null);
		DatePickerBuilder builder = new DatePickerBuilder(activity);
		datePicker = new DatePickerView(timepickerview);
		datePicker.screenHeight = builder.getScreenHeight();
		String age = birthdayView.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Text not in yyyy-MM-dd form, or text that fails to parse, leaves the picker on today's
		// date. Calendar months start at 0, so a May birthday opens the picker at month index 4.
		if (DateUtil.isDateFormat(age, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(age));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		datePicker.initDatePicker(year, month, day);
		new AlertDialog.Builder(activity).setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only the view text changes here; the date is saved when the form is
						// submitted.
						birthdayView.setText(datePicker.getDateText());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Result codes 9999, 9998, 9997 and 9996 carry new text in the name extra and fill the name,
	 * phone, QQ and address views in that order; an empty value leaves the view unchanged. Any
	 * other result code is treated as an image step only when it is RESULT_OK, and the request
	 * code picks the step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 9999) {
			if (!AppUtils.isEmptyString(data.getStringExtra("name"))) {
				userNameView.setText(data.getStringExtra("name"));
			}
		} else if (resultCode == 9998) {
			if (!AppUtils.isEmptyString(data.getStringExtra("name"))) {
				phoneView.setText(data.getStringExtra("name"));
			}
		} else if (resultCode == 9997) {
			if (!AppUtils.isEmptyString(data.getStringExtra("name"))) {
				qqView.setText(data.getStringExtra("name"));
			}
		} else if (resultCode == 9996) {
			if (!AppUtils.isEmptyString(data.getStringExtra("name"))) {
				addressView.setText(data.getStringExtra("name"));
			}
		} else {
			if (resultCode == RESULT_OK) {
				String filePath;
				File fileCopy;
				switch (requestCode) {
				// A camera photo goes straight to the same square crop as the gallery path,
				// reading and writing the file that openCamera chose.
				case 0:// Camera
					filePath = new File(photoOptionListener.getImagePath())
							.getAbsolutePath();
					Intent intent1 = new Intent();
					/* 开启Crop <span style="color: #FF0000;">com.android.camera.action.CROP</span>Action */

					intent1.setAction("com.android.camera.action.CROP");
					/* 设置Crop图片的Uri和类型 */
					File file = new File(filePath);
					intent1.setDataAndType(FileUriUtils.getUriForFile(activity, file), "image/*");
					/* 设置Crop图片的宽高比例 */
					intent1.putExtra("crop", "true");
					intent1.putExtra("aspectX", 1);
					intent1.putExtra("aspectY", 1);
					intent1.putExtra("outputX", 240);
					intent1.putExtra("outputY", 240);
					intent1.putExtra("scale", true);
					intent1.putExtra("return-data", true);
					/* 授权应用读写URI指定的文件 */
					intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(activity,
							new File(filePath)));
					intent1.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());

					startActivityForResult(intent1, 2); // 这里就将裁剪后的图片的Uri返回了

					break;
				case 1:// Gallery

					cropPickedImage(data);

					break;
				// For the crop result, the returned bitmap, when present, is written as JPEG at
				// quality 100 over the stored image path. The file is then checked before upload.
				case 2:
					fileCopy = new File(photoOptionListener.getImagePath());
					Bitmap bitmap = data.getParcelableExtra("data");
					if (bitmap != null) {

						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									new FileOutputStream(fileCopy));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					// Files of 1 MB or less are uploaded and shown. For example, 0.8 passes, while
					// 1.2 shows the too-big alert and keeps the old avatar on screen.
					float filesizeMB = Float.valueOf(ImageFileUtils
							.getFileSizeMb(photoOptionListener.getImagePath()));

					if (filesizeMB <= 1) {
						if (fileCopy.exists()) {
							// 上传头像
							uploadHeadImage(fileCopy);

							// The upload runs in the background while the preview is decoded here
							// from the same file.
							bitmap = ImageFileUtils.decodeSampledBitmap(fileCopy);

						} else {
							bitmap = null;
							AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
									getString(R.string.FileIsNotExist));

						}

					} else {
						bitmap = null;
						AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
								getString(R.string.FileIsTooBig));
					}

					if (bitmap != null) {
						headImage.setImageBitmap(bitmap);
						// Marks the avatar as changed so the next avatar menu uses the
						// camera_clear list.
						headImageChanged = true;

					}
					break;
				default:
					break;
				}
			}
		}
		// super runs for every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles every click wired in initViews, by view id. The saved user is reloaded on each click
	 * for the avatar row's login check.
	 */
	@Override
	public void onClick(View v) {
		UserInfo currentUser = AppUtils.loadUserInfo(activity);

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;

		case R.id.exit_layout:
			showLogoutDialog();
			break;
		case R.id.send_btn:
			String userName = userNameView.getText().toString();
			String sex = sexView.getText().toString();
			String birthday = birthdayView.getText().toString();
			String phone = phoneView.getText().toString();
			String tel = qqView.getText().toString();
			String address = addressView.getText().toString();
			// Checks the name, then the sex, then the phone when the config requires it. The first
			// failure shows its notice and nothing is sent.
			if (AppUtils.isEmptyString(userName)) {
				AppUtils.setPageName(activity,activity.getString(R.string.userNameNotNull));
			} else if (AppUtils.isEmptyString(sex)) {
				AppUtils.setPageName(activity,activity.getString(R.string.usersexNotNull));
				return;
			} else {
				if (settings.getMobileCode() == 1) {//判断是否需要手机验证
					if (AppUtils.isEmptyString(phone)) {
						AppUtils.setPageName(activity,activity.getString(R.string.BaolliaoAppPhoneNotNull));

						return;
					} else {
						// With mobile code 1, the phone must be non-empty and pass isPhoneNumber
						// before submitting.
						if (!AppUtils.isPhoneNumber(phone)) {
							AppUtils.setPageName(activity,activity.getString(R.string.BaolliaoAppPhoneNotillegal));

							return;
						}
					}
				}
				submitUserInfo(userName, sex, birthday, phone, tel, address);
			}
			break;
		case R.id.user_header_image_layout:// 设置个人资料cad
			// A user id of 0 opens the login page instead of the photo menu.
			if (currentUser.getUserId() != 0
					&& !"".equals(currentUser.getUserId())) {

				AlertDialog.Builder alertBuilder;
				// Once headImageChanged is set in this session, the camera_clear list is shown,
				// which gives PhotoOptionListener position 2 its clear action.
				if (headImageChanged) {// 如果已经设置头像
					alertBuilder = new AlertDialog.Builder(activity)
							.setTitle(getString(R.string.chooseFrom))
							.setItems(R.array.camera_clear,
									photoOptionListener);
				} else {
					alertBuilder = new AlertDialog.Builder(activity)
							.setTitle(getString(R.string.chooseFrom)).setItems(
									R.array.camera, photoOptionListener);
				}

				alertBuilder.show();

			} else {
				// 跳转到登陆页面
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			}// 非匿名登陆

			break;

		case R.id.user_name_layout:// 设置个人资料cad
			intent = new Intent(activity, DrabeTroCenterChange.class);
			intent.putExtra("name", userNameView.getText().toString());
			intent.putExtra("type", getString(R.string.userName));
			// The view id serves as the request code, but onActivityResult picks the field by
			// result code, so this value does not choose the field.
			startActivityForResult(intent, R.id.user_name);
			break;
		case R.id.user_phone_layout:
			// Phone edits open a separate page; result code 9998 in onActivityResult is the one
			// that fills the phone view.
			intent = new Intent(activity, DrabeTroChangPhone.class);
			intent.putExtra("name", phoneView.getText().toString());
			intent.putExtra("type", getString(R.string.userphone));
			startActivityForResult(intent, R.id.user_phone);
			break;
		case R.id.user_sex_layout:
			showSexDialog(activity);
			break;
		case R.id.user_birthday_layout:
			showBirthdayPicker();
			break;
		case R.id.user_qq_layout:
			intent = new Intent(activity, DrabeTroCenterChange.class);
			intent.putExtra("name", qqView.getText().toString());
			intent.putExtra("type", getString(R.string.userqq));
			startActivityForResult(intent, R.id.user_qq);
			break;
		case R.id.user_addrass_layout:
			intent = new Intent(activity, DrabeTroCenterChange.class);
			intent.putExtra("name", addressView.getText().toString());
			intent.putExtra("type", getString(R.string.useraddrass));
			startActivityForResult(intent, R.id.user_addrass);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		// activity must be set before initViews, which passes it to the helpers and dialogs.
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		initViews();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Forwards permission results to EasyPermissions, which then calls onPermissionsGranted or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

}
