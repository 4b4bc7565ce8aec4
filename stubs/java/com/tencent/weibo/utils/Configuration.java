// Stand-in for Tencent Weibo SDK's settings: the device IP the app hands to it.
package com.tencent.weibo.utils;

public class Configuration {
	public static String wifiIp;
}
