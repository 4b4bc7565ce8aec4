// Stand-in for Tencent Weibo SDK's helpers: formats Android's Wi-Fi address (an int, low byte first) as a
// dotted IP.
package com.tencent.weibo.utils;

public class Utils {
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
	}
}
