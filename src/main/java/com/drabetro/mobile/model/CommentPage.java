/*
 * Holds one page of comments parsed from JSON, together with paging data: the total count, the
 * last id and time, and a more flag. Each element of the "data" array becomes a Comment, and the
 * list is stored only after every element has parsed.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;

public class CommentPage extends CacheableItem {
    private int total;
    private String lastId;
    private int more;
    /**
     * Package-private list; null when data is empty or parsing failed.
     */
    ArrayList<Comment> comments;
    private String lastTime;

    @Override
    public String getCacheKey() {
        return null;
    }

    public String getLastId() {
        return lastId;
    }

    public void setMore(int more) {
        this.more = more;
    }

    @Override
    public void setCacheKey(String cacheKey) {

    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public CommentPage() {
        super();
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public CommentPage(JSONObject page) throws DataException {
        super(page);
        // A single try catches any Exception. A missing paging key stops parsing before data is
        // read. Any failure inside the loop, such as the third of three elements not being an
        // object, also skips setComments and leaves comments null.
        try {
            setTotal(page.getInt("total"));
            setLastId(page.getString("lastid"));
            setLastTime(page.getString("lasttime"));
            setMore(page.getInt("more"));
            JSONArray data = page.getJSONArray("data");
            int length = data.length();
            // An empty data array leaves comments null rather than an empty list, so getComments
            // returns null for an empty page.
            if (length != 0) {
                ArrayList<Comment> commentList = new ArrayList<Comment>();
                for (int i = 0; i < length; i++) {
                    JSONObject messages = data.getJSONObject(i);
                    Comment usermsg = new Comment(messages);
                    commentList.add(usermsg);
                }
                setComments(commentList);
            }
        } catch (Exception e) {
        }

    }

}
