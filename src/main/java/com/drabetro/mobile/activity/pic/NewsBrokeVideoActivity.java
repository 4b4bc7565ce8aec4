/*
 * Plays one video passed in through the intent and lets the user rotate it, lock the orientation
 * or delete it. onCreate reads the path and list position from the extras and hands the path to
 * the video view. The zoom button forces landscape or portrait, and onConfigurationChanged then
 * records the new orientation in landscape and switches the title bar and the fullscreen flag to
 * match. The lock button pins the current orientation; while locked, zoom is ignored and the first
 * back press only unlocks. Leaving through the back text, the back key or delete releases the
 * player first, and delete also returns the position with RESULT_OK.
 */
package com.drabetro.mobile.activity.pic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;

import java.lang.reflect.Method;

/**
 * 爆料 视频播放
 */

public class NewsBrokeVideoActivity extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	private String path;
	/**
	 * Index taken from the "position" extra and sent back unchanged when the video is deleted, so
	 * the caller can tell which item to drop.
	 */
	private int position;

	/**
	 * 标题布局
	 */
	private RelativeLayout videoTitleLayout, titleLayout;
	/**
	 * 标题名称
	 */
	private TextView backText, titleText;
	/**
	 * 视频播放
	 */
	private VideoDetailView videoView;
	/**
	 * 锁屏
	 */
	private boolean locked = false;
	/**
	 * 全屏旋转
	 */
	private boolean landscape = false;

	/**
	 * Releases the player through handleVideoAction(2) before finishing, then applies the exit
	 * transition.
	 */
	private void exitActivity() {
		handleVideoAction(2);
		finish();
		ShareHelper.applyTransition(this, 1);
	}

	private void restoreSensorOrientation() {
		// After a forced orientation change, waits one second and then hands orientation back to
		// the sensor so physical rotation works again; without the delay the sensor setting would
		// replace the forced one at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 1000);
	}

	/**
	 * 全屏
	 */
	private void enterFullScreen() {
		if (videoView != null) {
			videoTitleLayout.setVisibility(View.GONE);
			videoView.setLandscape();
			// setFlags changes only the bits in the mask, so this sets just FLAG_FULLSCREEN.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * 竖屏
	 */
	private void exitFullScreen() {
		if (videoView != null) {
			videoTitleLayout.setVisibility(View.VISIBLE);
			videoView.setPortrait();
			// The mask is FLAG_FULLSCREEN, so only that bit changes; FLAG_LAYOUT_NO_LIMITS lies
			// outside the mask and is ignored, which leaves fullscreen cleared.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Maps the current display rotation to a fixed screen orientation.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getLockedOrientation() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		int rotation = getDisplayRotation();
		int width = display.getWidth();
		int height = display.getHeight();

		// Example: a phone turned sideways reports rotation 90 at 1920x1080, so wide is true,
		// naturalLandscape is false and the second switch returns LANDSCAPE; a tablet at rotation
		// 0 reporting 1280x800 is wide in its natural rotation and takes the first switch.
		boolean wide = width > height;
		// Devices whose natural orientation is landscape report wide sizes at rotation 0/180
		boolean naturalLandscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) ? !wide : wide;
		if (naturalLandscape) {
			switch (rotation) {
				case Surface.ROTATION_0:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				case Surface.ROTATION_180:
					// Reverse orientations exist only from FROYO on, so older releases fall back
					// to the plain orientation of the same axis.
					return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
							? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				case Surface.ROTATION_270:
					return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO
							? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				default:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		switch (rotation) {
			case Surface.ROTATION_0:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case Surface.ROTATION_180:
				return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO
						? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_270:
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
						? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}

	private int getDisplayRotation() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Before FROYO the rotation comes from getOrientation; later releases call getRotation by
		// reflection, and any failure leaves 0, which getLockedOrientation treats as the natural
		// rotation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return display.getOrientation();
		} else {
			int rotation = 0;
			try {
				Class<?> cls = display.getClass();
				Method method = cls.getDeclaredMethod("getRotation");
				rotation = (Integer) method.invoke(display);
			} catch (Exception e) {
				// falls back to rotation 0
			}
			return rotation;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_newsbrokevideo;
	}

	/**
	 * Maps a code to a player action: 0 restores, 1 pauses and 2 releases; any other value, or a
	 * missing video view, does nothing.
	 */
	public void handleVideoAction(int state) {
		if (videoView == null) return;
		if (state == 0) {
			videoView.restoreVideo();
		} else if (state == 1) {
			videoView.pauseVideo();
		} else if (state == 2) {
			videoView.release();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_text:
			// Both buttons leave the screen, but only delete sets RESULT_OK with the position; the
			// back text finishes with whatever result was set before.
			case R.id.newsbrokevideo_delete: {
				if (v.getId() == R.id.newsbrokevideo_delete) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					setResult(Activity.RESULT_OK, intent);
				}
				exitActivity();
				break;
			}
			case R.id.ib_lock_button: {
				int orientation;
				if (!locked) {
					locked = true;
					v.setBackgroundResource(R.drawable.ic_locked);
					// From JELLY_BEAN_MR2 on the current orientation can be locked directly; older
					// releases need it turned into a fixed orientation by getLockedOrientation.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
					} else {
						orientation = getLockedOrientation();
					}
				} else {
					locked = false;
					v.setBackgroundResource(R.drawable.ic_lock);
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				}
				setRequestedOrientation(orientation);
				break;
			}
			case R.id.viewzoom:
				// Zoom is ignored while locked, so it cannot override the pinned orientation.
				if (locked) {
					return;
				}
				// landscape is not changed here; onConfigurationChanged updates it once the
				// rotation happens, and restoreSensorOrientation frees the orientation a second
				// later.
				if (landscape) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					exitFullScreen();
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					enterFullScreen();
				}
				restoreSensorOrientation();
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Configuration newconfig = getResources().getConfiguration();
		// Only landscape and portrait change state; any other orientation value leaves landscape
		// and the layout as they are.
		if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape = true;
			enterFullScreen();
		} else if (newconfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			landscape = false;
			exitFullScreen();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// title layout
		titleLayout = findView(R.id.title_layout);
		ThemeUtils.setBackgroundColorById(this, R.id.title_layout);

		backText = findView(R.id.back_text);
		backText.setOnClickListener(this);
		ThemeUtils.setIconText(this, backText, R.string.txicon_goback_btn);

		titleText = findView(R.id.title_text);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("视频详细");

		videoView = findView(R.id.newsbrokevideo_videoplayview);
		videoView.setOnViewListenter(this);

		findView(R.id.newsbrokevideo_delete).setOnClickListener(this);
		videoTitleLayout = findView(R.id.newsbrokevideo_title_layout);

		// Missing extras give position 0 and a null path.
		position = getIntent().getIntExtra("position", 0);
		path = getIntent().getStringExtra("path");
		videoView.setVideo(path,"");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by state: while locked it only unlocks and shows a toast, in landscape
		// it returns to portrait, and only in portrait does it leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!locked) {
				if (landscape) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					exitFullScreen();
					restoreSensorOrientation();
				} else {
					exitActivity();
				}
			} else {
				locked = false;
				findView(R.id.ib_lock_button).setBackgroundResource(R.drawable.ic_lock);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				ToastUtil.showToast(getApplication(), "已解锁");
			}
			// Consuming the key keeps the default back handling from finishing the activity
			// without releasing the player.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
