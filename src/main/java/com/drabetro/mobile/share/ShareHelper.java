/*
 * Maps the Weibo platform named in the app config to short platform names, and checks through
 * AppUtils the platform state and whether the stored QQ token has both of its parts.
 */
package com.drabetro.mobile.share;

import android.app.Activity;

import com.drabetro.mobile.util.AppUtils;

public class ShareHelper {

	public static String getPlatformName(Activity activity) {
		// Values other than the two known ones, including null, are returned unchanged.
		String platform = AppUtils.loadAppConfig(activity).getWeiboPlatform();
		if ("tencent_weibo".equals(platform)) {
			return "qq";
		} else if ("sina_weibo".equals(platform)) {
			return "sina";
		}
		return platform;
	}

	public static boolean isPlatformInstalled(Activity activity) {
		String platform = AppUtils.loadAppConfig(activity).getWeiboPlatform();
		String platformName;
		if ("tencent_weibo".equals(platform)) {
			platformName = "qqWeibo";
		} else if ("sina_weibo".equals(platform)) {
			platformName = "sinaWeibo";
		} else {
			// Unknown platforms count as not installed, and AppUtils is not called for them.
			return false;
		}
		return AppUtils.isListened(activity, platformName);
	}

	// 任一凭据为空时返回 true
	public static boolean isCredentialMissing(Activity activity) {
		// Index 0 holds the access token and index 1 the uid, so the array needs at least two
		// entries.
		String[] credentials = AppUtils.loadQqToken(activity);
		String accessToken = credentials[0];
		String uid = credentials[1];

		return AppUtils.isEmptyString(accessToken) || AppUtils.isEmptyString(uid);
	}
	
}
