/*
 * Holder of one uploaded media item's type, local path, remote file address, and image name and
 * address, read through getters only.
 */
package com.drabetro.mobile.model.holder;

/**
 * 爆料中已上传的媒体：类型（image/sound/video）、本地路径、远程地址与图片名
 */
public class MediaItem {
	private String type;
	private String path;
	private String fileUrl;
	private String imageName;
	private String imageUrl;

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
