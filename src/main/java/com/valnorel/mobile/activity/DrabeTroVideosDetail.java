/*
 * Shows one video item's detail page and plays its video. It reads a content id and an item from
 * the launching intent, loads the detail from the API on a background thread or from a stored JSON
 * file when offline, then binds the text and starts the video view. The worker thread, media
 * callbacks and a one-second timer reach the UI through one Handler whose codes 0 to 4 show the
 * load error, bind data, warn about a missing id, tick the progress bar or toggle the controls.
 * Swipes, seek bar drags and buttons all act on that one video view. onCreate must call
 * initIntentData, initViews and initState in that order, because each step uses fields set by the
 * one before.
 */
package com.valnorel.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.valnorel.mobile.R;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.exception.ApiException2;
import com.valnorel.mobile.entity.AppConfig;
import com.valnorel.mobile.entity.DrabeTroItemBase;
import com.valnorel.mobile.entity.FavoriteItem;
import com.valnorel.mobile.entity.NewsDealRecord;
import com.valnorel.mobile.entity.OfflineItem;
import com.valnorel.mobile.entity.VideoDetail;
import com.valnorel.mobile.db.FavDBHelper;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.db.OfflineDBHelper;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.DensityUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.view.FullScreenVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for every toolbar, share popup and player button, and it
 * routes them all through the one onClick switch below.
 */
