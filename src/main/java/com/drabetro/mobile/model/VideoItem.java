/*
 * Parses a video entry from JSON into content id, title, thumbnail address, description, sort time
 * and a play flag. The second constructor also stores a play URL given by the caller. The
 * thumbnail address is the cache key, and setCacheKey ignores its argument, so the key changes
 * only through setThumb.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem extends CacheableItem {
    private int contentId;
    private String title;
    private String thumb;
    private String description;
    private String sortTime;
    private int position;
    private String url;
    private boolean play;


    public VideoItem() {

    }


    public VideoItem(JSONObject item) throws DataException {
        super(item);

        try {
            // A missing key stops the rest. In this constructor sorttime is optional and read
            // last, so its absence only leaves sortTime null.
            setContentId(item.getInt("contentid"));
            setTitle(item.getString("title"));
            setThumb(item.getString("thumb"));
            setDescription(item.getString("description"));
            // position still holds its default of 0 here, so this call keeps it at 0.
            setPosition(position);
            setPlay(item.getBoolean("isPlay"));
            try {
                setSortTime(item.getString("sorttime"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {

        }
    }

    public VideoItem(JSONObject item, String url) throws DataException {
        super(item);

        try {
            // The URL is stored before any JSON read, so it is kept even if parsing fails. Here
            // sorttime is required, and a missing one skips the play flag.
            setUrl(url);
            setContentId(item.getInt("contentid"));
            setTitle(item.getString("title"));
            setThumb(item.getString("thumb"));
            setDescription(item.getString("description"));
            setSortTime(item.getString("sorttime"));
            setPosition(position);
            setPlay(item.getBoolean("isPlay"));

        } catch (JSONException e) {

        }
    }


    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    @Override
    public String getCacheKey() {
        return getThumb();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void setCacheKey(String thumbUrl) {

    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getContentId() {
        return contentId;
    }

    public void setSortTime(String sortTime) {
        this.sortTime = sortTime;
    }

    public boolean isPlay() {
        return play;
    }
}
