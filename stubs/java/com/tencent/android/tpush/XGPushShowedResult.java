// Stand-in for XG push's "notification shown" result, the type of a callback the app implements. The
// stand-in shows no notifications of its own, so it never makes one.
package com.tencent.android.tpush;

public abstract class XGPushShowedResult {
	public abstract String getTitle();

	public abstract String getContent();

	public abstract String getCustomContent();
}
