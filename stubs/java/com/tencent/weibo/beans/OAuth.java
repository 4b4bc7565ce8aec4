// Stand-in for Tencent Weibo SDK's OAuth 1 parameters: the token the app sets and reads, and the status
// of the last token request (0 none, 1 request token failed, 2 access token failed). The consumer key and
// secret, callback and verifier would only go to the Tencent server, which can't be had here: none is kept.
package com.tencent.weibo.beans;

public class OAuth {
	private String oauth_token;
	private String oauth_token_secret;
	private int status;

	public OAuth(String callback) {
	}

	public OAuth(String consumerKey, String consumerSecret, String callback) {
	}

	public void setOauth_consumer_key(String key) {
	}

	public void setOauth_consumer_secret(String secret) {
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String token) {
		oauth_token = token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String secret) {
		oauth_token_secret = secret;
	}

	public void setOauth_verifier(String verifier) {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
