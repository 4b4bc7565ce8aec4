// Stand-in for the Changyan comment SDK's Config (com.sohu.cyan.android.sdk): holds the options the app
// sets at registration. Comment display and login are done by the app here, so nothing reads them.
package com.sohu.cyan.android.sdk.api;

public class Config {

	public CommentConfig comment = new CommentConfig();
	public LoginConfig login = new LoginConfig();

	public static class CommentConfig {
		public boolean showScore;
	}

	public static class LoginConfig {
		public boolean SSOLogin;
		public String SSO_Assets_ICon;
		public Class<?> loginActivityClass;
	}
}
