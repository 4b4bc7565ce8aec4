/*
 * Lazily builds one HttpClient shared by every caller: the synchronized getter creates it on the
 * first call and returns the same instance afterwards. It has a 15-second connect timeout and a
 * 30-second socket read timeout. Its thread-safe connection manager lets several threads send
 * requests at once over http on port 80 and https on port 443.
 */
package com.drabetro.mobile.net;

import com.drabetro.mobile.api.TrustAllSocketFactory;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 所有请求共用的 HttpClient（线程安全的连接管理）
 */
public class HttpClientProvider {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sslSocketFactory(), 443));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}

	private static SSLSocketFactory sslSocketFactory() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			return new TrustAllSocketFactory(trustStore);
		} catch (Exception e) {
			e.printStackTrace();
			return SSLSocketFactory.getSocketFactory();
		}
	}
}
