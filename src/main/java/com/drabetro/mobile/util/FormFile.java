/*
 * Holds one file part of a multipart form: the content stream, the file name, the form field name
 * and the content type, all fixed by the constructor and read through getters.
 */
package com.drabetro.mobile.util;

import java.io.InputStream;

/**
 * multipart 表单中的一个文件部分
 */
public class FormFile {
	/**
	 * This class never reads or closes the stream; the code that sends the form consumes it.
	 */
	private InputStream inputStream;
	private String fileName;
	private String formName;
	private String contentType;

	public FormFile(InputStream inputStream, String fileName, String formName, String contentType) {
		this.inputStream = inputStream;
		this.fileName = fileName;
		this.formName = formName;
		this.contentType = contentType;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFormName() {
		return formName;
	}

	public String getContentType() {
		return contentType;
	}
}
