/*
 * Handles a notification click broadcast on a new thread, acting only for one hard-coded action
 * that matches the package name. contentid and modelid come from the intent extras, defaulting to
 * 0. If the app's task is in front, a nonzero modelid marks the item read and opens it through
 * ActivityTransition. If the task is running behind, the app is brought forward. If no listed task
 * belongs to the app, or the app is not running, a launch intent starts it after a NewsItem is
 * passed to AppUtil.handleNewsItem.
 */
package com.valnorel.mobile.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.entity.NewsItem;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtil;

import java.util.List;

/**
 * <p>Title: NotificationReceiver.java</p>
 * <p>Description: 阻拦下拉通知栏点击事件</p>
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		new Thread(){
			public void run() {
				String action = intent.getAction();
				int contentid = intent.getIntExtra("contentid", 0);
				int modelid = intent.getIntExtra("modelid", 0);
				if (action.equals("cn.com.rmlt.app")) {
				
					if (AppUtil.isAppRunning(context)) {
						ActivityManager am; 
						am = (ActivityManager) context  
								.getSystemService(Context.ACTIVITY_SERVICE);   
						// Up to 20 tasks; index 0 is the foreground task, so this branch means the
						// app is already on screen.
						List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20);  
						if ("cn.com.rmlt.app".equals(list.get(0).topActivity.getPackageName())) {
							// With modelid 0 and the app already in front, nothing is done.
							if (modelid == 0) {
								
							}else{
								ColumnDao.markRead(context, 1, contentid);
								// NEW_TASK is needed because a receiver's context is not an
								// activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ActivityTransition.startActivityByModel(context, intent, modelid);
							}
						} else {
							boolean flag =false;
							String className = "";
							// Finds the first task whose top activity belongs to the app and keeps
							// that activity's class name.
							for (int i = 0,size=list.size(); i < size;i++) {
								if ("cn.com.rmlt.app".equals(list.get(i).topActivity.getPackageName())) {
									flag=true;
									className = list.get(i).topActivity.getClassName();
									break;
								}
							}
							if (flag) {
								if (modelid == 0) {
									try {
										// Turns the click intent into a launcher intent for that
										// class; REORDER_TO_FRONT brings the existing activity
										// forward.
										intent.setAction(Intent.ACTION_MAIN);    
										intent.addCategory(Intent.CATEGORY_LAUNCHER);      
										intent.setComponent(new ComponentName(context, Class.forName(className)));  
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
										                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										context.startActivity(intent);
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}else{
									ColumnDao.markRead(context, 1, contentid);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									ActivityTransition.startActivityByModel(context, intent, modelid);
								}
							}else{
								PackageManager pm = context
										.getPackageManager();
								Intent newintent = pm
										.getLaunchIntentForPackage("cn.com.rmlt.app");
								newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The NewsItem flag is true only when both ids are nonzero.
								if (contentid != 0 && modelid != 0) {
									AppUtil.handleNewsItem(context, new NewsItem(contentid, modelid, true));
								}else{
									AppUtil.handleNewsItem(context,new NewsItem(contentid, modelid, false));

								}
								context.startActivity(newintent);
							}
						}
					} else {
						PackageManager pm = context.getPackageManager();
						Intent newintent = pm.getLaunchIntentForPackage("cn.com.rmlt.app");
						newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The same rule as above with the test inverted: false when either id is
						// 0.
						if (contentid == 0 || modelid == 0) {
							AppUtil.handleNewsItem(context,new NewsItem(contentid, modelid,false));
						} else {
							AppUtil.handleNewsItem(context,new NewsItem(contentid, modelid,true));
						}
						context.startActivity(newintent);
					}
				
				}
			};
		}.start();
		
	}
}
