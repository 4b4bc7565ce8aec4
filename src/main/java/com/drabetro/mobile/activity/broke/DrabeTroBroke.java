/*
 * Builds and runs a screen where the user writes a titled report, attaches up to nine photos, up
 * to three videos and audio clips, picks a location and a public or anonymous mode, then confirms
 * sending. Child screens return results through onActivityResult under fixed request codes. Each
 * result updates a media list and triggers the matching refresh method, which rebuilds thumbnail
 * rows and re-evaluates the send button. On send, onClick gathers the attached paths that have not
 * been removed into uploadItems, and showSendDialog then hands them to startUpload. startUpload
 * either goes straight to submitBroke or first shows an upload progress dialog, asking for
 * confirmation when Wi-Fi is off.
 */
package com.drabetro.mobile.activity.broke;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.pic.DisplayOptions;
import com.drabetro.mobile.activity.pic.PicGalleryActivity;
import com.drabetro.mobile.activity.pic.VideoUploadActivity;
import com.drabetro.mobile.activity.pic.storage.CameraCapture;
import com.drabetro.mobile.activity.pic.storage.LocationHelper;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.holder.ImageItem;
import com.drabetro.mobile.model.holder.KeyValue;
import com.drabetro.mobile.model.holder.MediaItem;
import com.drabetro.mobile.model.holder.NamePair;
import com.drabetro.mobile.model.holder.Tag;
import com.drabetro.mobile.model.holder.UploadItem;
import com.drabetro.mobile.share.StringUtil;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DialogHelper;
import com.drabetro.mobile.util.DialogHelper.DialogActionListener;
import com.drabetro.mobile.util.DialogHelper.OptionSelectListener;
import com.drabetro.mobile.util.JsonUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * DrabeTroBroke Activity.
 */
public class DrabeTroBroke extends DrabeTroAbscractActivity implements OnClickListener, OnFocusChangeListener {
	/**
	 * Shared image loader instance, used by refreshImageViews to draw photo thumbnails from local
	 * file URIs.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Activity activity;
	private TextView titleCounter, locationIcon, typeText, locationText;
	private EditText titleEdit, contentEdit;

	/**
	 * Set by showTypeDialog: option 0 sets it true, option 1 sets it false.
	 */
	private boolean anonymous = false;

	private LinearLayout videoLayout, audioRow1, audioRow2, imageRow1, imageRow2, imageRow3;

	private Dialog progressDialog;
	private Dialog waitDialog;
	/**
	 * Last known position taken from LocationHelper in initViews; it may be null, and then the
	 * coordinates start out as empty strings.
	 */
	private TencentLocation location;

	/**
	 * Kept as strings so they can hold an empty value when no fix exists, or a value returned by
	 * the location screen under request code 107.
	 */
	private String longitude, latitude;

	private Button sendButton;

	/**
	 * Rebuilt on each send click from photoPaths, audioItems and videoItems, skipping any path
	 * listed in removedPaths; startUpload reads its size.
	 */
	private List<UploadItem> uploadItems;
	private int uploadTotal;

	private List<MediaItem> mediaItems;
	/**
	 * Paths that removeMediaItem drops from this list and that the send click leaves out of the
	 * upload; the gallery result also reads it to work out which media items to discard.
	 */
	private List<String> removedPaths;
	private List<ImageItem> videoItems;
	private List<Tag> audioItems;
	/**
	 * Local file paths of the selected photos, at most nine. The list is passed to the gallery
	 * picker as its current selection and replaced wholesale when that picker returns.
	 */
	private ArrayList<String> photoPaths;
	private DisplayImageOptions photoOptions;

	/**
	 * Name of the last camera shot, stamped with the current time in milliseconds; request code
	 * 103 reads it back to build the stored photo path.
	 */
	private String cameraPhotoName = "";

