/*
 * Keeps a video view playing in a floating window. Actions arrive as EBFloatVideoEntity events on
 * EventBus, and onFloatVideoAction maps each type code to creating, hiding, showing, destroying or
 * resizing the floating view. Creating it detaches the view from its layout parent and adds it to
 * the WindowManager, remembering the parent so the view can be put back. The view, its layout
 * params and the last window offset are shared by these steps, so most of them depend on
 * createTinyView having run first.
 */
package com.zt.player;

import de.greenrobot.event.EventBus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

public class FloatVideoService extends Service implements View.OnTouchListener {

    public static FloatVideoService instance;
    public StandardIjkVideoView videoView;
    protected boolean isTinyFullScreen;
    protected WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private ViewParent parent;
    /**
     * Touch positions: raw screen coordinates (y measured below the status bar) and the touch
     * offset inside the view.
     */
    private float xInScreen, yInScreen, xInView, yInView;
    /**
     * Last window offset, used as the drag baseline and as the spot the floating view returns to
     * after tiny full screen.
     */
    private int originWmX, originWmY;
    private boolean isPrevPlaying = false;
    /**
     * With zero, any move of one pixel or more lays out the window again.
     */
    private static final int DISTANCE = 0;

    private void backToNormalTinyView() {
        isTinyFullScreen = false;
        videoView.handleFullScreenBtnClick();
        // Re-adds the view at the offset saved by changeToTinyFullScreen.
        createTinyView(videoView, originWmX, originWmY);
    }

    private void backToNormalView() {
        // If the hosting activity is finishing, the view is only cleared; otherwise it goes back
        // into its saved parent at its original size.
        mWindowManager.removeViewImmediate(videoView);
        if (parent != null) {
            if (CTUtils.isActivityFinishing(videoView.getContext())) {
                videoView.clearCacheData();
            } else {
                ((ViewGroup) parent).addView(videoView, new ViewGroup.LayoutParams(videoView.getOriginWidth(), videoView.getOriginHeight()));
            }
        }
    }

    private void createTinyView(StandardIjkVideoView videoView, int originWmX, int originWmY) {
        this.videoView = videoView;
        parent = videoView.getParent();
        // A view may have only one parent, so it is detached before the WindowManager takes it.
        removeFromParent(videoView);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        wmParams.format = 1;
        // FLAG_NOT_FOCUSABLE leaves key input to the windows behind this one.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With RIGHT|TOP gravity, x counts from the right screen edge, and updateViewPosition
        // relies on this.
        wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
        wmParams.width = videoView.tinyVideoWidth;
        wmParams.height = videoView.tinyVideoHeight;
        wmParams.x = originWmX;
        wmParams.y = originWmY;
        mWindowManager.addView(videoView, wmParams);
        videoView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWindowManager.updateViewLayout(videoView, wmParams);
        videoView.setTinyWindowTouchListener(this);
        videoView.setTinyFullScreenBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isTinyFullScreen) {
                    backToNormalTinyView();
                } else {
                    changeToTinyFullScreen();
                }
            }
        });
    }

    private void destroyTinyView() {
        if (videoView != null && videoView.isTinyWindow) {
            videoView.clearCacheData();
            mWindowManager.removeViewImmediate(videoView);
            // 解除TinyView与原父控件的关联
            removeFromParent(videoView);
        }
    }

    private void hideTinyView() {
        if (videoView != null && videoView.isTinyWindow) {
            // Remembers whether it was playing so that showTinyView resumes only in that case.
            isPrevPlaying = videoView.isPlaying();
            videoView.setVisibility(View.GONE);
            videoView.pause();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        EventBus.getDefault().register(this,"onFloatVideoAction",EBFloatVideoEntity.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void removeFromParent(View view) {
        if (view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
            ((ViewGroup) (view.getParent())).removeView(view);
        }
    }

    private void showTinyView() {
        if (videoView != null && videoView.isTinyWindow) {
            videoView.setVisibility(View.VISIBLE);
            if (isPrevPlaying) {
                videoView.handleStartBtnClick();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - CTUtils.getStatusBarHeight(this);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_DOWN:
                originWmX = wmParams.x;
                originWmY = wmParams.y;
                xInView = event.getX();
                yInView = event.getY();
                break;
            default:
                break;
        }
        // Returning false does not consume the event, so the view still receives it.
        return false;
    }

    private void updateViewPosition() {
        wmParams.y = (int) (yInScreen - yInView);
        // x is the gap between the view's right edge and the screen's right edge. With a 1080 px
        // screen, a touch at raw x 800, a view width of 300 and a touch 100 px into the view, the
        // right edge sits at 1000 and x becomes 80.
        wmParams.x = (int) (CTUtils.getScreenWidth(this) - xInScreen - (videoView.getWidth() - xInView));
        if (Math.abs(wmParams.x - originWmX) > DISTANCE || Math.abs(wmParams.y - originWmY) > DISTANCE) {
            mWindowManager.updateViewLayout(videoView, wmParams);
        }
        // Updated on every move, so the next move is compared with this one rather than with the
        // drag start.
        originWmY = wmParams.y;
        originWmX = wmParams.x;
    }

    protected void changeToTinyFullScreen() {
        isTinyFullScreen = true;
        // Saved so that backToNormalTinyView can put the floating view back where it was.
        originWmX = wmParams.x;
        originWmY = wmParams.y;
        if (!CTUtils.isActivityFinishing(videoView.getContext())) {
            backToNormalView();
            videoView.handleFullScreenBtnClick();
        }
    }

    public void onFloatVideoAction(EBFloatVideoEntity entity){
        switch (entity.type){
            case 1386:
                createTinyView(entity.ijkVideoView, 0, 0);
                break;
            case 1389:
                destroyTinyView();
                break;
            case 1390:
                changeToTinyFullScreen();
                break;
            case 1387:
                backToNormalView();
                break;
            case 1388:
                backToNormalTinyView();
                break;
            case 1392:
                showTinyView();
                break;
            case 1391:
                hideTinyView();
                break;
            default:
                break;
        }
    }
}
