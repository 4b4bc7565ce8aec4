// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: send() does the request
// as multipart/form-data over HttpURLConnection on a background thread and answers on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Every request goes out as multipart/form-data on a new thread, and send returns nothing, so
 * unlike xUtils, whose send hands back an HttpHandler that can cancel the request, a request
 * started here can't be stopped once begun.
 */
public class HttpUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					String boundary = "----xutils" + System.currentTimeMillis();
					long total = 0;
					for (Map.Entry<String, Object> part : params.bodyParams.entrySet()) {
						Object value = part.getValue();
						total += head(boundary, part.getKey(), value).length + 2 + (value instanceof File
								? ((File) value).length() : value.toString().getBytes("UTF-8").length);
					}
					byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
					total += tail.length;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(total);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					long current = 0;
					byte[] buffer = new byte[64 * 1024];
					for (Map.Entry<String, Object> part : params.bodyParams.entrySet()) {
						Object value = part.getValue();
						byte[] head = head(boundary, part.getKey(), value);
						out.write(head);
						current += head.length;
						if (value instanceof File) {
							InputStream in = new FileInputStream((File) value);
							for (int n; (n = in.read(buffer)) != -1;) {
								out.write(buffer, 0, n);
								current += n;
								loading(callBack, total, current);
							}
							in.close();
						} else {
							byte[] text = value.toString().getBytes("UTF-8");
							out.write(text);
							current += text.length;
						}
						out.write("\r\n".getBytes("UTF-8"));
						current += 2;
					}
					out.write(tail);
					out.close();
					loading(callBack, total, total);
					final int code = conn.getResponseCode();
					if (code >= 300) {
						final String message = conn.getResponseMessage();
						fail(callBack, new HttpException(code, message), message);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					final String result = body.toString("UTF-8");
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						}
					});
				} catch (Exception e) {
					fail(callBack, new HttpException(e), e.getMessage());
				}
			}
		}).start();
	}

	private static byte[] head(String boundary, String name, Object value) throws IOException {
		return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (value instanceof File ? "; filename=\"" + ((File) value).getName()
						+ "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n").getBytes("UTF-8");
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, true);
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error, final String message) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, message);
			}
		});
	}
}
