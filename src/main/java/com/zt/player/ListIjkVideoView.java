/*
 * Player used inside list cells: it renders through a SurfaceView and turns off the HD, list and
 * tiny-window features. It uses the default full-screen handling and shows its back button only
 * while in full screen. Whether the thumbnail stays shown is set from outside through
 * setKeepThumbShow.
 */
package com.zt.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zt.player.ijk.widget.media.IjkPlayerSettings;

/**
 * 列表视频播放器，不支持小屏
 */
public class ListIjkVideoView extends StandardIjkVideoView {

    /**
     * Set by IjkVideoPlayerManager before each play and returned from isKeepThumbShow.
     */
    private boolean isKeepThumbShow;

    public ListIjkVideoView(Context context) {
        super(context);
    }

    public ListIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void exitWindowFullscreen(int orientation) {
        super.exitWindowFullscreen(orientation);
        // Hidden again on leaving full screen, matching initView, since only startWindowFullscreen
        // shows it.
        backBtn.setVisibility(View.GONE);
    }

    @Override
    protected IjkPlayerSettings getSettings() {
        IjkPlayerSettings settings = new IjkPlayerSettings();
        settings.setEnableSurfaceView(true);
        settings.setEnableTextureView(false);
        return settings;
    }

    @Override
    protected void initView() {
        super.initView();
        backBtn.setVisibility(View.GONE);
    }

    @Override
    protected boolean isKeepThumbShow() {
        return isKeepThumbShow;
    }

    @Override
    protected boolean isSupportHdBtn() {
        return false;
    }

    @Override
    protected boolean isSupportListBtn() {
        return false;
    }

    @Override
    protected boolean isSupportTinyWindow() {
        return false;
    }

    public void setKeepThumbShow(boolean isKeepThumbShow) {
        this.isKeepThumbShow = isKeepThumbShow;
    }

    @Override
    public void startWindowFullscreen(boolean isChangeActivity, boolean isNeedBack, int flags) {
        super.startWindowFullscreen(isChangeActivity, isNeedBack, flags);
        backBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean usingDefaultFullScreenWay() {
        return true;
    }

}
