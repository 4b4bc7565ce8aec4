// Stand-in for XG push's "notification clicked" result, the type of a callback the app implements. The
// stand-in shows no notifications of its own, so it never makes one.
package com.tencent.android.tpush;

public abstract class XGPushClickedResult {
	public abstract String getCustomContent();
}
