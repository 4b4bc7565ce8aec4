// Stand-in for OnekeyShare's theme choice (the share here is Android's own chooser, which has no theme).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
