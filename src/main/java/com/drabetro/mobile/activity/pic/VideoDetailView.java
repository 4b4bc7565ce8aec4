/*
 * Wraps a FullScreenVideoView in a player panel with a seek bar, time labels, play buttons, a
 * loading spinner and a failure overlay. setVideo checks the URL and the network, then either
 * prepares playback at once on Wi-Fi or first asks through a confirm dialog. The MediaPlayer
 * callbacks only post messages to messageHandler, which runs the prepared, error, completion and
 * progress steps on the handler's thread. Once playing, a self-reposting runnable sends a progress
 * tick every second, and a delayed task toggles the control bar three seconds after it is shown.
 * pauseVideo saves the position in the "data" preferences, restoreVideo seeks back to it, and
 * release stops playback and drops all pending handler work.
 */
package com.drabetro.mobile.activity.pic;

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

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.storage.ControlsAnimator;
import com.drabetro.mobile.util.DensityUtils;
import com.drabetro.mobile.util.DialogHelper;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.FullScreenVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 视频播放窗口
 */
public class VideoDetailView extends RelativeLayout implements View.OnClickListener {
    private SeekBar seekBar;
    private TextView playTimeText, totalTimeText, titleText;
    private ImageView playButton, zoomButton, backButton, centerPlayButton, loadingImage;
    private ImageButton lockButton;
    private FullScreenVideoView videoView;
    private RelativeLayout videoContainer;
    private Animation loadingAnimation;

    private String videoUrl = null;
    private View upperLayout, bottomLayout, rootView;
    private LinearLayout loadingLayout, failLayout;
    private Context context;
    /**
     * Screen width in pixels; the seek helpers divide the horizontal drag distance by it to get a
     * fraction of the duration.
     */
    private float screenWidth;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * playVideo seeks here right after starting, whenever it is non-zero.
     */
    private int resumePosition;
    /**
     * touchSlop is 18dp converted to pixels. The integer down point is kept only for the tap test
     * on ACTION_UP, because touchDownX/Y are moved forward on every handled move.
     */
    private int touchSlop, touchDownIntX, touchDownIntY;
    private float touchDownX, touchDownY;

    /**
     * Posted with a 3000 ms delay; since it calls toggleControls, it hides the bar only if the bar
     * is still visible when it runs.
     */
    private Runnable hideControlsTask = new Runnable() {
        public void run() {
            toggleControls();
        }
    };
    /**
     * Message codes for messageHandler; MSG_NONE is what the player's error listener sends, and it
     * shows the failure overlay.
     */
    private final int MSG_NONE = 0;
    private final int MSG_HIDE_LOADING = 1;
    private final int MSG_PREPARED = 2;
    private final int MSG_PROGRESS = 3;
    private final int MSG_HIDE_CONTROLS = 4;
    private final int MSG_COMPLETE = 5;

    /**
     * Created with no looper argument, so it runs on the thread that builds the view; player
     * callbacks forward their work here so that views are touched on that thread.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NONE:
                    showLoadError();
                    break;
                case MSG_PREPARED:
                    // The autoPlay flag that prepareVideo boxed into the message.
                    boolean autoPlay = ((Boolean) msg.obj).booleanValue();
                    hideLoading();
                    if (videoView == null) {
                        return;
                    }

                    // A prepared stream that reports zero duration counts as a load failure; this
                    // also keeps later divisions by duration from dividing by zero.
                    if (videoView.getDuration() == 0) {
                        showLoadError();
                        return;
                    }

                    if (autoPlay) {
                        hideStartOverlay();
                        playVideo();
                    } else {
                        showStartOverlay();
                    }

                    // Re-enables tap-to-toggle, which showLoadError turns off.
                    videoLoadOk = true;
                    break;

                case MSG_PROGRESS:
                    // A drag past the buffered percentage paused playback; the seek is only
                    // carried out on a later tick once the buffer percentage reaches the target, so
                    // the player never seeks into unbuffered data.
                    if (seekPending) {
                        if (videoView != null && pendingSeekPercent <= videoView.getBufferPercentage()) {
                            hideLoading();
                            videoView.start();
                            videoView.seekTo(pendingSeekPosition);
                            seekPending = false;
                            pendingSeekPercent = 0;
                            pendingSeekPosition = 0;
                        }
                    } else {
                        updateProgress();
                    }
                    break;

                case MSG_HIDE_CONTROLS:
                    toggleControls();
                    break;

                case MSG_HIDE_LOADING:
                    hideLoading();
                    break;
                // Resets the panel to its start state: time 00:00, progress 0, center play button
                // shown. It is also sent when the user declines the mobile-data dialog.
                case MSG_COMPLETE:
                    playButton.setImageResource(R.drawable.video_btn_down);
                    playTimeText.setText("00:00");
                    seekBar.setProgress(0);
                    playButton.setImageResource(R.drawable.video_btn_on);
                    centerPlayButton.setVisibility(View.VISIBLE);
                    failLayout.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };
    /**
     * 快进或倒退的目标进度
     */
    private int pendingSeekPercent;
    /**
     * Target time in milliseconds that matches pendingSeekPercent; both go back to 0 once the
     * deferred seek runs.
     */
    private int pendingSeekPosition;

