/*
 * Holds one comment parsed from JSON: its id, creation time, text, origin and author. Keys are
 * read in a fixed order inside one try block, so the first missing or mistyped key silently stops
 * parsing and leaves the later fields null. For example, without "text" neither from nor user is
 * set. The cache key is null, so no bitmap is cached for a comment.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;

public class Comment extends CacheableItem {
    private String id;
    private String created;
    private String text;
    private String from;
    private UserInfo2 user;

    @Override
    public String getCacheKey() {
        return null;
    }

    public String getId() {
        return id;
    }

    @Override
    public void setCacheKey(String cacheKey) {
    }

    public String getText() {
        return text;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public UserInfo2 getUser() {
        return user;
    }

    public void setText(String commentText) {
        this.text = commentText;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Comment() {
        super();
    }

    public void setUser(UserInfo2 userInfo) {
        this.user = userInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null input throws DataException from the CacheableItem constructor.
     */
    public Comment(JSONObject commentJSON) throws DataException {
        super(commentJSON);
        try {
            setId(commentJSON.getString("id"));
            setCreated(commentJSON.getString("created"));
            setText(commentJSON.getString("text"));
            setFrom(commentJSON.getString("from"));
            // The author is built from the nested "user" object as a UserInfo2.
            setUser(new UserInfo2(commentJSON.getJSONObject("user")));
        } catch (JSONException e) {
        }
    }

}
