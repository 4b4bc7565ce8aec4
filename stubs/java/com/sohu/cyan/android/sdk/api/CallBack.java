// Stand-in for the Changyan comment SDK's CallBack (com.sohu.cyan.android.sdk): answer of setAccountInfo.
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CallBack {

	void success();

	void error(CyanException e);
}
