package com.drabetro.mobile.share.callback;

import android.app.Activity;

/**
 * Stand-in for the Sina Weibo sign-in and status service, which can't be had here: authorisation
 * always ends in a failed AuthResult and every API call throws AuthException.
 */
public class SinaWeiboSdk {
    private static final String UNAVAILABLE = "Sina Weibo service is not available";
    private static SinaWeiboSdk instance;

    public static synchronized SinaWeiboSdk getInstance() {
        if (instance == null) {
            instance = new SinaWeiboSdk();
        }
        return instance;
    }

    // The key, secret and redirect address would only go to the Sina server: none is kept.
    public void setAppKeyAndSecret(String appKey, String appSecret) {
    }

    public void setRedirectUri(String redirectUri) {
    }

    public void authorize(Activity activity, AuthCallback callback) {
        callback.onResult(new AuthResult(UNAVAILABLE));
    }

    public void updateStatus(Activity activity, String token, String secret, String text) throws AuthException {
        throw new AuthException(UNAVAILABLE);
    }

    public void repost(Activity activity, String token, String secret, String text, String id) throws AuthException {
        throw new AuthException(UNAVAILABLE);
    }

    public void comment(Activity activity, String token, String secret, String text, String id) throws AuthException {
        throw new AuthException(UNAVAILABLE);
    }

    public void follow(Activity activity, String token, String secret, String uid, String nickname) throws AuthException {
        throw new AuthException(UNAVAILABLE);
    }
}
