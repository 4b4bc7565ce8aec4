// Stand-in for the Changyan comment SDK's CyanRequestListener (com.sohu.cyan.android.sdk): answer of a request.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {

	void onRequestSucceeded(T data);

	void onRequestFailed(CyanException e);
}
