/*
 * Holds the state of a user action on a comment: the topic and comment ids, support and report
 * counts, and a liked flag. topicid and commentid are required. supports and report are read in
 * their own try blocks, so either can be missing without affecting the other. liked is never read
 * from JSON; it starts false and changes only through setLiked.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;

public class CommentAction extends CacheableItem {
    private int topicId;
    private int commentId;
    private int supports;
    private int report;
    private boolean liked;

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public void setCacheKey(String cacheKey) {
    }

    public void setSupports(int supports) {
        this.supports = supports;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public CommentAction() {
    }

    public CommentAction(JSONObject object) throws DataException {
        super(object);
        try {
            setTopicId(object.getInt("topicid"));
            // If topicid or commentid is missing, the outer catch also skips both counts, leaving
            // them at 0.
            setCommentId(object.getInt("commentid"));
            try {
                setSupports(object.getInt("supports"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                setReport(object.getInt("report"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {

        }
    }
}