@SuppressLint("ShowToast")
public class DrabeTroVideosDetail extends DrabeTroAbscractActivity implements
		OnClickListener {

	private RelativeLayout topBarLayout;
	private ScrollView descLayout;
	private LinearLayout titleLayout, bottomToolLayout;
	private View bottomToolLayout1;
	private ImageView zoomButton, backButton, collectButton, playCoverButton,
			loadingImage;
	private FullScreenVideoView videoView;
	private View upperLayout, bottomLayout;
	private SeekBar seekBar;
	private TextView playTimeView, totalTimeView, sourceTitleView,
			detailTitleView, descriptionView, commentCountView, videoTitleView,
			favoriteButton;
	private Timer progressTimer;
	private ImageView playButton;
	private LayoutInflater layoutInflater;
	private View sharePopupView;
	private PopupWindow sharePopup;
	private Activity activity;
	private Toast toast;
	/**
	 * Stays 0 unless the intent carries a nonzero "contentid"; with 0, initState sends message 2
	 * instead of loading, and the comment and favorite actions refuse to run.
	 */
	private int contentId = 0;
	/**
	 * startPlayback seeks here after starting, but only when the value is nonzero.
	 */
	private int savedPosition;

	/**
	 * Pixel size of the screen from DensityUtil; onConfigurationChanged swaps the readings in
	 * landscape, and swipe seeking divides by screenWidth.
	 */
	private float screenWidth;
	private float screenHeight;
	private DisplayMetrics displayMetrics;
	/**
	 * Set from the "offlilne" extra; loadVideoData checks it only when no network is available.
	 */
	private boolean offlineMode = false;

	/**
	 * Chooses between enterFullScreen and exitFullScreen on the zoom button, and whether the back
	 * key leaves full screen or finishes.
	 */
	private boolean isFullScreen = false;
	private VideoDetail videoDetail;
	/**
	 * Copied into a FavoriteItem when the user adds this video to favorites.
	 */
	DrabeTroItemBase drabeTroItem = new DrabeTroItemBase();
	private LinearLayout loadingLayout;
	private Animation loadingAnimation;

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread even when
	 * DetailLoadThread or the timer sends the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showLoadError();
				break;
			case 1:
				hideLoading();
				bindVideoData();
				break;
			case 2:
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			case 3:
				// While a seek waits for buffering, each tick checks whether the buffer has passed
				// the requested percent or is full. For example, a request for 60 with the buffer
				// at 45 keeps waiting; once the buffer reaches 61 the video starts, seeks, and the
				// pending state is cleared.
				if (seekPending) {
					if (pendingSeekPercent < videoView.getBufferPercentage()
							|| videoView.getBufferPercentage() >= 100) {
						hideLoading();
						videoView.start();
						videoView.seekTo(pendingSeekPosition);
						seekPending = false;
						pendingSeekPercent = 0;
						pendingSeekPosition = 0;
					}
				} else
					updateProgress();
				break;
			case 4:
				toggleControls();
				break;
			default:
				break;
			}
		};
	};

	// 等待seek时缓冲的百分比
	private int pendingSeekPercent;

	// 等待seek的位置
	private int pendingSeekPosition;

	// 是否正在等待缓冲完再进行seek
	private boolean seekPending = false;

	// seekbar监听器
	private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

		// The hide task was removed when the drag began, so the controls stay up during the drag
		// and hide 5 seconds after release.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 重新触发定时任务
			handler.postDelayed(hideControlsRunnable, 5000);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 移除隐藏控制条的任务
			handler.removeCallbacks(hideControlsRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// setProgress calls from updateProgress and the swipe seeks also reach this listener
			// with fromUser false; returning here stops them from seeking the video again.
			if (!fromUser)
				return;
			// 计算出点击位置
			final int position = videoView.getDuration() * progress / 100;
			// 大于当前缓冲位置
			if (progress > videoView.getBufferPercentage()) {
				// 展示loading界面
				showLoading();
				// 暂停视频
				videoView.pause();
				// 立即设置seekbar的进度
				DrabeTroVideosDetail.this.seekBar.setProgress(progress);
				// 立即设置时间
				playTimeView.setText(formatTime((long) position));
				// 保存进度信息
				pendingSeekPercent = progress;
				pendingSeekPosition = progress * videoView.getDuration() / 100;
				// 标记为等待中
				seekPending = true;
			}
			// 在当前缓冲范围内，直接seek
			else {
				// The target is already buffered, so the seek happens at once and playback keeps
				// its current play or pause state.
				videoView.seekTo(position);
			}
		}
	};

	// 隐藏播放控制条的thread
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			toggleControls();
		}
	};

	// 视频地址
	private String videoUrl = "";

	// 手指按下时的x
	private int downX;

	// 手指按下时的y
	private int downY;

	/**
	 * Minimum movement in pixels before a touch counts as a swipe; initPlayerSettings sets it from
	 * 18 dp.
	 */
	private int touchSlop;

	// 当前敲到的x
	private float lastTouchX;

	// 当前敲到的y
	private float lastTouchY;

	// 屏蔽误触
	private boolean isTap = true;

	// 是否可以播放视频
	private boolean videoPlayable = true;

	// 控制触摸的listener
	private OnTouchListener videoTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 获取x,y坐标
			float x = event.getX();
			float y = event.getY();
			// Returning true for every action keeps the whole gesture, including MOVE and UP,
			// coming to this listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
				lastTouchY = y;
				downX = (int) x;
				downY = (int) y;
				break;
			case MotionEvent.ACTION_MOVE:
				// 增量x
				float xDiff = x - lastTouchX;
				// 增量y
				float yDiff = y - lastTouchY;
				// x距离
				float absX = Math.abs(xDiff);
				// y距离
				float absY = Math.abs(yDiff);
				// 是否为竖直方向的移动
				boolean isVertical;
				// 在x,y的移动都大于最小的间距
				if (absX > touchSlop && absY > touchSlop) {
					// When both axes pass the slop, the larger one wins: absX 30 and absY 50 count
					// as vertical, and vertical moves do not seek.
					isVertical = absX < absY ? true : false;
				}
				// 在y上的移动大于最小的间距
				else if (absX < touchSlop && absY > touchSlop) {
					isVertical = true;
				}
				// 在x上的移动大于最小的间距
				else if (absX > touchSlop && absY < touchSlop) {
					isVertical = false;
				}
				// 移动幅度都未达到要求
				else {
					// Leaving before the last point is updated lets small moves add up from the
					// last accepted point until one axis passes the slop. An axis that exactly
					// equals the slop matches none of the branches above.
					break;
				}
				// Only horizontal movement seeks; a vertical move just advances the reference
				// point below.
				if (!isVertical) {
					// 向右移动
					if (xDiff > 0) {
						seekForward(absX);
					} else if (xDiff < 0) {
						seekBackward(absX);
					}
				}
				// Each move is measured from the previous accepted point, so a long swipe seeks in
				// steps rather than from the down point again.
				lastTouchX = x;
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_UP:
				// 判断是否是单击
				if (Math.abs(x - downX) > touchSlop
						|| Math.abs(y - downY) > touchSlop) {
					isTap = false;
				}
				lastTouchX = 0;
				lastTouchY = 0;
				downX = 0;
				// 处理单击事件
				if (isTap && videoPlayable) {
					toggleControls();
				}
				// Reset for the next gesture, because isTap is only ever cleared inside this UP
				// branch.
				isTap = true;
				break;
			}
			return true;
		}
	};

	/**
	 * 播放seek到的时间
	 * 
	 * @param interval
	 *            移动的x距离
	 */
	private void seekBackward(float interval) {
		// The offset is the swipe's share of the screen width applied to the duration. With
		// screenWidth 1080, a 54 px swipe and a duration of 600000 ms, the video moves back 54 /
		// 1080 * 600000 = 30000 ms.
		int time = videoView.getCurrentPosition()
				- (int) (interval / screenWidth * videoView.getDuration());
		videoView.seekTo(time);
		// This setProgress reaches the seek bar listener with fromUser false, so it does not seek
		// a second time.
		seekBar.setProgress(time * 100 / videoView.getDuration());
		playTimeView.setText(formatTime((long) time));
	}

	/**
	 * 播放seek到的时间
	 * 
	 * @param interval
	 *            移动的x距离
	 */
	private void seekForward(float interval) {
		// Mirror of seekBackward: a 54 px swipe on a 1080 px wide screen moves a 600000 ms video
		// forward by 30000 ms.
		int time = videoView.getCurrentPosition()
				+ (int) (interval / screenWidth * videoView.getDuration());
		videoView.seekTo(time);
		seekBar.setProgress(time * 100 / videoView.getDuration());
		playTimeView.setText(formatTime((long) time));
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingImage.clearAnimation();
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(loadingAnimation);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		// Using UTC makes the millisecond count format as elapsed time, not local clock time.
		// Hours are not shown, so 3725000 ms prints as 02:05.
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/**
	 * Must run first: it sets activity and toast, which later setup steps and onClick use.
	 */
	private void initIntentData() {
		// 将此activity放入容器里
		ActivityRegistry.addActivity(this);
		// 当前activity
		activity = DrabeTroVideosDetail.this;
		// toast
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		// 屏幕信息displayMetrics
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 0 is also the fallback value, so a missing extra and an explicit 0 both leave contentId
		// at 0.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		// A failed cast leaves drabeTroItem null. The field default is overwritten by whatever the
		// extra holds, including null.
		try {
			drabeTroItem = (DrabeTroItemBase) getIntent().getSerializableExtra(
					"mDrabeTroItemBase");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both reads use the key exactly as spelled here; a launcher that writes any other
		// spelling leaves offlineMode false.
		if (getIntent().getBooleanExtra("offlilne", false)) {
			offlineMode = getIntent().getBooleanExtra("offlilne", false);
		}

		// Gives videoDetail a non-null value before any load finishes, so onClick can call its
		// getters right away.
		videoDetail = new VideoDetail();

	}

	/**
	 * Needs favoriteButton from initViews and the player views from findVideoViews, and it
	 * replaces the favorited icon that initViews sets by default with the database state.
	 */
	private void initState() {
		FavDBHelper helper = new FavDBHelper(activity);
		if (helper.isFavorited(contentId)) {
			IconFontUtil.setIcon(activity, favoriteButton,
					R.string.txicon_favorited, R.color.black);
		} else {
			IconFontUtil.setIcon(activity, favoriteButton,
					R.string.txicon_to_favorite, R.color.black);
		}
		helper.closeDb();

		// Message 2 only shows the wrong_data_null toast; no load starts without an id.
		if (contentId != 0) {
			loadVideoData();
		} else {
			AppUtils.sendMessage(handler, 2);
		}
		// Registers the player listeners and creates progressTimer, which startProgressTimer
		// depends on being non-null.
		initPlayerSettings();

	}

	/**
	 * Called from findVideoViews after backButton and playCoverButton are found, which
	 * hideVideoCover needs.
	 */
	private void initLoadingViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.linelayout);
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingImage = (ImageView) findViewById(R.id.imgdialog);
		loadingAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.loading_animation);
		hideVideoCover();
	}

	/**
	 * The popup is as wide as the screen and 350 pixels tall. Its four buttons route to onClick,
	 * where each share branch dismisses it.
	 */
	private void initSharePopup() {
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// 加载弹出框的布局
		sharePopupView = layoutInflater
				.inflate(R.layout.share_pop_layout, null);

		// 反正就是创建这个弹出框得了(参数2 3：指的是弹出框的宽度和高度)

		sharePopup = new PopupWindow(sharePopupView,
				displayMetrics.widthPixels, 350);

		// 对弹出框的每个组件进行事件的监听
		sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_sms_btn).setOnClickListener(
				this);
		sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(
				this);
		sharePopupView.findViewById(R.id.share_sina_btn)
				.setOnClickListener(this);

	}

	/**
	 * 初始化播放器设置
	 */
	private void initPlayerSettings() {
		// 初始化宽高
		screenWidth = DensityUtil.getScreenWidth(this);
		screenHeight = DensityUtil.getScreenHeight(this);
		// 初始化最小滑动间距
		touchSlop = DensityUtil.dip2px(this, 18.0F);
		// 设置播放按钮点击事件
		playButton.setOnClickListener(this);
		// 设置seekbar监听器
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		zoomButton.setOnClickListener(this);
		playCoverButton.setOnClickListener(this);
		// 初始化定时器
		progressTimer = new Timer();
	}

	/**
	 * Looks up the player controls; initViews calls it last, after the share popup is built.
	 */
	private void findVideoViews() {
		videoView = (FullScreenVideoView) findViewById(R.id.videoview);
		playTimeView = (TextView) findViewById(R.id.play_time);
		totalTimeView = (TextView) findViewById(R.id.total_time);
		playButton = (ImageView) findViewById(R.id.play_btn);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		upperLayout = findViewById(R.id.upper_layout);
		bottomLayout = findViewById(R.id.bottom_layout);
		zoomButton = (ImageView) findViewById(R.id.viewzoom);
		backButton = (ImageView) findViewById(R.id.videoback);
		playCoverButton = (ImageView) findViewById(R.id.playvideo);
		videoTitleView = (TextView) findViewById(R.id.videotitle);
		initLoadingViews();
		hideVideoCover();
	}

	/**
	 * Wires the toolbar and top bar buttons to onClick and picks one of two toolbar layouts. The
	 * favorite icon set here is provisional, since initState replaces it from the favorites
	 * database.
	 */
	private void initViews() {

		// 返回
		TextView backTV = (TextView) findViewById(R.id.newsdetail_top_back);
		backTV.setOnClickListener(this);
		IconFontUtil
				.setIcon(activity, backTV, R.string.txicon_app_return,
						R.color.color_999999);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		descLayout = (ScrollView) findViewById(R.id.dec_layout);
		bottomToolLayout = (LinearLayout) findViewById(R.id.bottom_tool_layout);
		bottomToolLayout1 = findViewById(R.id.bottom_tool_layout1);
		sourceTitleView = (TextView) findViewById(R.id.video_from_title);
		detailTitleView = (TextView) findViewById(R.id.video_detail_title);
		descriptionView = (TextView) findViewById(R.id.description_tv);

		/**
		 * 初始化底部工具栏
		 */
		TextView commentImgbtnTextView = (TextView) findViewById(R.id.tool_comment_imgBtn);
		commentImgbtnTextView.setOnClickListener(this);
		TextView backImgbtnTextView = (TextView) findViewById(R.id.tool_back_imgBtn);
		backImgbtnTextView.setOnClickListener(this);
		favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favoriteButton.setOnClickListener(this);
		TextView shareImgBtnTextView = (TextView) findViewById(R.id.tool_free_imgBtn);
		shareImgBtnTextView.setOnClickListener(this);

		IconFontUtil.setIcon(activity, backImgbtnTextView,
				R.string.txicon_goback_btn, R.color.black);
		IconFontUtil.setIcon(activity, commentImgbtnTextView,
				R.string.txicon_comment_btn, R.color.black);
		IconFontUtil.setIcon(activity, favoriteButton, R.string.txicon_favorited,
				R.color.black);
		IconFontUtil.setIcon(activity, shareImgBtnTextView, R.string.txicon_share_btn,
				R.color.black);

		topBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);

		collectButton = (ImageView) findViewById(R.id.newsdetail_bottom_operation_collect);
		collectButton.setOnClickListener(this);
		// With the bottom toolbar, layout1 shows and the top bar and layout2 are hidden; otherwise
		// layout2 and the top bar show, and only then are its share and write-comment buttons
		// given listeners.
		if (AppUtils.useBottomToolbar()) {
			bottomToolLayout1.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_tool_layout2).setVisibility(View.GONE);
			topBarLayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.bottom_tool_layout2).setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.VISIBLE);
			bottomToolLayout1.setVisibility(View.GONE);
			TextView writeCommentTV = (TextView) findViewById(R.id.newsdetail_bottom_operation_write);
			IconFontUtil.setIcon(activity, writeCommentTV, R.string.txicon_reply_btn,
					R.color.color_999999);
			findViewById(R.id.newsdetail_bottom_operation_share)
					.setOnClickListener(this);
			findViewById(R.id.newsdetail_bottom_operation_write_layout)
					.setOnClickListener(this);
		}

		commentCountView = (TextView) findViewById(R.id.newsdetail_top_commentnum);
		commentCountView.setOnClickListener(this);
		initSharePopup();
		findVideoViews();
	}

	@SuppressLint("ShowToast")
	private void playVideo(final String videoUrl, final boolean instantStart) {
		showLoading();
		videoView.setVideoPath(videoUrl);
		videoView.requestFocus();
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// The int addition runs before the string concatenation, so the two codes are
				// logged as their sum; for example, 1 and -1004 log as -1003.
				AppUtils.log(arg1 + arg2 + "");
				AppUtils.sendMessage(handler, 0);
				return false;
			}
		});

		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {

				hideLoading();

				// A zero duration after prepare is treated as unplayable and shown as a load
				// error.
				if (videoView.getDuration() != 0) {
					// With instantStart the cover is hidden and playback starts; otherwise the
					// play cover waits for a tap on playvideo.
					if (instantStart) {
						hideVideoCover();
						startPlayback();
					} else {
						showPlayCover();
					}
					videoPlayable = true;
				} else {
					showLoadError();
				}
			}
		});

	
		// Resets the position text and the seek bar to the start and shows the play cover again.
		// The second setImageResource wins, so the button ends on video_btn_on.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setImageResource(R.drawable.video_btn_down);
				playTimeView.setText("00:00");
				seekBar.setProgress(0);
				showPlayCover();
				playButton.setImageResource(R.drawable.video_btn_on);
				hideLoading();
			}
		});

		videoView.setOnTouchListener(videoTouchListener);
	}

	/**
	 * Marks the item as read (liked 0, read 1) before loading, but only if no record for this id
	 * exists yet, so an earlier record is never overwritten.
	 */
	private void loadVideoData() {

		NewsDealRecord record = new NewsDealRecord();
		record.setContentId(contentId);
		record.setLiked(0);
		record.setRead(1);
		NewsDealDBHelper helper = new NewsDealDBHelper(this);
		if (!helper.hasRecord(contentId)) {
			helper.addRecord(record);
		}
		helper.closeDb();
		// The stored file is used only when there is no network and offlineMode is set; without
		// network and without offline mode, message 0 shows the error.
		if (!AppUtils.isNetworkAvailable(activity)) {
			if (offlineMode) {
				try {
					showLoading();
					OfflineDBHelper offlineHelper = new OfflineDBHelper(this);
					OfflineItem item = offlineHelper.getOfflineItem(contentId);
					offlineHelper.closeDb();
					String path = item.getFilePath();
					String json = AppUtils.readFile(path);
					JSONObject jsonObj = new JSONObject(json);
					boolean state = jsonObj.getBoolean("state");
					// If "state" is false, videoDetail stays the empty object from initIntentData,
					// but message 1 is still sent and bindVideoData runs on empty fields.
					if (state) {
						videoDetail = new VideoDetail(
								jsonObj.getJSONObject("data"),
								item.getThumbPath());
					}
					AppUtils.sendMessage(handler, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ApiException2 e) {
					e.printStackTrace();
				}

			} else {
				AppUtils.sendMessage(handler, 0);
			}
		} else {
			// DetailLoadThread does the network call off the UI thread and reports back through
			// message 1 or 0.
			showLoading();
			new DetailLoadThread(contentId).start();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos_detail;
	}

	/**
	 * Volume and menu keys return false without reaching super, so the activity's own dispatch,
	 * including onKeyDown, never sees them.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getKeyCode();
		switch (action) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			return false;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return false;
		case KeyEvent.KEYCODE_MENU:
			return false;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onClick(View v) {

		// The launching intent is reused for the comment and share screens, so its original extras
		// travel along with the ones added below.
		Intent intent = getIntent();
		String shareTitle = "";
		String shareContent = " ";
		// If any getter throws, the empty catch keeps the default "" and " " strings, and the
		// share branches still run with them.
		try {
			shareTitle = videoDetail.getTitle() + "###"
					+ videoDetail.getShareUrl() + "###"
					+ videoDetail.getDescription();
			shareContent = videoDetail.getDescription();
		} catch (Exception e) {
		}

		switch (v.getId()) {
		case R.id.newsdetail_top_back:
		case R.id.tool_back_imgBtn: {
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			finish();
			ActivityTransition.animate(activity, 1);
			break;
		}
		case R.id.newsdetail_top_commentnum:
		case R.id.newsdetail_bottom_operation_write_layout:
		case R.id.tool_comment_imgBtn: {
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			// Commenting needs a nonzero id, a detail, and nonzero allowComment, app-level comment
			// setting and topic id; any zero shows the tip dialog instead.
			if (contentId != 0 && !AppUtils.isNull(videoDetail)) {
				AppConfig mAppConfig = AppUtils.getAppConfig(activity);
				if (videoDetail.getAllowComment() != 0
						&& mAppConfig.getCommentEnabled() != 0
						&& videoDetail.getTopicId() != 0) {
					intent.setClass(activity, DrabeTroComment.class);
					intent.putExtra("title", videoDetail.getTitle());
					intent.putExtra("topicid", videoDetail.getTopicId());
					activity.startActivity(intent);
					ActivityTransition.animate(activity, 0);
				} else {
					AppUtils.showTipDialog(activity, getString(R.string.WenXinTip),
							activity.getString(R.string.CantComment));
				}
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		}
		case R.id.newsdetail_bottom_operation_collect:
		case R.id.tool_favorite_imgBtn:
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			}
			// Toggles the favorite: an existing entry is removed, otherwise a type 4 item is
			// added. The add time uses the current epoch seconds, and a formatting failure leaves
			// it unset.
			if (contentId != 0 && !AppUtils.isNull(videoDetail)) {
				FavoriteItem item = new FavoriteItem(drabeTroItem);
				item.setContentId(contentId);
				item.setType(4);
				try {
					item.setAddTime(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
				} catch (Exception e) {
				}
				FavDBHelper helper = new FavDBHelper(activity);
				if (helper.isFavorited(contentId)) {
					if (helper.removeFavorite(contentId)) {
						toast.setText(R.string.UnFav);
						IconFontUtil.setIcon(activity, favoriteButton,
								R.string.txicon_to_favorite, R.color.black);
						collectButton.setBackgroundResource(R.drawable.second_un_fav);
					}
				} else {
					if (helper.addFavorite(item)) {
						toast.setText(R.string.ToFav);
						IconFontUtil.setIcon(activity, favoriteButton,
								R.string.txicon_favorited, R.color.black);
						collectButton.setBackgroundResource(R.drawable.second_fav);
					}
				}
				helper.closeDb();
				toast.show();
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.newsdetail_bottom_operation_share:
		case R.id.tool_free_imgBtn:
			// Reads videoDetail directly, outside the try above, with the title, share URL and
			// thumbnail.
			AppUtils.share(activity, false, null, shareContent,
					videoDetail.getShareUrl(),
					videoDetail.getThumb(),
					videoDetail.getTitle());
			break;
		case R.id.share_email_btn:
			// Opens a mail chooser; the "message/rfc822" type limits the choices to apps that
			// handle email.
			Intent data = new Intent(Intent.ACTION_SEND);
			String[] tos = { "editor@mail.example" };
			String[] ccs = { "editor@mail.example" };
			data.putExtra(Intent.EXTRA_EMAIL, tos);
			data.putExtra(Intent.EXTRA_CC, ccs);
			data.putExtra(Intent.EXTRA_TEXT, shareContent);
			data.putExtra(Intent.EXTRA_SUBJECT,
					activity.getString(R.string.ShareArticalLink));
			data.setType("message/rfc822");
			startActivity(Intent.createChooser(data,
					activity.getString(R.string.Send)));
			sharePopup.dismiss();
			break;
		case R.id.share_sms_btn:
			sharePopup.dismiss();
			try {
				// "smsto:" with no recipient opens the SMS composer with only the body filled in;
				// if no app can take it, the catch shows the unavailable toast.
				Uri uri = Uri.parse("smsto:");
				Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri);
				intent1.putExtra("sms_body", shareContent);
				activity.startActivity(intent1);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		// QQ and Sina differ only in shareType; both go to DrabeTroShare with transmitOrComent 0
		// and the description as the default text.
		case R.id.share_qq_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", shareContent);
			activity.startActivity(intent);
			sharePopup.dismiss();
			break;
		case R.id.share_sina_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", shareContent);
			activity.startActivity(intent);
			sharePopup.dismiss();
			break;
		case R.id.play_btn:
			// The button image shows the state after the toggle: video_btn_down after a pause,
			// video_btn_on after a start.
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setImageResource(R.drawable.video_btn_down);
			} else {
				videoView.start();
				playButton.setImageResource(R.drawable.video_btn_on);
			}
			break;
		case R.id.viewzoom:
			if (isFullScreen)
				exitFullScreen();
			else
				enterFullScreen();
			break;
		case R.id.playvideo:
			if (videoUrl == null) {
				toast.setText(getString(R.string.videoisnull));
				toast.show();
				return;
			}
			// 切换播放控制条显示状态
			toggleControls();
			// 继续播放
			resumePlayback();
			break;
		default:
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The orientation is read from the current resources, not from newConfig. In landscape,
		// getScreenWidth is stored in screenHeight and getScreenHeight in screenWidth before the
		// video is resized to them.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFullScreen = true;
			screenHeight = DensityUtil.getScreenWidth(this);
			screenWidth = DensityUtil.getScreenHeight(this);
			zoomButton.setImageResource(R.drawable.mp_zoomout_highlight);
			videoView.resize((int) screenWidth, (int) screenHeight);
			topBarLayout.setVisibility(View.GONE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isFullScreen = false;
			if (AppUtils.useBottomToolbar()) {
				topBarLayout.setVisibility(View.GONE);
			} else {
				topBarLayout.setVisibility(View.VISIBLE);
			}
			// In portrait the video keeps the full width but its height goes back to the fixed
			// video_high dimension.
			screenWidth = DensityUtil.getScreenWidth(this);
			screenHeight = DensityUtil.getScreenHeight(this);
			zoomButton.setImageResource(R.drawable.mp_zoomout);
			videoView.resize((int) screenWidth,
					getResources().getDimensionPixelSize(R.dimen.video_high));
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: intent data and the toast first, then the views, then state that uses
		// both.
		super.onCreate(savedInstanceState);
		initIntentData();
		initViews();
		initState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除所有的消息
		handler.removeMessages(0);
		// Clearing every message and callback drops pending ticks and the hide-controls task, so
		// none of them touch the views after destroy.
		handler.removeCallbacksAndMessages(null);
		// 移除定时线程
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		// 停止播放器
		videoView.stopPlayback();
		// 清除焦点
		videoView.clearFocus();
		// 销毁绘图缓存
		videoView.destroyDrawingCache();
		// 已有保存的播放时间时，保存当前播放位置
		SharedPreferences settings = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// The position is written only if an "item" value already exists; onPause creates it when
		// the activity pauses during playback.
		int viewItem = settings.getInt("item", -1);
		if (viewItem != -1) {
			SharedPreferences.Editor edi = getSharedPreferences("data",
					MODE_PRIVATE).edit();
			edi.putInt("item", videoView.getCurrentPosition());
			edi.commit();
		}

		ActivityRegistry.removeActivity(this);
		ShareSDK.stopSDK(activity);
		System.gc();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key leaves full screen before it finishes the activity. Returning true for
		// every key means no key that reaches here falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFullScreen) {
				exitFullScreen();
			} else {
				finish();
				ActivityTransition.animate(activity, 1);
			}
		}
		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved only while playing, in the single "item" slot of the "data" preferences; the value
		// is not keyed by contentId.
		if (videoView.isPlaying()) {
			SharedPreferences.Editor edi = getSharedPreferences("data",
					MODE_PRIVATE).edit();
			edi.putInt("item", videoView.getCurrentPosition());
			edi.commit();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences settings = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		int viewItem = settings.getInt("item", -1);
		// A saved position makes the restarted activity show loading and seek there; the tick
		// hides the loading once progress is within the buffer or the video is playing.
		if (viewItem != -1) {
			if (videoView != null) {
				showLoading();
			}

			videoView.seekTo(viewItem);
		}
	}

	/**
	 * Fills the text views from videoDetail, then starts playback only when there is a video URL
	 * and a network connection.
	 */
	private void bindVideoData() {
		// 是否显示题目
		if (AppUtils.isEmpty(videoDetail.getPublishTime()
				+ videoDetail.getSource())) {
			sourceTitleView.setVisibility(View.GONE);
		} else {
			sourceTitleView.setVisibility(View.VISIBLE);
			try {
				// The braces make the first else belong to the source check and the second else
				// belong to this publish time check. An empty time shows only the source, or hides
				// the line if the source is empty too; otherwise the date and the source are shown
				// together.
				if (AppUtils.isEmpty(videoDetail.getPublishTime()))
					if (AppUtils.isEmpty(videoDetail.getSource())) {
						sourceTitleView.setVisibility(View.GONE);
					} else {
						sourceTitleView.setText(videoDetail.getSource());
					}
				else {
					// The publish time is parsed as epoch seconds and multiplied by 1000 for Date.
					// A parse failure is caught and leaves the view visible without new text.
					sourceTitleView.setText(DateUtil.formatDate(new Date(Long
							.parseLong(videoDetail.getPublishTime()) * 1000))
							+ "   "
							+ videoDetail.getSource());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (AppUtils.isEmpty(videoDetail.getTitle())) {
			detailTitleView.setVisibility(View.GONE);
		} else {
			detailTitleView.setVisibility(View.VISIBLE);
			detailTitleView.setText(videoDetail.getTitle());
			videoTitleView.setText(videoDetail.getTitle());
		}

		// 是否显示描述
		if (AppUtils.isEmpty(videoDetail.getDescription())) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(videoDetail.getDescription());
		}

		if (AppUtils.isEmpty(videoDetail.getVideoUrl())
				|| !AppUtils.isNetworkAvailable(activity)) {
			showLoadError();
		} else {
			videoUrl = videoDetail.getVideoUrl();
			playVideo(videoUrl, true);
		}
	}

	/**
	 * The constructor argument is ignored; run reads the activity's contentId field. On an
	 * ApiException message 0 is sent, which shows the load error.
	 */
	public class DetailLoadThread extends Thread {
		public DetailLoadThread(int contentId) {

		}

		@Override
		public void run() {
			try {
				// Runs off the UI thread; it replaces the videoDetail field, and message 1 then
				// binds it on the UI thread.
				videoDetail = DrabeTro.getApi().getVideoDetail(
						contentId);
				AppUtils.sendMessage(handler, 1);
			} catch (ApiException e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 0);
			}
		}
	}

	/**
	 * Hides the title, description and bottom toolbar and requests landscape; the video is resized
	 * in onConfigurationChanged, not here.
	 */
	private void enterFullScreen() {
		isFullScreen = true;
		videoView.setLand(isFullScreen);
		descLayout.setVisibility(View.GONE);
		bottomToolLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void exitFullScreen() {
		isFullScreen = false;
		videoView.setLand(isFullScreen);
		descLayout.setVisibility(View.VISIBLE);
		bottomToolLayout.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
		// setFlags takes a value and a mask. With FLAG_FULLSCREEN as the mask and
		// FORCE_NOT_FULLSCREEN as the value, the fullscreen bit is cleared, and the force bit,
		// which is outside the mask, is not set.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Reached from onPrepared. It schedules the controls to hide after 5 seconds, shows the total
	 * time, and starts the one-second progress ticks.
	 */
	private void startPlayback() {
		videoView.start();
		if (savedPosition != 0) {
			videoView.seekTo(savedPosition);
		}
		// 5秒后自动隐藏控制条
		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 5000);
		totalTimeView.setText(formatTime(videoView.getDuration()));
		startProgressTimer();
	}

	private void hideVideoCover() {
		backButton.setVisibility(View.INVISIBLE);
		playCoverButton.setVisibility(View.INVISIBLE);
	}

	private void showPlayCover() {
		backButton.setVisibility(View.VISIBLE);
		playCoverButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The back button is reused to show the failure image. videoPlayable false stops taps from
	 * toggling the controls until a later prepare sets it back.
	 */
	private void showLoadError() {
		hideLoading();
		hideVideoCover();
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.videoloadfail);
		videoPlayable = false;
	}

	/**
	 * A video that is not fully buffered is loaded again through playVideo, whose onPrepared
	 * starts it; a fully buffered one just resumes.
	 */
	private void resumePlayback() {
		if (videoView.getBufferPercentage() != 100) {
			showLoading();
			playVideo(videoUrl, true);
		} else {
			videoView.start();
		}
		hideVideoCover();
	}

	private void startProgressTimer() {
		// Runs every 1000 ms on the timer's thread; it only sends message 3, so all view work
		// stays on the UI thread.
		progressTimer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(3);
			}
		}, 0, 1000);
	}

	/**
	 * Progress is a percent of the duration: 90000 ms of 300000 gives 30. The early return keeps
	 * this value; at position 0 or within the last 100 ms, the text and the bar reset to the
	 * start.
	 */
	private void updateProgress() {
		if (videoView.getCurrentPosition() > 0) {
			playTimeView
					.setText(formatTime((long) videoView.getCurrentPosition()));
			int progress = videoView.getCurrentPosition() * 100
					/ videoView.getDuration();
			seekBar.setProgress(progress);
			seekBar.setSecondaryProgress(videoView.getBufferPercentage());
			if (progress <= videoView.getBufferPercentage()
					|| videoView.isPlaying()) {
				hideLoading();
			}
			// 未播放到结尾时保留当前进度
			if (videoView.getCurrentPosition() <= videoView.getDuration() - 100) {
				return;
			}
		}
		playTimeView.setText("00:00");
		seekBar.setProgress(0);
	}

	/**
	 * clearAnimation cancels any running show animation first. Each layout becomes GONE only when
	 * its leave animation ends.
	 */
	private void hideControls() {
		upperLayout.clearAnimation();
		Animation upperAnimation = AnimationUtils.loadAnimation(this,
				R.anim.option_leave_from_top);
		upperAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				upperLayout.setVisibility(View.GONE);
			}
		});
		upperLayout.startAnimation(upperAnimation);

		bottomLayout.clearAnimation();
		Animation bottomAnimation = AnimationUtils.loadAnimation(this,
				R.anim.option_leave_from_bottom);
		bottomAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				bottomLayout.setVisibility(View.GONE);
			}
		});
		bottomLayout.startAnimation(bottomAnimation);
	}

	/**
	 * The views become visible before the entry animation starts, and the 5 second auto-hide is
	 * restarted so that only one is pending.
	 */
	private void showControls() {
		upperLayout.setVisibility(View.VISIBLE);
		upperLayout.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.option_entry_from_top);
		upperLayout.startAnimation(animation);

		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.clearAnimation();
		Animation bottomEntryAnimation = AnimationUtils.loadAnimation(this,
				R.anim.option_entry_from_bottom);
		bottomLayout.startAnimation(bottomEntryAnimation);

		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 5000);

	}

	private void toggleControls() {
		// Decided by upperLayout alone; during a leave animation it is still VISIBLE, so a tap
		// then starts hiding again.
		if (upperLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	/**
	 * A no-op AnimationListener, so that hideControls overrides only onAnimationEnd.
	 */
	private class AnimationEndListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

}
