// Stand-in for ShareSDK's Wechat platform class: only the platform name the app registers and looks up.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
