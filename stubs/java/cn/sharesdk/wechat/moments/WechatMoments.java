// Stand-in for ShareSDK's WechatMoments platform class: only the platform name the app registers and looks up.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
