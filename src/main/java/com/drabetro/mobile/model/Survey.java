/*
 * Parses a survey detail JSON object into read-only fields and a list of FormFields, and rejects a
 * null object with DataException.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.JsonValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Survey detail (survey/content). Each key is optional; times are epoch seconds, 0 = none;
 * islogin 1 = answering needs a logged-in user; fields are FormFields as in activity/signup.
 */
public class Survey {
    private String title, description, thumb, shareThumb, url;
    private long startTime, endTime;
    private int joinTotal, loginRequired;
    private ArrayList<FormField> fields = new ArrayList<FormField>();

    /**
     * Leaves every string null, the numbers 0 and the field list empty.
     */
    public Survey() {
    }

    public Survey(JSONObject json) throws DataException {
        if (json == null) {
            throw new DataException();
        }
        title = JsonValues.getString(json, "title", "");
        description = JsonValues.getString(json, "description", "");
        thumb = JsonValues.getString(json, "thumb", "");
        // Without sharethumb, the share image falls back to thumb.
        shareThumb = JsonValues.getString(json, "sharethumb", thumb);
        // The url key wins; shareurl is used only when url is absent, and after that the empty
        // string.
        url = JsonValues.getString(json, "url", JsonValues.getString(json, "shareurl", ""));
        startTime = JsonValues.getLong(json, "starttime", 0);
        endTime = JsonValues.getLong(json, "endtime", 0);
        joinTotal = JsonValues.getInteger(json, "total", 0);
        loginRequired = JsonValues.getInteger(json, "islogin", 0);
        // A missing fields array leaves the list empty. Entries that are not objects, such as null
        // or a string, are skipped, so fields can be shorter than the array.
        JSONArray array = json.optJSONArray("fields");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject field = array.optJSONObject(i);
                if (field != null) {
                    fields.add(new FormField(field));
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public String getShareThumb() {
        return shareThumb;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getJoinTotal() {
        return joinTotal;
    }

    public int getLoginRequired() {
        return loginRequired;
    }

    /**
     * Returns the live list, not a copy; a caller's changes show in this survey.
     */
    public ArrayList<FormField> getFields() {
        return fields;
    }
}
