package com.zt.player.ijk.widget.media;

/**
 * 播放器设置：播放器种类，以及画面用 SurfaceView 还是 TextureView（默认 TextureView）。
 * The player kind is kept for the callers; Android's MediaPlayer is the only player here.
 */
public class IjkPlayerSettings {
    private int player = 1;
    private boolean enableSurfaceView = false;
    private boolean enableTextureView = true;

    public void setPlayer(int player) {
        this.player = player;
    }

    public void setEnableSurfaceView(boolean enableSurfaceView) {
        this.enableSurfaceView = enableSurfaceView;
    }

    public void setEnableTextureView(boolean enableTextureView) {
        this.enableTextureView = enableTextureView;
    }

    public boolean usesTextureView() {
        // SurfaceView wins when both flags are set. TextureView is used only when it is enabled
        // and SurfaceView is not.
        return enableTextureView && !enableSurfaceView;
    }
}
