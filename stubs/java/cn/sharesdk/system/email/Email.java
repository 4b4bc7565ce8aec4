// Stand-in for ShareSDK's Email platform class: only the platform name the app registers and looks up.
package cn.sharesdk.system.email;

public class Email {
	public static final String NAME = "Email";
}
