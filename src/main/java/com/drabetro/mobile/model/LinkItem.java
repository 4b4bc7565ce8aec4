/*
 * Holds a link's display text and url, built directly or from a JSON object with "text" and "url"
 * keys. AppInfo can be created from one.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkItem {

    private String text;
    private String url;

    public LinkItem(String text, String url) {
        setText(text);
        setUrl(url);
    }

    /**
     * text is read first, so a missing "text" leaves both fields null, while a missing "url"
     * leaves only url null.
     */
    public LinkItem(JSONObject json) {
        try {
            setText(json.getString("text"));
            setUrl(json.getString("url"));
        } catch (JSONException e) {
        }
    }

    public LinkItem() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
