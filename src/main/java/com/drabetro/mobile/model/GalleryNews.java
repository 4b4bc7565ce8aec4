/*
 * Parses a gallery article from JSON, reading on top of Article's fields the topic id, comment
 * count, published time, thumbnail, source, an optional allow-comment value with share link, and a
 * list of ImageItem entries built from "images". The second constructor also takes a cache
 * directory and rewrites the thumbnail and every image address into a path under it. The sort time
 * lives in the title3 field through the overridden getter and setter. getCacheKey returns the
 * description, that is the thumbnail, while setCacheKey and getExtraText share thumbUrl.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoNewDataException;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryNews extends Article {
    private int topicId;
    private int comments;
    private String published;
    private String title3;
    private String source;
    private int allowComment;
    private ArrayList<ImageItem> images;
    private String shareUrl;
    private String thumbUrl;

    public GalleryNews() {

    }

    public GalleryNews(JSONObject item) throws DataException {
        super(item);

        // Required keys come first: a missing one jumps to the outer catch and leaves every later
        // field, images included, unset.
        try {
            setTopicId(item.getInt("topicid"));
            setComments(item.getInt("comments"));
            setPublished(item.getString("published"));
            setSortTime(title3);
            setDescription(item.getString("thumb"));
            setSource(item.getString("source"));
            // allowcomment and shareurl are optional together; if allowcomment is missing,
            // shareurl is skipped too.
            try {
                setAllowComment(item.getInt("allowcomment"));
                setShareUrl(item.getString("shareurl"));
            } catch (Exception e) {
            }

            try {
                // The images value is read as a string and parsed again, so it must be text
                // holding a JSON array. An empty array throws NoNewDataException, which the catch
                // below swallows, so images stays null. A bad entry discards the whole list
                // because setImages is never reached.
                JSONArray jsonObject = new JSONArray(item.getString("images"));
                int length = jsonObject.length();
                if (length == 0) {
                    throw new NoNewDataException();
                } else if (length != 0) {
                    ArrayList<ImageItem> images = new ArrayList<ImageItem>();

                    for (int i = 0; i < length; i++) {

                        // Each ImageItem gets this gallery's contentId and the index i as its two
                        // int arguments, which ImageItem names order and pageIndex.
                        ImageItem newItem = new ImageItem(jsonObject.getJSONObject(i), contentId, i);

                        images.add(newItem);
                    }
                    setImages(images);
                }
            } catch (Exception e) {
            }
        } catch (JSONException e) {

        }
    }

    public GalleryNews(JSONObject item, String cachePath) throws DataException {
        super(item);

        try {
            setTopicId(item.getInt("topicid"));
            setComments(item.getInt("comments"));
            setPublished(item.getString("published"));
            setSortTime(title3);
            // Unlike the first constructor, source is read before the thumbnail, and a missing
            // thumb no longer skips the images.
            setSource(item.getString("source"));
            try {
                setAllowComment(item.getInt("allowcomment"));
                setShareUrl(item.getString("shareurl"));
            } catch (Exception e) {
            }
            try {

                String description = item.getString("thumb");

                try {
                    if (AppUtils.isEmptyString(description)) {
                        setDescription("offline");
                    } else {
                        String[] parts = description.split("\\/\\/");
                        setDescription(cachePath + "/" + parts[1]);
                        setCacheKey(cachePath + "/" + parts[1]);
                    }
                } catch (Exception e) {
                    if (!AppUtils.isEmptyString(description)) {
                        setDescription(description);
                    }
                }
            } catch (Exception e) {
            }

            try {
                JSONArray jsonObject = new JSONArray(item.getString("images"));
                int length = jsonObject.length();
                if (length == 0) {
                    throw new NoNewDataException();
                } else if (length != 0) {
                    ArrayList<ImageItem> images = new ArrayList<ImageItem>();

                    for (int i = 0; i < length; i++) {

                        // Passing cachePath makes each image rewrite its own address the same way
                        // the thumbnail was rewritten.
                        ImageItem newItem = new ImageItem(jsonObject.getJSONObject(i), contentId, i, cachePath);

                        images.add(newItem);
                    }
                    setImages(images);
                }
            } catch (Exception e) {
            }
        } catch (JSONException e) {

        }
    }

    /**
     * The sort time is held in title3, so these two overrides must stay paired for a stored value
     * to be read back.
     */
    @Override
    public String getSortTime() {
        return title3;
    }

    @Override
    public void setSortTime(String sortTime) {
        this.title3 = sortTime;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    @Override
    public void setCacheKey(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    @Override
    public String getCacheKey() {
        return getDescription();
    }

    public int getComments() {
        return comments;
    }

    @Override
    public String getExtraText() {
        return thumbUrl;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(int allowComment) {
        this.allowComment = allowComment;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }
}
