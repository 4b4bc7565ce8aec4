/*
 * Lazily created singleton that maps an image URL to a file name under an image cache directory
 * and deletes that file on request. The base is external storage when it is mounted and a fixed
 * app-data path otherwise.
 */
package com.drabetro.mobile.picture;

import android.os.Environment;

import java.io.File;

/**
 * 缓存图片管理类
 */
public class CacheManager {
	private String imageDir;
	private String jsonDir;
	
	private static CacheManager instance;
	
	private CacheManager(){
		String baseDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			baseDir = Environment.getExternalStorageDirectory().toString();
		} else {
			baseDir = "/data/data/com.example";
		}
		// Both directories are derived from the storage state once, when the instance is first
		// created, and are not recomputed afterwards.
		imageDir = baseDir + "/mobile/cache/IMG/";
		jsonDir = baseDir + "/mobile/cache/JSON/";
	}
	
	public static CacheManager getInstance(){
		if(instance == null){
			instance = new CacheManager();
		}
		return instance;
	}

	public File getCacheFile(String url) {

		String fileName = url.substring(url.lastIndexOf('/') + 2, url.length());
		return new File(imageDir + fileName);
	}

	public boolean deleteCache(String url) {

		File file = getCacheFile(url);

		// Returns true whenever the file existed before the delete call.
		if (file.exists()) {
			file.delete();
			return true;
		}

		return false;
	}
	
	 

}
