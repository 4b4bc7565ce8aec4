// Stand-in for ShareSDK's QQ platform class: only the platform name the app registers and looks up.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
