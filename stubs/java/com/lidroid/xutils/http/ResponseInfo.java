// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils): the answer body of a request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
