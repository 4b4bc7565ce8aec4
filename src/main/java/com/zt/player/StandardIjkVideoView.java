/*
 * Plays one video URL with Android's MediaPlayer inside a FrameLayout whose child views are all
 * built in code: the render view, a cover image, a start button, a back button, and a bottom bar
 * holding a seek bar and a full-screen button. Every state change goes through setState, which
 * stores currentState and lets changeUIWithState redraw the controls, run or stop the
 * once-a-second progress loop, and switch the orientation sensor. The render view's callbacks
 * supply the Surface, and it reaches the player whichever of the two exists first. Full screen
 * takes the view out of its parent and puts it over the activity's content view, then puts it back
 * in the saved slot. A view that stays detached after its screen closes frees the player.
 */
package com.zt.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zt.player.ijk.widget.media.IjkPlayerSettings;

/**
 * 视频播放器基类：用 Android 的 MediaPlayer 播放，画面在 TextureView 或 SurfaceView 上（见 getSettings），
 * 带封面、播放/暂停按钮、进度条、全屏按钮和返回按钮。子类通过 protected 方法定制。
 * States follow MediaPlayer's: -1 error, 0 idle, 1 preparing, 3 playing, 4 paused, 5 completed.
 */
public class StandardIjkVideoView extends FrameLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        SurfaceHolder.Callback, TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener {
    /**
     * No state uses 2. getCurrentPosition and onStopTrackingTouch test currentState >=
     * STATE_PLAYING, so PLAYING, PAUSED and COMPLETED must stay the three highest values.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    public View backBtn;
    public ImageView thumbView;
    /**
     * changeUIWithState enables it only while playing and while its orientationEnable flag is set.
     */
    public OrientationHelper orientationHelper;
    /**
     * startWindowFullscreen sets this and exitWindowFullscreen clears it. While it is true,
     * onSizeChanged does not record sizes and the orientation helper only watches for portrait.
     */
    public boolean isFullScreen;
    /**
     * True while the view sits in a window of its own (FloatVideoService's floating window).
     */
    public boolean isTinyWindow;
    /**
     * initView sets these to half the screen width at a 16:9 ratio. For example, a 1080 px screen
     * gives 540 by 303, because 540 * 9 / 16 = 303.75 truncates to 303.
     */
    public int tinyVideoWidth;
    public int tinyVideoHeight;

    /**
     * Inside this class only setState writes it, so the controls always match the stored state.
     */
    protected int currentState = STATE_IDLE;
    /**
     * Null until the first openVideo and again after onDestroy(true). Otherwise it is reused after
     * reset.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The latest render surface, or null while none exists. It is kept so that openVideo can
     * attach it when the player is created after the surface.
     */
    private Surface surface;
    private String videoUrl;
    private ImageView startBtn;
    private ImageView fullScreenBtn;
    private View bottomBar;
    private SeekBar seekBar;
    private View.OnClickListener tinyFullScreenListener;
    /**
     * This field and the two after it are saved by startWindowFullscreen, so exitWindowFullscreen
     * can return the view to the same parent, position and layout params.
     */
    private ViewGroup originParent;
    private int originIndex;
    private ViewGroup.LayoutParams originParams;
    /**
     * Recorded by onSizeChanged only in the normal inline layout.
     */
    private int originWidth;
    private int originHeight;
    /**
     * The activity's requested orientation before full screen. handleFullScreenBtnClick restores
     * it on exit.
     */
    private int originOrientation;
    /**
     * Only these flags are cleared on exit.
     */
    private int fullScreenFlags;

    /**
     * Reads the duration and position once a second and reposts itself. changeUIWithState removes
     * it before any repost, so at most one copy is queued, and only while playing.
     */
    private final Runnable progressUpdater = new Runnable() {
        public void run() {
            int duration = mediaPlayer.getDuration();
            // Live streams have no duration, so they cannot be sought.
            seekBar.setEnabled(duration > 0);
            // Math.max keeps a negative duration from becoming the bar's maximum: a duration of -1
            // gives a max of 0.
            seekBar.setMax(Math.max(duration, 0));
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            postDelayed(this, 1000);
        }
    };

