/*
 * Holds an icon entry parsed from JSON: an icon URL and its label text, read after CacheableItem's
 * own parsing. The cache key is the icon URL, while setCacheKey writes to thumbUrl, which
 * getThumbUrl returns.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

public class IconItem extends CacheableItem {
    private String iconUrl;
    private String text;
    private String thumbUrl;

    public IconItem() {

    }

    public IconItem(JSONObject item) throws DataException {
        super(item);
        try {
            // A missing "iconurl" throws before the text is read, so both stay null.
            setIconUrl(item.getString("iconurl"));
            setText(item.getString("text"));
        } catch (JSONException e) {

        }
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public void setCacheKey(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public String getCacheKey() {
        return getIconUrl();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
