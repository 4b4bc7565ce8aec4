// Stand-in for ShareSDK's Renren platform class: only the platform name the app registers and looks up.
package cn.sharesdk.renren;

public class Renren {
	public static final String NAME = "Renren";
}
