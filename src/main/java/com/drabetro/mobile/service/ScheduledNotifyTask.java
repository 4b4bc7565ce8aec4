/*
 * A TimerTask that, when run, marks the stored content id in the database, saves a push info item
 * with both ids set to 0, and opens the detail screen for the stored model id. A model id of 0
 * makes it do nothing.
 */
package com.drabetro.mobile.service;

import android.content.Context;
import android.content.Intent;

import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;

import java.util.TimerTask;

public class ScheduledNotifyTask extends TimerTask {
	private Intent intent;
	private Context context;
	private int contentId;
	private int modelId;

	/**
	 * Note the argument order: the model id comes before the content id, unlike the extras written
	 * in run.
	 */
	public ScheduledNotifyTask(Intent p, Context c, int modelId , int contentId) {
		this.context = c;
		this.intent = p;
		this.modelId = modelId;
		this.contentId = contentId;
	}

	@Override
	public void run() {
		if (modelId == 0) {
			return;
		}
		ContentDbFacade.hasMessage(context, 1, contentId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("contentid", contentId);
		intent.putExtra("modelid", modelId);
		// Saves a push info item with both ids 0 and a false flag before the detail screen opens.
		AppUtils.savePushInfo(context, new ArticleItem(0, 0, false));
		ShareHelper.startDetailActivity(context, intent, modelId);
	}
}