	private ProgressBar progressBar;
	private TextView progressText;
	private int titleMinLength = 10;
	private int uploadLimit = 0;
	private int contentMaxLength = 100;
	/**
	 * Value 1 makes the send click require a user name and email before continuing; onCreate may
	 * replace it from the app config.
	 */
	private int sendMode = 1;
	private int pendingCount = 0;
	private String lastError = "";
	String defaultText = "";
	boolean fromTab = false;
	StatusResult uploader = null;

	/**
	 * Remove media item
	 */
	private void removeMediaItem(String path) {
		removedPaths.remove(path);
		List<MediaItem> mediaItemsCopy = new ArrayList<MediaItem>(mediaItems);
		for (int i = 0; i < mediaItemsCopy.size(); i++) {
			if (mediaItemsCopy.get(i).getPath().equals(path)) {
				mediaItems.remove(i);
				break;
			}
		}
	}

	private long lastClickTime = 0;
	/**
	 * Opens the video screen for either recording or picking, depending on isRecord, under request
	 * code 101, whose result is handled in onActivityResult.
	 */
	private void startVideoCapture(boolean isRecord) {
		Intent intent = new Intent(this, VideoUploadActivity.class);
		intent.putExtra("isRecord", isRecord);
		intent.putExtra("isFromNewsBrokeEdit", true);
		startActivityForResult(intent, 101);
		ShareHelper.applyTransition(this, 0);
	}

	/**
	 * Initialize views
	 */
	private void initViews() {
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setText(getString(R.string.SubmitBaoliao));
		sendButton.setOnClickListener(this);

		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		// The intent flag decides the left button: a menu icon in drawer mode, a hidden title bar
		// in a tab without drawer mode, and otherwise a back icon with the keyboard forced open.
		// Any exception in this block is swallowed, so the rest of the setup still runs.
		try {
			fromTab = getIntent().getBooleanExtra("isTab", false);
			if (fromTab && AppUtils.isDrawerMode()) {
				ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_leftmenu_btn);
			} else if (fromTab && !AppUtils.isDrawerMode()) {
				ThemeUtils.hideTitleBar(activity);
			} else {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
				ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
		}

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		String name = activity.getIntent().getStringExtra("titleName");
		// Uses the title passed in the intent when one is given, otherwise the default screen
		// title.
		titleTv.setText(AppUtils.isEmptyString(name) ? getString(R.string.BaolliaoApp) : "" + name);

		titleEdit = (EditText) findView(R.id.newsbrokeedit_title);
		contentEdit = (EditText) findView(R.id.newsbrokeedit_content);

		titleCounter = (TextView) findView(R.id.newsbrokeedit_titlesize);
		locationIcon = (TextView) findView(R.id.newsbrokeedit_location_icon);

		locationText = (TextView) findView(R.id.newsbrokeedit_location);
		findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);

		typeText = (TextView) findView(R.id.newsbrokeedit_type);
		typeText.setOnClickListener(this);

