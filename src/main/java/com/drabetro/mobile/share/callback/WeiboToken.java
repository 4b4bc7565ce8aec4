/*
 * Wraps a token and secret in TokenInfo fields and turns a relative lifetime in seconds into an
 * absolute expiry in milliseconds.
 */
package com.drabetro.mobile.share.callback;

import com.drabetro.mobile.share.StringUtil;
import com.drabetro.mobile.share.TokenInfo;

/**
 * 新浪微博 token 与 secret；过期时间为绝对毫秒时间
 */
public class WeiboToken extends TokenInfo {

    public WeiboToken(String token, String secret) {
        setAccessToken(token);
        setAccessSecret(secret);
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getSecret() {
        return getAccessSecret();
    }

    /**
     * @param expiresIn 授权返回的 expires_in（有效秒数）
     */
    public void setExpiresIn(String expiresIn) {
        // expires_in "3600" gives now + 3600000 ms; text that can't be parsed counts as 0, so the
        // token expires at once.
        setExpiresIn(System.currentTimeMillis() + StringUtil.toLong(expiresIn) * 1000);
    }
}
