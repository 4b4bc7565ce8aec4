/*
 * Builds and posts a local notification for a pass-through push message. The text is first set as
 * plain content under the app name. If it parses as JSON, three more things happen: it is written
 * to a timestamped file on external storage along with package version details, turned into a
 * PushMessage whose title and alert replace the text, and saved through ContentDbFacade. A JSON
 * message is tapped through as a "cn.com.rmlt.app" broadcast carrying the content and model ids,
 * while other text opens DrabeTroActivity directly.
 */
package com.drabetro.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.PushMessage;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NotificationChannelHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushNotifier {
	/**
	 * Static, so it keeps the content id of the last JSON message across instances. A plain-text
	 * message reuses whatever value is left, which starts at 0.
	 */
	private static int lastContentId = 0;
	/**
	 * Filled by collectAppInfo and written at the head of each log file. Putting the same keys
	 * again replaces the earlier values.
	 */
	private Map<String, String> appInfo = new HashMap<String, String>();

	/**
	 * The pattern uses only digits and hyphens, so the formatted time can be placed inside a file
	 * name.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/**
	 * Returns the file name even when external storage is not mounted and nothing was written. It
	 * returns null only when writing throws.
	 */
	private String writeCrashLog(String ex) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : appInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}

		sb.append(ex);

		try {
			long timestamp = System.currentTimeMillis();
			String timeStr = dateFormat.format(new Date());
			String fileName = "crash-" + timeStr + ".txt";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory() + "/mobile/pushInfo/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * If the package is not found, appInfo is left as it was. A null versionName is stored as the
	 * text "null".
	 */
	public void collectAppInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				appInfo.put("pagename", pi.packageName);
				appInfo.put("versionName", versionName);
				appInfo.put("versionCode", versionCode);

			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	private NotificationManager mNotificationManager;


	public void showNotification(Context context, String messageText) {

		AppUtils.noOpLog("messageText "+messageText);
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = context.getString(R.string.app_name);
		Context mContext = context.getApplicationContext();

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "notification_drabetro");
		// The builder is given the channel id, and a channel with that id is created on the
		// manager before building. On Android 8 and later, a notification on an unregistered
		// channel is not shown.
		NotificationChannelHelper.createChannel(mNotificationManager, "notification_drabetro");

		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentTitle(contentTitle);
		notificationBuilder.setContentText(messageText);

		// A placeholder content intent wrapping an empty Intent. It is replaced below before
		// anything is posted.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
		notificationBuilder.setContentIntent(contentIntent);

		Notification defaultNotification = notificationBuilder.build();
		defaultNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		// setPackage limits the broadcast to receivers in this app.
		Intent intent = new Intent("cn.com.rmlt.app").setPackage(context.getPackageName());
		boolean isSendNotification = true;
		try {
			// A message that is not JSON throws here and jumps to the catch. The notification then
			// keeps the raw text, and the intent gets DrabeTroActivity as its target.
			JSONObject json = new JSONObject(messageText);
			this.collectAppInfo(context);
			String sendLog = writeCrashLog(messageText);
			PushMessage myMessage = new PushMessage(json);
			String title = myMessage.getTitle();
			String alert = myMessage.getAlert();
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setContentText(alert);
			intent.putExtra("offlilne", false);
			intent.putExtra("contentid", myMessage.getContentId());
			intent.putExtra("modelid", myMessage.getModelId());
			lastContentId = myMessage.getContentId();
			myMessage.setPriority(1);
			// When saveMessage returns true, no notification is posted. When it returns false,
			// saveMessageItem stores the message and the notification goes out.
			if (!ContentDbFacade.saveMessage(context, myMessage)) {
				ContentDbFacade.saveMessageItem(context, myMessage);
			} else {
				isSendNotification = false;
			}
		} catch (Exception e) {
			intent.setClass(context, DrabeTroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Only the catch sets a component, so a plain-text message opens the activity and a JSON
		// message goes out as a broadcast. With FLAG_UPDATE_CURRENT and lastContentId as the
		// request code, a later message with the same content id updates the extras of the
		// existing PendingIntent.
		PendingIntent pi = intent.getComponent() != null
				? PendingIntent.getActivity(context, lastContentId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
				: PendingIntent.getBroadcast(context, lastContentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(pi);
		// Rebuild so the shown notification carries the content intent
		defaultNotification = notificationBuilder.build();
		defaultNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		if (isSendNotification) {
			// The notification id is fixed at 0, so each new notification replaces the one shown
			// before.
			mNotificationManager.notify(0, defaultNotification);
		}

	}
}
