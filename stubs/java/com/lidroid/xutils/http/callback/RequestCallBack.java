// Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils): answers of HttpUtils.send, called on the
// main thread; onLoading reports the bytes sent so far.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/**
	 * Abstract here, unlike xUtils, where onStart and onLoading default to doing nothing.
	 */
	public abstract void onStart();

	public abstract void onLoading(long total, long current, boolean isUploading);

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
