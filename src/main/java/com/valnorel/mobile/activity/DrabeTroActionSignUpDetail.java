/*
 * A sign-up form for an event. onCreate reads the content id, total, title and sign-up window from
 * the intent and shows the window status. A worker thread then checks the network and starts
 * SignUpLoaderThread, which fetches the form and posts message 1, and the handler builds one view
 * per field. Tapping an image field sets imageChooser, whose dialog starts the camera (request 0)
 * or the gallery (request 1); onActivityResult then shows the picture and stores its path on that
 * field. Submitting reads a SurveyAnswer from each child's tag, checks the answers, uploads files
 * and sends the result back through the handler.
 */
package com.valnorel.mobile.activity;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.a.ApiException;
import com.valnorel.mobile.a.ApiException3;
import com.valnorel.mobile.a.ParseException2;
import com.valnorel.mobile.cmsview.DrabeTroImageView;
import com.valnorel.mobile.cmsview.DrabeTroListView;
import com.valnorel.mobile.cmsview.SignUpFieldView;
import com.valnorel.mobile.d.ApiResult;
import com.valnorel.mobile.d.SignUpData;
import com.valnorel.mobile.d.SurveyAnswer;
import com.valnorel.mobile.d.SurveyField;
import com.valnorel.mobile.d.UserInfo;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.DateUtil;
import com.valnorel.mobile.g.FileUriUtil;
import com.valnorel.mobile.g.FileUtil;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.view.MyRelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 活动报名界面
 */
public class DrabeTroActionSignUpDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	/**
	 * Holds this activity so the inner listeners, threads and handler can use it as their context.
	 */
	private Activity activity;
	private LinearLayout fieldContainer;
	/**
	 * The loader thread writes this field, and the handler reads it when it gets message 1.
	 */
	ArrayList<SurveyField> signUpFields;
	private TextView sendView;
	private TextView signSendView;
	/* 取消按钮 */
	private TextView cancelView;
	private ProgressBar progressBar;
	SignUpData signUpData;
	private TextView newsTitleView;
	private TextView endTimeView;
	private TextView totalView;
	private TextView joinHintView;
	/**
	 * Set only by the submit thread after a successful result; onClick checks it to refuse a
	 * second submission.
	 */
	private boolean signedUp = false;
	private int contentId;
	private int total;
	/**
	 * Becomes false only when sign-up has not opened yet, which skips the other status branches in
	 * onCreate.
	 */
	private boolean active = true;
	private String title = "";
	/**
	 * These times are in seconds, and 0 means the extra was not given; now is taken in onCreate as
	 * milliseconds divided by 1000.
	 */
	long signStart = 0;
	long signEnd = 0;
	long now = 0;

	/**
	 * 获取图片
	 */
	private Bitmap loadImageFromIntent(Intent data) {
		// Needs imageChooser to be set already by the image tap, because a successful read stores
		// the path on its field view.
		Uri originalUri = data.getData();
		String imagePath = "";
		if (originalUri != null) {
			// 获取图片的绝对路径
			imagePath = AppUtils.getPathFromUri(originalUri, activity);
		}
		Bitmap bitmap = null;
		try {
			// 读取图片
			bitmap = FileUtil.decodeBitmap(activity, imagePath);

			// 若无法以标准方式读取，则自己读取
			if (AppUtils.isNull(bitmap)) {
				File file = new File(imagePath);
				bitmap = FileUtil.readBitmap(file);
			}

		} catch (Exception e) {

		}
		if (null != bitmap) {
			imageChooser.fieldView.setImagePath(imagePath);
		}

		return bitmap;
	}

	/**
	 * A new instance is made for each image tap and bound to that field view; cameraPath is filled
	 * when the camera opens and read back in onActivityResult.
	 */
	private class ImageChooserListener implements DialogInterface.OnClickListener {

		private DrabeTroImageView fieldView;
		private String cameraPath;

		public ImageChooserListener(DrabeTroImageView actionSignUpFileField) {
			fieldView = actionSignUpFileField;
		}

		/**
		 * 打开相机
		 */
		private void openCamera(ImageChooserListener imageListener) {

			// 未找到存储卡，无法存储照片！
			if (!FileUtil.hasSdCard()) {
				AppUtils.showToast(activity, getString(R.string.InsertSD));
				return;
			}
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The name comes from the current milliseconds, so each capture gets its own file.
			String imageFileName = System.currentTimeMillis() + ".jpg";
			try {
				String localPath = FileUtil.getImagePath(imageFileName);
				File outputFile = new File(localPath);

				Uri uri = FileUriUtil.getUri(DrabeTro.getAppContext(), outputFile);
				// The path is kept before the camera starts, because request 0 in
				// onActivityResult reads the image back from this path.
				imageListener.cameraPath = localPath;
				cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
			} catch (FileNotFoundException e) {

			}
			// If getImagePath throws, the camera still starts, but with no EXTRA_OUTPUT and with
			// cameraPath left as it was.
			startActivityForResult(cameraIntent, 0);
		}

		/**
		 * 打开相册
		 */
		private void openGallery() {
			Intent intent = new Intent();

			// Below KitKat the picker uses ACTION_GET_CONTENT; from KitKat on it uses
			// ACTION_OPEN_DOCUMENT.
			intent.setAction(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Intent.ACTION_GET_CONTENT : Intent.ACTION_OPEN_DOCUMENT);

			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// Request code 1 sends the result to loadImageFromIntent.
			startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)), 1);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the position of the tapped item in the array the dialog was built from: 0
			// opens the camera, 1 opens the gallery, and 2 asks before clearing.
			switch (which) {
			case 0:
				openCamera(this);
				break;
			case 1:
				openGallery();
				break;
			case 2:
				AlertDialog.Builder selectDialog = new AlertDialog.Builder(activity);
				selectDialog.setTitle(getString(R.string.WenXinTip));
				selectDialog.setMessage(activity.getString(R.string.SureToClearPhoto));
				selectDialog.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Clearing undoes all the state onActivityResult set: the flag, bitmap,
						// background, path and delete icon. The next tap then shows the no-image
						// item list.
						fieldView.setHasImage(false);
						fieldView.getImageView().setImageBitmap(null);
						fieldView.getImageView().setBackgroundResource(R.drawable.up_img);
						// 清空图片
						fieldView.setImagePath("");
						fieldView.getImageViewDel().setVisibility(View.GONE);
					}

				});
				selectDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				selectDialog.create().show();
				break;
			default:
				dialog.dismiss();
				break;
			}
		}

	}

	// 提交返回结果
	private ApiResult lastResult = null;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there. Message 0 means
	 * a submit finished and lastResult is set; 1 means the fields are loaded; 2 means no form data
	 * came back; 3 means a submit failed with an error.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// This runs for every message, so the submit button appears once any message arrives,
			// including the field load.
			signSendView.setVisibility(View.VISIBLE);
			switch (msg.what) {

			case 0:
				signSendView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				cancelView.setClickable(true);
				signSendView.setClickable(true);
				// The submit thread assigns lastResult before it sends message 0.
				if (lastResult.isSuccess()) {
					AppUtils.showToast(activity, lastResult.getMessage());
					activity.finish();
				} else {
					AppUtils.showDialog(activity, getString(R.string.WenXinTip), lastResult.getMessage());
				}
				break;
			case 1:
				/* 报名表单项目 */

				if (!AppUtils.isNull(signUpFields)) {
					if (signUpFields.size() > 0) {
						int signUpKinds = signUpFields.size();
						for (int i = 0; i < signUpKinds; i++) {

							SurveyField field = signUpFields.get(i);
							String tpye = field.getType();
							View view;

							// The type string picks the view. Checkbox passes the field's max
							// choices to bindField, while radio and select pass 1.
							if ("checkbox".equals(tpye)) {
								DrabeTroListView fieldView = new DrabeTroListView(activity);
								fieldView.bindField(field, field.getMaxChoices(), 0);
								view = fieldView;
								AppUtils.fitListViewHeight(fieldView.getListView());

							} else if ("file".equals(tpye) || "photo".equals(tpye)) {

								final DrabeTroImageView imageField = new DrabeTroImageView(activity);
								view = imageField;
								imageField.setActionSignUpField(field);
								ImageView imageView = imageField.getImageView();
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A fresh listener for each tap makes the dialog and the
										// later activity result act on this field.
										imageChooser = new ImageChooserListener(imageField);
										AlertDialog.Builder selectDialog;
										// A field that already has an image gets the camera_clear
										// item list; an empty field gets camera.
										if (imageField.hasImage()) {
											selectDialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom));
											
											selectDialog.setItems(R.array.camera_clear, imageChooser).show();
										} else {
											selectDialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom));
											selectDialog.setItems(R.array.camera, imageChooser).show();
										}

									}
								});

							} else if ("radio".equals(tpye) || "select".equals(tpye)) {
								DrabeTroListView fieldView = new DrabeTroListView(activity);
								fieldView.bindField(field, 1, 1);
								view = fieldView;
								AppUtils.fitListViewHeight(fieldView.getListView());

							} else if ("text".equals(tpye)) {
								SignUpFieldView fieldView = new SignUpFieldView(activity, true);
								fieldView.setActionSignUpField(field);
								view = fieldView;
							} else if ("textarea".equals(tpye)) {
								SignUpFieldView fieldView = new SignUpFieldView(activity, false);
								fieldView.setActionSignUpField(field);
								view = fieldView;
							} else {
								// Unknown types add no child, so they give no answer on submit.
								continue;
							}
							// onClick later casts each child's tag to SurveyAnswer, so every view
							// added here has to carry one.
							fieldContainer.addView(view);

						}
					}
				}
				break;

			// Only the controls are enabled again here; the error itself was just printed by the
			// submit thread.
			case 3:
				progressBar.setVisibility(View.GONE);
				cancelView.setClickable(true);
				signSendView.setClickable(true);
				break;
			case 2:
				// Shown when the API returned no form data.
				AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));

			default:
				break;

			}
		}
	};
	private ImageChooserListener imageChooser;

	/**
	 * 加载报名表单的线程类
	 */
	public class SignUpLoaderThread extends Thread {

		@Override
		public void run() {
			try {
				// A blocking network call, which is why this runs off the UI thread.
				signUpData = DrabeTro.getApi().getSignUpData(contentId);

				if (!AppUtils.isNull(signUpData)) {
					/* 报名表单项目 */
					signUpFields = signUpData.getFields();

					// The views are built in the handler, not on this worker thread.
					AppUtils.sendMessage(uiHandler, 1);
				} else {
					AppUtils.sendMessage(uiHandler, 2);
				}

			}

			catch (Exception e) {
				// No message is sent on failure, so the form stays empty and the submit button
				// stays hidden.
				e.printStackTrace();
			}

		}
	}

	@Override
	protected int getLayoutId() {

		return R.layout.activity_action_sign_up;

	}

	/**
	 * 处理拍照(0)与相册(1)返回的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case 0:
				try {
					// The file is read from the path openCamera stored, because the camera returns
					// no data when EXTRA_OUTPUT is set.
					final File file = new File(imageChooser.cameraPath);
					bitmap = FileUtil.readBitmap(file);
					if (null != bitmap) {
						imageChooser.fieldView.setImagePath(imageChooser.cameraPath);
					}
				} catch (Exception e) {

				}
				break;
			case 1:
				bitmap = loadImageFromIntent(data);
				break;
			default:
				break;
			}
			if (null != bitmap) {
				// The bitmap is scaled to the ImageView's current width and height.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageChooser.fieldView.getImageView().getWidth(),
						imageChooser.fieldView.getImageView().getHeight(), true);
				imageChooser.fieldView.getImageView().setImageBitmap(scaledBitmap);
				imageChooser.fieldView.setHasImage(true);
				imageChooser.fieldView.getImageViewDel().setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;
		IconFontUtil.init(activity);
		
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
		signUpData = new SignUpData();
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar_up);

		/* 确认 */
		sendView = (TextView) this.findViewById(R.id.send_btn);
		/* 取消 */
		cancelView = (TextView) this.findViewById(R.id.cancel_btn);

		IconFontUtil.setIcon(activity, cancelView, R.string.txicon_goback_btn);
		IconFontUtil.setIcon(activity, sendView, R.string.txicon_rightmenu_btn);
		sendView.setVisibility(View.GONE);

		cancelView.setOnClickListener(this);
		signSendView = (TextView) this.findViewById(R.id.signSendBtn);
		signSendView.setOnClickListener(this);
		signSendView.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.ActionSignUp));

		newsTitleView = (TextView) this.findViewById(R.id.news_title);

		totalView = (TextView) this.findViewById(R.id.jion_total);
		endTimeView = (TextView) this.findViewById(R.id.endtime);
		joinHintView = (TextView) this.findViewById(R.id.jion_what);
		joinHintView.setText(getString(R.string.jionAction));

		fieldContainer = (LinearLayout) this.findViewById(R.id.addLinearLayout);

		Intent intent = this.getIntent();
		// A zero id counts as missing; contentId then stays 0, and the loader is never started.
		if (intent.getIntExtra("contentid", 0) != 0) {
			contentId = intent.getIntExtra("contentid", 0);
		}
		if (intent.getIntExtra("Total", 0) != 0) {
			total = intent.getIntExtra("Total", 0);
		}
		int topicid;
		if (intent.getIntExtra("Topicid", 0) != 0) {
			topicid = intent.getIntExtra("Topicid", 0);
		}
		if (!AppUtils.isEmpty(intent.getStringExtra("Title"))) {
			title = intent.getStringExtra("Title");
		}

		if (intent.getLongExtra("Signstart", 0) != 0) {
			signStart = intent.getLongExtra("Signstart", 0);
		}
		if (intent.getLongExtra("Signend", 0) != 0) {
			signEnd = intent.getLongExtra("Signend", 0);
		}

		now = System.currentTimeMillis() / 1000;

		newsTitleView.setText(title);
		totalView.setText(String.valueOf(total));
		// With signStart 1000 and now 900, the text shows not started. With now 1500 and signEnd
		// 2000, it shows the end date and HadEnd. With signEnd 0, now <= 0 fails, so it shows a
		// blank. With now 2500 and signEnd 2000, it shows stopped.
		if (signStart != 0 && now < signStart) {
			active = false;
			endTimeView.setText(getString(R.string.ActionNotStart));
		} else if (active && now <= signEnd) {
			// signEnd is multiplied by 1000 because Date takes milliseconds.
			endTimeView.setText(DateUtil.format(new Date(signEnd * 1000)) + getString(R.string.HadEnd));

		} else if (active && signEnd == 0) {
			endTimeView.setText(" ");
		} else if (active && now > signEnd && signEnd != 0) {
			endTimeView.setText(getString(R.string.ActionHadStop));
		}

		// The network check runs on its own thread, and that thread starts the loader thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				/* 判断网络的可用性 **/
				if (AppUtils.isNetworkAvailable(activity)) {
					if (contentId != 0) {
						// 开始获取报名表单
						new SignUpLoaderThread().start();

					}
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			this.activity.finish();
			ActivityTransition.apply(activity, 1);
			break;

		case R.id.signSendBtn:
			// 先要决定表单项目是否已经提交过。
			UserInfo loginUser = AppUtils.getLoginUser(activity);

			// Once a submission succeeds, any later tap only shows the already-done dialog.
			if (!signedUp) {
				if (fieldContainer.getChildCount() != 0) {
					final ArrayList<SurveyAnswer> answers = new ArrayList<SurveyAnswer>();

					int vikidsAboutSize = fieldContainer.getChildCount();

					// Answers follow the order of the child views, which is the order of the
					// fields.
					for (int i = 0; i < vikidsAboutSize; i++) {
						Object object = fieldContainer.getChildAt(i).getTag();
						answers.add((SurveyAnswer) object);
					}

					int appKindsNum = answers.size();
					if (appKindsNum != 0) {
						if (AppUtils.isNetworkAvailable(activity)) {
							boolean containError = false;
							for (int i = 0; i < appKindsNum; i++) {
								SurveyAnswer answer = answers.get(i);

								// A file field with an empty value passes. Otherwise the file has
								// to exist, and when the answer has a max size the file size has
								// to be within it. For example, max 500 with getFileSize giving
								// 620.5 is rejected.
								if ("file".equals(answer.getType()) || "photo".equals(answer.getType())) {

									if (!AppUtils.isEmpty(answer.getValue())) {

										File file = new File(answer.getValue());
										if (file.exists()) {

											Float fileSizeKB = FileUtil.getFileSize(file.getAbsolutePath());
											if (answer.getMaxSize() != 0 && (answer.getMaxSize() == 0 || !(fileSizeKB - answer.getMaxSize() <= 0))) {
												AppUtils.showDialog(activity,
														getString(R.string.WenXinTip),
														answers.get(i).getName()
																+ getString(R.string.FileIsTooBig));
												containError = true;
												break;
											}
										} else {
											AppUtils.showDialog(activity,
													getString(R.string.WenXinTip),
													answers.get(i).getName()
															+ getString(R.string.network_not_connected_right));
											containError = true;
											break;
										}

									}
								} else {
									// 确保必填项已填写。
									if (answer.getRequired() == 1 && AppUtils.isEmpty(answer.getValue())) {
										AppUtils.showDialog(activity, getString(R.string.WenXinTip), getString(R.string.MustContentNotNull));
										containError = true;
									}

								}

								// Stopping at the first error means only one dialog shows.
								if (containError) {
									break;
								}
							}
							if (containError) {
								// This break leaves the switch, so nothing is sent and the form
								// stays editable.
								break;
							}
							// Cancel and submit stay unclickable until the handler receives
							// message 0 or 3.
							progressBar.setVisibility(View.VISIBLE);
							cancelView.setClickable(false);
							signSendView.setClickable(false);
							final UserInfo user = loginUser;

							new Thread(new Runnable() {
								public void run() {

									try {

										int appNum = answers.size();
										for (int i = 0; i < appNum; i++) {
											SurveyAnswer answer = answers.get(i);
											if ("file".equals(answer.getType()) || "photo".equals(answer.getType())) {
												if (!AppUtils.isEmpty(answer.getValue())) {
													// Each local path is replaced in place by the id the
													// upload returns, so the submitted answers carry ids
													// instead of paths.
													answer.setValue(String.valueOf(DrabeTro.getApi().uploadFile(new File(answer.getValue())).getId()));
												}
											}
										}

										lastResult = DrabeTro.getApi().submitSignUp(contentId, user.getUserId(), answers);

										if (lastResult.isSuccess()) {
											// signedUp is set before message 0, so the handler and
											// onClick see the final state.
											signedUp = true; // 表名已经发表成功。此时，用户已经不用再多次发表了。
										} else {
											signedUp = false;
										}

										AppUtils.sendMessage(uiHandler, 0);

									} catch (ApiException3 | ApiException | ParseException2 e) {
										e.printStackTrace();
										AppUtils.sendMessage(uiHandler, 3);
									}
								}
							}).start();

						} else {
							AppUtils.showDialog(activity, getString(R.string.WenXinTip), getString(R.string.net_isnot_response));
						}

					} else {
						/* 至少填写一个选项。 */
						AppUtils.showDialog(activity, getString(R.string.WenXinTip), getString(R.string.ActionAppNotNull));
					}

				} else {
					AppUtils.showDialog(activity, getString(R.string.WenXinTip), getString(R.string.ActionAppNotNull));
				}
			} else {
				AppUtils.showDialog(activity, getString(R.string.WenXinTip), getString(R.string.ActiovAppHadDone));
			}

			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			activity.finish();
			ActivityTransition.apply(activity, 1);
			break;
		}

		// Every key returns true, so keys other than Back are consumed with no effect.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
