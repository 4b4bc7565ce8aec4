/*
 * Parses a picture article from JSON for a given source name. It stores the thumbnail in the
 * description, the comment count, and the image width and height, using 80 by 80 when either size
 * is missing. The second constructor also sets a display type before parsing. The sort time is
 * kept in title2 through the overridden accessors. getCacheKey returns the description, and
 * setCacheKey and getExtraText share thumbUrl.
 */
package com.drabetro.mobile.model;

import java.io.Serializable;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureItem extends Article implements Serializable {
    private String thumbUrl;
    private int comments;
    private int viewCount;
    private int shareCount;
    private int width;
    private int height;
    private String title2;

    public PictureItem() {

    }

    public PictureItem(JSONObject item, String source) throws DataException {
        super(item);
        try {
            setSourceName(source);
            // A missing "thumb" key stops parsing here, so comments, width and height stay 0.
            String content = item.getString("thumb");
            // An empty thumb skips setDescription, so whatever the parent constructor left there
            // stays.
            if (!AppUtils.isEmptyString(content)) {
                setDescription(content);
            }
            setSortTime(title2);
            // A missing "comments" jumps to the outer catch and skips the size block, leaving
            // width and height at 0 instead of 80.
            setComments(item.getInt("comments"));
            try {
                // If width parses but height does not, both are reset to 80, so the size never
                // mixes a JSON value with the fallback.
                setWidth(item.getInt("width"));
                setHeight(item.getInt("height"));
            } catch (Exception e) {
                setWidth(80);
                setHeight(80);
            }
        } catch (JSONException e) {

        }
    }

    public PictureItem(JSONObject item, String source, int displayType) throws DataException {
        super(item);
        try {
            setDisplayType(displayType);
            setSourceName(source);
            String content = item.getString("thumb");
            if (!AppUtils.isEmptyString(content)) {
                setDescription(content);
            }
            setSortTime(title2);
            setComments(item.getInt("comments"));
            try {
                setWidth(item.getInt("width"));
                setHeight(item.getInt("height"));
            } catch (Exception e) {
                setWidth(80);
                setHeight(80);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public String getSortTime() {
        return title2;
    }

    @Override
    public void setSortTime(String sortTime) {
        this.title2 = sortTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    @Override
    public void setCacheKey(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public String getExtraText() {
        return thumbUrl;
    }

    @Override
    public String getCacheKey() {
        return getDescription();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getComments() {
        return comments;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getShareCount() {
        return shareCount;
    }
}
