// Stand-in for ShareSDK's KaiXin platform class: only the platform name the app registers and looks up.
package cn.sharesdk.kaixin;

public class KaiXin {
	public static final String NAME = "KaiXin";
}
