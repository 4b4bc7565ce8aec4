/*
 * Reads the saved OAuth token and secret from private preferences, with null in any slot that is
 * not stored.
 */
package com.drabetro.mobile.share.qq;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Restore token and token secret.
 */
public class TokenStore {

    /**
     * Public and mutable; changing it switches which preferences file is read.
     */
    public static String storeName = "token_store";

    public static String[] loadTokens(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences(
                storeName, Activity.MODE_PRIVATE);
        return new String[]{
                pref.getString("oauth_token", null),
                pref.getString("oauth_token_secret", null)};
    }
}
