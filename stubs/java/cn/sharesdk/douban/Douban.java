// Stand-in for ShareSDK's Douban platform class: only the platform name the app registers and looks up.
package cn.sharesdk.douban;

public class Douban {
	public static final String NAME = "Douban";
}
