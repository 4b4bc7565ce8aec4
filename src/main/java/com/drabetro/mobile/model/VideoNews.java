package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.JsonValues;

import org.json.JSONObject;

/**
 * Video detail (video/content): the ArticleDetail keys plus the stream address "video". A video
 * has no "content" key, so allowcomment, which ArticleDetail only reads after it, is read here.
 */
public class VideoNews extends ArticleDetail {
    private String video;

    public VideoNews() {
        super();
    }

    public VideoNews(JSONObject json) throws DataException {
        super(json);
        parseVideo(json);
    }

    /**
     * Offline variant: the thumb is mapped under baseDir.
     */
    public VideoNews(JSONObject json, String baseDir) throws DataException {
        super(json, baseDir);
        parseVideo(json);
    }

    private void parseVideo(JSONObject json) {
        // The screen reads the summary from getThumb and the image from getDescription (the
        // Article-family swap), so the two are exchanged here.
        String summary = getDescription();
        // Each constructor calls parseVideo exactly once; a second call would swap the two values
        // back.
        setDescription(getThumb());
        setThumb(summary);
        // null when there is no stream address.
        video = JsonValues.getString(json, "video", null);
        // The default is the value ArticleDetail already holds, so a missing key keeps it.
        setAllowComment(JsonValues.getInteger(json, "allowcomment", getAllowComment()));
    }

    public String getVideo() {
        return video;
    }
}
