/*
 * Holds the author account attached to a comment, read field by field from its JSON object. Each
 * key has its own fallback of false, 0, 0L or the empty string. The is_shared key fills the shared
 * field.
 */
package com.drabetro.mobile.model.comment;

import com.drabetro.mobile.util.JsonValues;

import java.io.Serializable;

import org.json.JSONObject;

public class Passport implements Serializable {
	/**
	 * expired : false
	 * followers_count : 0
	 * from :
	 * grant : false
	 * img_url :
	 * is_shared : false
	 * nickname :
	 * platform_id : 0
	 * profile_url :
	 * user_id : 0
	 * passport_id :
	 */

	public boolean expired;
	public int followersCount;
	public String from;
	public boolean grant;
	public String imgUrl;
	public boolean shared;
	public String nickname;
	public int platformId;
	public String profileUrl;
	public long userId;
	public String passportId;

	/**
	 * Declares no checked exception, so unlike Comment it has no point where parsing stops early.
	 * Each field is one independent lookup with its own fallback.
	 */
	public Passport(JSONObject obj) {

		setExpired(JsonValues.getBoolean(obj, "expired", false));
		setFollowersCount(JsonValues.getInteger(obj, "followers_count", 0));
		setFrom(JsonValues.getString(obj, "from", ""));
		setGrant(JsonValues.getBoolean(obj, "grant", false));
		setImgUrl(JsonValues.getString(obj, "img_url", ""));
		setShared(JsonValues.getBoolean(obj, "is_shared", false));
		setNickname(JsonValues.getString(obj, "nickname", ""));
		setPlatformId(JsonValues.getInteger(obj, "platform_id", 0));
		setProfileUrl(JsonValues.getString(obj, "profile_url", ""));
		// user_id is read as a long, while followers_count and platform_id are read as ints.
		setUserId(JsonValues.getLong(obj, "user_id", 0L));
		setPassportId(JsonValues.getString(obj, "passport_id", ""));
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setGrant(boolean grant) {
		this.grant = grant;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public Passport() {}

}
