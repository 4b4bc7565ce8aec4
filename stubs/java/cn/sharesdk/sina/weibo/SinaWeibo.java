// Stand-in for ShareSDK's SinaWeibo platform class: only the platform name the app registers and looks up.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
