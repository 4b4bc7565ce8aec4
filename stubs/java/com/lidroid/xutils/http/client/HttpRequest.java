// Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils): the request method of HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
