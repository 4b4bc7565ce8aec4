/*
 * Parses one page of a feed: paging values (total, lastid, lasttime, more), an optional mini user,
 * and MicroBlog items from "data". getLastId and getLastTime expose the page's last markers. No
 * cache key is provided.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import com.drabetro.mobile.exception.DataException;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedPage extends CacheableItem {

    private int total;
    private int more;
    private UserInfo2 user;
    private String lastTime;
    private String lastId;
    /**
     * Package-private, unlike the other fields, so classes in the same package can read it
     * directly.
     */
    ArrayList<MicroBlog> items;

    /**
     * The paging keys come first, so a missing "more" skips the user and the data entirely. A
     * failure while building any MicroBlog is caught by the outer catch, which leaves items null
     * even if earlier entries parsed.
     */
    public FeedPage(JSONObject json) throws DataException {
        super(json);
        try {
            this.setTotal(json.getInt("total"));
            this.setLastId(json.getString("lastid"));
            this.setLastTime(json.getString("lasttime"));
            this.setMore(json.getInt("more"));
            // mini user info
            try {
                // The user block is optional: a missing "user" or a failing UserInfo2 constructor
                // leaves user null, and parsing continues.
                this.setUser(new UserInfo2(json.getJSONObject("user")));
            } catch (Exception e) {
            }

            JSONArray jsonArray = json.getJSONArray("data");
            int size = jsonArray.length();
            // An empty data array leaves items null rather than an empty list, so getItems can
            // return null.
            if (size != 0) {
                ArrayList<MicroBlog> items = new ArrayList<MicroBlog>();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    items.add(new MicroBlog(obj));
                }
                this.setItems(items);
            }
        } catch (Exception e) {
        }
    }

    public FeedPage() {
        super();
    }

	public void setTotal(int total) {
        this.total = total;
    }

    public void setUser(UserInfo2 user2) {
        this.user = user2;
    }

    public void setLastId(String lastid) {
        this.lastId = lastid;
    }

    public void setItems(ArrayList<MicroBlog> items) {
        this.items = items;
    }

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
    public void setCacheKey(String cachePath) {
        // nothing to do
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public ArrayList<MicroBlog> getItems() {
        return items;
    }

    public UserInfo2 getUser() {
        return user;
    }
}
