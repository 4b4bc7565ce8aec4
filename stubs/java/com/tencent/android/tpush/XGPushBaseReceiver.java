// Stand-in for XG push's receiver base. A push is delivered as the broadcast ACTION_PUSH_MESSAGE with the
// string extras "title", "content" and "custom_content" (a JSON string); onReceive turns it into
// onTextMessage. The other callbacks are those the app implements; no server ever triggers them here.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
					intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);
}
