/*
 * An ArticleItem that also carries a topic id, share link, publish time and link target, read
 * after ArticleItem's JSON parsing.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkNews extends ArticleItem {
    private int topicId;
    private String published;
    private String linkTo;
    private String shareUrl;

    public LinkNews() {

    }

    public LinkNews(JSONObject item) throws DataException {
        super(item);

        try {
            // Keys are read in order and a missing one stops the rest; for example, without
            // "shareurl" both published and linkto stay null.
            setTopicId(item.getInt("topicid"));
            setShareUrl(item.getString("shareurl"));
            setPublished(item.getString("published"));
            setLinkTo(item.getString("linkto"));
        } catch (JSONException e) {

        }
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }


    public void setPublished(String published) {
        this.published = published;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setLinkTo(String linkTo) {
        this.linkTo = linkTo;
    }

    public String getLinkTo() {
        return linkTo;
    }

}
