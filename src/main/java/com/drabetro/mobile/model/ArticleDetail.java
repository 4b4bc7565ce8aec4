/*
 * Parses an article's detail JSON into ids, counts, text fields, thumbnail, ad script and an
 * optional url, and serves them through getters. Both constructors read the keys in the same
 * order. The one-argument constructor keeps the thumb as given. The baseDir constructor rewrites
 * the thumb to a path under a local base directory and records that path as cachePath. Required
 * keys are read first, so an early failure leaves all later fields unset. The optional groups sit
 * in their own try blocks so their failures do not abort the whole parse.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetail extends CacheableItem {
    /**
     * allowComment and modelId hold the raw ints from JSON; no meaning is applied to them here.
     */
    private int contentId, comments, topicId, viewCount, likeCount, modelId, allowComment;
    private String title, thumb, description, published, source,adScript;
    private String content, shareUrl;
    private String cachePath, previewUrl, url;

    /**
     * The ad script is tried first, and a failure there is only logged. Then contentid, topicid,
     * comments, description, title and shareurl must all be present, or the outer catch ends
     * parsing silently. The next group, modelid through content, returns early on any failure.
     */
    public ArticleDetail(JSONObject json) throws DataException {
        super(json);
        try {
            try {
                // Walks ads, then mobile, then script; a missing level throws, is logged, and
                // leaves adScript null without stopping the rest.
                setAdScript(json.getJSONObject("ads").getJSONObject("mobile").getString("script"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            setContentId(json.getInt("contentid"));
            setTopicId(json.getInt("topicid"));
            setComments(json.getInt("comments"));
            setDescription(json.getString("description"));
            setTitle(json.getString("title"));
            setShareUrl(json.getString("shareurl"));
            try {
                setModelId(json.getInt("modelid"));
                setPublished(json.getString("published"));
                setSource(json.getString("source"));
                String thumb = json.getString("thumb");
                // An empty thumb string is not stored, so thumb stays null and getCacheKey returns
                // null.
                if (!AppUtils.isEmptyString(thumb)) {
                    setThumb(thumb);
                }
                setContent(json.getString("content"));
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips allowcomment and url, leaving allowComment at 0 and url
                // null.
                return;
            }
            try {
                // allowcomment is optional; when it is absent, allowComment stays 0.
                setAllowComment(json.getInt("allowcomment"));
            } catch (Exception e) {
            }
            // Optional: the page an image-text live item (modelid 11) loads.
            url = json.optString("url", null);
        } catch (JSONException e) {
        }
    }

    public ArticleDetail() {
        super();
    }

    /**
     * Parses the same keys as the one-argument constructor, except that the thumb is mapped under
     * baseDir and "url" is never read.
     */
    public ArticleDetail(JSONObject json, String baseDir) throws DataException {
        super(json);
        try {
            try {
                setAdScript(json.getJSONObject("ads").getJSONObject("mobile").getString("script"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            setContentId(json.getInt("contentid"));
            setTopicId(json.getInt("topicid"));
            setComments(json.getInt("comments"));
            setDescription(json.getString("description"));
            setTitle(json.getString("title"));
            setShareUrl(json.getString("shareurl"));
            try {
                setModelId(json.getInt("modelid"));
                setPublished(json.getString("published"));
                setSource(json.getString("source"));
                String thumb = json.getString("thumb");
                try {
                    if (AppUtils.isEmptyString(thumb)) {
                        setThumb("offline");
                    } else {
                        // A thumb without "//" splits into a one-element array, so temp[1] throws
                        // and the catch below keeps the original thumb.
                        String[] temp = thumb.split("\\/\\/");
                        setThumb(baseDir + "/" + temp[1]);
                        setCacheKey(baseDir + "/" + temp[1]);
                    }
                } catch (Exception e) {
                    // In this fallback the raw thumb is kept when it is non-empty, and cachePath
                    // stays unset.
                    if (!AppUtils.isEmptyString(thumb)) {
                        setThumb(thumb);
                    }
                }
                setContent(json.getString("content"));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                setAllowComment(json.getInt("allowcomment"));
            } catch (Exception e) {
            }
        } catch (JSONException e) {
        }
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The thumbnail, either a url or a local path, doubles as the cache key.
     */
    @Override
    public String getCacheKey() {
        return getThumb();
    }

    public String getTitle() {
        return title;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    @Override
    public void setCacheKey(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDescription() {
        return description;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getModelId() {
        return modelId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public int getComments() {
        return comments;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setAllowComment(int allowComment) {
        this.allowComment = allowComment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublished() {
        return published;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSource() {
        return source;
    }

    public void setAdScript(String adScript) {
        this.adScript = adScript;
    }

    public String getContent() {
        return content;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getContentId() {
        return contentId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCachePath() {
        return cachePath;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public String getAdScript() {
        return adScript;
    }

    public String getUrl() {
        return url;
    }
}
