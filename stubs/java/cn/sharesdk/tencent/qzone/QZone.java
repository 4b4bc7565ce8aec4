// Stand-in for ShareSDK's QZone platform class: only the platform name the app registers and looks up.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