		audioRow1 = (LinearLayout) findView(R.id.newsbrokeedit_audio_layout1);
		audioRow2 = (LinearLayout) findView(R.id.newsbrokeedit_audio_layout2);
		videoLayout = (LinearLayout) findView(R.id.newsbrokeedit_video_layout);
		imageRow1 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout1);
		imageRow2 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout2);
		imageRow3 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout3);

		findView(R.id.newsbrokeedit_video).setOnClickListener(this);
		findView(R.id.newsbrokeedit_audio).setOnClickListener(this);
		findView(R.id.newsbrokeedit_image).setOnClickListener(this);

		videoLayout.setVisibility(View.GONE);
		audioRow1.setVisibility(View.GONE);
		audioRow2.setVisibility(View.GONE);
		imageRow1.setVisibility(View.GONE);
		imageRow2.setVisibility(View.GONE);
		imageRow3.setVisibility(View.GONE);

		mediaItems = new ArrayList<MediaItem>();
		removedPaths = new ArrayList<String>();
		videoItems = new ArrayList<ImageItem>();
		audioItems = new ArrayList<Tag>();
		photoPaths = new ArrayList<String>();
		photoOptions = DisplayOptions.buildOptions(1);

		location = LocationHelper.getInstance().getLocation();

		// Created once here and shown by submitBroke.
		waitDialog = DialogHelper.getInstance(this).createProgressDialog(null);

		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the characters left out of 36. For example, a 40-character title gives
				// -4, so the counter turns red and shows 4; a 30-character title shows 6 in green.
				int len = 36 - titleEdit.getText().toString().length();

				if (len < 0) {
					titleCounter.setTextColor(Color.RED);
					titleCounter.setText(-len + "");
				} else {
					titleCounter.setTextColor(getResources().getColor(R.color.color_04be02));
					titleCounter.setText(len + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both text watchers re-check the send button after each edit, so it reflects the
				// current title and content.
				updateSendButton();
			}
		});

		titleEdit.setOnFocusChangeListener(this);
		contentEdit.setOnFocusChangeListener(this);

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSendButton();
			}
		});

		initData();

		updateSendButton();

		// Coordinates start from the cached fix, or empty when there is none. Request code 107 may
		// later replace them with "0" or the returned values.
		if (location != null) {
			longitude = location.getLongitude() + "";
			latitude = location.getLatitude() + "";
			locationText.setText(location.getCity());
		} else {
			longitude = "";
			latitude = "";
			locationText.setText("");
		}

		// Resets the counter to the full allowance of 36, since the title is empty at this point.
		titleCounter.setText("36");
		typeText.setText(R.string.newsbroke_type_anonymity);
	}

	private void initData() {
	}

	/**
	 * Open photo picker
	 */
	private void openPhotoPicker(boolean camera) {
		if (camera) {
			cameraPhotoName = System.currentTimeMillis() + ".jpg";
			CameraCapture.takePhoto(this, 103, cameraPhotoName);
		} else {
			Intent intent = new Intent(this, PicGalleryActivity.class);
			intent.putExtra("max", 9);
			intent.putStringArrayListExtra("selectPhotos", photoPaths);
			startActivityForResult(intent, 104);
			ShareHelper.applyTransition(this, 0);
		}
	}

	/**
	 * Asks before leaving. Confirming finishes the activity with the closing transition, and
	 * cancelling only closes the dialog. onKeyDown calls this for the back key.
	 */
	private void showExitDialog() {
		Dialog exitDialog = DialogHelper.getInstance(this).createAlertDialog(getString(R.string.cancle_newsbrokeedit), getString(R.string.sure_exit_newsbrokeedit), null, null,
				new DialogActionListener() {
					@Override
					public void onConfirm(Dialog dialog, View confirmView) {
						dialog.dismiss();
						activity.finish();
						ShareHelper.applyTransition(activity, 1);
					}

					@Override
					public void onCancel(Dialog dialog, View cancelView) {
						dialog.dismiss();
					}
				});
		exitDialog.show();
	}

	/**
	 * Show type dialog
	 */
	private void showTypeDialog() {
		DialogHelper.getInstance(activity).showTwoOptionDialog(getString(R.string.newsbroke_type_public_publish), getString(R.string.newsbroke_type_anonymity_publish),
				new OptionSelectListener() {

					@Override
					public void onOptionSelected(int option) {
						switch (option) {
						case 0:
							anonymous = true;
							typeText.setText(R.string.newsbroke_type_public);
							break;
						case 1:
							anonymous = false;
							typeText.setText(R.string.newsbroke_type_anonymity);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Show send dialog
	 */
	private void showSendDialog() {
		Dialog sendDialog = DialogHelper.getInstance(activity).createAlertDialog(getString(R.string.send_newsbrokeedit), getString(R.string.sure_send_newsbrokeedit), null, null,
				new DialogActionListener() {

					@Override
					public void onConfirm(Dialog dialog, View confirmView) {
						dialog.dismiss();

						startUpload();
					}

					@Override
					public void onCancel(Dialog dialog, View cancelView) {
						dialog.dismiss();
					}
				});

		sendDialog.setCanceledOnTouchOutside(false);
		sendDialog.show();
	}

	/**
	 * Start upload
	 */

	private void startUpload() {
		if (uploadItems.isEmpty()) {
			submitBroke();
		} else {
			uploadTotal = uploadItems.size();

			if (AppUtils.isWifiConnected(activity)) {
				showProgressDialog();

				// progressBar and progressText exist only after showProgressDialog has run, so the
				// reset has to come after that call.
				progressBar.setProgress(0);
				progressText.setText(getString(R.string.aleady_upload) + "0%");

				onUploadStart();
			} else {
				Dialog confirmWifiDialog = DialogHelper.getInstance(activity).createAlertDialog(null, getString(R.string.suggest_send_with_wifi), getString(R.string.lib_sureTitle), null,
						new DialogHelper.DialogActionListener() {

							@Override
							public void onConfirm(Dialog dialog, View v) {
								dialog.dismiss();

								showProgressDialog();

								progressBar.setProgress(0);
								progressText.setText(getString(R.string.aleady_upload) + "0%");

								onUploadStart();
							}

							@Override
							public void onCancel(Dialog dialog, View confirmView) {
								dialog.dismiss();
							}
						});
				confirmWifiDialog.setCanceledOnTouchOutside(false);
				confirmWifiDialog.show();
			}
		}
	}

	/**
	 * On upload start
	 */
	private void onUploadStart() {
	}

	/**
	 * Show progress dialog
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			View progressDialogView = LayoutInflater.from(this).inflate(R.layout.view_horizontalprogressdialog, null);
			progressBar = (ProgressBar) progressDialogView.findViewById(R.id.horizontal_progressbar);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
			params.width = (int) (display.getWidth() - getResources().getDimension(R.dimen.DIMEN_100PX));
			progressBar.setLayoutParams(params);
			progressBar.setMax(100);
			progressBar.setProgress(0);

			progressText = (TextView) progressDialogView.findViewById(R.id.horizontal_progress_message);

			progressDialog = new Dialog(this, R.style.custom_dialog);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setContentView(progressDialogView);
		}

		progressDialog.show();
	}

	/**
	 * Submit broke
	 */
	private void submitBroke() {
		waitDialog.show();

		List<KeyValue> list = new ArrayList<KeyValue>();
		for (MediaItem item : mediaItems) {
			String type = item.getType();
			if (type.equals("image"))
				list.add(new KeyValue("image", new NamePair(item.getImageName(), item.getImageUrl())));
			else if (type.equals("sound"))
				list.add(new KeyValue("audio", item.getFileUrl()));
			else
				list.add(new KeyValue("video", item.getFileUrl()));
		}
		String medias = "";
		try {
			medias = JsonUtils.toJson(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppUtils.noOpLog(medias);
	}

	/**
	 * Show video picker
	 */
	private void showVideoPicker() {
		if (videoItems.size() == 3) {
			ToastUtil.showToastById(activity, R.string.newsbroke_video_not_gt_three);
		} else {
			DialogHelper.getInstance(this).showTwoOptionDialog(getString(R.string.open_video), getString(R.string.open_video_gallery), new OptionSelectListener() {

				@Override
				public void onOptionSelected(int option) {
					switch (option) {
					case 0:
						startVideoCapture(true);
						break;
					case 1:
						startVideoCapture(false);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Show image picker
	 */
	private void showImagePicker() {
		// At exactly nine photos it shows a toast instead of the picker. Otherwise option 0 opens
		// the camera and option 1 opens the gallery.
		if (photoPaths.size() == 9) {
			ToastUtil.showToastById(activity, R.string.newsbroke_audio_not_gt_nine);
		} else {
			DialogHelper.getInstance(this).showTwoOptionDialog(getString(R.string.open_camera), getString(R.string.open_gallery), new OptionSelectListener() {
				@Override
				public void onOptionSelected(int paramInt) {
					switch (paramInt) {
					case 0:
						openPhotoPicker(true);
						break;
					case 1:
						openPhotoPicker(false);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Get thumb size
	 */
	private int getThumbSize() {
		return (int) getResources().getDimension(R.dimen.DIMEN_140PX);
	}

	/**
	 * Get thumb spacing
	 */
	private int getThumbSpacing() {
		return (int) getResources().getDimension(R.dimen.DIMEN_20PX);
	}

	/**
	 * Refresh video views
	 */
	private void refreshVideoViews() {
		videoLayout.setVisibility(View.GONE);
		videoLayout.removeAllViews();

		if (videoItems.size() > 0)
			videoLayout.setVisibility(View.VISIBLE);

		for (int i = 0; i < videoItems.size(); i++) {
			RelativeLayout layout = new RelativeLayout(this);
			layout.setId(100 + i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getThumbSize(), getThumbSize());
			lp.setMargins(0, 0, getThumbSpacing(), 0);
			layout.setLayoutParams(lp);

			ImageView image = new ImageView(this);
			image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			image.setScaleType(ScaleType.CENTER_CROP);
			image.setImageBitmap(videoItems.get(i).getBitmap());
			layout.addView(image);

			ImageView play = new ImageView(this);
			RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX));
			ps.addRule(RelativeLayout.CENTER_IN_PARENT);
			play.setLayoutParams(ps);
			play.setImageResource(R.drawable.ic_live_video_play);
			layout.addView(play);

			layout.setOnClickListener(this);
			videoLayout.addView(layout);
		}

		updateSendButton();
	}

	/**
	 * Refresh audio views
	 */
	private void refreshAudioViews() {
		audioRow1.setVisibility(View.GONE);
		audioRow2.setVisibility(View.GONE);

		audioRow1.removeAllViews();
		audioRow2.removeAllViews();

		if (audioItems.size() <= 4 && audioItems.size() > 0)
			audioRow1.setVisibility(View.VISIBLE);
		else if (audioItems.size() > 4) {
			audioRow1.setVisibility(View.VISIBLE);
			audioRow2.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < audioItems.size(); i++) {
			LinearLayout layout = new LinearLayout(this);
			layout.setId(200 + i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getThumbSize(), getThumbSize());
			// The fourth tile (index 3) ends the first row, so it gets no right margin.
			if (i != 4 - 1)
				lp.setMargins(0, 0, getThumbSpacing(), 0);
			layout.setLayoutParams(lp);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
			layout.setGravity(Gravity.CENTER);

			ImageView sound = new ImageView(this);
			sound.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX)));
			sound.setImageResource(R.drawable.icon_sound_0);
			layout.addView(sound);

			TextView duration = new TextView(this);
			duration.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			duration.setTextColor(getResources().getColor(R.color.color_ffffff));
			duration.setTextSize(getResources().getDimension(R.dimen.DIMEN_14PX));
			duration.setText(audioItems.get(i).getCount() + "\"");
			layout.addView(duration);

			layout.setOnClickListener(this);
			if (i < 4)
				audioRow1.addView(layout);
			else if (i == 4)
				audioRow2.addView(layout);

		}

		updateSendButton();
	}

	/**
	 * Refresh image views
	 */
	private void refreshImageViews() {
		imageRow1.setVisibility(View.GONE);
		imageRow2.setVisibility(View.GONE);
		imageRow3.setVisibility(View.GONE);

		imageRow1.removeAllViews();
		imageRow2.removeAllViews();
		imageRow3.removeAllViews();

		if (photoPaths.size() <= 4 && photoPaths.size() > 0) {
			imageRow1.setVisibility(View.VISIBLE);
		} else if (photoPaths.size() <= 8 && photoPaths.size() > 4) {
			imageRow1.setVisibility(View.VISIBLE);
			imageRow2.setVisibility(View.VISIBLE);
		} else {
			imageRow1.setVisibility(View.VISIBLE);
			imageRow2.setVisibility(View.VISIBLE);
			imageRow3.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < photoPaths.size(); i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getThumbSize(), getThumbSize());
			// Indexes 3, 7 and 11 close their rows, so they get no trailing spacing.
			if (i != 4 - 1 && i != 8 - 1 && i != 12 - 1)
				lp.setMargins(0, 0, getThumbSpacing(), 0);

			image.setLayoutParams(lp);
			image.setId(300 + i);
			image.setScaleType(ScaleType.CENTER_CROP);
			imageLoader.displayImage("file://" + photoPaths.get(i), image, photoOptions);

			image.setOnClickListener(this);
			if (i < 4 && i >= 0)
				imageRow1.addView(image);
			else if (i < 8 && i >= 4)
				imageRow2.addView(image);
			else
				imageRow3.addView(image);
		}

		updateSendButton();
	}

	/**
	 * Update send button
	 */
	private void updateSendButton() {
		if (!StringUtil.isEmpty(titleEdit.getText().toString()) && (!StringUtil.isEmpty(contentEdit.getText().toString()) || !photoPaths.isEmpty() || !audioItems.isEmpty() || !videoItems.isEmpty())) {
			sendButton.setEnabled(true);
			sendButton.setTextColor(getResources().getColor(R.color.color_ffffff));
		} else {
			sendButton.setEnabled(false);
			sendButton.setTextColor(getResources().getColor(R.color.color_cccccc));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_broke;
	}

	/**
	 * Ignores every result except RESULT_OK, then dispatches on the request code. Each branch
	 * changes one media list or the location and then refreshes the matching views.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// A video whose path is already in the list is refused with a toast and not added
				// again.
				boolean have = false;
				for (int i = 0; i < videoItems.size(); i++) {
					if (videoItems.get(i).getUrl().equals(data.getStringExtra("path"))) {
						have = true;
					}
				}
				if (have) {
					ToastUtil.showToastById(activity, R.string.newsbroke_video_ishave);
					return;
				}
				ImageItem image = new ImageItem();
				image.setBitmap((Bitmap) data.getParcelableExtra("bitmap"));
				image.setTime(data.getLongExtra("duration", 0));
				image.setUrl(data.getStringExtra("path"));
				videoItems.add(image);
				refreshVideoViews();
				break;
			case 102:
				Tag tag = new Tag();
				tag.setCount(data.getIntExtra("time", 0));
				tag.setName(data.getStringExtra("path"));
				audioItems.add(tag);
				refreshAudioViews();
				break;
			case 103:
				// Adds the new camera file to the media scan and then to the photo list, using the
				// name stored by openPhotoPicker.
				CameraCapture.scanPhoto(this, CameraCapture.PHOTO_DIR + cameraPhotoName);
				photoPaths.add(CameraCapture.PHOTO_DIR + cameraPhotoName);
				refreshImageViews();
				break;
			case 105:
				// The position is read before removal so removeMediaItem gets the clip's path; the
				// list entry is then removed at the same index.
				removeMediaItem(audioItems.get(data.getIntExtra("position", 0)).getName());
				audioItems.remove(data.getIntExtra("position", 0));
				refreshAudioViews();
				break;
			case 106:
				removeMediaItem(videoItems.get(data.getIntExtra("position", 0)).getUrl());
				videoItems.remove(data.getIntExtra("position", 0));
				refreshVideoViews();
				break;
			case 107:
				// Missing coordinates fall back to "0", and a missing address keeps the current
				// location text.
				longitude = StringUtil.isEmpty(data.getStringExtra("lng")) ? "0" : data.getStringExtra("lng");
				latitude = StringUtil.isEmpty(data.getStringExtra("lat")) ? "0" : data.getStringExtra("lat");
				String address = StringUtil.isEmpty(data.getStringExtra("address")) ? locationText.getText().toString() : data.getStringExtra("address");

				locationText.setText(address);
				break;
			case 104:
				// Starts from all removed paths and keeps only those missing from the new
				// selection that do not belong to a sound or video item. Those media items are
				// then removed, and photoPaths is replaced with the returned selection.
				List<String> removeList = new ArrayList<String>(removedPaths);

				List<String> paths = data.getStringArrayListExtra("selectPhotos");
				for (int i = 0; i < paths.size(); i++) {
					if (removedPaths.contains(paths.get(i)))
						removeList.remove(paths.get(i));
				}

				for (MediaItem item : mediaItems) {
					if (item.getType().equals("sound") || item.getType().equals("video"))
						removeList.remove(item.getPath());
				}

				for (String img : removeList) {
					removeMediaItem(img);
				}

				photoPaths.clear();
				photoPaths.addAll(data.getStringArrayListExtra("selectPhotos"));
				refreshImageViews();

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view id. Thumbnail tiles also use this listener but match no case, so
		// tapping them does nothing here.
		InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (view.getId()) {
		case R.id.cancel_btn:
			// Inside a drawer-mode tab the cancel button toggles the sliding menu instead of
			// closing the screen.
			if (fromTab && AppUtils.isDrawerMode()) {
				DrabeTro.getSlidingMenu().toggle();
			} else {
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			}
			break;
		case R.id.newsbrokeedit_image:
			showImagePicker();
			break;
		case R.id.newsbrokeedit_video:
			showVideoPicker();
			break;
		case R.id.send_btn:
			// Sending stops early with a toast when there is no network, and when sendMode is 1 it
			// sends the user to the login screen if the user name or email is empty.
			if (!AppUtils.isNetworkConnected(activity)) {
				ToastUtil.showToastById(activity, R.string.net_isnot_response);
				return;
			}
			if (sendMode == 1) {
				UserInfo loadUserInfo = AppUtils.loadUserInfo(activity);
				if (AppUtils.isEmptyString(loadUserInfo.getUserName()) || AppUtils.isEmptyString(loadUserInfo.getEmail())) {
					AppUtils.setPageName(activity, activity.getString(R.string.BaolliaoAppNameNotNull));
					Intent intent = new Intent();
					intent.setClass(activity, DrabeTroLoginActivity.class);
					intent.putExtra("isRegistActivity", 0);
					activity.startActivity(intent);
					ShareHelper.applyTransition(activity, 0);
					return;
				}
			}
			// Builds the upload queue in a fixed order: photos, then audio, then videos. Each item
			// carries its index within its own list, so for example the first video gets index 0
			// even after three photos.
			uploadItems = new ArrayList<UploadItem>();
			for (int i = 0; i < photoPaths.size(); i++) {
				if (!removedPaths.contains(photoPaths.get(i)))
					uploadItems.add(new UploadItem(photoPaths.get(i), "image", i));
			}

			for (int i = 0; i < audioItems.size(); i++) {
				if (!removedPaths.contains(audioItems.get(i).getName()))
					uploadItems.add(new UploadItem(audioItems.get(i).getName(), "sound", i));
			}

			for (int i = 0; i < videoItems.size(); i++) {
				if (!removedPaths.contains(videoItems.get(i).getUrl()))
					uploadItems.add(new UploadItem(videoItems.get(i).getUrl(), "video", i));
			}

			showSendDialog();
			break;
		case R.id.newsbrokeedit_type:
			showTypeDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);

		activity = this;

		ThemeUtils.setTitleBarColor(activity);
		AppConfig appConfig = AppUtils.loadAppConfig(activity);
		if (!AppUtils.isEmptyObject(appConfig)) {
			titleMinLength = appConfig.getMaxPicNum();
			contentMaxLength = appConfig.getMaxVideoSize();
			uploadLimit = appConfig.getMaxPicSize();
			sendMode = appConfig.getBaoliaoLogin();
			userTag = appConfig.getUploadPath();
		}
		if (uploadLimit == 0)
			uploadLimit = 100;
		initViews();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (v.getId() == R.id.newsbrokeedit_title)
				titleCounter.setVisibility(View.VISIBLE);
			else if (v.getId() == R.id.newsbrokeedit_content)
				titleCounter.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Filled from the config's upload path in onCreate when a config exists, otherwise left empty.
	 */
	private String userTag = "";

}
