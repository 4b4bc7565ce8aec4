/*
 * Full-screen-capable player for one video whose file path and list position arrive in the
 * launching intent. The delete button sends the position back as RESULT_OK and then closes like
 * the back button, releasing the player first. The lock button pins the screen orientation, the
 * zoom button forces the opposite orientation and hands rotation back to the sensor one second
 * later, and onConfigurationChanged keeps the landscape flag and the fullscreen layout in step
 * with the real orientation. The back key unwinds these states one at a time: it unlocks first,
 * then leaves landscape, and only then exits.
 */
package com.valnorel.mobile.activity.pic;

import android.annotation.TargetApi;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.DrabeTroAbscractActivity;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;

/**
 * 视频详情
 *
 */
public class NewsBrokeVideoActivity extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private TextView backText;
	private TextView titleText;
	// video
	private VideoDetailView videoView;
	private String path;
	/**
	 * List position given by the caller; it is sent back unchanged when the video is deleted.
	 */
	private int position;

	/**
	 * Title area that is hidden in fullscreen and shown again in portrait.
	 */
	private RelativeLayout titleLayout;

	/**
	 * 锁定按钮
	 */
	private boolean locked = false;
	/**
	 * 横竖屏标记
	 */
	private boolean landscape = false;

	@Override
	protected int getLayoutId() {

		return R.layout.aty_newsbrokevideo;

	}

	/**
	 * Type 0 resumes, 1 pauses and 2 releases the player; any other value, or a missing view, does
	 * nothing.
	 */
	public void controlVideo(int type) {
		if (videoView != null) {
			if (type == 0) {
				videoView.restorePlayback();
			} else if (type == 1) {
				videoView.pausePlayback();
			} else if (type == 2) {
				videoView.release();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout title_layout = (RelativeLayout) findView(R.id.title_layout);
		IconFontUtil.initTitleBar(this, R.id.title_layout);
		backText = (TextView) findView(R.id.back_text);
		backText.setOnClickListener(this);
		IconFontUtil.setIconText(this, backText, R.string.txicon_goback_btn);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("视频详细");
		videoView = (VideoDetailView) findView(R.id.newsbrokevideo_videoplayview);
		videoView.setOnViewListenter(this);
		findView(R.id.newsbrokevideo_delete).setOnClickListener(this);
		titleLayout = (RelativeLayout) findView(R.id.newsbrokevideo_title_layout);
		// Falls back to 0 when the caller passed no position.
		position = getIntent().getIntExtra("position", 0);
		path = getIntent().getStringExtra("path");
		videoView.setVideoSource(path, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No break here: after the result is set, control falls through into the back case, so
		// deleting also releases the player and finishes.
		case R.id.newsbrokevideo_delete:// 删除视频
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
		case R.id.back_text:
			exit();
			break;
		// Toggles the lock and its icon, then pins or frees the orientation; on API 18 and later
		// the system can lock the current orientation, while older versions need it worked out
		// from the display rotation.
		case R.id.ib_lock_button:// 锁定按钮
			if (!locked) {
				locked = true;
				v.setBackgroundResource(R.drawable.ic_locked);
			} else {
				locked = false;
				v.setBackgroundResource(R.drawable.ic_lock);
			}
			int orientation = 0;
			if (locked) {
				if (Build.VERSION.SDK_INT >= 18) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
				} else {
					orientation = getSensorOrientation();
				}
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			}
			setRequestedOrientation(orientation);

			break;
		// Ignored while locked; otherwise forces the opposite orientation and changes the
		// fullscreen layout now instead of waiting for the configuration callback.
		case R.id.viewzoom:// 全屏按钮
			if (locked) {
				return;
			}
			if (landscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				exitFullscreen();
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				enterFullscreen();
			}
			// Without this the forced orientation would stay and the user could no longer rotate
			// the device.
			unlockOrientationLater();
			break;
		}
	}

	/**
	 * The player is released before finishing so playback stops with the screen.
	 */
	private void exit() {
		controlVideo(2); // 退出处理
		finish();
		ActivityTransition.animate(NewsBrokeVideoActivity.this, 1);
	}

	/**
	 * 根据屏幕方向和朝向获取传感器朝向
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getSensorOrientation() {
		// Width and height are measured in the current rotation, so at 90 or 270 degrees they are
		// swapped relative to the device's natural orientation and the result is flipped back.
		// Example: a phone held sideways at ROTATION_90 reports 1920x1080, which reads as
		// landscape, flips to a natural portrait, and the portrait table then maps ROTATION_90 to
		// SCREEN_ORIENTATION_LANDSCAPE.
		int orientation;

		// 获取当前屏幕旋转角度
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int rotation = getDisplayRotation();
		int width = display.getWidth();
		int height = display.getHeight();
		// This starting value is always overwritten by the width and height test below.
		int naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;

		if (width > height) {
			naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			naturalOrientation = Configuration.ORIENTATION_PORTRAIT;
		}

		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			naturalOrientation = naturalOrientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT
					: Configuration.ORIENTATION_LANDSCAPE;
		}

		if (naturalOrientation == Configuration.ORIENTATION_PORTRAIT) {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			// A rotation value outside the four Surface constants yields 0.
			default:
				orientation = 0;
				break;
			}
		} else {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			default:
				orientation = 0;
				break;
			}
		}

		return orientation;
	}

	/**
	 * 获取当前屏幕旋转角度
	 *
	 * @return 0表示是正常方向
	 */
	private int getDisplayRotation() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 8) {
			try {
				// getRotation is looked up by reflection; any exception, including a missing
				// method, falls back to ROTATION_0.
				return (Integer) display.getClass().getDeclaredMethod("getRotation").invoke(display);
			} catch (Exception e) {
				return Surface.ROTATION_0;
			}
		} else {
			// Below API 8 the older getOrientation value is used as the rotation.
			return display.getOrientation();
		}
	}

	/** 横屏切换全屏 */
	private void enterFullscreen() {
		// Does nothing while the player view is missing, so the title bar and window flags stay as
		// they are.
		if (videoView != null) {
			titleLayout.setVisibility(View.GONE);
			videoView.setLandscape();
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** 退出全屏切换竖屏 */
	private void exitFullscreen() {
		if (videoView != null) {
			titleLayout.setVisibility(View.VISIBLE);
			videoView.setPortrait();
			// Only the bits in the mask change, and the mask is FLAG_FULLSCREEN, so this clears
			// fullscreen mode.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** 1秒后解锁 */
	private void unlockOrientationLater() {
		// The Handler binds to the looper of the calling thread, here the UI thread, so the
		// orientation change runs on that thread about 1000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-back keys keep their normal handling; back is always consumed below.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (!locked) {
			if (landscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				exitFullscreen();
				unlockOrientationLater();
			} else {
				exit();
			}
		} else {
			// While locked, back only unlocks, restores the icon, returns rotation to the sensor
			// and shows a toast; the screen stays open.
			locked = false;
			findView(R.id.ib_lock_button).setBackgroundResource(
					R.drawable.ic_lock);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			ToastUtil.show(getApplication(), "已解锁");
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for changes the activity declares it handles itself. This is the
		// only place landscape is set, so the zoom and back handling depend on it; the orientation
		// is read from the current resources rather than from newConfig.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape = true;
			enterFullscreen();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			landscape = false;
			exitFullscreen();
		}
		super.onConfigurationChanged(newConfig);
	}

}