    public StandardIjkVideoView(Context context) {
        super(context);
        initView();
    }

    public StandardIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StandardIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor. It is overridable and calls getSettings, so any override runs
     * before the subclass's own field initializers. Children are added bottom to top: render view,
     * cover, start button, back button, bottom bar.
     */
    protected void initView() {
        Context context = getContext();
        setBackgroundColor(Color.BLACK);
        View render;
        // The choice is made once here and stays fixed for the view's life.
        if (getSettings().usesTextureView()) {
            TextureView textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(this);
            render = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(this);
            render = surfaceView;
        }
        addView(render, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startBtn = new ImageView(context);
        startBtn.setImageResource(android.R.drawable.ic_media_play);
        addView(startBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ImageView back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        backBtn = back;
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        // The bar stays disabled until progressUpdater sees a positive duration.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullScreenBtn = new ImageView(context);
        fullScreenBtn.setImageResource(android.R.drawable.ic_menu_zoom);
        bar.addView(fullScreenBtn);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottomBar = bar;
        startBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        // Clicks on the frame itself reach the last branch of onClick as taps on the picture.
        setOnClickListener(this);
        orientationHelper = new OrientationHelper(context);
        tinyVideoWidth = CTUtils.getScreenWidth(context) / 2;
        tinyVideoHeight = tinyVideoWidth * 9 / 16;
    }

    @Override
    public void onClick(View v) {
        if (v == startBtn) {
            handleStartBtnClick();
        } else if (v == backBtn) {
            onBackPressed();
        } else if (v == fullScreenBtn) {
            // In the floating window the listener passed to setTinyFullScreenBtnClickListener
            // replaces the toggle. Without one, the normal toggle runs.
            if (isTinyWindow && tinyFullScreenListener != null) {
                tinyFullScreenListener.onClick(v);
            } else {
                handleFullScreenBtnClick();
            }
        } else {
            // A tap on the picture shows or hides the controls.
            int visibility = startBtn.getVisibility() == VISIBLE ? GONE : VISIBLE;
            startBtn.setVisibility(visibility);
            bottomBar.setVisibility(visibility);
        }
    }

    /**
     * Returns fresh defaults, which pick TextureView. Subclasses override it, and initView calls
     * it during construction.
     */
    protected IjkPlayerSettings getSettings() {
        return new IjkPlayerSettings();
    }

    /**
     * Passed as the rotate argument by startWindowFullscreen(), so true turns the activity to
     * landscape.
     */
    protected boolean usingDefaultFullScreenWay() {
        return true;
    }

    /**
     * Hooks the subclasses answer; this player has no list, HD or tiny-window button of its own.
     */
    protected boolean isSupportListBtn() {
        return false;
    }

    protected boolean isSupportHdBtn() {
        return false;
    }

    protected boolean isSupportTinyWindow() {
        return false;
    }

    /**
     * True: sound only, the picture is never attached.
     */
    protected boolean playWithNoUI() {
        return false;
    }

    /**
     * True: the cover stays over the picture while playing.
     */
    protected boolean isKeepThumbShow() {
        return false;
    }

    /**
     * Resetting drops the old source. Nothing plays until handleStartBtnClick, which finds
     * STATE_IDLE and takes the default branch to openVideo.
     */
    public void setVideoPath(String path) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        videoUrl = path;
        setState(STATE_IDLE);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Plays, pauses or resumes: a new or failed player opens the URL again, a finished one restarts.
     */
    public void handleStartBtnClick() {
        // IDLE (0) and ERROR (-1) both fall to the default branch and open the URL again. A tap
        // while PREPARING is ignored, so a second tap cannot start a second prepare.
        switch (currentState) {
            case STATE_PLAYING:
                pause();
                break;
            case STATE_PAUSED:
            case STATE_COMPLETED:
                mediaPlayer.start();
                setState(STATE_PLAYING);
                break;
            case STATE_PREPARING:
                break;
            default:
                openVideo();
                break;
        }
    }

    /**
     * Creates the player once and resets it before reuse, because setDataSource is accepted only
     * in MediaPlayer's idle state.
     */
    private void openVideo() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(videoUrl));
            // Without a surface yet, setSurface attaches one when the render view reports it. With
            // playWithNoUI the player never gets one.
            if (surface != null && !playWithNoUI()) {
                mediaPlayer.setSurface(surface);
            }
            // Returns at once. onPrepared later starts playback, and a failure during preparing
            // arrives at onError.
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            LogUtil.e("StandardIjkVideoView", "open " + videoUrl, e);
            setState(STATE_ERROR);
        }
    }

    /**
     * Does nothing in other states, so callers need no state check.
     */
    public void pause() {
        if (currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /**
     * Reports the view's state, not mediaPlayer.isPlaying().
     */
    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public int getCurrentPosition() {
        // Only PLAYING, PAUSED and COMPLETED have a prepared player. Lower states return 0 without
        // touching mediaPlayer, which may be null.
        return currentState >= STATE_PLAYING ? mediaPlayer.getCurrentPosition() : 0;
    }

    private void setState(int state) {
        currentState = state;
        changeUIWithState(state);
    }

    /**
     * Runs after every state change and may be overridden. The cover hides only in states that
     * have a frame to show, and stays visible in IDLE, PREPARING and ERROR.
     */
    protected void changeUIWithState(int state) {
        startBtn.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        boolean showsPicture = state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
        thumbView.setVisibility(showsPicture && !isKeepThumbShow() ? GONE : VISIBLE);
        // Removing first keeps a repeated PLAYING state from queueing a second updater.
        removeCallbacks(progressUpdater);
        if (state == STATE_PLAYING) {
            post(progressUpdater);
        }
        // Every state other than PLAYING turns the sensor off.
        if (state == STATE_PLAYING && orientationHelper.orientationEnable) {
            orientationHelper.enable();
        } else {
            orientationHelper.disable();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as preparation ends.
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e("StandardIjkVideoView", "error " + what + "," + extra + " " + videoUrl);
        setState(STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Stops playback; released true also frees the MediaPlayer, false keeps it for the next URL.
     */
    public void onDestroy(boolean released) {
        if (mediaPlayer != null) {
            if (released) {
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                mediaPlayer.reset();
            }
        }
        // STATE_IDLE also stops the progress loop and the orientation sensor through
        // changeUIWithState.
        setState(STATE_IDLE);
    }

    public void onDestroy() {
        onDestroy(true);
    }

    /**
     * Frees the player and forgets the URL (the host screen is going away).
     */
    public void clearCacheData() {
        onDestroy(true);
        videoUrl = null;
    }

    /**
     * Back leaves full screen first; returns whether it was used.
     */
    public boolean onBackPressed() {
        if (isFullScreen) {
            handleFullScreenBtnClick();
            return true;
        }
        return false;
    }

    public void handleFullScreenBtnClick() {
        // Leaving full screen restores the orientation saved when it was entered.
        if (isFullScreen) {
            exitWindowFullscreen(originOrientation);
        } else {
            startWindowFullscreen();
        }
    }

    /**
     * Rotation follows usingDefaultFullScreenWay, the back button is shown, and FLAG_FULLSCREEN
     * hides the status bar.
     */
    public void startWindowFullscreen() {
        startWindowFullscreen(usingDefaultFullScreenWay(), true, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Moves the view over the activity's whole content. rotate turns the activity to landscape,
     * showBack shows backBtn, flags are window flags kept until exitWindowFullscreen.
     */
    public void startWindowFullscreen(boolean rotate, boolean showBack, int flags) {
        // The context must be an Activity and the view must have a parent. Parent, index, params
        // and orientation are saved before removeView, which loses them.
        Activity activity = (Activity) getContext();
        originParent = (ViewGroup) getParent();
        originIndex = originParent.indexOfChild(this);
        originParams = getLayoutParams();
        originOrientation = activity.getRequestedOrientation();
        fullScreenFlags = flags;
        // Set before the move, so onSizeChanged in the new layout leaves originWidth and
        // originHeight at the inline size.
        isFullScreen = true;
        // The view must leave its old parent before addView, which rejects a child that already
        // has one.
        originParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(flags);
        if (rotate) {
            // SENSOR_LANDSCAPE allows either landscape direction.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        backBtn.setVisibility(showBack ? VISIBLE : GONE);
    }

    /**
     * Puts the view back where it was and gives the activity the orientation passed.
     */
    public void exitWindowFullscreen(int orientation) {
        // Needs an earlier startWindowFullscreen on this view, because it reads the parent, index,
        // params and flags saved there.
        Activity activity = (Activity) getContext();
        isFullScreen = false;
        ((ViewGroup) getParent()).removeView(this);
        originParent.addView(this, originIndex, originParams);
        activity.getWindow().clearFlags(fullScreenFlags);
        activity.setRequestedOrientation(orientation);
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public void setTinyWindowTouchListener(View.OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    public void setTinyFullScreenBtnClickListener(View.OnClickListener listener) {
        tinyFullScreenListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Full-screen and floating sizes are skipped, so getOriginWidth and getOriginHeight keep
        // the inline size.
        if (!isFullScreen && !isTinyWindow) {
            originWidth = w;
            originHeight = h;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recomputed on each attach. A view added straight to WindowManager carries
        // WindowManager.LayoutParams, while one in a normal parent carries that parent's type.
        isTinyWindow = getLayoutParams() instanceof WindowManager.LayoutParams;
    }

    /**
     * A view moved to another parent is attached again at once; one that stays detached (its
     * screen closed) frees the player.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Posting defers the check until the current main-thread work is done, and by then a
        // reparenting addView has already attached the view again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // In IDLE there is nothing playing to stop.
                if (!isAttachedToWindow() && currentState != STATE_IDLE) {
                    onDestroy();
                }
            }
        });
    }

    /**
     * Stores the surface and hands it to an existing player. Null detaches the picture.
     */
    private void setSurface(Surface newSurface) {
        surface = newSurface;
        if (mediaPlayer != null && !playWithNoUI()) {
            mediaPlayer.setSurface(newSurface);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        setSurface(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The wrapper created here is released in onSurfaceTextureDestroyed.
        setSurface(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the surface is released, so it never draws into a freed
        // surface.
        Surface old = surface;
        setSurface(null);
        if (old != null) {
            old.release();
        }
        // True lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // The bar is left alone while the finger is on it.
        removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Seeking needs a prepared player, which only states from PLAYING up have.
        if (currentState >= STATE_PLAYING) {
            mediaPlayer.seekTo(bar.getProgress());
        }
        // While paused the progress loop stays off, so the bar keeps the dragged value.
        if (currentState == STATE_PLAYING) {
            post(progressUpdater);
        }
    }

    /**
     * Turning the device to landscape while playing goes full screen, back to portrait leaves it.
     */
    public class OrientationHelper extends OrientationEventListener {
        /**
         * Read by changeUIWithState. Setting it true starts no sensing by itself; the next change
         * to PLAYING does.
         */
        private boolean orientationEnable = true;

        OrientationHelper(Context context) {
            super(context);
        }

        public void setOrientationEnable(boolean enable) {
            orientationEnable = enable;
            if (!enable) {
                disable();
            }
        }

        @Override
        public void onOrientationChanged(int angle) {
            // 90 and 270 count as landscape and 10 or 350 as portrait. 45 is neither, so nothing
            // toggles in the bands between. The unknown value is checked separately because it is
            // below 30.
            boolean landscape = (angle > 60 && angle < 120) || (angle > 240 && angle < 300);
            boolean portrait = angle != ORIENTATION_UNKNOWN && (angle < 30 || angle > 330);
            // The floating window never goes full screen by rotation.
            if ((landscape && !isFullScreen && !isTinyWindow) || (portrait && isFullScreen)) {
                handleFullScreenBtnClick();
            }
        }
    }
}
