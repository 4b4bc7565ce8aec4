package com.zt.player;

/**
 * 悬浮窗事件：type 为 FloatVideoService.onFloatVideoAction 的动作码（1386-1392），ijkVideoView 为要放入悬浮窗的播放器
 */
public class EBFloatVideoEntity {
    public int type;
    public StandardIjkVideoView ijkVideoView;
}
