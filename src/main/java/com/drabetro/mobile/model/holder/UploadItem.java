/*
 * Holds a file waiting for upload: its path, media type and index, all set once by the
 * constructor.
 */
package com.drabetro.mobile.model.holder;

/**
 * 待上传的文件：本地路径、类型（image/sound/video）及其在同类中的序号
 */
public class UploadItem {
	private String path;
	private String type;
	private int index;

	public UploadItem(String path, String type, int index) {
		this.path = path;
		this.type = type;
		this.index = index;
	}
}
