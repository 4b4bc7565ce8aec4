/*
 * Holds one credential set in memory: the access token, its secret, the expiry and the user id,
 * filled by TokenStore from its saved properties or from saveToken.
 */
package com.drabetro.mobile.share;

public class TokenInfo {
    private String accessToken;//Access Token
    private long expiresIn;//Access Token 的有效期
    /**
     * Secret paired with the token; TokenStore.getToken builds no object at all when the stored
     * secret is empty.
     */
    private String accessSecret;
    private String uid;//用户uid

    // 设置过期时间
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    // 获取access_token
    public String getAccessToken() {
        return this.accessToken;
    }

    // 设置access_token
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    // 获取access_secret
    public String getAccessSecret() {
        return this.accessSecret;
    }

    // 设置access_secret
    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    // 获取user_id
    public String getUid() {
        return this.uid;
    }

    // 设置user_id
    public void setUid(String uid) {
        this.uid = uid;
    }

    // 获取过期时间
    public long getExpiresIn() {
        return this.expiresIn;
    }
}
