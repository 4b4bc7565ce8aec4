/*
 * Holds one microblog post parsed from JSON: its id, time, text, origin, repost and comment
 * counts, and author. It can also hold images, a video, and the reposted source post as another
 * MicroBlog. The required fields are read first in one try block. The images, video and source
 * blocks each have their own try, so any of them can be absent without losing the rest. For a
 * video post, the thumbnail address is turned into a local cache path through ImageFileUtils, and
 * the same address serves as the item's image cache key.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;

public class MicroBlog extends CacheableItem {

    private String id;
    private String created;
    private String text;
    private String from;
    private String videoThumb;
    private int reposts;
    private int comments;
    private String videoUrl;
    private UserInfo2 user;
    /**
     * Set only when ImageFileUtils.getCachePath returns a non-empty path for the thumbnail.
     */
    private String videoLocalPath;
    private ArrayList<ImageInfo> images;
    /**
     * The reposted original, parsed recursively by the same constructor; null when absent or when
     * it fails to parse.
     */
    private MicroBlog source;

    public void setReposts(int reposts) {
        this.reposts = reposts;
    }

    public void setUser(UserInfo2 user) {
        this.user = user;
    }

    public void setSource(MicroBlog source) {
        this.source = source;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(ArrayList<ImageInfo> images) {
        this.images = images;
    }

    /**
     * 缓存key
     * @return
     */
    @Override
    public String getCacheKey() {
        // The raw video thumbnail address, without the ".jpg" suffix used for the local path; null
        // for posts without a video.
        return getVideoThumb();
    }

    public String getId() {
        return id;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    @Override
    public void setCacheKey(String cacheKey) {

    }

    public MicroBlog() {
        super();
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public UserInfo2 getUser() {
        return user;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public int getReposts() {
        return reposts;
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    public int getComments() {
        return comments;
    }

    public void setVideoLocalPath(String savePath) {
        videoLocalPath = savePath;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public MicroBlog getSource() {
        return source;
    }

    public MicroBlog(JSONObject microBlogJSON) throws DataException {
        super(microBlogJSON);
        // Required keys id, created, text, from, reposts, comments and user: the first missing one
        // jumps to the outer catch, which also skips images, video and source.
        try {
            setId(microBlogJSON.getString("id"));
            setCreated(microBlogJSON.getString("created"));
            setText(microBlogJSON.getString("text"));
            setFrom(microBlogJSON.getString("from"));
            setReposts(microBlogJSON.getInt("reposts"));
            setComments(microBlogJSON.getInt("comments"));
            setUser(new UserInfo2(microBlogJSON.getJSONObject("user")));
            try {
                // Each "image" element becomes an ImageInfo. The list is set only when the array
                // is non-empty and every element parses; otherwise images stays null.
                JSONArray images = microBlogJSON.getJSONArray("image");
                int len = images.length();
                if (len != 0) {
                    ArrayList<ImageInfo> mImages = new ArrayList<ImageInfo>();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = images.getJSONObject(i);
                        ImageInfo imageInfo = new ImageInfo(jsonObject);
                        mImages.add(imageInfo);
                    }
                    setImages(mImages);
                }
            } catch (Exception e) {
            }
            try {

                // Without a "video" object the exception is caught here, and thumb, local path and
                // url all stay null.
                String videoThumb = microBlogJSON.getJSONObject("video").getString("thumb");
                setVideoThumb(videoThumb);
                // The suffix applies only to the cache lookup: with thumb "abc", the videoThumb
                // field keeps "abc" and getCachePath is asked for "abc.jpg".
                videoThumb = videoThumb + ".jpg";
                if (!AppUtils.isEmptyString(videoThumb)) {
                    String video_savepath = ImageFileUtils.getCachePath(videoThumb);
                    if (!AppUtils.isEmptyString(video_savepath)) {
                        setVideoLocalPath(video_savepath);
                    }
                }
                // The URL is read after the thumbnail, so a video missing its "thumb" key also
                // gets no url.
                setVideoUrl(microBlogJSON.getJSONObject("video").getString("url"));
            } catch (JSONException e) {
            }
            try {
                // Parses recursively, so a nested source can carry its own source; any failure
                // leaves source null and keeps the fields already read.
                setSource(new MicroBlog(microBlogJSON.getJSONObject("source")));
            } catch (Exception e) {
            }
        } catch (JSONException e) {

        }
    }
}
