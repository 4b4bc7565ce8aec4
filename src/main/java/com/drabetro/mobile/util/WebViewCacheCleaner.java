/*
 * Clears WebView data by deleting two database files from the app's database directory, then a
 * webviewCache folder under the cache directory and a webcache folder under the files directory.
 * An exception while deleting the databases is printed and does not stop the folders from being
 * removed.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.util.Log;

import java.io.File;

/**
 * 清除缓存
 */
public class WebViewCacheCleaner {
	/** 清除WebView缓存 */
	public static void clearWebViewCache(Activity context) {
		// 清理Webview缓存数据库
		try {
			deleteDatabase(context, "webview.db");
			deleteDatabase(context, "webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File yinsConfig=new File(context.getFilesDir().getAbsolutePath()+ "/webcache");
		Log.e("webview", "appCacheDir path="+yinsConfig.getAbsolutePath());
		File appCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
		
		Log.e("webview", "webviewCacheDir path="+appCacheDir.getAbsolutePath());
		if (appCacheDir.exists()) {
			deleteRecursively(appCacheDir);
		}

		if (yinsConfig.exists()) {
			deleteRecursively(yinsConfig);
		}
	}

	public static void deleteDatabase(Activity context, String dbname) {
		// The path is the app's database directory joined with dbname.
		File databases = context.getDatabasePath(dbname);
		// Missing files are skipped here, so deleteRecursively only ever sees a path that existed
		// at this check.
		if (databases.exists()) {
			deleteRecursively(databases);
		}
	}

	/** 递归删除 文件/文件夹 */
	public static void deleteRecursively(File file) {
		Log.i("webview", "delete file path=" + file.getAbsolutePath());
		if (file.exists()) {
			// A directory's children are deleted first because File.delete only removes an empty
			// directory. The final delete then removes either the plain file or the emptied
			// folder.
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					// 递归
					deleteRecursively(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e("webview", "delete file no exists " + file.getAbsolutePath());
		}
	}
}
