/*
 * Receives the XG push SDK callbacks and writes most of them to the debug log under the tag
 * TPushReceiver. The register, unregister, set tag and delete tag results are logged as success
 * when the error code is 0, and otherwise as failure with the code. For a clicked notification and
 * for a pass-through text message, the custom content is parsed as JSON to log its "key" field.
 * Only a text message goes further: PushNotifier turns its content into a local notification when
 * AppUtils.isPushEnabled allows it.
 */
package com.drabetro.mobile.service;

import android.content.Context;
import android.util.Log;

import com.drabetro.mobile.util.AppUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushReceiver extends XGPushBaseReceiver {

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		// If the context or the result object is null, each callback returns at once, before any
		// getter is called on it.
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		String notifiStr = "通知被展示 ，" + "title:" + notifiShowedRlt.getTitle() + ",content:"
				+ notifiShowedRlt.getContent() + ",custom_content:" + notifiShowedRlt.getCustomContent();
		Log.d("TPushReceiver", notifiStr);
		logNotificationText(context, notifiStr);
	}
	
	private void logNotificationText(Context context, String text) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// An error code of 0 means success here, as in the tag callbacks below; any other value is
		// appended to the failure text.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);

	}

	@Override
	public void onDeleteTagResult(Context context, int i, String s) {
		if (context == null) {
			return;
		}
		String text = "";
		if (i == 0) {
			text = "\"" + s + "\"删除成功";
		} else {
			text = "\"" + s + "\"删除失败,错误码：" + i;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "通知被打开 :" + message;
		String customContent = message.getCustomContent();
		// Custom content is parsed only when it is non-empty. A JSONException is caught and
		// printed, so a malformed payload does not stop the click line below from being logged.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// isNull is true both when "key" is absent and when it holds JSON null, so
				// getString is reached only for a present, non-null value.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d("TPushReceiver", "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if (context == null || message == null) {
			return;
		}
		String myContent = message.getContent();
		String customContent = message.getCustomContent();
		PushNotifier push = new PushNotifier();
		AppUtils.noOpLog("myContent" + myContent);

		// The notification is built from the raw content string. With push disabled, nothing is
		// shown, but the custom content below is still parsed and logged.
		if (AppUtils.isPushEnabled(context)) {
			push.showNotification(context, myContent);
		}
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d("TPushReceiver", "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
