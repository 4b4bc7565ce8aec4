/*
 * Handles the "cn.com.rmlt.app" broadcast on a new thread and opens the pushed item according to
 * the app's state. If the app's package owns the top task, it marks the message in the database
 * and opens the detail screen for the model id, doing nothing when that id is 0. If the app runs
 * but sits behind another task, a model id of 0 brings the app's own top activity forward, and any
 * other id opens the detail screen. When the app is not running, or none of its tasks is found, it
 * starts the launch activity and stores the ids through AppUtils.savePushInfo.
 */
package com.drabetro.mobile.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// onReceive returns at once, and the thread carries on after it.
		Thread pushThread = new Thread() {
			public void run() {

				// Extras that are absent read as 0, and the branches below treat 0 as no content
				// or no model.
				int contentId=intent.getIntExtra("contentid", 0);
				int modelId=intent.getIntExtra("modelid", 0);

				// Only this action is handled. Any other action ends the thread with nothing done.
				if (intent.getAction().equals("cn.com.rmlt.app")) {
					Intent intent2;
					ArticleItem pushData;
					if (AppUtils.isAppRunning(context)) {
						ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

						boolean foregroundStatus = false;
						String topActivityName = "";

						// getRunningTasks lists tasks most recent first, so entry 0 is taken as
						// the foreground task. At most 20 tasks are returned.
						List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(20);
						foregroundStatus = context.getPackageName().equals(runningTasks.get(0).topActivity.getPackageName());

						if (foregroundStatus) {
							if (modelId == 0) {
								return;
							}
							ContentDbFacade.hasMessage(context, 1, contentId);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ShareHelper.startDetailActivity(context, intent, modelId);
						} else {
							// Looks through the listed tasks for one whose top activity belongs to
							// this app, and records that activity's class name for the model-id-0
							// case below.
							for (ActivityManager.RunningTaskInfo tf : runningTasks) {
								if (context.getPackageName().equals(tf.topActivity.getPackageName())) {
									topActivityName = tf.topActivity.getClassName();
									foregroundStatus = true;
									break;
								}
							}
							if (foregroundStatus) {
								if (modelId == 0) {
									try {
										intent.setAction("android.intent.action.MAIN");
										intent.addCategory("android.intent.category.LAUNCHER");
										// Class.forName must load the recorded name. If it cannot,
										// the exception is printed and no activity starts.
										intent.setComponent(new ComponentName(context, Class.forName(topActivityName)));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										context.startActivity(intent);
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
									return;
								} else {
									ContentDbFacade.hasMessage(context, 1, contentId);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									ShareHelper.startDetailActivity(context, intent, modelId);
								}
							} else {
								intent2 = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
								intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The saved item gets its flag set to true only when both ids are
								// non-zero, so content 12 with model 0 is stored with false.
								if (contentId == 0 || modelId == 0) {
									pushData = new ArticleItem(contentId, modelId, false);
									AppUtils.savePushInfo(context, pushData);
								} else {
									pushData = new ArticleItem(contentId, modelId, true);
									AppUtils.savePushInfo(context, pushData);
								}
								context.startActivity(intent2);
							}
						}
					} else {
						intent2 = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (contentId == 0 || modelId == 0) {
							pushData = new ArticleItem(contentId, modelId, false);
							AppUtils.savePushInfo(context, pushData);
						} else {
							pushData = new ArticleItem(contentId, modelId, true);
							AppUtils.savePushInfo(context, pushData);
						}
						context.startActivity(intent2);
					}
				}
			}

		};
		pushThread.start();
	}

}
