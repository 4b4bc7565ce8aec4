/*
 * Sends posts, checked adds, reposts and comments to the microblog API, and starts the OAuth
 * authorization flow that obtains the tokens those calls use. Each posting method builds a fresh
 * OAuth from the token pair returned by AppUtils.loadQqToken and from the app key and secret of
 * the "TencentWeibo" entry in the app config. It then calls one API method with the "json" format
 * and returns the raw response string, or null if any step throws. Authorization leaves its OAuth
 * and OAuthClient in static fields, which WebviewActivity reads when the authorize page redirects
 * with a verifier, so requestAuthorization must run first in the same process.
 */
package com.drabetro.mobile.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.SharePlatform;
import com.drabetro.mobile.util.AppUtils;
import com.tencent.weibo.api.Friends_API;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博授权与接口调用
 */
public class TencentWeiboHelper {

    /**
     * Shared with WebviewActivity: holds the request-token state until the verifier arrives, and
     * each requestAuthorization call replaces it.
     */
    public static OAuth oauth;
    /**
     * Set only when no stored token pair exists; WebviewActivity uses it to exchange the verifier
     * for an access token.
     */
    public static OAuthClient oauthClient;

    /**
     * 发送微博
     */
    public static String addStatus(Activity activity, String content) {
        OAuth auth = new OAuth("");

        T_API t_api = new T_API();
        String result = null;
        try {
            // Index 0 is the access token and index 1 the secret; any exception from loading
            // tokens or config, or from the call itself, is caught below and leaves result null.
            String[] token = AppUtils.loadQqToken(activity);
            String accessToken = token[0];
            String tokenSecret = token[1];
            auth.setOauth_token(accessToken);
            auth.setOauth_token_secret(tokenSecret);
            SharePlatform data = AppConfig.findSharePlatform(AppUtils.loadAppConfig(activity), "TencentWeibo");
            String CONSUMER_KEY = data.getAppKey();
            String CONSUMER_SECRET = data.getAppSecret();
            auth.setOauth_consumer_key(CONSUMER_KEY);
            auth.setOauth_consumer_secret(CONSUMER_SECRET);

            result = t_api.add(auth, "json", content, "127.0.0.1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 认证接口
     */
    public static void authorize(Activity activity) {
        // Uses the same key and secret that the posting methods sign with.
        SharePlatform data = AppConfig.findSharePlatform(AppUtils.loadAppConfig(activity), "TencentWeibo");
        String CONSUMER_KEY = data.getAppKey();
        String CONSUMER_SECRET = data.getAppSecret();
        requestAuthorization(activity, CONSUMER_KEY, CONSUMER_SECRET);
    }

    /**
     * 使用Client Auth 授权接口，首先申请一个request token，之后放在Webview里面显示，
     * 授权成功后可获取
     * 访问令牌access token
     */
    public static void requestAuthorization(Activity activity, String CONSUMER_KEY, String CONSUMER_SECRET) {
        // Records the device's Wi-Fi address in the library's Configuration before any OAuth
        // request is built.
        Configuration.wifiIp = Utils.intToIp(((WifiManager) activity.getSystemService(activity.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        // The callback URL is where the authorize page redirects, and that redirect, carrying the
        // verifier, is what WebviewActivity watches for.
        oauth = new OAuth(CONSUMER_KEY, CONSUMER_SECRET, "unew://WebviewActivity");

        String oauth_token = null;
        String oauth_token_secret = null;
        // Reads the "token_store" preferences through TokenStore; both slots must be non-null to
        // skip the authorize page.
        String[] tokens = TokenStore.loadTokens(activity);

        oauth_token = tokens[0];
        oauth_token_secret = tokens[1];
        if (oauth_token == null || oauth_token_secret == null) {//permission is needed
            oauthClient = new OAuthClient();
            oauth = oauthClient.requestToken(oauth);
            // A status of 1 from requestToken ends the flow here, with no web view opened and no
            // callback.
            if (oauth.getStatus() == 1) {
                return;
            }//此处需要通过用户授权获取相应的Request Token
            oauth_token = oauth.getOauth_token();
            // Uri.encode keeps characters in the request token from breaking the query string.
            String url = "https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + Uri.encode(oauth_token);
            Log.d("unew", "AndroidExample url = " + url);
            Bundle bundle = new Bundle();
            // WebviewActivity loads this "wv" extra only if its scheme is http or https.
            bundle.putString("wv", url);
            bundle.putString("token1", oauth_token);
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);

        } else {

            // With a stored pair, the tokens are passed as extras instead of an authorize URL.
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("oauth_token", oauth_token);
            intent.putExtra("oauth_token_secret", oauth_token_secret);
            activity.startActivity(intent);

        }


    }

    /**
     * 先经Friends_API检查，结果为否时再调用其add
     */
    public static String addStatusIfAbsent(Activity activity, String content) {
        OAuth auth = new OAuth("");

        Friends_API friends_api = new Friends_API();
        String result = null;
        try {

            String[] token = AppUtils.loadQqToken(activity);

            String accessToken = token[0];
            String tokenSecret = token[1];

            auth.setOauth_token(accessToken);
            auth.setOauth_token_secret(tokenSecret);

            SharePlatform data = AppConfig.findSharePlatform(AppUtils.loadAppConfig(activity), "TencentWeibo");

            String CONSUMER_KEY = data.getAppKey();
            String CONSUMER_SECRET = data.getAppSecret();

            auth.setOauth_consumer_key(CONSUMER_KEY);
            auth.setOauth_consumer_secret(CONSUMER_SECRET);

            // The check response is expected as {"msg":"ok","data":{content:boolean}}, with
            // content itself used as the key.
            result = friends_api.check(auth, "json", content, "1");

            // Example for content "abc": {"msg":"ok","data":{"abc":false}} leads to add, and its
            // response is returned; "abc":true or a msg other than "ok" returns the check response
            // unchanged.
            try {

                JSONObject dataJson = new JSONObject(result);
                Object msg = dataJson.get("msg");
                if ("ok".equals(msg)) {
                    boolean isExist = dataJson.getJSONObject("data").getBoolean(content);
                    if (!isExist) {
                        result = friends_api.add(auth, "json", content, "127.0.0.1");

                    }
                }
            } catch (JSONException e) {
                // Unparsable JSON, or a data object without the content key, throws JSONException
                // and falls through to add.
                result = friends_api.add(auth, "json", content, "127.0.0.1");
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }

    /**
     * 转播微博。
     */
    public static String reAddStatus(Activity activity, String content, String rootId) {
        OAuth auth = new OAuth("");

        T_API t_api = new T_API();
        String result = null;
        try {
            String[] token = AppUtils.loadQqToken(activity);


            String accessToken = token[0];
            String tokenSecret = token[1];

            auth.setOauth_token(accessToken);
            auth.setOauth_token_secret(tokenSecret);
            SharePlatform data = AppConfig.findSharePlatform(AppUtils.loadAppConfig(activity), "TencentWeibo");
            String CONSUMER_KEY = data.getAppKey();
            String CONSUMER_SECRET = data.getAppSecret();
            auth.setOauth_consumer_key(CONSUMER_KEY);
            auth.setOauth_consumer_secret(CONSUMER_SECRET);

            // Signed exactly like addStatus; rootId is passed through as the last argument of
            // re_add.
            result = t_api.re_add(auth, "json", content, "127.0.0.1", rootId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 添加评论
     */
    public static String addComment(Activity activity, String content, String rootId) {
        OAuth auth = new OAuth("");

        T_API t_api = new T_API();
        String result = null;
        try {
            String[] token = AppUtils.loadQqToken(activity);
            String accessToken = token[0];
            String tokenSecret = token[1];

            auth.setOauth_token(accessToken);
            auth.setOauth_token_secret(tokenSecret);

            SharePlatform data = AppConfig.findSharePlatform(AppUtils.loadAppConfig(activity), "TencentWeibo");
            String CONSUMER_KEY = data.getAppKey();
            String CONSUMER_SECRET = data.getAppSecret();
            auth.setOauth_consumer_key(CONSUMER_KEY);
            auth.setOauth_consumer_secret(CONSUMER_SECRET);

            // Same signing as addStatus; content and rootId go to T_API.comment.
            result = t_api.comment(auth, "json", content, "127.0.0.1", rootId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
