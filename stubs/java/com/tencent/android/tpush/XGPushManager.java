// Stand-in for XG push's manager. There is no push server here, so registration gets no token and answers
// onFail; pushes reach the app as the local broadcast that XGPushBaseReceiver turns into callbacks.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		// Always fails, where XG push would register and pass the device token to onSuccess.
		callback.onFail(null, -1, "no push server");
	}

	public static void onActivityStarted(Activity activity) {
	}
}
