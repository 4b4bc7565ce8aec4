package com.drabetro.mobile.model;

import com.drabetro.mobile.util.JsonValues;

import org.json.JSONObject;

/**
 * Vote captcha (vote/vote_seccode): image address, hint text and the session id sent back with
 * the vote. Each key is optional.
 */
public class CaptchaInfo {
    private String image;
    private String colorTxt;
    private String sessionId;

    /**
     * Missing keys give empty strings, so the getters do not return null for them.
     */
    public CaptchaInfo(JSONObject json) {
        image = JsonValues.getString(json, "image", "");
        colorTxt = JsonValues.getString(json, "colortxt", "");
        sessionId = JsonValues.getString(json, "sessionid", "");
    }

    public String getImage() {
        return image;
    }

    public String getColorTxt() {
        return colorTxt;
    }

    public String getSessionId() {
        return sessionId;
    }
}
