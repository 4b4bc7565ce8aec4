// Stand-in for XG push's registration result, the type of a callback the app implements. There is no push
// server to register with, so the stand-in never makes one (and no token).
package com.tencent.android.tpush;

public abstract class XGPushRegisterResult {
	public abstract String getToken();
}
