// Stand-in for Tencent Weibo SDK's OAuth 1 parameters: the values the app sets and reads, and the status
// of the last token request (0 none, 1 request token failed, 2 access token failed).
package com.tencent.weibo.beans;

public class OAuth {
	private String oauth_callback;
	private String oauth_consumer_key;
	private String oauth_consumer_secret;
	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	private int status;

	public OAuth(String callback) {
		oauth_callback = callback;
	}

	public OAuth(String consumerKey, String consumerSecret, String callback) {
		oauth_consumer_key = consumerKey;
		oauth_consumer_secret = consumerSecret;
		oauth_callback = callback;
	}

	public void setOauth_consumer_key(String key) {
		oauth_consumer_key = key;
	}

	public void setOauth_consumer_secret(String secret) {
		oauth_consumer_secret = secret;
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
		oauth_verifier = verifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
