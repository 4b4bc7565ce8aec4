/*
 * Reads one vote option from a JSON object through JsonValues, giving each missing key a default
 * of 0 or empty text, and exposes the values through getters.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.util.JsonValues;

import org.json.JSONObject;

/**
 * One vote option; each key is optional. percent may come as a number or as text like "40%".
 */
public class VoteOption {
    private int id;
    private int votes;
    private double percent;
    private String name;
    private String thumb;
    private String link;

    public VoteOption(JSONObject json) {
        id = JsonValues.getInteger(json, "id", 0);
        votes = JsonValues.getInteger(json, "votes", 0);
        name = JsonValues.getString(json, "name", "");
        thumb = JsonValues.getString(json, "thumb", "");
        link = JsonValues.getString(json, "link", "");
        try {
            // "40%" loses its sign and spaces and parses to 40.0; text that still won't parse is
            // swallowed below, so percent keeps its field default of 0.
            percent = Double.parseDouble(JsonValues.getString(json, "percent", "0").replace("%", "").trim());
        } catch (NumberFormatException e) {
        }
    }

    public int getId() {
        return id;
    }

    public int getVotes() {
        return votes;
    }

    public Double getPercent() {
        return percent;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLink() {
        return link;
    }
}
