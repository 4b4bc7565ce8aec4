/*
 * Builds the right-hand slide menu: the user's login state and avatar on top, and a grid of app
 * shortcuts below. onCreateView binds the views, fills appList and posts message 6;
 * onActivityCreated wraps that same list in AppGridAdapter, so later changes to the list show once
 * the handler calls notifyDataSetChanged. For a new avatar, PhotoPickerListener starts the camera
 * (request 0) or the gallery (request 1). onActivityResult then checks the file size, starts a
 * background upload and shows a small preview. The upload thread reports back only through handler
 * messages 1 and 2, so all view updates stay on the main thread.
 */
package com.drabetro.mobile.view.drag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroCenterMessage;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.DrabeTroMessage;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.AppInfo;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FileUriUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.RoundImageView;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RightMenuFragment extends Fragment implements View.OnClickListener {

	private TextView registerText;
	private TextView loginText;
	private ImageView headerImage;
	private GridView appGrid;
	private AppGridAdapter adapter;
	private ArrayList<AppInfo> appList = new ArrayList<>();
	/**
	 * Set true when the header shows a locally picked image, and reset when the user is shown as
	 * logged out or the photo is cleared.
	 */
	private boolean headerChanged = false;
	/**
	 * Created once per fragment instance in onCreateView. It holds the camera output path between
	 * openCamera and the request-0 branch of onActivityResult.
	 */
	private PhotoPickerListener photoListener;
	private Activity activity;
	private View rootView;

	/**
	 * Runs on the main thread. Message 1 means the upload succeeded and message 2 means it failed.
	 * Message 3 only refreshes the login display, message 6 refreshes the app grid, and message 8
	 * forwards to 6.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppUtils.setPageName(activity, activity.getString(R.string.UpLoadHeadImageSuccess));
				refreshUserState();
				break;
			case 2:
				AppUtils.setPageName(activity, activity.getString(R.string.UpLoadHeadImagefaliure));
				break;
			case 3:
				refreshUserState();
				break;
			case 6:
				// Defaults are added only if none of the four fixed app URLs is already present.
				// For example, bindViews has already added the "app:search" entry, so the check
				// returns false and the grid is only redrawn, not duplicated.
				if (shouldAddDefaultApps(appList)) {
					appList.addAll(buildAppList());
				}
				// The adapter holds a reference to appList itself, so this redraw picks up
				// anything added just above.
				adapter.notifyDataSetChanged();
				break;
			case 8:
				AppUtils.sendMessage(handler, 6);
			}
		};
	};

	/**
	 * 加载从相册选取的图片并上传为头像
	 */
	private Bitmap loadImageFromIntent(Intent data) {
		// If the result Intent carries no Uri, the path stays empty and the size check below works
		// on that empty path.
		String imagePath = "";
		Uri imageUri = data.getData();
		Bitmap e = null;
		if (imageUri != null) {
			imagePath = AppUtils.getFilePathFromUri(activity, imageUri);
		}
		File file = new File(imagePath);
		// Files of 3 MB or less are accepted: 2.5 passes, 3.2 goes to the "too big" dialog and
		// null is returned.
		boolean b = Float.valueOf(ImageFileUtils.getFileSizeMb(imagePath)) <= 3f;
		if (b) {
			// The thumbnail is tried first and a sampled decode of the file is the fallback. The
			// path is recorded on the listener only when one of them yields a bitmap.
			e = ImageFileUtils.getImageThumbnail(activity, imagePath);
			if (AppUtils.isEmptyObject(e)) {
				e = ImageFileUtils.decodeSampledBitmap(file);
			}
			if (e != null) {
				photoListener.setPhotoPath(imagePath);
			}
			// 将文件作为参数传到网络请求的类中,在后台进行网络请求
			uploadHeadImage(file);
			// The bitmap handed back to onActivityResult comes from this sampled decode, made
			// after the upload thread has been started.
			e = ImageFileUtils.decodeSampledBitmap(file);
		} else {
			AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
			e = null;
		}
		return e;
	}

	private void bindViews(View rootView) {
		appGrid = (GridView) rootView.findViewById(R.id.app_square_gridview);
		appGrid.setSelector(new ColorDrawable(0));

		headerImage = (RoundImageView) rootView.findViewById(R.id.user_header_image);
		headerImage.setOnClickListener(this);

		loginText = (TextView) rootView.findViewById(R.id.user_login_tv);
		registerText = (TextView) rootView.findViewById(R.id.user_register_tv);
		loginText.setOnClickListener(this);
		registerText.setOnClickListener(this);

		// Seeds the grid with the default entries before the adapter exists. Message 6 is queued
		// so the grid redraws later on the main thread.
		appList.addAll(buildAppList());
		AppUtils.sendMessage(handler, 6);
	}

	/**
	 * 上传头像网络请求方法
	 * 
	 * @param imageUrl
	 *            头像文件
	 */

	private void uploadHeadImage(final File imageUrl) {
		// The upload runs off the main thread; results come back only through the handler.
		// Exceptions are printed and message 2 is sent.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					UserInfo userInfo = AppUtils.loadUserInfo(activity);
					// The stored auth value from the saved user is sent with the file. A null or
					// empty reply is treated as failure, the same as an exception.
					UserInfo user = DrabeTro.getApiClient().uploadAvatar(imageUrl, userInfo.getUserAuth());
					if (!AppUtils.isEmptyObject(user)) {
						// The saved record is updated before message 1 is sent, so the
						// refreshUserState call that message 1 triggers reads the new avatar.
						user.setCacheKey(imageUrl.getAbsolutePath());
						AppUtils.saveUserInfo(activity, user);
						AppUtils.sendMessage(handler, 1);
					} else {
						AppUtils.sendMessage(handler, 2);
					}

				} catch (DrabeTroException e) {
					e.printStackTrace();
					AppUtils.sendMessage(handler, 2);
				}

			}
		});

		thread.start();
	}

	private void refreshUserState() {
		UserInfo user = AppUtils.loadUserInfo(activity);
		// A user id of 0 is treated as logged out: the labels return to their login and register
		// prompts and the avatar is cleared.
		if ((user.getUserId() == 0) || ("".equals(user.getUserId()))) {
			loginText.setText("点击登录");
			registerText.setText("立即注册");
			headerChanged = false;
			headerImage.setImageBitmap(null);
		} else {
			loginText.setText(user.getUserName());
			registerText.setText("注销");
			// An empty avatar clears the image. Otherwise the server path is turned into a full
			// URL and loaded, with default_user_image as the fallback image.
			if (!AppUtils.isEmptyString(user.getAvatar())) {
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), AppUtils.buildApiUrl(user.getAvatar()),
						headerImage, AppUtils.buildExactDisplayOptions(R.drawable.default_user_image));
			} else {
				headerImage.setImageBitmap(null);
			}
		}
	}

	/**
	 * Returns a fresh list each call. Its single search entry uses the icon string resource as its
	 * index, which is non-zero, so the adapter draws it as a font icon rather than loading it from
	 * a URL.
	 */
	public ArrayList<AppInfo> buildAppList() {
		ArrayList<AppInfo> list = new ArrayList<>();
		list.add(new AppInfo("搜索", "app:search", R.string.txicon_search));
		return list;
	}

	public boolean shouldAddDefaultApps(ArrayList<AppInfo> appList) { // 如果已经存在指定的应用程序，就不重复添加了
		if (!AppUtils.isEmptyObject(appList) && appList.size() >= 1) {
			for (AppInfo app : appList) {
				if (AppUtils.isEqualString(app.getUrl(), "app:weather")
						|| AppUtils.isEqualString(app.getUrl(), "app:favorite")
						|| AppUtils.isEqualString(app.getUrl(), "app:search")
						|| AppUtils.isEqualString(app.getUrl(), "app:message")) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// The adapter is built here, after onCreateView has already filled appList, and it shares
		// that list instead of copying it.
		adapter = new AppGridAdapter(appList, activity);
		appGrid.setAdapter(adapter);
		AppUtils.loadSplashBackground(activity, rootView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored. super.onActivityResult still runs in every case.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap headerBitmap = null;
			switch (requestCode) {
			case 1:
				headerBitmap = loadImageFromIntent(data);
				break;
			case 0:
				// Request 0 is the camera. Its file path was stored by openCamera before launch,
				// because the camera writes to that path instead of returning a Uri.
				File newFie = new File(photoListener.getPhotoPath());
				boolean b = Float.valueOf(ImageFileUtils.getFileSizeMb(photoListener.getPhotoPath())) <= 3F;
				if (b) {
					if (newFie.exists()) {
						uploadHeadImage(newFie);
						headerBitmap = ImageFileUtils.decodeSampledBitmap(newFie);
					} else {
						AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
								getString(R.string.FileIsNotExist));
					}
				} else {
					AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
							getString(R.string.FileIsTooBig));
				}
				break;
			}
			if (headerBitmap != null) {
				// Scaled to exactly 80x80 whatever the source's aspect ratio, with filtering on. A
				// 400x300 photo is stretched into a square.
				Bitmap smallBitmap = Bitmap.createScaledBitmap(headerBitmap, 80, 80, true);
				headerImage.setImageBitmap(smallBitmap);
				headerChanged = true;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The avatar and both text labels route the same way: logged-out users go to the login
		// screen with isRegistActivity set to 0, and logged-in users go to the message center.
		Intent i = new Intent();
		UserInfo user = AppUtils.loadUserInfo(activity);
		switch (v.getId()) {
		case R.id.user_header_image:
			if ((user.getUserId() == 0) || ("".equals(user.getUserId()))) {
				i.setClass(activity, DrabeTroLoginActivity.class);
				i.putExtra("isRegistActivity", 0);
			} else {
				i.setClass(activity, DrabeTroCenterMessage.class);
			}
			activity.startActivity(i);

			break;
		case R.id.user_login_tv:
			if ((user.getUserId() == 0) || ("".equals(user.getUserId()))) {
				i.setClass(activity, DrabeTroLoginActivity.class);
				i.putExtra("isRegistActivity", 0);
			} else {
				i.setClass(activity, DrabeTroCenterMessage.class);
			}
			activity.startActivity(i);

			break;
		case R.id.user_register_tv:
			if ((user.getUserId() == 0) || ("".equals(user.getUserId()))) {
				i.setClass(activity, DrabeTroLoginActivity.class);
				i.putExtra("isRegistActivity", 0);
			} else {
				i.setClass(activity, DrabeTroCenterMessage.class);
			}
			activity.startActivity(i);
			break;
		case R.id.cancel_btn:
			// Closes the sliding menu and shows the main content.
			DrabeTro.getSlidingMenu().showContent();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the container are not applied to the
		// root.
		rootView = inflater.inflate(R.layout.menu_right_fragment_layout, null);
		bindViews(rootView);
		// Only created when missing, so a stored camera path survives the view being rebuilt on
		// the same fragment instance.
		if (photoListener == null) {
			photoListener = new PhotoPickerListener();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the saved user on every resume, so a login or logout done in another activity
		// shows up when the user returns.
		refreshUserState();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private class AppGridAdapter extends BaseAdapter {
		private ArrayList<AppInfo> items;
		private Activity context;

		public AppGridAdapter(ArrayList<AppInfo> items, Activity context) {
			super();
			this.items = items;
			this.context = context;
		}

		public AppInfo getAppAt(int position) {
			return this.items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getAppAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The modulo keeps the index within the list. getView is not reached when the list is
			// empty, because getCount returns 0.
			final AppInfo app = items.get(position % items.size());
			AppItemHolder holder;
			// Standard holder reuse: a new view is inflated only when there is nothing to recycle,
			// and its child lookups are cached in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						com.drabetro.mobile.R.layout.rightfrag_app_item, null);
				holder = new AppItemHolder();
				holder.layout = (RelativeLayout) convertView
						.findViewById(com.drabetro.mobile.R.id.ivAppIcon_laytou);
				holder.icon = (ImageView) convertView.findViewById(com.drabetro.mobile.R.id.ivAppIcon);
				holder.title = (TextView) convertView.findViewById(com.drabetro.mobile.R.id.tvAppName);
				holder.iconText = (TextView) convertView
						.findViewById(com.drabetro.mobile.R.id.ivAppIcon_tv);
				convertView.setTag(holder);
			} else {
				holder = (AppItemHolder) convertView.getTag();
			}

			holder.title.setText(app.getName());
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

			// Icon choice goes in order: weather draws a themed text icon from its index; index 0
			// loads iconUrl over the network; the favorite, search and message URLs use font
			// icons. Anything else treats the index as a drawable resource id. Because the index-0
			// test comes before the URL tests, a favorite with index 0 loads its remote icon.
			if ("app:weather".equals(app.getUrl())) {
				holder.icon.setVisibility(View.GONE);
				holder.iconText.setVisibility(View.VISIBLE);
				ThemeUtils.setIconTextStyled(context, holder.iconText,
						ThemeUtils.weatherIconRes(app.getIndex()), R.color.white);

			} else if (app.getIndex() == 0) {
				AppUtils.displayImageSimple(AppUtils.getImageLoader(), app.getIconUrl(), holder.icon,
						AppUtils.buildExactDisplayOptions(R.drawable.select_no), false);

			} else if ("app:favorite".equals(app.getUrl())) {
				applyIconStyle(holder, R.string.txicon_to_favorite);
			} else if ("app:search".equals(app.getUrl())) {
				applyIconStyle(holder, R.string.txicon_search);
			} else if ("app:message".equals(app.getUrl())) {
				applyIconStyle(holder, R.string.txicon_setting_message);
			} else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.iconText.setVisibility(View.GONE);
                holder.icon.setBackgroundResource(app.getIndex());
			}
			// A new listener is set on every bind, so a recycled row always opens the app now
			// bound to it rather than the earlier one.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Every launch carries isTab false and the app's name as titleName. Some
					// targets also get a type extra that repeats the app URL.
					intent.putExtra("isTab", false);
					intent.putExtra("titleName", app.getName());
					if ("app:baoliao".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroBaoLiaoNew.class);
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:weather".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroWeatherActivity.class);
						startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:favorite".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroFavNews.class);
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:search".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroSearchNews.class);
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:message".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroMessage.class);
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:picture".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroHomePic.class);
						intent.putExtra("type", "app:picture");
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:special".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroHomeSpecial.class);
						intent.putExtra("type", "app:special");
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:live".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroLives.class);
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:video".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroHomeVideo.class);
						intent.putExtra("type", "app:video");
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:qrcode".equals(app.getUrl())) {
						// The scanner opens only on a device with a camera; otherwise the camera
						// message goes to AppUtils.setPageName.
						if (AppUtils.hasCamera(context)) {
							intent.setClass(context, CaptureActivity.class);
							context.startActivity(intent);
							ShareHelper.applyTransition(context, 0);
						} else {
							AppUtils.setPageName(context, context.getString(R.string.msg_check_camera));
						}
					} else if ("app:vote".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroHomeVote.class);
						intent.putExtra("type", "app:vote");
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:activity".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroHomeAction.class);
						intent.putExtra("type", "app:activity");
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:survey".equals(app.getUrl())) {
						intent.setClass(context, DrabeTroHomeSurvey.class);
						intent.putExtra("type", "app:survey");
						context.startActivity(intent);
						ShareHelper.applyTransition(context, 0);
					} else if ("app:weibo".equals(app.getUrl())) {
						AppConfig appConfig = AppUtils.loadAppConfig(context);
						// Weibo opens only when the saved config has the enabled flag set to 1 and
						// names a platform. Otherwise a dialog says it can't be used.
						if ((appConfig.getWeiboEnabled() == 1) && !AppUtils.isEmptyString(appConfig.getWeiboPlatform())) {
							intent.setClass(context, DrabeTroWeibo.class);
							context.startActivity(intent);
							ShareHelper.applyTransition(context, 0);
						} else {
							AppUtils.showAlertDialog(context, context.getString(R.string.WenXinTip),
									context.getString(R.string.WeiboNotCanUse));
						}
					} else {
						if (app.getUrl().contains("http://") || app.getUrl().contains("https://")) {
							intent.putExtra("content", app.getUrl());
							intent.setClass(context, DrabeTroLinkErWeiMa.class);
							context.startActivity(intent);
							ShareHelper.applyTransition(context, 0);
						} else {
							AppUtils.showAlertDialog(context, context.getString(R.string.WenXinTip),
									context.getString(R.string.NotCanUse));
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Swaps the image view for the text view and draws the given icon string into it through
		 * ThemeUtils.
		 */
		private void applyIconStyle(AppItemHolder h, int iconRes) {
			h.icon.setVisibility(View.GONE);
			h.iconText.setVisibility(View.VISIBLE);
			ThemeUtils.setIconText(context, h.iconText, iconRes);
		}

		class AppItemHolder {
			RelativeLayout layout;
			ImageView icon;
			TextView title;
			TextView iconText;
		}
	}

	private class PhotoPickerListener implements DialogInterface.OnClickListener {
		/**
		 * Starts empty. It is set by openCamera before launch, and by loadImageFromIntent after a
		 * gallery image decodes.
		 */
		private String photoPath = "";

		public String getPhotoPath() {
			return this.photoPath;
		}

		public void setPhotoPath(String photoPath) {
			this.photoPath = photoPath;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Dialog positions 0, 1 and 2 map to take photo, choose from gallery and clear photo.
			// Any other position just closes the dialog.
			switch (which) {
			case 0: // 拍照获取照片
				openCamera();
				break;
			case 1: // 从相册中选择图片
				openGallery();
				break;
			case 2: // 清除头像
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(getString(R.string.WenXinTip));
				b.setMessage(activity.getString(R.string.SureToClearPhoto));
				b.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing changes only the local state: the saved cache key is blanked
						// and the image emptied, with no server call.
						headerChanged = false;
						UserInfo u = AppUtils.loadUserInfo(activity);
						u.setCacheKey("");
						AppUtils.saveUserInfo(activity, u);
						headerImage.setImageBitmap(null);
					}
				});
				b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				b.create().show();
				break;
			default:
				dialog.dismiss();
			}
		}

		private void openCamera() {
			if (ImageFileUtils.isSdCardMounted()) {
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The file name is the current time in milliseconds, so each capture gets a new
				// file.
				String fileName = System.currentTimeMillis() + ".jpg";
				try {
					String path = ImageFileUtils.getMobilePath(fileName);
					File out = new File(path);
					Uri imageUri = FileUriUtils.getUriForFile(activity, out);
					// The path is stored before launch because the request-0 branch of
					// onActivityResult reads it back to find the photo.
					photoListener.setPhotoPath(path);
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				} catch (FileNotFoundException e) {
					// 无法创建输出文件时仍然打开相机
				}
				// The camera is started even if making the output file failed. In that case there
				// is no EXTRA_OUTPUT, and photoPath keeps its previous value.
				startActivityForResult(imageCaptureIntent, 0);
			} else {
				Toast.makeText(activity, getString(R.string.InsertSD), Toast.LENGTH_LONG).show();
			}
		}

		private void openGallery() {
			// Asks for any openable image through a chooser. Request code 1 sends the result to
			// loadImageFromIntent.
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
			innerIntent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(innerIntent, activity.getString(R.string.ChoosePhoto)),
					1);
		}
	}

}