    public VideoDetailView(Context context) {
        super(context);
        initView(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * initFromContext has to run before bindViews, because bindLoadingViews loads its animation
     * through the stored context.
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_video, this);
        initFromContext(context);
        bindViews(rootView);
    }

    private String hmsTimeFormatter = "mm:ss";

    @SuppressLint("SimpleDateFormat")
    private String formatTime(long timeMs) {
        // Formats from one hour up use the hour field. For example, 3,725,000 ms gives "01:02:05"
        // and 125,000 ms gives "02:05"; UTC keeps the local zone offset out of the elapsed time.
        SimpleDateFormat sdf = new SimpleDateFormat(timeMs >= 3600000 ? "HH:mm:ss" : hmsTimeFormatter);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        date.setTime(timeMs);
        return sdf.format(date);
    }

    /**
     * Set when the user drags past the buffered part. While it is true, progress ticks only wait
     * for the buffer and do not refresh the bar.
     */
    private boolean seekPending = false;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            if (videoView == null) {
                return;
            }
            if (fromUser) {
                // The bar's progress is treated as a percentage of the duration. For example,
                // duration 200,000 ms at progress 30 gives 60,000 ms.
                int position = videoView.getDuration() * progress / 100;
                // Targets beyond the buffered percentage pause playback and record the seek for a
                // later tick; targets inside it seek right away.
                if (progress > videoView.getBufferPercentage()) {
                    showLoading();
                    videoView.pause();
                    seekBar.setProgress(progress);
                    playTimeText.setText(formatTime(position));
                    pendingSeekPercent = progress;
                    pendingSeekPosition = progress * videoView.getDuration() / 100;
                    seekPending = true;
                } else {
                    videoView.seekTo(position);
                }
            }
        }

        // Stops the pending auto-hide while the user drags, so the bar stays up.
        public void onStartTrackingTouch(SeekBar seekbar) {
            messageHandler.removeCallbacks(hideControlsTask);
        }

        // Re-arms the auto-hide three seconds after the drag ends.
        public void onStopTrackingTouch(SeekBar seekbar) {
            messageHandler.postDelayed(hideControlsTask, 3000);
        }
    };
    /**
     * Cleared on ACTION_UP when the finger ended farther than touchSlop from its down point, and
     * set back to true after every ACTION_UP.
     */
    private boolean tapCandidate = true;
    private boolean videoLoadOk = true;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float eventX = motionEvent.getX();
            float eventY = motionEvent.getY();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = eventX;
                    touchDownY = eventY;
                    touchDownIntX = (int) eventX;
                    touchDownIntY = (int) eventY;
                    break;
                case MotionEvent.ACTION_UP:
                    // Compares against the fixed integer down point, so the whole gesture's
                    // displacement is judged, not just the last step.
                    if (Math.abs(eventX - touchDownIntX) > touchSlop || Math.abs(eventY - touchDownIntY) > touchSlop) {
                        tapCandidate = false;
                    }

                    touchDownX = 0;
                    touchDownY = 0;
                    touchDownIntX = 0;

                    if (tapCandidate && videoLoadOk) {
                        toggleControls();
                    }
                    tapCandidate = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The distance is measured from the last handled move point, because
                    // touchDownX/Y are moved forward at the end of each handled move.
                    float deltaMoveX = eventX - touchDownX;
                    float deltaMoveY = eventY - touchDownY;
                    boolean shouldIgnore = false;
                    float absX = Math.abs(deltaMoveX);
                    float absY = Math.abs(deltaMoveY);
                    // If both axes pass the slop, the larger axis wins. Vertical-only motion is
                    // ignored and horizontal-only motion seeks. Otherwise the method returns early
                    // without moving the reference point, so small steps add up: with an 18 px
                    // slop, two 10 px moves to the right skip once and then seek on 20 px.
                    if ((absX > touchSlop) && (absY > touchSlop)) {
                        shouldIgnore = (absX < absY);
                    } else if ((absX < touchSlop) && (absY > touchSlop)) {
                        shouldIgnore = true;
                    } else if ((absX > touchSlop) && (absY < touchSlop)) {
                        shouldIgnore = false;
                    } else {
                        return true;
                    }

                    // The vertical branch only writes a log entry.
                    if (shouldIgnore) {
                        AppUtils.noOpLog("这里是调节声音");
                    } else {
                        if (deltaMoveX > 0) {
                            seekForward(absX);
                        } else if (deltaMoveX < 0) {
                            seekBackward(absX);
                        }
                    }
                    // Moves the reference point so that the next move measures only new motion.
                    touchDownX = eventX;
                    touchDownY = eventY;
                    break;
            }

            // Returns true to consume every event, so the video view gets the whole gesture.
            return true;
        }
    };

    /**
     * The offset is the drag's share of the screen width times the duration. For example, a 108 px
     * drag on a 1080 px screen with a 600,000 ms video moves 60,000 ms forward; the bar and the
     * time label follow the new position.
     */
    private void seekForward(float deltaX) {
        // Returning on zero duration avoids dividing by zero in the progress calculation.
        if (videoView.getDuration() == 0) return;
        int newPosition = videoView.getCurrentPosition() + (int) ((deltaX / screenWidth) * videoView.getDuration());

        videoView.seekTo(newPosition);
        seekBar.setProgress(newPosition * 100 / videoView.getDuration());
        playTimeText.setText(formatTime(newPosition));
    }

    /**
     * Same calculation as seekForward, except that the offset is subtracted from the current
     * position.
     */
    private void seekBackward(float deltaX) {
        if (videoView.getDuration() == 0) return;
        int newPosition = videoView.getCurrentPosition() - (int) ((deltaX / screenWidth) * videoView.getDuration());

        videoView.seekTo(newPosition);
        seekBar.setProgress(newPosition * 100 / videoView.getDuration());
        playTimeText.setText(formatTime(newPosition));
    }

    private void initFromContext(Context context) {
        this.context = context;
        screenWidth = DensityUtils.getScreenWidth(context);
        touchSlop = DensityUtils.dpToPx(context, 18.0f);

        // The editor is kept for pauseVideo, which stores the resume position, and for release,
        // which clears it.
        preferences = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    /**
     * Finds the child views and wires them up; the touch listener on the video view drives taps
     * and drag-seeking.
     */
    private void bindViews(View v) {
        videoView = (FullScreenVideoView) v.findViewById(R.id.videoview);
        videoView.setOnTouchListener(touchListener);

        videoContainer = (RelativeLayout) v.findViewById(R.id.rl_videoview);
        videoContainer.setDrawingCacheEnabled(false);

        playTimeText = (TextView) v.findViewById(R.id.play_time);
        totalTimeText = (TextView) v.findViewById(R.id.total_time);
        playButton = (ImageView) v.findViewById(R.id.play_btn);
        seekBar = (SeekBar) v.findViewById(R.id.seekbar);
        upperLayout = v.findViewById(R.id.upper_layout);
        bottomLayout = v.findViewById(R.id.bottom_layout);
        zoomButton = (ImageView) v.findViewById(R.id.viewzoom);
        failLayout = (LinearLayout) v.findViewById(R.id.failelinear);
        backButton = (ImageView) v.findViewById(R.id.videoback);
        centerPlayButton = (ImageView) v.findViewById(R.id.playvideo);
        titleText = (TextView) v.findViewById(R.id.videotitle);


        bindLoadingViews(v);

        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekListener);
        lockButton = (ImageButton) v.findViewById(R.id.ib_lock_button);
        centerPlayButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
    }

    /**
     * Ends with initLoadingState, so the spinner and the start overlay start out hidden.
     */
    private void bindLoadingViews(View v) {
        loadingLayout = (LinearLayout) v.findViewById(R.id.linelayout);
        loadingImage = (ImageView) v.findViewById(R.id.imgdialog);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_video_loading);
        initLoadingState();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
        loadingImage.clearAnimation();
    }

    /**
     * failLayout also serves as the backdrop behind the center play button.
     */
    private void showStartOverlay() {
        failLayout.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.VISIBLE);
    }

    private void hideStartOverlay() {
        failLayout.setVisibility(View.INVISIBLE);
        centerPlayButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks show or hide from the bottom bar's visibility alone; upperLayout is not changed here.
     */
    private void toggleControls() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Removing before posting leaves one pending auto-hide, timed three seconds from now.
     */
    private void showControls() {
        ControlsAnimator.show(context, bottomLayout);
        messageHandler.removeCallbacks(hideControlsTask);
        messageHandler.postDelayed(hideControlsTask, 3000);
    }

    private void hideControls() {
        ControlsAnimator.hide(context, bottomLayout);
    }

    /**
     * The runnable reposts itself every 1000 ms and sends MSG_PROGRESS each time; it stops only
     * when release removes all callbacks from the handler.
     */
    private void startProgressUpdates() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(MSG_PROGRESS);
                messageHandler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Turns the panel into a black failure screen and sets videoLoadOk to false, so taps on the
     * video no longer toggle the controls.
     */
    private void showLoadError() {
        hideLoading();
        hideStartOverlay();
        failLayout.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.videoloadfail);
        failLayout.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        videoLoadOk = false;
    }

    /**
     * Starts playback, then seeks to resumePosition if one is set, arms the auto-hide, shows the
     * total time and begins the one-second progress ticks.
     */
    private void playVideo() {
        if (videoView == null) {
            return;
        }
        videoView.requestFocus();
        videoView.start();
        if (resumePosition != 0) {
            videoView.seekTo(resumePosition);
        }

        messageHandler.removeCallbacks(hideControlsTask);
        messageHandler.postDelayed(hideControlsTask, 3000);

        totalTimeText.setText(formatTime(videoView.getDuration()));
        startProgressUpdates();
    }

    /**
     * If the buffer is not complete, the video is prepared again with autoPlay, so MSG_PREPARED
     * later reaches playVideo; a fully buffered video just restarts.
     */
    private void resumeVideo() {
        if (videoView == null) {
            return;
        }

        if (videoView.getBufferPercentage() != 100) {
            showLoading();
            prepareVideo(videoUrl, true);
        } else {
            videoView.start();
        }
        hideStartOverlay();
    }

    /**
     * For example, position 45,000 ms of 180,000 ms gives progress 25. The secondary progress
     * shows the buffer. The spinner goes away once the playhead is within the buffer or the player
     * reports that it is playing, and the last 100 ms of the video shows as 00:00.
     */
    private void updateProgress() {
        if (videoView == null) {
            return;
        }
        if (videoView.getCurrentPosition() > 0) {
            playTimeText.setText(formatTime(videoView.getCurrentPosition()));
            int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration();
            seekBar.setPressed(true);
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(videoView.getBufferPercentage());
            if (progress <= videoView.getBufferPercentage() || videoView.isPlaying()) {
                hideLoading();
            }
            if (videoView.getCurrentPosition() > videoView.getDuration() - 100) {
                playTimeText.setText("00:00");
                seekBar.setProgress(0);
            }
        } else {
            playTimeText.setText("00:00");
            seekBar.setProgress(0);
        }
    }

    /**
     * 设置全屏
     */
    public void setLandscape() {
        videoView.setLand(true);
        int screenWidth = (int) DensityUtils.getScreenWidth(context);
        int screenHeight = (int) DensityUtils.getScreenHeight(context);
        zoomButton.setImageResource(R.drawable.video_zoomout_highlight);
        videoView.setVideoSize(screenHeight, screenWidth);
        lockButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置默认
     */
    public void setPortrait() {
        videoView.setLand(false);
        int screenWidth = (int) DensityUtils.getScreenWidth(context);
        int height = getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX);
        zoomButton.setImageResource(R.drawable.video_zoomout);
        videoView.setVideoSize(screenWidth, height);
        lockButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置视频地址并注册出错、准备完成和播放完成的回调
     */
    private void prepareVideo(String url, final boolean autoPlay) {
        showLoading();

        videoView.setVideoPath(url);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppUtils.sendMessage(messageHandler, MSG_NONE);
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                AppUtils.sendMessageWithObject(messageHandler, MSG_PREPARED, Boolean.valueOf(autoPlay));
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                AppUtils.sendMessage(messageHandler, MSG_COMPLETE);
            }
        });
    }

    /**
     * 设置播放视频
     */
    public void setVideo(String url, String txt) {
        videoUrl = url;
        if (AppUtils.isEmptyString(videoUrl)) {
            showLoadError();
            return;
        }

        titleText.setText(AppUtils.isEmptyString(url) ? "" : txt);
        if (AppUtils.hasConnectedNetwork(context)) {
            if (AppUtils.isWifiConnected(context)) {
                prepareVideo(videoUrl, true);
            } else {
                showNetworkDialog(NETWORK_DIALOG_AUTO_PLAY);
            }
        } else {
            showLoadError();
        }
    }

    /**
     * Acts only while the video is playing: it stores the current position with a synchronous
     * commit and then pauses.
     */
    public void pauseVideo() {
        if (videoView == null || !videoView.isPlaying()) { // 防止视频释放后，点击出现空指针
            return;
        }
        if (!videoView.isPlaying()) {
            return;
        }

        if (preferencesEditor != null) {
            preferencesEditor.putInt(PREFERENCE_KEY_VIDEO_POSITION, videoView.getCurrentPosition());
            preferencesEditor.commit();
        }

        videoView.pause();
        playButton.setImageResource(R.drawable.video_btn_down);
    }

    /**
     * A stored value of -1 means no position was saved. Otherwise it seeks back, starts playback
     * if needed and shows the spinner, which a later progress tick clears.
     */
    public void restoreVideo() {
        if (videoView == null || preferences == null) {
            return;
        }
        int pos = preferences.getInt(PREFERENCE_KEY_VIDEO_POSITION, -1);
        if (pos == -1) {
            return;
        }
        if (videoView == null) {
            return;
        }

        showLoading();
        videoView.seekTo(pos);
        if (!videoView.isPlaying()) {
            videoView.start();
            playButton.setImageResource(R.drawable.video_btn_on);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void release() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            removeView(videoView);
            videoView = null;
        }

        if (messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
        }

        if (preferencesEditor != null) {
            preferencesEditor.clear();
            preferencesEditor = null;
            preferences = null;
        }
    }

    /**
     * Hides the spinner and the start overlay.
     */
    public void initLoadingState() {
        loadingLayout.setVisibility(View.INVISIBLE);
        hideStartOverlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.video_btn_down);
                } else {
                    videoView.start();
                    playButton.setImageResource(R.drawable.video_btn_on);
                }
                break;
            case R.id.playvideo:
                if (videoUrl == null) {
                    ToastUtil.showToast(context, "没有获取资源!");
                    return;
                }
                if (AppUtils.hasConnectedNetwork(context)) {
                    if (AppUtils.isWifiConnected(context)) {
                        toggleControls();
                        resumeVideo();
                    } else {
                        showNetworkDialog(NETWORK_DIALOG_RESUME_PLAY);
                    }
                }
                break;
        }
    }

    /**
     * Dialog type codes; any value other than NETWORK_DIALOG_AUTO_PLAY takes the resume branch.
     */
    private int NETWORK_DIALOG_AUTO_PLAY = 1;
    private int NETWORK_DIALOG_RESUME_PLAY = 2;

    /**
     * Confirming either prepares with auto-play or toggles the controls and resumes, depending on
     * type. Declining posts MSG_COMPLETE, which returns the panel to its start state.
     */
    private void showNetworkDialog(final int type) {
        DialogHelper.showConfirmDialog(context,
                context.getString(R.string.ts),
                context.getString(R.string.ts_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (type == NETWORK_DIALOG_AUTO_PLAY) {
                            prepareVideo(videoUrl, true);
                        } else {
                            toggleControls();
                            resumeVideo();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        AppUtils.sendMessage(messageHandler, MSG_COMPLETE);
                    }
                });
    }

    /**
     * Every instance reads and writes this key in the same "data" preferences file, so they share
     * one saved position.
     */
    private final static String PREFERENCE_KEY_VIDEO_POSITION = "item";

    /**
     * Because a view holds only one click listener, this replaces the lock button's handler that
     * bindViews set to this view; zoom and lock clicks then go to the caller.
     */
    public void setOnViewListenter(View.OnClickListener listenter) {
        zoomButton.setOnClickListener(listenter);
        lockButton.setOnClickListener(listenter);
    }
}
