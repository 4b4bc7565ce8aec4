package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.JsonValues;

import org.json.JSONObject;

/**
 * Video list item (video/index), cached in table vediosList: ArticleItem keys plus playtime
 * (seconds, optional), and the category and refresh time of the list it came from.
 */
public class VideoItem2 extends ArticleItem {
    private int catId;
    private int playTime;
    private String refreshTime;
    /**
     * appType is not read from JSON; it stays null until set.
     */
    private String appType;

    public VideoItem2() {
    }

    public VideoItem2(JSONObject item, String time, int catId) throws DataException {
        // ArticleItem parses its keys before the list fields are added.
        super(item);
        setRefreshTime(time);
        setCatId(catId);
        // A missing playtime gives 0.
        setPlayTime(JsonValues.getInteger(item, "playtime", 0));
    }

    /**
     * The summary text: the "description" key, which Article stores in thumb.
     */
    public String getSummary() {
        return getThumb();
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
