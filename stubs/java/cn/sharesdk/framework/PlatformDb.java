// Stand-in for ShareSDK's PlatformDb: the stored sign-in of a platform. No sign-in ever happens here, so it
// holds no user and no token.
package cn.sharesdk.framework;

public class PlatformDb {
	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getToken() {
		return null;
	}

	public String getUserGender() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}

	public long getExpiresTime() {
		return 0;
	}
}
