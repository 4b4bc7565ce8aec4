/*
 * Parses a vote detail JSON object into read-only fields and a list of VoteOptions, and rejects a
 * null object with DataException.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.JsonValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Vote detail (vote/content, vote/vote). Each key is optional; times are epoch seconds, 0 = none;
 * maxchoices 0 = unlimited; isvoted 1 = this user has voted; type "thumb" = picture options.
 */
public class Vote {
    private String title, description, thumb, url, type;
    private long startTime, endTime;
    private int total, maxChoices;
    private boolean voted;
    private ArrayList<VoteOption> options = new ArrayList<VoteOption>();

    /**
     * Leaves the strings null, the numbers 0, voted false and the option list empty.
     */
    public Vote() {
    }

    public Vote(JSONObject json) throws DataException {
        if (json == null) {
            throw new DataException();
        }
        title = JsonValues.getString(json, "title", "");
        description = JsonValues.getString(json, "description", "");
        thumb = JsonValues.getString(json, "thumb", "");
        // url first, then shareurl, then the empty string.
        url = JsonValues.getString(json, "url", JsonValues.getString(json, "shareurl", ""));
        type = JsonValues.getString(json, "type", "");
        startTime = JsonValues.getLong(json, "starttime", 0);
        endTime = JsonValues.getLong(json, "endtime", 0);
        total = JsonValues.getInteger(json, "total", 0);
        maxChoices = JsonValues.getInteger(json, "maxchoices", 0);
        // Only the value 1 counts as voted; 0, 2 or a missing key all give false.
        voted = JsonValues.getInteger(json, "isvoted", 0) == 1;
        // A missing options array leaves the list empty. Entries that are not JSON objects are
        // skipped, so options can be shorter than the array and its indexes may not match the
        // array's.
        JSONArray array = json.optJSONArray("options");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject option = array.optJSONObject(i);
                if (option != null) {
                    options.add(new VoteOption(option));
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

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTotal() {
        return total;
    }

    public int getMaxChoices() {
        return maxChoices;
    }

    public boolean hasVoted() {
        return voted;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<VoteOption> getOptions() {
        return options;
    }
}
