/*
 * Plays audio with no visible player: the view is hidden and orientation handling is off. It
 * subscribes to StateEvent posts through EventBus and unsubscribes when destroyed. Each playback
 * state change is broadcast as a UrlTask carrying the current URL, and an error state destroys the
 * player.
 */
package com.zt.player;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drabetro.common.StateEvent;
import com.drabetro.common.UrlTask;
import com.zt.player.ijk.widget.media.IjkPlayerSettings;

/**
 * 音频播放器，无界面
 *
 */
public class AudioIjkView extends StandardIjkVideoView {

    public AudioIjkView(Context context) {
        super(context);
    }

    public AudioIjkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioIjkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        orientationHelper.setOrientationEnable(false);
        // 初始化播放器状态，不显示播放器UI
        setVisibility(View.GONE);
        // The check keeps a repeated initView call from registering the same subscriber twice;
        // StateEvent posts are routed to its updateState method.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this,"updateState",StateEvent.class);
        }
    }

    @Override
    public void onDestroy(boolean released) {
        super.onDestroy(released);
        // Pairs with the registration made in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean playWithNoUI() {
        return true;
    }

    @Override
    protected IjkPlayerSettings getSettings() {
        IjkPlayerSettings settings = new IjkPlayerSettings();
        // Only the player choice is set here; every other setting keeps its IjkPlayerSettings
        // default.
        settings.setPlayer(1);
        return settings;
    }

    /**
     * 播放状态变化时发送事件通知，状态为-1时销毁播放器
     */
    @Override
    protected void changeUIWithState(int currentState) {
        // The superclass handles the state first, so listeners get the event only after its own
        // update.
        super.changeUIWithState(currentState);
        String url = getVideoUrl();
        // Playing, paused and completed post UrlTask codes 1, 2 and 3 with the current URL. An error
        // tears the player down after the superclass has updated.
        switch (currentState){
            case STATE_PLAYING:
                EventBus.getDefault().post(new UrlTask(1,url));
                break;
            case STATE_PAUSED:
                EventBus.getDefault().post(new UrlTask(2,url));
                break;
            case STATE_COMPLETED:
                EventBus.getDefault().post(new UrlTask(3,url));
                break;
            case STATE_ERROR:
                onDestroy();
                break;
        }
    }
}
