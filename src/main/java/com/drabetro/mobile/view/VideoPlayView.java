/*
 * Video player view on StandardIjkVideoView that turns off the list, HD and tiny-window options
 * and keeps the back button visible only in fullscreen. initView hides backBtn after the base
 * setup, startWindowFullscreen shows it after the base switch, and exitWindowFullscreen hides it
 * again.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zt.player.StandardIjkVideoView;

public class VideoPlayView extends StandardIjkVideoView {
    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean usingDefaultFullScreenWay() {
        return true;
    }

    @Override
    protected boolean isSupportListBtn() {
        return false;
    }

    @Override
    protected boolean isSupportHdBtn() {
        return false;
    }

    @Override
    protected boolean isSupportTinyWindow() {
        return false;
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        backBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void exitWindowFullscreen(int orientation) {
        super.exitWindowFullscreen(orientation);
        backBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        super.initView();
        backBtn.setVisibility(View.GONE);
    }

}
