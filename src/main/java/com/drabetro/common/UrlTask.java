package com.drabetro.common;

/**
 * Event posted by AudioIjkView when playback of url changes: code 1 playing, 2 paused, 3 completed.
 */
public class UrlTask {
    /**
     * Both fields are final, so a posted event never changes after it is built.
     */
    public final int code;
    public final String url;

    public UrlTask(int code, String url) {
        this.code = code;
        this.url = url;
    }
}
