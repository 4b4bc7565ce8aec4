// Stand-in for ShareSDK's TencentWeibo platform class: only the platform name the app registers and looks up.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
