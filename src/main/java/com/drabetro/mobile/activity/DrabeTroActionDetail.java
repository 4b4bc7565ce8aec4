/*
 * Shows the details of one sign-up activity, identified by the int "contentid" intent extra.
 * onCreate wires up the views and stores the id in a local database if it is not already there. It
 * then either starts DataLoadThread or posts an error message to uiHandler. The thread replaces
 * actionInfo with the loaded object and posts message 1, and uiHandler then fills the views on the
 * main thread. All clicks go through one onClick switch (share, sign up, map, close), and onResume
 * reloads the data on every resume except the first.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.SignActivity;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.io.File;

/**
 * 活动详情界面
 */
public class DrabeTroActionDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	/**
	 * Holds this same instance; it is used as the Context for intents, dialogs and the static
	 * helpers.
	 */
	private Activity activity;
	/**
	 * Starts as an empty SignActivity set in onCreate and is replaced from DataLoadThread's
	 * background thread; uiHandler and onClick read it.
	 */
	SignActivity actionInfo;
	private RelativeLayout signUpButton;
	private ImageView actionImage;

	private TextView titleText;
	private TextView titleEndText;
	private TextView joinTotalText;
	private TextView descriptionText;

	private TextView addressText;
	private TextView mapButton;

	private TextView typeText;
	private TextView limitText;
	private TextView numberText;

	/**
	 * Stays 0 when no id was passed, and then blocks both loading and sharing.
	 */
	private int contentId = 0;
	private WebView contentWebView;

	/**
	 * Set to true by handler case 1 once the sign-up deadline has passed; nothing in this class
	 * sets it back to false.
	 */
	private boolean signUpEnded = false;

	/**
	 * Lets onResume skip the resume that directly follows onCreate, because onCreate has already
	 * started a load.
	 */
	boolean justCreated = false;

	@Override
	public void onClick(View v) {
		String info = " ";
		String sendDescription = " ";
		// Any exception from reading actionInfo is swallowed, so the switch below still runs with
		// the single-space defaults.
		try {
			info = actionInfo.getTitle() + "###" + actionInfo.getShareUrl() + "###" + actionInfo.getDescription();
			sendDescription = actionInfo.getDescription();

		} catch (Exception ex) {

		}

		Intent intent;
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			// Closing uses transition 1, while opening another screen uses transition 0.
			ShareHelper.applyTransition(activity, 1);
			break;
		case R.id.send_btn:
			// Sharing needs both a nonzero id and an actionInfo that AppUtils.isEmptyObject does
			// not treat as empty.
			if (contentId == 0 || AppUtils.isEmptyObject(actionInfo)) {
				ToastUtil.showToastById(activity, R.string.FuntionCantBeUsed);
				break;
			}

			AppUtils.showShareDialog(activity, false, null, sendDescription, actionInfo.getShareUrl(), actionInfo.getDescription(), actionInfo.getTitle());

			break;
		case R.id.action_sign_up_btn:
			// Before the deadline, the activity's id, title, signed count, topic and sign-up
			// window are forwarded to the sign-up screen; after it, only an alert is shown.
			if (!signUpEnded) {
				intent = new Intent(activity, DrabeTroActionSignUpDetail.class);
				intent.putExtra("contentid", actionInfo.getContentId2());
				intent.putExtra("Title", actionInfo.getTitle());
				intent.putExtra("Total", actionInfo.getSigned());
				intent.putExtra("Topicid", actionInfo.getTopicId());
				intent.putExtra("Signstart", actionInfo.getSignStart());
				intent.putExtra("Signend", actionInfo.getSignEnd());
				activity.startActivity(intent);
				ShareHelper.applyTransition(activity, 0);
			} else
				AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.ActionHadStop));
			break;
		case R.id.action_map_btn:
			// The map screen opens only when hasLocation is true; otherwise an alert reports a bad
			// latitude or longitude.
			if (actionInfo.hasLocation()) {
				intent = new Intent(activity, DrabeTroActionMapShow.class);
				intent.putExtra("lat", actionInfo.getLat());
				intent.putExtra("lng", actionInfo.getLng());
				intent.putExtra("address", actionInfo.getAddress());
				activity.startActivity(intent);
				ShareHelper.applyTransition(activity, 0);
			} else {
				AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.HasLatOrLngWrong));
			}
			break;

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_action_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);

		activity = this;
		justCreated = true;
		ThemeUtils.setTitleBarColor(activity);
		ThemeUtils.setSecondaryBackgroundColor(activity, R.id.action_sign_up_btn);

		MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		allLayout.setActivity(activity);

		actionInfo = new SignActivity();
		TextView send_btn = (TextView) findViewById(R.id.send_btn);
		TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);

		ThemeUtils.setIconText(activity, cancel_btn, R.string.txicon_goback_btn);

		ThemeUtils.setIconText(activity, send_btn, R.string.txicon_share_btn);

		send_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);

		TextView titleTv = (TextView) findViewById(R.id.title_tv);

		titleTv.setText(getString(R.string.ActionSignUpDec));

		actionImage = (ImageView) findViewById(R.id.action_image);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionImage.getLayoutParams();

		limitText = (TextView) findViewById(R.id.limit_text);
		numberText = (TextView) findViewById(R.id.number_text);
		typeText = (TextView) findViewById(R.id.type_text);

		contentWebView = (WebView) findViewById(R.id.action_wb);

		// Sizes the image to the full screen width with a 4:3 ratio, for example 1080 px wide
		// gives 1080 * 3 / 4 = 810 px high.
		params.width = getResources().getDisplayMetrics().widthPixels;

		params.height = params.width * 3 / 4;

		actionImage.setLayoutParams(params);

		titleText = (TextView) findViewById(R.id.action_title);

		titleEndText = (TextView) findViewById(R.id.action_title_end);

		signUpButton = (RelativeLayout) findViewById(R.id.action_sign_up_btn);

		titleEndText.setVisibility(View.GONE);

		signUpButton.setOnClickListener(this);

		joinTotalText = (TextView) findViewById(R.id.jion_total);

		descriptionText = (TextView) findViewById(R.id.action_description_detail);

		addressText = (TextView) findViewById(R.id.action_adress_detail);

		mapButton = (TextView) findViewById(R.id.action_map_btn);

		mapButton.setOnClickListener(this);

		// getIntExtra falls back to 0, so a missing extra leaves contentId at 0.
		if (getIntent().getIntExtra("contentid", 0) != 0) {

			contentId = getIntent().getIntExtra("contentid", 0);
		}

		if (contentId != 0) {

			// Record fields: left holds contentId, bottom is 0 and top is 1. The row is saved only
			// when none exists yet for this id, so reopening the screen adds no duplicate.
			Padding padding = new Padding();
			padding.setLeft(contentId);
			padding.setBottom(0);
			padding.setTop(1);

			NewsDealDBHelper deal = new NewsDealDBHelper(activity);
			if (!deal.existsByContentId(contentId)) {
				deal.saveNewsDeal(padding);
			}
			deal.close();

			// When offline, message 4 is posted instead of loading; a missing id posts message 2.
			if (AppUtils.isNetworkConnected((Context) activity))
				new DataLoadThread().start();
			else
				AppUtils.sendMessage(uiHandler, 4);

		}

		else
			AppUtils.sendMessage(uiHandler, 2);

	}

	/** 获取网络数据后的操作 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 1 fills the views from actionInfo, and cases 2 and 4 set an error page name.
			switch (msg.what) {

			case 1:

				try {
					// The description field is used as the image source. If it contains "http" it
					// goes to the image loader; otherwise it is treated as a local file path and
					// decoded only if that file exists. Any exception, such as a null description,
					// falls back to the image loader.
					if (actionInfo.getDescription().contains("http"))

						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), actionInfo.getDescription(), actionImage, AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
					else {

						File boximageFile = new File(actionInfo.getDescription());
						if (boximageFile.exists()) {

							Bitmap bm = ImageFileUtils.decodeSampledBitmap(boximageFile);

							actionImage.setImageBitmap(bm);

						}
					}

				} catch (Exception ex) {
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), actionInfo.getDescription(), actionImage, AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
				}

				long signEnd = actionInfo.getSignEnd();

				// signEnd is in seconds and is compared with the current epoch seconds; 0 means
				// there is no deadline. For example, signEnd 1000 at time 1001 s hides the button
				// and marks sign-up as ended.
				if (System.currentTimeMillis() / 1000 > signEnd && signEnd != 0) {

					titleEndText.setVisibility(View.VISIBLE);
					signUpButton.setVisibility(View.GONE);
					signUpEnded = true;
				} else {
					titleEndText.setVisibility(View.GONE);
					signUpButton.setVisibility(View.VISIBLE);
				}

				titleText.setText(actionInfo.getTitle());
				joinTotalText.setText("已 " + actionInfo.getSigned() + "人报名");

				// Article keeps the "description" key as thumb and the "thumb" image as description.
				descriptionText.setText(actionInfo.getThumb());
				addressText.setText(actionInfo.getAddress());

				limitText.setText(actionInfo.getGenderText());
				numberText.setText(actionInfo.getMaxPersonsText());

				typeText.setText(actionInfo.getType());

				// Renders the HTML content with a null base URL and about:blank as the history
				// URL.
				contentWebView.loadDataWithBaseURL(null, actionInfo.getContent(), "text/html", "UTF-8", "about:blank");

				if (actionInfo.hasLocation())
					mapButton.setVisibility(View.VISIBLE);
				else
					mapButton.setVisibility(View.GONE);

				break;
			case 2:
				AppUtils.setPageName(activity, getString(R.string.wrong_data_null));
				break;

			case 4:
				AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
				break;

			}
		}
	};

	/* 获取数据的异步线程 */
	public class DataLoadThread extends Thread {

		@Override
		public void run() {
			try {
				// The network call runs off the main thread. actionInfo is replaced only by a
				// non-empty result, so a failed or empty load keeps the previous data, and
				// exceptions are only printed.
				SignActivity loaded = DrabeTro.getApiClient().getActivityContent(contentId);
				if (!AppUtils.isEmptyObject(loaded)) {
					actionInfo = loaded;
					AppUtils.sendMessage(uiHandler, 1);
				} else
					AppUtils.sendMessage(uiHandler, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from the registry that onCreate added it to.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The first resume after onCreate does not reload the data
		if (justCreated) {
			justCreated = false;
			super.onResume();
			return;
		}

		// Later resumes, such as returning from the sign-up screen, reload the data only when
		// online, which refreshes values like the signed count.
		if (AppUtils.isNetworkConnected((Context) activity)) {

			new DataLoadThread().start();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen with the closing transition; the method returns true for every
		// key, so all key presses are consumed here.
		case KeyEvent.KEYCODE_BACK:
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;

		}
		return true;
	}

}
