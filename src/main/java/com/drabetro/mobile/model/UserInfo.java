/*
 * Holds one member's profile, parsed from a JSON object, plus the local avatar path that doubles
 * as the cache key. The constructor fills most profile fields through their setters, with empty
 * strings and 0 as defaults. mobile and authkey are read straight into fields that have getters
 * only. This constructor reads no key for signature, hobby or mobileAuth, so they stay null until
 * their setters run.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.JsonValues;

import org.json.JSONObject;

/**
 * Logged-in member (userid 0 = logged out). Each key is optional; the cache key is the local path
 * of the avatar picked on this device.
 */
public class UserInfo extends CacheableItem {
    private int userId, isFull;
    private String userName, email, userAuth, avatar, trueName, sex, birthday;
    private String phone, qq, address, mobile, mobileAuth, authKey;
    private String signature, hobby;
    /**
     * Backs getCacheKey, setCacheKey and getDisplayName, so setting the cache key also changes the
     * display name.
     */
    private String localHeaderPath;

    public UserInfo() {
        super();
    }

    /**
     * A JSON object missing any of these keys still parses, and each such field gets its default.
     */
    public UserInfo(JSONObject json) throws DataException {
        // The superclass constructor gets the same object before any key here is read.
        super(json);
        setUserId(JsonValues.getInteger(json, "userid", 0));
        setUserName(JsonValues.getString(json, "username", ""));
        setEmail(JsonValues.getString(json, "email", ""));
        setUserAuth(JsonValues.getString(json, "userauth", ""));
        setAvatar(JsonValues.getString(json, "avatar", ""));
        // The profile keys carry a user prefix (usertruename, usersex and so on) that the field
        // names drop.
        setTrueName(JsonValues.getString(json, "usertruename", ""));
        setSex(JsonValues.getString(json, "usersex", ""));
        setBirthday(JsonValues.getString(json, "userbirthday", ""));
        setPhone(JsonValues.getString(json, "userphone", ""));
        setQq(JsonValues.getString(json, "userqq", ""));
        setAddress(JsonValues.getString(json, "useraddress", ""));
        setIsFull(JsonValues.getInteger(json, "isfull", 0));
        // mobile and authkey have no setters, so these keys are the only way to fill them.
        mobile = JsonValues.getString(json, "mobile", "");
        authKey = JsonValues.getString(json, "authkey", "");
    }

    /**
     * The cache key and the display name are the same field; a new UserInfo() starts with the
     * field null.
     */
    @Override
    public String getCacheKey() {
        return localHeaderPath;
    }

    @Override
    public void setCacheKey(String cacheKey) {
        this.localHeaderPath = cacheKey;
    }

    /**
     * Local path of the avatar image (the cache key).
     */
    public String getDisplayName() {
        return localHeaderPath;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsFull() {
        return isFull;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    /**
     * Bound mobile number; empty or "0" when none is bound.
     */
    public String getMobile() {
        return mobile;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setMobileAuth(String mobileAuth) {
        this.mobileAuth = mobileAuth;
    }
}
