/*
 * Parses a user summary in which nickname, vip and photo are required, while follower counts, id
 * and name are optional extras. The photo url is the cache key, and setCacheKey stores a separate
 * cachePath. FeedPage builds one of these for its page's user.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 extends CacheableItem {

    /**
     * vip stores the raw "isvip" int.
     */
    private int vip, following, followers;
    
    private String name, nickname, photo, id;
    private String cachePath;

    /**
     * If nickname, isvip or photo is missing, the outer catch ends parsing and the optional block
     * is skipped.
     */
    public UserInfo2(JSONObject jsonObj) throws DataException {
        super(jsonObj);

        try {
            setNickname(jsonObj.getString("nickname"));
            setVip(jsonObj.getInt("isvip"));
            String photo = jsonObj.getString("photo");
            setPhoto(photo);
            String photoJpg = photo + ".jpg";

            // Reads followers, following, id and name in that order. A missing key leaves itself
            // and later ones at their defaults, without affecting the required fields already set.
            try {
                setFollowers(jsonObj.getInt("followers"));
                setFollowing(jsonObj.getInt("following"));
                setId(jsonObj.getString("id"));
                setName(jsonObj.getString("name"));
            } catch (Exception e) {
            }
        } catch (JSONException e) {
        }
    }

    public UserInfo2() {
        super();
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getCacheKey() {
        return getPhoto();
    }

    public String getId() {
        return id;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    @Override
    public void setCacheKey(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getName() {
        return name;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getFollowing() {
        return following;
    }

    public int getFollowers() {
        return followers;
    }

    public int getVip() {
        return vip;
    }

}
