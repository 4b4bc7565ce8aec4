/*
 * Extends ArticleItem with topic fields: topic id, published time, share url and a linkto target.
 * The ArticleItem constructor parses its own part of the JSON first, and then this one reads the
 * topic keys.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicItem extends ArticleItem {

    private int topicId;
    private String published;
    private String shareUrl;
    private String linkTo;

    /**
     * Keys are read in the order topicid, shareurl, published, linkto. The first missing one
     * leaves itself and all later fields unset, as 0 or null.
     */
    public TopicItem(JSONObject json) throws DataException {
        super(json);

        try {
            setTopicId(json.getInt("topicid"));
            setShareUrl(json.getString("shareurl"));
            setPublished(json.getString("published"));
            setLinkTo(json.getString("linkto"));
        } catch (JSONException e) {
        }
    }

    public TopicItem() {
        super();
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
