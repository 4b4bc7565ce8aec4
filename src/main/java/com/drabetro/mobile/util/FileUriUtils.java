/*
 * Platform helpers for sharing a file's Uri and for installing an APK, each choosing its path by
 * the running SDK level.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUriUtils {
	/**
	 * 文件转 Uri：Android 7.0 起用 FileProvider 的 content:// 地址，之前用 file://
	 */
	public static Uri getUriForFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority is the package name plus ".fileprovider", which has to match the
			// FileProvider's declared authority for the call to succeed.
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Android 8.0 起安装 apk 需要“安装未知应用”的授权
	 */
	public static boolean canRequestInstall(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return activity.getPackageManager().canRequestPackageInstalls();
		}
		// Below Android 8.0 there is no per-app install permission to check, so installing is
		// allowed.
		return true;
	}
}
