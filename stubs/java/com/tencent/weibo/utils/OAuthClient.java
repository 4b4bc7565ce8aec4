// Stand-in for Tencent Weibo SDK's OAuth client. The Tencent Weibo server can't be had here, so both token
// requests fail: status 1 for the request token, 2 for the access token, and no token is set.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {
	public OAuth requestToken(OAuth oauth) {
		oauth.setStatus(1);
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) {
		oauth.setStatus(2);
		return oauth;
	}
}
