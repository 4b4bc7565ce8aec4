/*
 * Holds one topic comment parsed from JSON, with its list of replies. The one-argument constructor
 * reads the comment's own fields, then turns each entry of "followdata" into a reply through the
 * two-argument constructor. That constructor reads the same fields but never looks at followdata,
 * so replies nest only one level deep. In both constructors the fields share one try block, so the
 * first missing or mistyped key stops parsing and leaves the later fields null or 0. The cache key
 * is null, so no bitmap is cached for a comment.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;

public class TopicComment extends CacheableItem {
    private int topicId;
    private String content;
    private int commentId;
    private int anonymous;
    private int followId;
    private String created;
    private int createdBy;
    private int supports;
    private String location;
    private int status;
    private int reports;
    private String date;
    private String nickname;
    private String ip;
    private String sortTime;
    private int sensitive;
    private int isTop;
    /**
     * Replies to this comment; null when followdata is absent or empty, or when any reply fails to
     * parse.
     */
    private ArrayList<TopicComment> subComments;

    public void setSubComments(ArrayList<TopicComment> subComments) {
        this.subComments = subComments;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    public String getContent() {
        return content;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    @Override
    public void setCacheKey(String cacheKey) {
    }

    public int getCommentId() {
        return commentId;
    }

    public void setFollowId(int followId) {
        this.followId = followId;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getSupports() {
        return supports;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLocation() {
        return location;
    }

    public void setSupports(int supports) {
        this.supports = supports;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setReports(int reports) {
        this.reports = reports;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setSensitive(int sensitive) {
        this.sensitive = sensitive;
    }

    public void setSortTime(String sortTime) {
        this.sortTime = sortTime;
    }

    public ArrayList<TopicComment> getSubComments() {
        return subComments;
    }

    public TopicComment() {
        super();
    }

    public void setTop(int isTop) {
        this.isTop = isTop;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Null input throws DataException from CacheableItem. The key order matters: a missing "ip",
     * for example, leaves created, date, location, nickname, sortTime and anonymous unset, and
     * also skips the replies.
     */
    public TopicComment(JSONObject content) throws DataException {
        super(content);
        try {
            setContent(content.getString("content"));
            setCommentId(content.getInt("commentid"));
            setTopicId(content.getInt("topicid"));
            setFollowId(content.getInt("followid"));
            setCreatedBy(content.getInt("createdby"));
            setStatus(content.getInt("status"));
            setTop(content.getInt("istop"));
            setReports(content.getInt("reports"));
            setSensitive(content.getInt("sensitive"));
            setSupports(content.getInt("supports"));
            setIp(content.getString("ip"));
            setCreated(content.getString("created"));
            setDate(content.getString("date"));
            setLocation(content.getString("location"));
            setNickname(content.getString("nickname"));
            setSortTime(content.getString("sorttime"));
            setAnonymous(content.getInt("anonymous"));

            // Reached only after all seventeen fields above have parsed; this block's own catch
            // keeps the parent comment intact when replies fail.
            try {
                // The has check lets a comment without replies skip this block without raising an
                // exception.
                if (content.has("followdata")) {
                    JSONArray followdata = content.getJSONArray("followdata");
                    int len = followdata.length();
                    if (len != 0) {
                        ArrayList<TopicComment> comments = new ArrayList<TopicComment>();
                        for (int i = 0; i < len; i++) {
                            JSONObject comment = followdata.getJSONObject(i);
                            TopicComment _comment = new TopicComment(comment,
                                    true);
                            comments.add(_comment);
                        }
                        // Set only after every reply parses; one bad entry, such as a non-object
                        // element, leaves subComments null while the parent's fields stay filled.
                        setSubComments(comments);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Reply constructor; the boolean only selects this overload. Its key order differs from the
     * parent's: nickname, anonymous and sorttime come before date and location, so a reply missing
     * "date" still has its nickname set.
     */
    public TopicComment(JSONObject content, boolean b) throws DataException {
        super(content);
        try {
            setContent(content.getString("content"));
            setCommentId(content.getInt("commentid"));
            setTopicId(content.getInt("topicid"));
            setFollowId(content.getInt("followid"));
            setCreatedBy(content.getInt("createdby"));
            setStatus(content.getInt("status"));
            setTop(content.getInt("istop"));
            setReports(content.getInt("reports"));
            setSensitive(content.getInt("sensitive"));
            setSupports(content.getInt("supports"));
            setIp(content.getString("ip"));
            setCreated(content.getString("created"));
            setNickname(content.getString("nickname"));
            setAnonymous(content.getInt("anonymous"));
            setSortTime(content.getString("sorttime"));
            setDate(content.getString("date"));
            setLocation(content.getString("location"));
        } catch (JSONException e) {

        }
    }
}
