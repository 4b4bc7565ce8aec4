// Stand-in for ShareSDK's ShortMessage platform class: only the platform name the app registers and looks up.
package cn.sharesdk.system.text;

public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
