/*
 * Custom video player view that inflates its own layout: a video view, seek bar, time labels,
 * loading spinner, a fail/play overlay and a bottom control panel. setVideoSource picks a path by
 * network state: a failed state with no connection, autoplay on Wi-Fi, or a confirmation dialog
 * otherwise. playVideo's MediaPlayer callbacks post numbered messages to the handler, which
 * switches the UI state. Once playback starts, a one-second loop sends message 3 to refresh
 * progress or finish a seek that was waiting for buffering. Drags on the video seek in proportion
 * to the screen width, taps toggle the panel, and each showControls call schedules it to hide 3
 * seconds later. The host must call release to stop playback and clear the handler; pausePlayback
 * and restorePlayback keep the position under the preference key "item".
 */
package com.valnorel.mobile.activity.pic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.pic.g.ControlsAnimator;
import com.valnorel.mobile.activity.pic.g.MessageSender;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.ChooserDialog;
import com.valnorel.mobile.g.DensityUtil;
import com.valnorel.mobile.g.DraftStore;
import com.valnorel.mobile.g.ToastUtil;
import com.valnorel.mobile.view.FullScreenVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 自定义视频播放控件
 */
public class VideoDetailView extends RelativeLayout implements
		View.OnClickListener {

	private Context context;			   // 上下文
	private View rootView;                 // 根视图
	private SeekBar seekBar;               // 快进条
	private TextView playTimeText;         // 播放时间
	private TextView totalTimeText;        // 总时间
	private FullScreenVideoView videoView; // 视频控件
	private RelativeLayout videoContainer; // 视频外层容器
	private ImageView playButton;          // 播放/暂停按钮
	private LinearLayout failLayout;       // 加载失败/暂停背景
	private LinearLayout loadingLayout;    // 加载背景
	private ImageView loadingImage;        // 加载图标
	private ImageView backButton;          // 后退按钮
	private ImageView playIcon;            // 播放图标
	private ImageView zoomButton;          // 播放视频放大缩小图标
	private TextView titleText;            // 视频标题
	private View bottomLayout;             // 控制面板
	private ImageButton lockButton;
	private SharedPreferences preferences; // 播放视频控制数据保存
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Full drag span for touch seeking: dragging across the whole screen width moves by the whole
	 * duration.
	 */
	private float screenWidth;             // 屏幕宽度
	private String videoUrl = null;        // 视频链接
	private Animation loadingAnimation;    // 加载动画

	/**
	 * Buffer percent the seek waits for; both target fields are reset to 0 once handler case 3
	 * performs the seek.
	 */
	private int seekTargetPercent;         // seek目标进度
	private int seekTargetPosition;        // seek目标位置
	private boolean seekPending = false;   // 是否在 seek 等待状态
	private int savedPosition;             // 保存进度

	/**
	 * Set to 18 dp in initConfig and used both to tell taps from drags and to pick a drag
	 * direction.
	 */
	private int touchSlop;                  // Tap判断的最大距离（像素）
	private int downX;                      // 按下X坐标
	private int downY;				        // 按下Y坐标
	private float lastX;                    // 前一次事件X坐标
	private float lastY;				    // 前一次事件Y坐标
	/**
	 * Cleared on ACTION_UP when the finger moved too far, then set back to true for the next
	 * gesture.
	 */
	private boolean isTapCandidate = true;  // 是否为轻击
	/**
	 * Set to false by showLoadFailed and back to true once a prepared video has a non-zero
	 * duration; taps toggle the panel only while it is true.
	 */
	private boolean isVideoReady = true;    // 视频准备

	public VideoDetailView(Context context) {
		super(context);
		init(context);
	}

	public VideoDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/** 转换视频总时间和已播放时间格式 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long currentTime) {   
		// "mm:ss" shows minutes and seconds of a Date built from milliseconds. An hour or more
		// adds the hours, and UTC keeps the value unshifted.
		String format = currentTime >= 3600000 ? "HH:mm:ss" : "mm:ss";
        // For example 65000 ms gives "01:05", and 3725000 ms gives "01:02:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);    
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(currentTime);    
		return dateFormat.format(date);    
	}

	/** 1. 网络环境提示 */
	private void showNetworkDialog(final int type) {
		ChooserDialog.showDialog(context, context.getString(R.string.ts), context.getString(R.string.ts_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // Type 1 comes from setVideoSource and loads the URL with autoplay; type 2 comes
                // from the play icon and shows the panel and resumes.
                if (type == 1) {
					playVideo(videoUrl, true);
				} else {
					toggleControls();
					resumePlayback();
				}
            }
        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						// The second listener sends message 5, which resets the UI to the stopped
						// state with the play icon showing.
						MessageSender.send(handler, 5, 0);
                    }
                });
    }

	/** 2. 初始化配置 */
	private void initConfig(Context context) {
		this.context = context;
		screenWidth = DensityUtil.getScreenWidth(context);  // 初始化视频快进参数
		touchSlop = DensityUtil.dpToPx(context, 18);        // 初始化触屏参数
		// Preferences file "data"; pausePlayback writes and restorePlayback reads the key "item"
		// in it.
		preferences = VideoDetailView.this.context.getSharedPreferences("data", Context.MODE_PRIVATE); // 初始化已播放参数
		prefsEditor = preferences.edit();
	}  
	
	/** 3. 初始化加载动画 */
	private void initLoading(View rootView) {
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.linelayout);
		loadingImage = (ImageView) rootView.findViewById(R.id.imgdialog);
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_video_loading);
		// Loading and overlays start hidden, so nothing shows until setVideoSource or a click
		// changes the state.
		hideLoadingAndControls();
	}
	
	/** 4. 播放视频 */
	private void playVideo(String url, final boolean autoPlay) {
		showLoading(); // 显示加载动画
		videoView.setVideoPath(url);
		// Each callback only posts a message, so all UI changes go through the handler's switch: 0
		// failure, 2 prepared, 5 completed.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 视频加载失败
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				MessageSender.send(handler, 0, 0);
				return true;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // 视频加载完成
			@Override
			public void onPrepared(MediaPlayer mp) {
				// autoPlay travels with the message, and handler case 2 reads it to choose between
				// starting playback and showing the play overlay.
				MessageSender.send(handler, 2, 0, autoPlay);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 视频播放完成
			@Override
			public void onCompletion(MediaPlayer mp) {
				MessageSender.send(handler, 5, 0);
			}
		});
	}

	/** 5. 快进 */
	private void fastForward(float offsetX) { 
		// A zero duration would divide by zero when the seek bar percent is computed below, so the
		// drag is ignored.
		if (videoView.getDuration() == 0) return;
		int oldTime = videoView.getCurrentPosition();
		// The drag distance is a fraction of the screen width applied to the duration. For
		// example, 108 px on a 1080 px screen with a 200000 ms video moves forward 20000 ms.
		int newTime = oldTime + (int) (offsetX / screenWidth * videoView.getDuration());
		videoView.seekTo(newTime);
		seekBar.setProgress(newTime * 100 / videoView.getDuration()); 
		playTimeText.setText(formatTime(newTime));
	}

	/** 6. 快退 */
	private void rewind(float offsetX) {
		if (videoView.getDuration() == 0) return;
		int oldTime = videoView.getCurrentPosition();
		// The same proportion as fastForward, subtracted, so a 108 px left drag on a 1080 px
		// screen moves a 200000 ms video back 20000 ms.
		int newTime = oldTime - (int) (offsetX / screenWidth * videoView.getDuration());
		videoView.seekTo(newTime);
		seekBar.setProgress(newTime * 100 / videoView.getDuration());
		playTimeText.setText(formatTime(newTime));
	}
	
	/** 7. 初始化控件 */
	private void init(Context context) {
		// Inflating with this as the parent attaches the layout to the view, so bindViews can find
		// its children before anything else runs.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_video, this); // 加载View
		initConfig(context); // 配置初始化
		bindViews(rootView); // 绑定控件
	}

	/** 8. 绑定控件 */
	private void bindViews(View rootView) {
		videoView = (FullScreenVideoView) rootView.findViewById(R.id.videoview);
		videoView.setOnTouchListener(touchListener);  // 点击监听
		videoContainer = (RelativeLayout) rootView.findViewById(R.id.rl_videoview);
		videoContainer.setDrawingCacheEnabled(false);
		playTimeText = (TextView) rootView.findViewById(R.id.play_time);
		totalTimeText = (TextView) rootView.findViewById(R.id.total_time);
		playButton = (ImageView) rootView.findViewById(R.id.play_btn);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
		rootView.findViewById(R.id.upper_layout);
		bottomLayout = rootView.findViewById(R.id.bottom_layout);
		zoomButton = (ImageView) rootView.findViewById(R.id.viewzoom);
		failLayout = (LinearLayout) rootView.findViewById(R.id.failelinear);
		backButton = (ImageView) rootView.findViewById(R.id.videoback);
		playIcon = (ImageView) rootView.findViewById(R.id.playvideo);
		titleText = (TextView) rootView.findViewById(R.id.videotitle);
		// This must come after failLayout and playIcon are found, because initLoading hides them
		// through hidePlayOverlay.
		initLoading(rootView);
		playButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		
		lockButton = (ImageButton) rootView.findViewById(R.id.ib_lock_button);
	    	        	        		
		playIcon.setOnClickListener(this);
		// setOnViewListenter later replaces this listener on lockButton with the host's listener.
		lockButton.setOnClickListener(this);
	}

	/** 9. 隐藏控制面板 */
	private void hideControls() {
		ControlsAnimator.hide(context, bottomLayout);
	}

	/** 10. 隐藏播放按钮 */
	private void hidePlayOverlay() {
		failLayout.setVisibility(View.INVISIBLE);
		playIcon.setVisibility(View.INVISIBLE);
	}

	/** 11. 隐藏加载动画 */
	private void hideLoading() {
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingImage.clearAnimation();
	}

	/** 12. 显示加载失败 */
	private void showLoadFailed() {
		hideLoading();
		hidePlayOverlay();
		failLayout.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.videoloadfail);
		failLayout.setBackgroundColor(context.getResources().getColor(android.R.color.black));
		isVideoReady = false;
	}
		
	/** 13. 显示控制面板 */
	private void showControls() {
		ControlsAnimator.show(context, bottomLayout);
		// 移除旧任务，重新加入。做到3秒无操作后隐藏控制面板。
		handler.removeCallbacks(hideControlsTask);
		handler.postDelayed(hideControlsTask, 3000);
	}

	/** 14. 显示播放按钮 */
	private void showPlayOverlay() {
		failLayout.setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.VISIBLE);
	}

	/** 15. 切换控制面板显示状态 */
	private void toggleControls() {
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	/** 16. 显示加载动画 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(loadingAnimation);
	}

	/** 17. 开始播放 */
	private void startPlayback() {
		if (videoView != null) {
			videoView.requestFocus();
			videoView.start();
			// A non-zero savedPosition makes playback jump there right after starting.
			if (savedPosition != 0) {
				videoView.seekTo(savedPosition);
			}
			handler.removeCallbacks(hideControlsTask);
			handler.postDelayed(hideControlsTask, 3000);
			totalTimeText.setText(formatTime(videoView.getDuration()));
			// The update loop begins here and keeps running until release clears the handler's
			// callbacks.
			startProgressUpdates();
		}
	}
	
	/** 18. 继续播放 */
	private void resumePlayback() {
		if (videoView != null) {
			// A buffer below 100 percent reloads the URL with autoplay and goes through
			// preparation again; a fully buffered video just continues.
			if (videoView.getBufferPercentage() != 100){
				showLoading();
				playVideo(videoUrl, true);
			}else{
				videoView.start();
			}
			hidePlayOverlay();
		}
	}
		
	/** 19. 开始更新进度 */
	private void startProgressUpdates(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
				// The runnable reposts itself, so message 3 arrives about once a second for as
				// long as the loop lives.
				handler.postDelayed(this, 1000);
			}
		});
	}

	/** 20. 更新进度 */
	private void updateProgress() {
		if (videoView != null) {
			if (videoView.getCurrentPosition() > 0) {
				playTimeText.setText(formatTime(videoView.getCurrentPosition())); // 设置开始时间
				// Position as a percent of duration; for example 30000 ms of 120000 ms gives 25.
				int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration(); // 设置进度的百分比
				seekBar.setPressed(true);
				seekBar.setProgress(progress);
				seekBar.setSecondaryProgress(videoView.getBufferPercentage()); // 设置第二进度条
				// The spinner stays while playback is stopped ahead of the buffered part; in any
				// other case it is hidden.
				if (progress > videoView.getBufferPercentage() && !videoView.isPlaying()) {
				} else {
					hideLoading(); // 隐藏动画
				}
				// Within the last 100 ms the display is reset to zero, ready for the completion
				// state.
				if (videoView.getCurrentPosition() > videoView.getDuration() - 100) {
					playTimeText.setText("00:00");
					seekBar.setProgress(0); // 初始化进度条
				}
			} else {
				playTimeText.setText("00:00");
				seekBar.setProgress(0); // 初始化进度条
			}
		}
	}

	/** 隐藏加载背景和播放按钮 */
	public void hideLoadingAndControls() {
		loadingLayout.setVisibility(View.INVISIBLE);
		hidePlayOverlay();
	}

	/**
	 * 用于控制层3秒后自动隐藏的Runnable
	 */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			// toggleControls hides the panel if it is visible when the 3 seconds run out.
			toggleControls();
		}
	};

	/**
	 * 用于处理异步事件的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 视频加载失败
				showLoadFailed();
				break;
			case 1: // 隐藏加载动画
				hideLoading();
				break;
			case 2:	 // 视频准备完毕，可以开始播放了
				boolean autoPlay = (Boolean) msg.obj;
				hideLoading();
				if (videoView == null){
					return;
				}
				// A prepared video with zero duration is treated as a load failure.
				if (videoView.getDuration() == 0) {  
					showLoadFailed();
				} else {
					if (autoPlay) {
						hidePlayOverlay();
						startPlayback();
					} else {
						showPlayOverlay();
					}
					isVideoReady = true;
				}
				break;
			case 3: // 更新播放进度，和判断缓冲进度，如果缓冲已经到了seek的位置，需要把状态置为非等待
				if (seekPending) {
					// A pending seek waits until the buffer reaches the target percent; only then
					// does it start and jump. Progress updates pause in the meantime.
					if (videoView != null && seekTargetPercent <= videoView.getBufferPercentage()) {
						hideLoading();
						videoView.start();
						videoView.seekTo(seekTargetPosition);
						seekPending = false;
						seekTargetPercent = 0;
						seekTargetPosition = 0;
					}
				} else {
					updateProgress();
				}
				break;
			case 4: // 通知切换控制面板显示状态
				toggleControls();
				break;
			case 5:	 // 播放完成，复位进度条、播放时间、播放/暂停按钮
				// Completion resets time and progress and shows the play icon over a transparent
				// background, so a tap on it can start again.
				playButton.setImageResource(R.drawable.video_btn_down);
				playTimeText.setText("00:00");
				seekBar.setProgress(0);
				playButton.setImageResource(R.drawable.video_btn_on);
				playIcon.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
		
	/**
	 * 用于拖动播放的Listener
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Restarts the auto-hide that onStartTrackingTouch cancelled, so the panel stays up
			// while the thumb is held.
			handler.postDelayed(hideControlsTask, 3000);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			handler.removeCallbacks(hideControlsTask);
		}

		/**
		 * 拖动进度条播放
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Skipping calls that are not from the user keeps the setProgress calls in
			// updateProgress and the drag seeks from turning into new seeks.
			if (videoView == null || !fromUser) return;
			int newPosition = videoView.getDuration() * progress / 100;
			// For example, with a 200000 ms video, progress 40 and a buffer of 60, the video seeks
			// to 80000 ms at once. With a buffer of 30 it pauses, shows the spinner and records 40
			// and 80000 for handler case 3 to finish later.
			if (progress <= videoView.getBufferPercentage()) {
				videoView.seekTo(newPosition);
			} else {
				showLoading();
				videoView.pause();
				seekBar.setProgress(progress);
				playTimeText.setText(formatTime(newPosition));  // 显示将要seek到的位置
				seekTargetPercent = progress; // 保存对应的缓冲百分比
				seekTargetPosition = progress * videoView.getDuration() / 100; // 保存seek的目标位置，用于到达该百分比之后seek到目标位置
				seekPending = true; // 标记正在等待，当缓冲达到该百分比之后，就可以seek
			}
		}
	};
	
	/**
	 * 用于点击该组件时显示/隐藏控制面板的Listener
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Returning true below consumes every event, so this listener gets the whole gesture from
		// DOWN to UP.
		public boolean onTouch(View v, MotionEvent event) {
			float eventX = event.getX();
			float eventY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 当触屏时，纪录触屏值，判断是单击还是滑动操作时使用
				lastX = eventX;
				lastY = eventY;
				downX = (int) eventX;
				downY = (int) eventY;
				break;
			case MotionEvent.ACTION_MOVE:
				// 这里将横竖向滑动和快进快退搞在一起了
				float xOffset = eventX - lastX;
				float yOffset = eventY - lastY;
				boolean isVertical = false;
				float x1 = Math.abs(xOffset);
				float y1 = Math.abs(yOffset);
				if (x1 > touchSlop && y1 > touchSlop) {
					// When both axes pass the slop, the larger one decides; for example x 60 and y
					// 40 counts as horizontal.
					isVertical = x1 < y1 ? true : false; // 两个方向都超过，按偏移较大的方向判断
				} else if (x1 < touchSlop && y1 > touchSlop) { // 已经能够判断是竖向滑动
					isVertical = true;
				} else if (x1 > touchSlop && y1 < touchSlop) { // 已经能够判断是横向滑动
					isVertical = false;
				} else {
					// Breaking here leaves lastX and lastY unchanged, so small moves add up until
					// one axis passes touchSlop.
					break;
				}
				if (isVertical) { // 垂直滑动调节声音
					// A vertical drag only shows a hint text; no volume change happens in this
					// view.
					DraftStore.showHint("这里是调节声音");
				} else { // 水平滑动进行快进快退

					if (xOffset > 0) { // 向右滑动快进
						fastForward(x1);
					} else if (xOffset < 0) { // 向左滑动快退
						rewind(x1);
					}
				}
				lastX = eventX;
				lastY = eventY;
				break;
			case MotionEvent.ACTION_UP:
				// A tap is a touch that ends within touchSlop of its down point on both axes.
				if (Math.abs(eventX - downX) > touchSlop
						|| Math.abs(eventY - downY) > touchSlop) {
					isTapCandidate = false; // 大于touchSlop的距离则不是Tap
				}
				lastX = 0;
				lastY = 0;
				downX = 0;
				if (isTapCandidate && isVideoReady) { // 轻击 控制显示和隐藏
					toggleControls();; 
				}
				isTapCandidate = true;
			default:
				break;
			}
			return true;
		}
	};
	
	/** 释放资源 */
    @SuppressLint("CommitPrefEdits")
	public void release(){
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}
			// Nulling videoView makes the null checks in the other methods skip their work after
			// release.
			removeView(videoView);
			videoView = null;
		}
		if (handler != null){
			// A null token removes every callback and message, which stops the one-second progress
			// loop and the pending auto-hide.
			handler.removeCallbacksAndMessages(null);
		}
		if (prefsEditor != null){
        	prefsEditor.clear();
        	prefsEditor = null;
        	// With the preferences gone, pausePlayback no longer saves and restorePlayback no
        	// longer restores.
        	preferences = null;
		}
    }
    
    /** 暂停播放 */
    public void pausePlayback() {
		if (videoView != null) {
			if (videoView.isPlaying() && videoView.isPlaying()) {
				if (prefsEditor != null){
					// commit writes synchronously, so the position is stored before the video
					// pauses.
					prefsEditor.putInt("item", videoView.getCurrentPosition()); // 保存当前进度播放视频进度
					prefsEditor.commit();
				}
				videoView.pause();
				playButton.setImageResource(R.drawable.video_btn_down);
			}
		}
    }
    
    /** 恢复播放 */
    public void restorePlayback() {
    	if (videoView != null){
    		if (preferences != null){
    			// -1 means no position was saved, and then nothing happens.
    			int item = preferences.getInt("item", -1);
    			if (item != -1 && videoView != null){
	    			// The spinner is later hidden by updateProgress once playback is not stalled
	    			// ahead of the buffer.
	    			showLoading();
	    			videoView.seekTo(item);
    				if (!videoView.isPlaying()){
	    				videoView.start();
	    				playButton.setImageResource(R.drawable.video_btn_on);
    				}
    			}
    		}
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_btn: // 暂停按钮
			if (videoView != null){
				if (videoView.isPlaying()) {
					videoView.pause();
					playButton.setImageResource(R.drawable.video_btn_down);
				} else {
					videoView.start();
					playButton.setImageResource(R.drawable.video_btn_on);
				}
			}
			break;
		case R.id.playvideo: // 开始播放
			if (videoUrl == null) {
				ToastUtil.show(context, "没有获取资源!");
			} else {
				// Without a connection the click does nothing, and no failure state is shown.
				if (!AppUtils.isNetworkConnected(context)) {
					return;
				}
				if (AppUtils.isWifiConnected(context)) {
					toggleControls();
					resumePlayback();
				} else {
					showNetworkDialog(2);
				}
			}
			break;
		}
	}

	/** 播放源 */
	public void setVideoSource(String videoUrl, String titleText) {
		this.videoUrl = videoUrl;
		// An empty URL goes straight to the failed state without touching the network.
		if (AppUtils.isEmpty(videoUrl)){
    		showLoadFailed(); 
    	}else{
    		this.titleText.setText(AppUtils.isEmpty(videoUrl) ? "" : titleText);
			if (!AppUtils.isNetworkConnected(context)) {
				showLoadFailed(); 
			} else {
				if(AppUtils.isWifiConnected(context)){
					playVideo(this.videoUrl, true);
				} else {
					showNetworkDialog(1);
				}
			}
    	} 
	}

	/** 设置横屏 */
	public void setLandscape() { // 设置横屏 
		videoView.setLand(true);
		int width = (int) DensityUtil.getScreenWidth(context);
		int height = (int) DensityUtil.getScreenHeight(context);
		zoomButton.setImageResource(R.drawable.video_zoomout_highlight);
		// Landscape passes the screen height and width in the reverse order from setPortrait,
		// which passes the width and a fixed height.
		videoView.setVideoSize(height, width);
		lockButton.setVisibility(View.VISIBLE);
	}

	/** 设置竖屏 * */
	public void setPortrait() { // 设置竖屏
		videoView.setLand(false);
		int width = (int) DensityUtil.getScreenWidth(context);
		zoomButton.setImageResource(R.drawable.video_zoomout);
		videoView.setVideoSize(width, getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX));
		// The lock button is visible only in landscape.
		lockButton.setVisibility(View.INVISIBLE);
	}
    
	/** 全屏、锁屏监听接口 */
	public void setOnViewListenter(View.OnClickListener onClickListener) {
		zoomButton.setOnClickListener(onClickListener);
		// The zoom and lock buttons share the host's listener, which replaces the view's own
		// onClick on the lock button.
		lockButton.setOnClickListener(onClickListener);
	}
}
