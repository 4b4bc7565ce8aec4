/*
 * Sends a multipart/form-data POST made of optional text fields and one file, and returns the
 * response body decoded as UTF-8. upload is post with no fields. post builds every part header in
 * a StringBuilder and writes it as UTF-8. It then streams the file's bytes through copy, writes
 * the closing delimiter, and reads the response back through copy into memory.
 */
package com.drabetro.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传，返回响应内容
 */
public class FormUploader {

	public static String upload(String url, FormFile file) throws IOException {
		return post(url, null, file);
	}

	/**
	 * 文本字段在前，文件部分在后；HTTP 错误状态以 IOException 抛出
	 */
	public static String post(String url, Map<String, String> params, FormFile file) throws IOException {
		// The current time in milliseconds makes the delimiter differ between calls; the same
		// string goes in the Content-Type header and before every part.
		String boundary = "----FormBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder head = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					head.append("--").append(boundary).append("\r\n");
					head.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n\r\n");
					head.append(param.getValue()).append("\r\n");
				}
			}
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(file.getFormName())
					.append("\"; filename=\"").append(file.getFileName()).append("\"\r\n");
			head.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");

			OutputStream out = conn.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = file.getInputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The leading CRLF ends the file part, and the two trailing dashes mark the last
			// delimiter; closing out sends the body before the response is read.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream response = conn.getInputStream();
			try {
				copy(response, body);
			} finally {
				response.close();
			}
			return body.toString("UTF-8");
		} finally {
			// disconnect runs even when writing, reading or an HTTP error status throws.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
	}
}
