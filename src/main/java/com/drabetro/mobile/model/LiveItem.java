/*
 * A VideoItem with a live stream address and a source, both read from JSON after VideoItem's
 * parsing.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveItem extends VideoItem {
    private String liveUrl;
    private String source;

    public LiveItem() {

    }

    public LiveItem(JSONObject item) throws DataException {
        super(item);

        try {
            // The key is the case-sensitive "liveUrl"; if it is missing, source is not read
            // either.
            setLiveUrl(item.getString("liveUrl"));//直播地址
            setSource(item.getString("source"));//视频来源


        } catch (JSONException e) {

        }


    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }


}
