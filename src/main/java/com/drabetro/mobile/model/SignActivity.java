/*
 * Parses a sign-up event from JSON on top of ArticleItem: publish time, share link, address, event
 * and sign-up windows as longs, an optional map point, signed state, topic id, type, content, a
 * participant cap and a gender code. getPageIndex and setPageIndex are overridden to use
 * allowComment2, so the "allowcomment" value written by ArticleItem's constructor lands there too.
 * Because allowComment2 has no initializer, that earlier write is not reset when this class's
 * fields are set up. getGenderText and getMaxPersonsText turn the gender code and cap into Chinese
 * display strings.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends ArticleItem {
    private long startTime;
    private long endTime;
    private long signStart;
    private long signEnd;
    private double lat;
    private double lng;
    private boolean hasLocation;
    private String published;
    private String shareUrl;
    private int allowComment2;
    private int signed;
    private String address;
    private int topicId;
    private String type;
    private String content;
    private int maxPersons;
    private int gender;

    public SignActivity() {

    }

    public SignActivity(JSONObject item) throws DataException {
        super(item);

        try {
            // Required keys are read in order, and the first missing one skips every later field,
            // including location and gender.
            setPublished(item.getString("published"));
            setShareUrl(item.getString("shareurl"));
            setAddress(item.getString("address"));
            setStartTime(item.getLong("starttime"));
            setEndTime(item.getLong("endtime"));
            setSignStart(item.getLong("signstart"));
            setSignEnd(item.getLong("signend"));

            try {
                // Both coordinate reads set hasLocation, and the second overwrites the first, so
                // the flag ends true exactly when "point_lng" parsed.
                setLat(item.getDouble("point_lat"));
                setHasLocation(true);
            } catch (Exception e) {
                setHasLocation(false);
            }

            try {
                setLng(item.getDouble("point_lng"));
                setHasLocation(true);
            } catch (Exception e) {
                setHasLocation(false);
            }

            // Goes through the overridden setPageIndex into allowComment2.
            setPageIndex(item.getInt("allowcomment"));
            setSigned(item.getInt("signed"));
            setTopicId(item.getInt("topicid"));
            setType(item.getString("type"));
            setContent(item.getString("content"));
            setMaxPersons(item.getInt("maxpersons"));
            setGender(item.getInt("gender"));
        } catch (JSONException e) {
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSignEnd(long signEnd) {
        this.signEnd = signEnd;
    }

    public void setMaxPersons(int maxPersons) {
        this.maxPersons = maxPersons;
    }

    public int getMaxPersons() {
        return maxPersons;
    }

    /**
     * Reads allowComment2, so ArticleItem's pageIndex field is never used for this class.
     */
    @Override
    public int getPageIndex() {
        return allowComment2;
    }

    @Override
    public void setPageIndex(int allowComment) {
        this.allowComment2 = allowComment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public void setSignStart(long signStart) {
        this.signStart = signStart;
    }

    public int getSigned() {
        return signed;
    }

    public String getAddress() {
        return address;
    }

    public long getSignEnd() {
        return signEnd;
    }

    public int getTopicId() {
        return topicId;
    }

    public long getSignStart() {
        return signStart;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPublished() {
        return published;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    /**
     * Maps 0, 1 and 2 to "no restriction", "men only" and "women only"; any other code returns an
     * empty string.
     */
    public String getGenderText() {
        String genders = "";
        switch (getGender()) {
            case 0: {
                genders = "不限";
                break;
            }
            case 1: {
                genders = "限 男性";
                break;
            }
            case 2: {
                genders = "限 女性";
                break;
            }
        }
        return genders;
    }

    /**
     * A cap of 0 means no limit; otherwise the count is followed by a unit, e.g. 30 gives "30 人".
     */
    public String getMaxPersonsText() {
        String maxperson = "";
        if (getMaxPersons() == 0) {
            maxperson = "不限";
        } else {
            maxperson = Integer.toString(getMaxPersons()) + " 人";
        }
        return maxperson;
    }
}
