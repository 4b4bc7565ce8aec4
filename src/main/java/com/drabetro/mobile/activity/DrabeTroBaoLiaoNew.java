/*
 * Activity for composing and sending a tip made of a title, body text, a location label,
 * server-configured person-info fields, a set of photos and at most one video. Photos come from
 * the camera (request 103) or the gallery (request 104) into selectedPhotos. gridItems mirrors
 * that list and adds a trailing placeholder tile that opens the picker. The video comes back
 * through requests 101 and 106 into videoItems and videoPath. Submitting validates the form on the
 * UI thread, uploads the video first with an xUtils POST when one is attached, then passes
 * everything to the API client on a worker thread, which reports back only through the handler's
 * numbered messages.
 */
package com.drabetro.mobile.activity;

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
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.DisplayOptions;
import com.drabetro.mobile.activity.pic.NewsBrokeVideoActivity;
import com.drabetro.mobile.activity.pic.PicGalleryActivity;
import com.drabetro.mobile.activity.pic.PicPreviewActivity;
import com.drabetro.mobile.activity.pic.VideoUploadActivity;
import com.drabetro.mobile.activity.pic.storage.CameraCapture;
import com.drabetro.mobile.activity.pic.storage.LocationHelper;
import com.drabetro.mobile.api.ApiRequests;
import com.drabetro.mobile.cmsview.TextInputView;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.ConfigItem;
import com.drabetro.mobile.model.PostResult;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.holder.ImageItem;
import com.drabetro.mobile.net.volley.StringRequests;
import com.drabetro.mobile.share.StringUtil;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DialogHelper;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("ResourceAsColor")
public class DrabeTroBaoLiaoNew extends DrabeTroAbscractActivity implements View.OnClickListener,
		View.OnFocusChangeListener, EasyPermissions.PermissionCallbacks {
	/**
	 * Paths of the chosen photos in display order; preview, gallery and submission all receive
	 * this list. Normally it holds at most maxPhotos entries, but the result handlers can let it
	 * reach maxPhotos + 1.
	 */
	private ArrayList<String> selectedPhotos;
	private PicGridAdapter gridAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private GridView picsGridView;
	/**
	 * Backing list for the grid adapter: a copy of selectedPhotos, followed by addPlaceholder
	 * while there is still room. It is rebuilt from selectedPhotos after every change rather than
	 * edited on its own, so positions below selectedPhotos.size() line up with that list.
	 */
	private ArrayList<String> gridItems;
	private Button submitButton;

	/**
	 * File name used by the last camera capture. It must survive until the 103 result arrives,
	 * where it is joined to CameraCapture.PHOTO_DIR to rebuild the full path.
	 */
	private String photoFileName = "";
	/**
	 * Sentinel entry for the add tile. getView skips loading any path that contains it, and the
	 * click handler treats a last item ending with it as the add button.
	 */
	private String addPlaceholder = "BANK";
	/**
	 * Defaults that onCreate overwrites from AppConfig. maxFileSizeMb is a per-photo cap applied
	 * silently at upload; maxVideoSizeMb makes the submit refuse an oversized video. A zero
	 * maxPhotos or maxFileSizeMb falls back to 9 or 100, but a zero maxVideoSizeMb is kept and
	 * blocks the video panel.
	 */
	private int maxPhotos = 9, maxFileSizeMb = 0, maxVideoSizeMb = 100;
	private TextView titleCountView;
	private DisplayImageOptions imageOptions;

	/**
	 * Grid adapter that reads gridItems straight from the enclosing activity and keeps no list of
	 * its own. Callers change gridItems and then call notifyDataSetChanged.
	 */
	private class PicGridAdapter extends BaseAdapter {

		/**
		 * Tile edge in pixels, computed on the first getView and reused afterwards; zero means not
		 * yet measured.
		 */
		private int itemSize;
		private Activity context;

		public PicGridAdapter(Activity context) {
			this.context = context;
		}

		public String getPhotoPath(int position) {
			return gridItems.get(position);
		}

		@Override
		public int getCount() {
			return gridItems.size();
		}

		@Override
		public Object getItem(int i) {
			return getPhotoPath(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Reuses convertView through GridItemHolder, sizes each tile as a square, loads real
		 * photos from disk through the shared ImageLoader, and binds a click listener for that
		 * position.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			GridItemHolder holder;
			if (view == null) {
				holder = new GridItemHolder();
				view = LayoutInflater.from(context).inflate(R.layout.activity_app_baoliaonew_gridview_item, null);
				holder.imageView = (ImageView) view.findViewById(R.id.baoliao_gridview_item_image);
				view.setTag(holder);
			} else {
				holder = (GridItemHolder) view.getTag();
			}
			// Three tiles per row with four gaps of DIMEN_10PX. For a 1080 px wide display and a
			// 20 px gap: (1080 - 80) / 3 = 333 px per side.
			if (itemSize == 0) {
				itemSize = (int) (((((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
						.getWidth() - context.getResources().getDimension(
						R.dimen.DIMEN_10PX) * 4) / 3));
			}
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.imageView
					.getLayoutParams();
			param.height = itemSize;
			param.width = itemSize;
			holder.imageView.setLayoutParams(param);

			String photoPath = gridItems.get(position);
			// Clearing the bitmap first stops a recycled view from showing its previous photo
			// while the new one loads. It also leaves the placeholder tile with no bitmap at all.
			holder.imageView.setImageBitmap(null);

			// 加载图片
			if (!photoPath.contains(addPlaceholder)) {
				imageLoader.displayImage("file://" + gridItems.get(position), holder.imageView,
						imageOptions);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the final tile can act as the add button. Any other position opens the
					// preview at that index in selectedPhotos, which matches because the
					// placeholder is always last.
					if (gridItems.get(position).endsWith(addPlaceholder)
							&& position == gridItems.size() - 1) {
						showMediaPicker(false);
					} else {
						// 预览
						Intent intent = new Intent(activity, PicPreviewActivity.class);
						intent.putStringArrayListExtra("photoList", selectedPhotos);
						// For positions below 300 the modulo leaves the index unchanged; position
						// 4 is sent as 4.
						intent.putExtra("index", position % 300);
						intent.putExtra("isFromNewsBrokeEdit", true);
						// Inside a tab the request is started from the parent activity, so the 104
						// result goes to the parent instead of this activity's onActivityResult.
						if (fromTab) {
							getParent().startActivityForResult(intent, 104);
						} else {
							startActivityForResult(intent, 104);
						}
						ShareHelper.applyTransition(activity, 0);
					}
				}
			});
			return view;

		}

	}

	private class GridItemHolder {
		private ImageView imageView;
	}

	/**
	 * Asks whether to take a photo or pick from the gallery. With showClear a third option is
	 * listed, but only choices 0 and 1 are acted on; the only caller here passes false.
	 */
	private void showMediaPicker(boolean showClear) {
		// The picker is refused once the selection count equals maxPhotos. That value is also
		// what the gallery receives as "max".
		if (selectedPhotos.size() == maxPhotos) {
			ToastUtil.showToast(activity,
					this.getString(R.string.newsbroke_audio_not_gt_x) + maxPhotos + "个");
			return;
		}
		if (showClear) {
			DialogHelper.getInstance(this).showThreeOptionDialog(this.getString(R.string.open_camera), this.getString(R.string.open_gallery),this.getString(R.string.open_gallery_clear),
					new DialogHelper.OptionSelectListener() {
						@Override
						public void onOptionSelected(int id) {
							switch (id) {
							case 0:
								openPhotoSource(true);
								break;
							case 1:
								openPhotoSource(false);
								break;
							}
						}
					});
		} else {
			DialogHelper.getInstance(this).showTwoOptionDialog(this.getString(R.string.open_camera), this.getString(R.string.open_gallery),
					new DialogHelper.OptionSelectListener() {
						@Override
						public void onOptionSelected(int id) {
							switch (id) {
							case 0:
								openPhotoSource(true);
								break;
							case 1:
								openPhotoSource(false);
								break;
							}
						}
					});
		}

	}

	/**
	 * The camera route clears pendingVideoCamera so that the permission path ends in takePhoto.
	 * The gallery route passes the limit and the current selection; the list the gallery returns
	 * replaces the selection under request 104.
	 */
	private void openPhotoSource(boolean useCamera) {
		if (useCamera) {
			pendingVideoCamera = false;
			checkCameraPermission();
		} else {
			Intent intent = new Intent(this, PicGalleryActivity.class);
			intent.putExtra("max", maxPhotos);
			intent.putStringArrayListExtra("selectPhotos", selectedPhotos);
			if (fromTab) {
				getParent().startActivityForResult(intent, 104);
			} else {
				startActivityForResult(intent, 104);
			}
			ShareHelper.applyTransition(this, 0);
		}
	}

	/**
	 * Offers recording or picking a video. With showClear, option 2 empties videoItems and
	 * restores the default preview drawable. It is only called here with false.
	 */
	private void showVideoSourceDialog(boolean showClear) {
		if (showClear) {
			DialogHelper.getInstance(this).showThreeOptionDialog(this.getString(R.string.open_video), this.getString(R.string.open_video_gallery),this.getString(R.string.open_gallery_clear),
					new DialogHelper.OptionSelectListener() {
						@Override
						public void onOptionSelected(int id) {
							switch (id) {
							case 0:
								openVideoSource(true);
								break;
							case 1:
								openVideoSource(false);
								break;
							case 2:
								videoItems.clear();
								videoPreview.setImageBitmap(null);
								videoPreview.setBackgroundResource(R.drawable.default_vedio_im);
								break;
							}
						}
					});
		} else {
			DialogHelper.getInstance(this).showTwoOptionDialog(this.getString(R.string.open_video), this.getString(R.string.open_video_gallery),
					new DialogHelper.OptionSelectListener() {
						@Override
						public void onOptionSelected(int id) {
							switch (id) {
							case 0:
								openVideoSource(true);
								break;
							case 1:
								openVideoSource(false);
								break;
							}
						}
					});
		}
	}

	/**
	 * Starts VideoUploadActivity in record or pick mode under request 101; its result replaces the
	 * current video.
	 */
	private void openVideoRecorder(boolean useCameraRecord) {
		Intent intent = new Intent(this, VideoUploadActivity.class);
		intent.putExtra("isRecord", useCameraRecord);
		intent.putExtra("isFromNewsBrokeEdit", true);
		if (fromTab) {
			getParent().startActivityForResult(intent, 101);
		} else {
			startActivityForResult(intent, 101);
		}
		ShareHelper.applyTransition(this, 0);
	}

	/**
	 * Recording needs the camera, so pendingVideoCamera is set before the permission check.
	 * Picking an existing file goes straight to the same screen in non-record mode.
	 */
	private void openVideoSource(boolean useCamera) {
		if (useCamera) {
			pendingVideoCamera = true;
			checkCameraPermission();
		} else {
			openVideoRecorder(false);
		}
	}

	/**
	 * Set from the isTab extra in initViews. When true, child activities are launched through
	 * getParent() and Back uses the double-press exit.
	 */
	boolean fromTab = false;

	/**
	 * Binds views and listeners. It relies on onCreate having already assigned activity and
	 * computed videoWidth. The try block swallows any failure while reading isTab and setting up
	 * the back button.
	 */
	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.baoliao_title);
		titleEdit.requestFocus();
		submitButton = (Button) findViewById(R.id.send_btn);
		submitButton.setText(getString(R.string.SubmitBaoliao));
		submitButton.setOnClickListener(this);//提交
		TextView leftBack = (TextView) findViewById(R.id.cancel_btn);
		leftBack.setOnClickListener(this);
		try {
			fromTab = getIntent().getBooleanExtra("isTab", false);
			if (fromTab && AppUtils.isDrawerMode()) {
				ThemeUtils.setIconText(activity, leftBack, R.string.txicon_leftmenu_btn);
			} else if (fromTab && !AppUtils.isDrawerMode()) {
				leftBack.setVisibility(View.GONE);
			} else {
				// Outside a tab, the keyboard is forced open on entry and the custom root layout
				// receives the activity and the title field.
				InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
				MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
				allLayout.setActivity(activity);
				allLayout.setEditText(titleEdit);
				ThemeUtils.setIconText(activity, leftBack, R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
		}

		TextView title = (TextView) findViewById(R.id.title_tv);
		String extra = activity.getIntent().getStringExtra("titleName");
		title.setText(AppUtils.isEmptyString(extra) ? getString(R.string.BaolliaoApp) : ""+extra);
		uploadProgressBar = (ProgressBar) findViewById(R.id.progressBar_baoliao_up);
		contentEdit = (EditText) findViewById(R.id.baoliao_content);
		locationView = (TextView) findView(R.id.newsbrokeedit_location);
		titleCountView = (TextView) findViewById(R.id.newsbrokeedit_titlesize);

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
				refreshSubmitState();
			}
		});

		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows how many of 36 characters are left, or how far the title is
				// over. For example, 30 characters shows a green 6 and 40 characters shows a red
				// 4.
				int inputCount = titleEdit.getText().toString().length();
				if (inputCount > 36) {
					titleCountView.setTextColor(Color.RED);
					titleCountView.setText((inputCount - 36) + "");
				} else {
					titleCountView.setTextColor(getResources()
							.getColor(R.color.color_04be02));
					titleCountView.setText((36 - inputCount) + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshSubmitState();
			}
		});
		// Starting value for an empty title, because the watcher only runs after the first edit.
		titleCountView.setText("36");

		ImageView peopleButton = (ImageView) findViewById(R.id.take_people);
		ImageView photosButton = (ImageView) findViewById(R.id.take_photos);

		videoButton = (ImageView) findViewById(R.id.take_videos);
		peopleButton.setOnClickListener(this);
		photosButton.setOnClickListener(this);
		
		videoButton.setOnClickListener(this);
		uploadLayout = (RelativeLayout) findViewById(R.id.upvideo_layout_show);
		uploadProgress = (ProgressBar) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.textShowProgress);

		videoPreview = (ImageView) findViewById(R.id.baoliao_show_vedio);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoPreview
				.getLayoutParams();
		// The preview is 4:3. With videoWidth 810 (three quarters of a 1080 px screen), the height
		// is 810 * 3 / 4 = 607.
		param.width = videoWidth;
		param.height = videoWidth * 3 / 4;
		videoPreview.setLayoutParams(param);
		videoPreview.setOnClickListener(this);

		picsGridView = (GridView) findViewById(R.id.baoliao_pics_gridview);

		gridAdapter = new PicGridAdapter(activity);
		picsGridView.setAdapter(gridAdapter);
		
		peopleInfoLayout = (LinearLayout) findViewById(R.id.baoliao_people_info_layout);

		// The screen starts on the person-info panel; the toolbar buttons switch which of the
		// three panels is visible.
		videoPreview.setVisibility(View.GONE);
		videoPreview.setOnClickListener(this);
		picsGridView.setVisibility(View.GONE);
		peopleInfoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * onCreate replaces this with three quarters of the display width before initViews reads it.
	 */
	private int videoWidth = 200;
	/**
	 * Upload endpoint taken from AppConfig. When empty, the video button is hidden and the video
	 * panel is refused.
	 */
	private String videoUploadUrl = "";

	/**
	 * Time in milliseconds of the last Back press that showed the exit hint.
	 */
	private long lastBackTime = 0;

	/**
	 * Double-press exit. A press more than 2000 ms after the last hinted press shows the hint and
	 * restarts the window; a press within it finishes. Presses at 10000 and 11500 finish, while
	 * presses at 10000 and 12500 only hint again.
	 */
	public void exitApp() {
		if ((System.currentTimeMillis() - lastBackTime) > 2000) {
			AppUtils.setPageName(activity, activity.getString(R.string.AgainToExit));
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Back is always consumed. Inside a tab it goes through exitApp; otherwise the screen closes
	 * with the exit transition.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromTab) {
				exitApp();
			} else {
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			}
			return true;
		}
		// Only Back is reported as handled; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Names each capture after the current milliseconds so every shot gets a new file. In a tab
	 * the camera is launched from the parent, so request 103 returns there.
	 */
	private void takePhoto() {
		photoFileName = System.currentTimeMillis() + ".jpg";
		if (fromTab) {
			CameraCapture.takePhoto(getParent(), 103, photoFileName);
		} else {
			CameraCapture.takePhoto(this, 103, photoFileName);
		}
	}

	/**
	 * Records which camera action is waiting on the permission, because the permission callbacks
	 * do not say which one it was.
	 */
	private boolean pendingVideoCamera = false;

	/**
	 * If CAMERA is already granted, the pending action runs at once. Otherwise EasyPermissions
	 * asks with request code 111, from the parent when one exists, and the answer comes back
	 * through onRequestPermissionsResult into the two callbacks below.
	 */
	private void checkCameraPermission() {
		Activity target = getParent();
		if (target == null) {
			target = this;
		}
		if (EasyPermissions.hasPermissions(target, "android.permission.CAMERA")) {
			if (pendingVideoCamera) {
				openVideoRecorder(true);
			} else {
				takePhoto();
			}
		} else {
			EasyPermissions.requestPermissions(target, target.getString(R.string.camera_permission),
					111, new String[]{"android.permission.CAMERA"});
		}
	}

	/**
	 * Resumes whichever action pendingVideoCamera names; the request code is not checked.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (pendingVideoCamera) {
			openVideoRecorder(true);
		} else {
			takePhoto();
		}
	}

	/**
	 * A plain denial does nothing. Only a permanent denial of request 111 opens the app settings
	 * dialog, using the same rationale text.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == 111 && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(activity).setRationale(R.string.camera_permission).build().show();
		}
	}

	/**
	 * Public copy of the onActivityResult handling for requests 101, 103, 104 and 106, without the
	 * call to super. Any result other than RESULT_OK is ignored.
	 */
	public void onPhotoResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// Only one video is kept, so a new result replaces any earlier one.
				videoItems.clear();
				ImageItem imageItem = new ImageItem();
				imageItem.setBitmap((Bitmap) data.getParcelableExtra("bitmap"));
				imageItem.setTime(data.getLongExtra("duration", 0));
				imageItem.setUrl(data.getStringExtra("path"));
				videoItems.add(imageItem);
				videoPath = videoItems.get(0).getUrl();
				videoPreview.setImageBitmap(videoItems.get(0).getBitmap());
				break;
			case 103:
				CameraCapture.scanPhoto(this, CameraCapture.PHOTO_DIR
						+ photoFileName);
				// Marks that the list has gone past maxPhotos; in that case no add tile is
				// appended.
				boolean isGrow = false;
				String takenPath = CameraCapture.PHOTO_DIR + photoFileName;

				// With maxPhotos 9: three photos become four, and the grid shows four plus the add
				// tile. Exactly nine inserts the new shot before the last one, giving ten and no
				// add tile. More than nine shows HadEnoughImages and discards the shot.
				if (selectedPhotos.size() < maxPhotos) {
					selectedPhotos.add(takenPath);
				} else if (selectedPhotos.size() == maxPhotos) {
					selectedPhotos.add(selectedPhotos.size() - 1, takenPath);
					isGrow = true;
				} else {
					AppUtils.setPageName(activity, activity.getString(R.string.HadEnoughImages));
					return;
				}

				gridItems.clear();
				gridItems.addAll(selectedPhotos);
				if (isGrow) {
					gridAdapter.notifyDataSetChanged();
				} else {
					gridItems.add(addPlaceholder);
					gridAdapter.notifyDataSetChanged();
				}
				break;
			// The gallery returns the whole selection, so the old one is dropped and rebuilt. With
			// maxPhotos 9 and 12 returned paths: nine are added, the tenth is added and sets
			// isGrow2, and the eleventh shows HadEnoughImages and stops. That leaves ten photos
			// and no add tile.
			case 104:
				gridItems.clear();
				selectedPhotos.clear();
				ArrayList<String> photos = data.getStringArrayListExtra("selectPhotos");
				boolean isGrow2 = false;
				for (String newPhoto : photos) {
					if (selectedPhotos.size() < maxPhotos) {
						selectedPhotos.add(newPhoto);
					} else if (selectedPhotos.size() == maxPhotos) {
						selectedPhotos.add(newPhoto);
						isGrow2 = true;
					} else {
						AppUtils.setPageName(activity, activity.getString(R.string.HadEnoughImages));
						break;
					}
				}

				gridItems.clear();
				gridItems.addAll(selectedPhotos);
				if (isGrow2) {
					gridAdapter.notifyDataSetChanged();
				} else {
					gridItems.add(addPlaceholder);
					gridAdapter.notifyDataSetChanged();
				}
				break;
			case 106:
				// remove(int) drops the video at the returned index, or at 0 if the extra is
				// missing. The preview then shows the first remaining video, or is cleared
				// together with videoPath.
				videoItems.remove(data.getIntExtra("position", 0));
				if (videoItems.size() > 0) {
					videoPath = videoItems.get(0).getUrl();
					videoPreview.setImageBitmap(videoItems.get(0).getBitmap());
				} else {
					videoPath = "";
					videoPreview.setImageBitmap(null);
				}
				break;
			}
		}
	}

	/**
	 * Same handling as onPhotoResult, for results delivered directly to this activity. super is
	 * called on every path, including the early return when the selection is already over the
	 * limit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				videoItems.clear();
				ImageItem imageItem = new ImageItem();
				imageItem.setBitmap((Bitmap) data.getParcelableExtra("bitmap"));
				imageItem.setTime(data.getLongExtra("duration", 0));
				imageItem.setUrl(data.getStringExtra("path"));
				videoItems.add(imageItem);
				videoPath = videoItems.get(0).getUrl();
				videoPreview.setImageBitmap(videoItems.get(0).getBitmap());
				break;
			case 103:
				CameraCapture.scanPhoto(this, CameraCapture.PHOTO_DIR
						+ photoFileName);
				boolean isGrow = false;
				String takenPath = CameraCapture.PHOTO_DIR + photoFileName;
				if (selectedPhotos.size() < maxPhotos) {
					selectedPhotos.add(takenPath);
				} else if (selectedPhotos.size() == maxPhotos) {
					selectedPhotos.add(selectedPhotos.size() - 1, takenPath);
					isGrow = true;
				} else {
					AppUtils.setPageName(activity, activity.getString(R.string.HadEnoughImages));
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
				gridItems.clear();
				gridItems.addAll(selectedPhotos);
				if (isGrow) {
					gridAdapter.notifyDataSetChanged();
				} else {
					gridItems.add(addPlaceholder);
					gridAdapter.notifyDataSetChanged();
				}
				break;
			case 104:
				gridItems.clear();
				selectedPhotos.clear();
				ArrayList<String> photos = data.getStringArrayListExtra("selectPhotos");
				boolean isGrow2 = false;
				for (String newPhoto : photos) {
					if (selectedPhotos.size() < maxPhotos) {
						selectedPhotos.add(newPhoto);
					} else if (selectedPhotos.size() == maxPhotos) {
						selectedPhotos.add(newPhoto);
						isGrow2 = true;
					} else {
						AppUtils.setPageName(activity, activity.getString(R.string.HadEnoughImages));
						break;
					}
				}
				gridItems.clear();
				gridItems.addAll(selectedPhotos);
				if (isGrow2) {
					gridAdapter.notifyDataSetChanged();
				} else {
					gridItems.add(addPlaceholder);
					gridAdapter.notifyDataSetChanged();
				}
				break;
			case 106:
				videoItems.remove(data.getIntExtra("position", 0));
				if (videoItems.size() > 0) {
					videoPath = videoItems.get(0).getUrl();
					videoPreview.setImageBitmap(videoItems.get(0).getBitmap());
				} else {
					videoPath = "";
					videoPreview.setImageBitmap(null);
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loaded from AppConfig. A value of 1 makes submission require a stored user name and auth
	 * token; any other value skips that check.
	 */
	private int requireLogin = 1;
	/**
	 * Local path of the attached video; empty means the submit skips the video upload.
	 */
	private String videoPath = "";
	private RelativeLayout uploadLayout;
	private ProgressBar uploadProgress;

	private TextView progressText;

	private ImageView videoPreview;
	private ImageView videoButton;

	private List<ImageItem> videoItems;

	/**
	 * Id returned by a successful video upload and passed to the submit call. The upload callback
	 * writes it, and it is reset to empty on upload failure and after a successful submit.
	 */
	String uploadedVideoUrl = "";

	/**
	 * Written by the submit worker thread and read by handler message 3 once that thread has
	 * posted it.
	 */
	StatusResult uploadResult = null;

	/**
	 * Computes videoWidth, creates the lists with the add tile as the only grid entry, loads
	 * limits from AppConfig, then builds the views. Person fields come from the stored copy; when
	 * none are stored, they are fetched from the network and message 6 rebuilds the panel.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		videoWidth  = windowManager.getDefaultDisplay().getWidth() * 3 / 4;
		
		selectedPhotos = new ArrayList<String>();
		gridItems = new ArrayList<String>();
		videoItems = new ArrayList<ImageItem>();
		gridItems.add(addPlaceholder);
		imageOptions = DisplayOptions.buildOptions(1);

		TextView locationIcon = (TextView) findViewById(R.id.newsbrokeedit_location_icon);
		locationIcon.setOnClickListener(this);
		ThemeUtils.setIconTextStyled(this, locationIcon, R.string.txicon_map_btn, R.color.color_999999);
		// Must be assigned before initViews, because both initViews and the adapter it creates use
		// this field.
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		AppConfig appConfig = AppUtils.loadAppConfig(activity);
		if (!AppUtils.isEmptyObject(appConfig)) {
			maxPhotos = appConfig.getMaxPicNum();
			maxVideoSizeMb = appConfig.getMaxVideoSize();
			maxFileSizeMb = appConfig.getMaxPicSize();
			requireLogin = appConfig.getBaoliaoLogin();
			videoUploadUrl = appConfig.getUploadPath();
		}
		// A zero from the config counts as unset for these two limits; maxVideoSizeMb gets no such
		// fallback.
		if (maxFileSizeMb == 0) {
			maxFileSizeMb = 100;
		}
		if (maxPhotos == 0) {
			maxPhotos = 9;
		}
		initViews();
		if (AppUtils.isEmptyString(videoUploadUrl)) {
			videoButton.setVisibility(View.GONE);
		} else {
			videoButton.setVisibility(View.VISIBLE);
		}

		location = LocationHelper.getInstance().getLocation();
		locationView.setText(location != null ? location.getProvince() + "●" +
				location.getCity() + location.getDistrict() : "");

		peopleList = AppUtils.loadBrokeFields(activity);
		if (peopleList.size() > 0) {
			peopleInfoLayout.setVisibility(View.VISIBLE);
			int count = peopleList.size();
			for (int i = 0; i < count; i++) {
				TextInputView textInputView;
				// The last field view gets true as its third constructor argument; every other
				// view gets false.
				if (i == count - 1) {
					textInputView = new TextInputView(activity, peopleList.get(i), true);
				} else {
					textInputView = new TextInputView(activity, peopleList.get(i), false);
				}
				peopleViews.add(textInputView);
				peopleInfoLayout.addView(textInputView);
			}
	    	
		} else {
			peopleInfoLayout.setVisibility(View.GONE);
			if (AppUtils.isNetworkConnected(activity)) {
		        // The fetched fields are saved first, then message 6 reloads them from storage on
		        // the main thread.
		        ApiRequests.fetchBaoliaoField(activity, new StringRequests.Callback() {
					@Override
					public <T> void onSuccess(T response, int requestId) {
						AppUtils.saveBrokeInfo(activity, (String) response);
						AppUtils.sendMessage(handler, 6);
					}

					@Override
					public void onError(VolleyError error, int requestId) {
					}
		        	
		        });
		    } else {
		        AppUtils.sendMessage(handler, 4);
		    }
		}
	}

	/**
	 * Removes the registry entry added in onCreate.
	 */
	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
	 * onPermissionsDenied on this activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0); // 强制隐藏键盘
		super.onPause();
	}

	/**
	 * Main-thread dispatcher for the message codes: 1 submit, 2 upload progress, 3 submit
	 * finished, 4 no network, 5 video upload finished, 6 person fields loaded, 7 submit failed.
	 * Background threads reach the views only through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				uploadProgressBar.setVisibility(View.VISIBLE);
				// The form values are read here on the main thread, before the worker thread
				// starts.
				final String title = titleEdit.getText().toString();
				final String content = contentEdit.getText().toString();
				final String geo = locationView.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							List<File> imgFiles = new ArrayList<File>();
							int count = selectedPhotos.size();
							for (int i = 0; i < count; i++) {
								// Blank paths are skipped, and so is any photo larger than
								// maxFileSizeMb, with no message to the user. With a 100 MB cap, a
								// 100.0 MB file is sent and a 100.5 MB file is left out.
								if (!AppUtils.isEmptyString(selectedPhotos.get(i))) {
									if (Float.valueOf(ImageFileUtils.getFileSizeMb(selectedPhotos.get(i))) - 
											maxFileSizeMb > 0) {
										continue;
									}
									imgFiles.add(new File(selectedPhotos.get(i)));
								}
							}
							// Sends the filtered files together with whatever video id the upload
							// step left in uploadedVideoUrl. That id is empty when there was no
							// video or the upload failed.
							uploadResult = DrabeTro.getApiClient().submitBaoliao(title, content,
									geo, peopleViews, imgFiles, uploadedVideoUrl);
							AppUtils.sendMessage(handler, 3);
						} catch (NoMoreDataException e) {
							e.printStackTrace();
							AppUtils.sendMessage(handler, 7);
						} catch (DrabeTroException e) {
							e.printStackTrace();
							AppUtils.sendMessage(handler, 7);
						}
					}
				}).start();
				break;
			case 2:
				uploadProgress.setProgress(msg.arg1);
				progressText.setText(activity.getString(R.string.HadDone) + msg.arg1 + "%");
				// The progress panel is hidden once the percentage goes past 95, for example at
				// 96.
				if (msg.arg1 == 99 || msg.arg1 == 100 || msg.arg1 > 95) {
					uploadLayout.setVisibility(View.GONE);
				}
				break;
			// On success, a standalone screen closes. The tab version stays open and resets title,
			// body, photos (back to just the add tile) and video for a new tip. On failure, the
			// server message is shown and the form is kept.
			case 3:
				enableSubmit();
				uploadProgressBar.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
				if (uploadResult.isState()) {
					AppUtils.setPageName(activity, uploadResult.getMessage());
					uploadedVideoUrl = "";
					if (!fromTab) {
						activity.finish();
						ShareHelper.applyTransition(activity, 1);
					} else {
						titleEdit.setText("");
						contentEdit.setText("");
						selectedPhotos.clear();
						gridItems.clear();
						gridItems.addAll(selectedPhotos);
						gridItems.add(addPlaceholder);
						videoPath = "";
						videoItems.clear();
						videoPreview.setImageBitmap(null);
						videoPreview.setBackgroundResource(R.drawable.default_vedio_im);
						gridAdapter.notifyDataSetChanged();

					}
				} else {
					AppUtils.setPageName(activity, uploadResult.getMessage());
				}
				break;
			case 4:
				ToastUtil.showToastById(activity, R.string.net_isnot_response);
				break;
			// Sent after every upload attempt. A missing video id only triggers a toast; the form
			// is still submitted through message 1, without the video.
			case 5:
				uploadLayout.setVisibility(View.GONE);
				if (AppUtils.isEmptyString(uploadedVideoUrl)) {
					ToastUtil.showToast(activity, "视频上传失败");
					uploadedVideoUrl = "";
				}
				AppUtils.sendMessage(handler, 1);
				break;
			// Removes the old field views first so a repeated fetch does not duplicate them,
			// keeping peopleViews index-aligned with peopleList.
			case 6:
				peopleList = AppUtils.loadBrokeFields(activity);
				if (peopleList.size() > 0) {
					peopleInfoLayout.removeAllViews();
					peopleViews.clear();
					peopleInfoLayout.setVisibility(View.VISIBLE);
					int count = peopleList.size();
					for (int i = 0; i < count; i++) {
						TextInputView textInputView;
						if (i == count - 1) {
							textInputView = new TextInputView(activity, peopleList.get(i), true);
						} else {
							textInputView = new TextInputView(activity, peopleList.get(i), false);
						}
						peopleViews.add(textInputView);
						peopleInfoLayout.addView(textInputView);
					}
				}
				break;
			case 7:
				enableSubmit();
				uploadProgressBar.setVisibility(View.GONE);
				ToastUtil.showToastById(activity, R.string.net_isnot_response);
				break;
			}
		};
	};

	/**
	 * Starts its own thread and returns at once. The xUtils POST sends the file as f_video and
	 * reports upload percentages as message 2. It stores the returned id in uploadedVideoUrl when
	 * the reply's state is true, and ends with message 5 on success, on bad JSON and on failure.
	 */
	public void uploadVideo(String filePath, String uploadUrl, String title) {
		final String filep = filePath;
		final String uploadU = uploadUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("f_video", new File(filep));
				params.addBodyParameter("apikey", "YOUR_API_KEY");
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, uploadU,
						params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						AppUtils.noOpLog("conn...");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							// Percentage of bytes sent, by integer division: 2,500,000 of
							// 10,000,000 bytes gives 25.
							int progress = Long.valueOf(100 * current / total).intValue();
							Message msg = new Message();
							msg.what = 2;
							msg.arg1 = progress;
							handler.sendMessage(msg);
							AppUtils.noOpLog("upload: " + current + "/" + total);
						} else {
							AppUtils.noOpLog("reply: " + current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AppUtils.noOpLog("reply: " + responseInfo.result);
						// Cleared before parsing, so a failed or unparsable reply leaves no id
						// from an earlier upload.
						uploadedVideoUrl = "";
						try {
							AppUtils.noOpLog(responseInfo.result.toString());
							JSONObject result = new JSONObject(responseInfo.result);
							if (result.getBoolean("state")) {
								uploadedVideoUrl = new PostResult(result).getId();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AppUtils.sendMessage(handler, 5);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AppUtils.noOpLog(error.getExceptionCode() + ":" + msg);
						uploadedVideoUrl = "";
						AppUtils.sendMessage(handler, 5);
					}
				});
			}
		}).start();

	}

	private Activity activity;
	private EditText titleEdit, contentEdit;
	private LinearLayout peopleInfoLayout;
	private ProgressBar uploadProgressBar;
	private TextView locationView;
	private TencentLocation location;
	/**
	 * Field definitions from AppUtils.loadBrokeFields. peopleViews holds one input view per entry
	 * in the same order, which is why the submit checks index peopleViews using peopleList's size.
	 */
	List<ConfigItem> peopleList = new ArrayList<ConfigItem>();
	List<TextInputView> peopleViews = new ArrayList<TextInputView>();

	/**
	 * Routes every clickable control on the screen. The input method manager is fetched up front
	 * because several branches hide the keyboard.
	 */
	@Override
	public void onClick(View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		switch (view.getId()) {
			case R.id.newsbrokeedit_location_icon:
				// Reads the latest location from LocationHelper again; with no location the label
				// becomes empty.
				location = LocationHelper.getInstance().getLocation();
				locationView.setText(location != null ? location.getProvince()+ "●" + 
						location.getCity() + location.getDistrict() : "");
				break;
			case R.id.cancel_btn:
				imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
				// In a drawer-mode tab this button toggles the sliding menu instead of closing the
				// screen.
				if (fromTab && AppUtils.isDrawerMode()) {
					DrabeTro.getSlidingMenu().toggle();
				} else {
					activity.finish();
					ShareHelper.applyTransition(activity, 1);
				}
				break;
			// 提交
			case R.id.send_btn:
					// Checks run in order: network, title, body, login when requireLogin is 1,
					// then every person field; the first failing check stops the submit. A valid
					// form without a video goes straight to message 1. Otherwise the video is
					// uploaded first, and message 5 then continues to message 1.
					String errorMsg = "";
					if (!AppUtils.isNetworkConnected(activity)) {
						ToastUtil.showToastById(activity, R.string.net_isnot_response);
						break;
					}
					videoPreview.setVisibility(View.GONE);
					picsGridView.setVisibility(View.GONE);
					peopleInfoLayout.setVisibility(View.VISIBLE);
					final String title = titleEdit.getText().toString();
					String content = contentEdit.getText().toString();
					if (AppUtils.isEmptyString(title)) {
						titleEdit.requestFocus();
						errorMsg = activity.getString(R.string.BaolliaoAppTitleNotNull);
						AppUtils.setPageName(activity, errorMsg);
					} else if (AppUtils.isEmptyString(content)) {
						contentEdit.requestFocus();
						errorMsg = activity.getString(R.string.BaolliaoAppContentNotNull);
						AppUtils.setPageName(activity, errorMsg);
					} else if (requireLogin == 1) {
						UserInfo user = AppUtils.loadUserInfo(activity);
						if (AppUtils.isEmptyString(user.getUserName()) || AppUtils.isEmptyString(user.getUserAuth())) {
							AppUtils.setPageName(activity, activity.getString(R.string.BaolliaoAppNameNotNull));
							Intent intent = new Intent();
							intent.setClass(activity, DrabeTroLoginActivity.class);
							intent.putExtra("isRegistActivity", 0);
							activity.startActivity(intent);
							ShareHelper.applyTransition(activity, 0);
							break;
						} else {
							if (peopleList.size() > 0) {
								int count = peopleList.size();
								for (int i = 0; i < count; i++) {
									// validate() runs for each field in turn. The first false ends
									// the click with the button still enabled.
									boolean isValid = peopleViews.get(i).validate();
									if (!isValid) {
										return;
									}
								}
							}
						}
						if (AppUtils.isEmptyString(videoPath)) {
							// The button stays disabled until message 3 or 7 re-enables it, so a
							// second submit cannot start while one is running.
							disableSubmit();
							AppUtils.sendMessage(handler, 1);
						} else {
							// The video limit is inclusive: with 100 MB, a 100.0 MB file is
							// refused here. Photos differ, since only sizes above their cap are
							// dropped.
							if (Float.valueOf(ImageFileUtils.getFileSizeMb(videoPath)) >= maxVideoSizeMb) {
								errorMsg = activity.getString(R.string.VideoCantBigger) + 
										maxVideoSizeMb + "M";
								videoPreview.requestFocus();
								AppUtils.setPageName(activity, errorMsg);
								break;
							}
							disableSubmit();
							uploadProgressBar.setVisibility(View.VISIBLE);
							uploadLayout.setVisibility(View.VISIBLE);
							// uploadVideo starts its own thread, so this outer thread does nothing
							// but make that call.
							new Thread(new Runnable() {

								@Override
								public void run() {
									uploadVideo(videoPath, videoUploadUrl, title);
								}
							}).start();
						}
					} else {
						// Same path as the login branch above, without the user check.
						if (peopleList.size() > 0) {
							int count = peopleList.size();
							for (int i = 0; i < count; i++) {
								if (!peopleViews.get(i).validate()) {
									return;
								}
							}
						}
						if (AppUtils.isEmptyString(videoPath)) {
							disableSubmit();
							AppUtils.sendMessage(handler, 1);
						} else {
							if (Float.valueOf(ImageFileUtils.getFileSizeMb(videoPath)) >= maxVideoSizeMb) {
								errorMsg = activity.getString(R.string.VideoCantBigger) + 
										maxVideoSizeMb + "M";
								videoPreview.requestFocus();
								AppUtils.setPageName(activity, errorMsg);
								break;
							}
							disableSubmit();
							uploadProgressBar.setVisibility(View.VISIBLE);
							uploadLayout.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									uploadVideo(videoPath, videoUploadUrl, title);
								}
							}).start();
						}
					}
				break;
			case R.id.take_people:
				imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
				// If fields are loaded, the fields panel is shown. Otherwise they are fetched as
				// in onCreate, and message 6 shows the panel once they arrive.
				if (peopleList.size() > 0) {
					videoPreview.setVisibility(View.GONE);
					picsGridView.setVisibility(View.GONE);
					peopleInfoLayout.setVisibility(View.VISIBLE);
				} else {
					peopleInfoLayout.setVisibility(View.GONE);
					if (AppUtils.isNetworkConnected(activity)) {
				        ApiRequests.fetchBaoliaoField(activity, new StringRequests.Callback() {
							@Override
							public <T> void onSuccess(T response, int requestId) {
								AppUtils.saveBrokeInfo(activity, (String) response);
								AppUtils.sendMessage(handler, 6);
							}

							@Override
							public void onError(VolleyError error, int requestId) {
							}
				        	
				        });
				    } else {
				        AppUtils.sendMessage(handler, 4);
				    }
				}
				break;
			case R.id.take_photos:
				// Switches to the photo grid; the grid's add tile is what opens the picker.
				if (maxPhotos == 0) {
					ToastUtil.showToast(activity, "后台设置不能上传图片");
					break;
				}
				imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
				videoPreview.setVisibility(View.GONE);
				picsGridView.setVisibility(View.VISIBLE);
				peopleInfoLayout.setVisibility(View.GONE);
				break;
			case R.id.take_videos:
				// Video needs both an upload URL and a nonzero size limit from the config.
				if (AppUtils.isEmptyString(videoUploadUrl) || maxVideoSizeMb == 0) {
					ToastUtil.showToast(activity, "后台设置不能上传视频");
					break;
				}
				imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
				videoPreview.setVisibility(View.VISIBLE);
				picsGridView.setVisibility(View.GONE);
				peopleInfoLayout.setVisibility(View.GONE);
				break;
			case R.id.baoliao_show_vedio:
				if (AppUtils.isEmptyString(videoUploadUrl) || maxVideoSizeMb == 0) {
					ToastUtil.showToast(activity, "后台设置不能上传视频");
					break;
				}
				// Without a video, the preview acts as the add button. With one, it opens the
				// video screen under request 106, and that result can remove the video.
				if (AppUtils.isEmptyString(videoPath)) {
					showVideoSourceDialog(false);
					break;
				}
				Intent intent = new Intent(this, NewsBrokeVideoActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("path", videoPath);
				if (fromTab) {
					getParent().startActivityForResult(intent, 106);
				} else {
					startActivityForResult(intent, 106);
				}
				ShareHelper.applyTransition(this, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * The disabled state uses grey text and the enabled state white; refreshSubmitState uses the
	 * same two colours.
	 */
	public void disableSubmit() {
		this.submitButton.setEnabled(false);
		submitButton.setTextColor(getResources().getColor(R.color.color_cccccc));
	}

	public void enableSubmit() {
		this.submitButton.setEnabled(true);
		submitButton.setTextColor(getResources().getColor(R.color.color_ffffff));
	}

	/**
	 * Called only from the two text watchers. The button is off when the title is empty, or when
	 * body, photos and video are all empty. For example, title "A" with an empty body and one
	 * photo enables it, yet the submit check still asks for a body.
	 */
	private void refreshSubmitState() {
		if (StringUtil.isEmpty(titleEdit.getText().toString()) || (
				StringUtil.isEmpty(contentEdit.getText().toString()) && 
				selectedPhotos.isEmpty() && videoItems.isEmpty())) {
			submitButton.setEnabled(false);
			submitButton.setTextColor(getResources().getColor(R.color.color_cccccc));
		} else {
			submitButton.setEnabled(true);
			submitButton.setTextColor(getResources().getColor(R.color.color_ffffff));
		}
	}

	/**
	 * The title counter becomes visible when the title gains focus and hidden when the body gains
	 * it; losing focus changes nothing.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			if (view.getId() == R.id.baoliao_title) {
				titleCountView.setVisibility(View.VISIBLE);
			} else if (view.getId() == R.id.baoliao_content) {
				titleCountView.setVisibility(View.GONE);
			}
			return;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_baoliao_new;
	}
}
