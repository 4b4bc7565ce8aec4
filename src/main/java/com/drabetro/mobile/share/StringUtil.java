/*
 * Small string helpers: emptiness is decided by AppUtils, and toLong turns text that can't be
 * parsed into 0.
 */
package com.drabetro.mobile.share;

import com.drabetro.mobile.util.AppUtils;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return AppUtils.isEmptyString(s);
	}

	/**
	 * 字符串转 long，无法解析（含 null）时返回 0
	 */
	public static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
