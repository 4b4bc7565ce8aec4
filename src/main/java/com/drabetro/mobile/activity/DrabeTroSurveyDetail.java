/*
 * Shows one survey and lets the user submit answers to it, identified by the "contentid" intent
 * extra. onCreate finds the views and records the content id in NewsDealDBHelper. If the network
 * is up, it starts a background load, and the result comes back to the main thread through the
 * handler as a numbered message. Message 1 fills in the header and builds one view per supported
 * question in surveyContainer. The submit button reads each question view's ShareInfo tag, checks
 * the login, time and required-answer rules, then posts the answers on another thread. That thread
 * reports back as message 2 on success or 0 on failure.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.cmsview.DrabeTroListView;
import com.drabetro.mobile.cmsview.DrabeTroListViewCombinEdit;
import com.drabetro.mobile.cmsview.EditFieldView;
import com.drabetro.mobile.model.ShareInfo;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.Survey;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.FormField;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.Date;

public class DrabeTroSurveyDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	/**
	 * Server id of the survey, taken from the "contentid" extra. 0 means no id was given; onCreate
	 * then sends message 3 and loads nothing.
	 */
	private int contentId;
	private TextView titleView, joinTotalView, joinWhatView, endTimeView;
	private LinearLayout surveyContainer;
	private ImageView topImageView;
	/** 描述 */
	private TextView descriptionView;
	/**
	 * Starts as an empty Survey from onCreate. LoadSurveyThread replaces it on a worker thread
	 * before it sends message 1, so the handler reads the loaded object.
	 */
	Survey survey;
	private Activity activity;
	ArrayList<FormField> questions;
	private EditText inputView;
	private ProgressBar progressBar;
	private Button submitButton;
	/**
	 * Both flags are set only while message 1 is handled and read by the submit button.
	 * surveyStarted starts true, so a survey with no start time counts as started.
	 */
	private boolean surveyEnded = false;
	private boolean surveyStarted = true;
	/**
	 * Shared between threads: the submit thread writes it and then posts message 0 or 2, and the
	 * handler reads it to choose the dialog text.
	 */
	StatusResult submitResult = null;

	@Override
	protected int getLayoutId() {
		// Layout that holds every view id looked up in onCreate.
		return R.layout.activity_survey_detail;
	}

	/**
	 * 下载调查详情线程.
	 */
	public class LoadSurveyThread extends Thread {
		@Override
		public void run() {
			// Any exception, like an empty result, ends as message 5, which shows a dialog whose
			// only button closes the page.
			try {
				// 获取调查
				survey = DrabeTro.getApiClient().getSurveyContent(
						contentId);
				if (!AppUtils.isEmptyObject(survey)) {
					// 如果下载成功，发送1
					AppUtils.sendMessage(handler, 1);
				} else {
					// 如果获取的调查为空，发送5
					AppUtils.sendMessage(handler, 5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 5);
			}
		}
	}

	/**
	 * Created during construction of the activity on the main thread, so every branch runs on the
	 * UI thread and may touch views. Codes: 0 submit failed, 1 survey loaded, 2 submit succeeded,
	 * 3 no content id, 4 no network, 5 survey empty or load failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The button was made unclickable before the submit thread started; this
				// re-enables it so the user can try again.
				submitButton.setClickable(true);
				progressBar.setVisibility(View.GONE);
				// 提交调查失败提示框
				if (!AppUtils.isEmptyObject(submitResult)) {
					AppUtils.showAlertDialog(activity,
							activity.getString(R.string.WenXinTip),
							submitResult.getMessage());
				} else {
					AppUtils.showAlertDialog(activity,
							activity.getString(R.string.WenXinTip),
							activity.getString(R.string.SubmitFailure));
				}

				break;
			case 1:
				progressBar.setVisibility(View.GONE);
				//获取调查的开始时间、结束时间
				long startTime = survey.getStartTime();
				long endTime = survey.getEndTime();
				// Start and end times are compared in seconds: the clock's milliseconds are
				// divided by 1000, and the end time is multiplied by 1000 only to format it.
				long checkTime = System.currentTimeMillis() / 1000;
				// A start time of 0 skips the start check. For example, with startTime 500 and
				// checkTime 400, the survey is marked not started and later text branches are
				// skipped.
				if (survey.getStartTime() != 0) {
					if (checkTime < startTime) {
						surveyStarted = false;
						endTimeView.setText(getString(R.string.SurveyAppNotStart));
					}
				}
				// With endTime 1000, a checkTime of 1000 still shows the end date. A checkTime of
				// 1001 falls into the next branch, which shows the stopped text and blocks
				// submission.
				if (surveyStarted
						&& checkTime <= endTime) {
					endTimeView.setText(DateUtil.formatYearDateTime(new Date(survey
							.getEndTime() * 1000L)) + activity.getString(R.string.HadEnd));
				}

				if (surveyStarted
						&& checkTime > endTime) {
					endTimeView.setText(activity.getString(R.string.SurveyAppHadStop));
					surveyEnded = true;
				}

				// The banner stays hidden unless there is a thumb URL; its size was fixed to 16:9
				// in onCreate.
				if (!AppUtils.isEmptyString(survey.getThumb())) {
					topImageView.setVisibility(View.VISIBLE);
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), survey
							.getThumb(), topImageView, AppUtils.buildExactDisplayOptions(R.drawable.slide_default));
				} else {
					topImageView.setVisibility(View.GONE);
				}

				titleView.setText(survey.getTitle());
				joinTotalView.setText(String.valueOf(survey.getJoinTotal()));
				//加入调查的描述部分
				descriptionView.setText(survey.getDescription());

				titleView.setText(survey.getTitle());
				questions = survey.getFields();
				if (!AppUtils.isEmptyObject(questions)) {
					if (questions.size() > 0) {
						// Views are added in question order, and unsupported types are skipped
						// with continue. So the container's children later match the rendered
						// questions one to one, and each child's tag is read as a ShareInfo on
						// submit.
						for (int i = 0, j = questions.size(); i < j; i++) {
							FormField questionItem = questions.get(i);
							String type = questionItem.getType();
							View questionitem = null;
							if ("checkbox".equals(type)) {
								ListView listView = null;

								boolean flag = false;
								int choicesNumber = questionItem.getOptions().size();
								// 判断调查是否包含填空题
								for (int h = 0; h < choicesNumber; h++) {
									if (!AppUtils.isEmptyObject(questionItem
											.getOptions().get(h).getOption())) {
										flag = true;
									}
								}
								if (!flag) {
									DrabeTroListView listViewItem = new DrabeTroListView(
											activity);
									// Checkboxes allow up to the question's limit of choices.
									// Select and radio below are bound with a limit of 1.
									listViewItem.bindData(questionItem,
											questionItem.getLimit(), 0);
									listView = listViewItem.getListView();
									questionitem = listViewItem;
								} else {
									DrabeTroListViewCombinEdit listViewItemCombin = new DrabeTroListViewCombinEdit(
											activity);
									listViewItemCombin.bindData(questionItem,
											questionItem.getLimit(), 0);
									listView = listViewItemCombin.getListView();
									questionitem = listViewItemCombin;

								}
								AppUtils.setListViewHeight(listView);
							} else if ("select".equals(type)
									|| "radio".equals(type)) {
								ListView listView = null;
								boolean flag = false;
								int choicesNumber = questionItem.getOptions().size();
								for (int h = 0; h < choicesNumber; h++) {
									if (!AppUtils.isEmptyObject(questionItem
											.getOptions().get(h).getOption())) {
										flag = true;
									}
								}
								// Same choice of plain or combined list as for checkboxes. Here
								// both bindData numbers are 1, where checkbox passes its limit and
								// 0.
								if (!flag) {
									DrabeTroListView listViewItem = new DrabeTroListView(
											activity);
									listViewItem.bindData(questionItem, 1, 1);
									listView = listViewItem.getListView();
									questionitem = listViewItem;
								} else {
									DrabeTroListViewCombinEdit listViewItemCombin = new DrabeTroListViewCombinEdit(
											activity);
									listViewItemCombin.bindData(questionItem, 1,
											1);
									listView = listViewItemCombin.getListView();
									questionitem = listViewItemCombin;
								}
								AppUtils.setListViewHeight(listView);
							} else if ("text".equals(type)) {
								// The boolean is the only difference between text, which passes
								// true, and textarea, which passes false.
								EditFieldView editText = new EditFieldView(
										activity, true);
								editText.setActionSignUpField(questionItem);
								questionitem = editText;
							} else if ("textarea".equals(type)) {
								EditFieldView editText = new EditFieldView(
										activity, false);
								editText.setActionSignUpField(questionItem);
								questionitem = editText;
							} else {
								// 未知题型不显示
								continue;
							}

							surveyContainer.addView(questionitem);
						}
						// 隐藏输入法
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Runs after all question views are added, so the keyboard is dismissed
						// once the form is in place.
						imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
					}

				}

				break;
			case 2:
				submitButton.setClickable(true);
				// 提交调查成功，提示后返回到前一个页面
				String string = activity.getString(R.string.SubmitSuccess);
				// The server message replaces the default success text when present. It is passed
				// to setPageName before the page closes.
				if (!AppUtils.isEmptyObject(submitResult)) {
					string = submitResult.getMessage();
				}
				AppUtils.setPageName(activity, string);
				// Transition 1 follows every finish in this class; transition 0 is used when the
				// login page is opened.
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
				break;
			case 3:
				// 提示：获取的新闻Id为空
				AppUtils.setPageName(activity,
						getString(R.string.wrong_data_null));
				break;
			case 5:
				// 提示：获取的Survey为空
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DrabeTroSurveyDetail.this.activity);
				builder.setTitle(activity.getString(R.string.WenXinTip));
				builder.setMessage(activity.getString(R.string.wrong_data_null));
				builder.setPositiveButton(activity.getString(R.string.sure),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								activity.finish();
								ShareHelper.applyTransition(activity, 1);
							}
						});
				AlertDialog newsNullDialog = builder.create();
				newsNullDialog.show();
				break;
			case 4:
				// 提示：网络没连接
				AppUtils.setPageName(activity,
						activity.getString(R.string.net_isnot_response));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The share title falls back to a single space if reading the survey throws. It is used
		// only by send_btn.
		String shareTitle = " ";
		try {
			String shareContent = survey
					.getTitle()
					+ "###"
					+ survey.getUrl()
					+ "###"
					+ survey.getDescription();
			shareTitle = survey.getDescription();
		} catch (Exception e) {
			shareTitle = " ";
		}
		switch (v.getId()) {
		case R.id.cancel_btn: {
			// 如果返回按钮
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;
		}
		case R.id.signSendBtn: {

			// userInfo is final because the submit thread below reads its user id.
			final UserInfo userInfo = AppUtils.loadUserInfo(activity);
			// 调查要求登录而用户未登录时，提示用户先登录再提交
			boolean mustLogin = (survey.getLoginRequired() == 1);
			// A user id of 0 counts as not logged in, and only surveys with loginRequired equal to
			// 1 enforce it.
			if ((mustLogin) && (userInfo.getUserId() == 0)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.NotLogin));
				// The positive slot carries the cancel label and only dismisses. The negative slot
				// carries the confirm label and opens the login page with isRegistActivity set to
				// 0.
				builder.setPositiveButton(getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.sure),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(activity,
										DrabeTroLoginActivity.class);
								intent.putExtra("isRegistActivity", 0);
								activity.startActivity(intent);
								ShareHelper
										.applyTransition(
												activity,
												0);
								dialog.dismiss();
							}
						});
				AlertDialog loginDialog = builder.create();
				loginDialog.show();
			} else {
				// 获取提交的数据
				// 判断数据有效性

				if (!surveyStarted) {
					AppUtils
							.showAlertDialog(activity,
									getString(R.string.WenXinTip),
									getString(R.string.SurveyAppNotStart));
					// Each break inside this case leaves the whole switch, which is how every
					// failed check stops before the submit.
					break;
				}

				if (surveyEnded) {
					AppUtils.showAlertDialog(activity,
							getString(R.string.WenXinTip),
							getString(R.string.SurveyAppHadStop));
					break;
				}

				//调查明细的shareinfos
				final ArrayList<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
				// Collects one ShareInfo per question view from its tag, in display order. This is
				// the list sent to the server.
				for (int i = 0, j = surveyContainer.getChildCount(); i < j; i++) {
					final View tempvView = surveyContainer.getChildAt(i);
					final ShareInfo shareInfo = (ShareInfo) tempvView.getTag();
					shareInfos.add(shareInfo);
				}
				// The network is checked only when there is something to send. An empty container
				// shows the not-null message instead.
				if (shareInfos.size() != 0) {
					if (!AppUtils.isNetworkConnected(activity)) {
						String string = activity
								.getString(R.string.net_isnot_response);
						AppUtils.showAlertDialog(activity,
								getString(R.string.WenXinTip), string);
						break;
					}
				} else {
					AppUtils.showAlertDialog(activity,
							getString(R.string.WenXinTip),
							activity.getString(R.string.SurveyAppNotNull));
					break;
				}
				// 控制如果是单选、下拉、多选回答空的时候提示是必填内容
				boolean isValidable = false;
				for (int i = 0, j = shareInfos.size(); i < j; i++) {
					// A tag with likeCount 1 and both shareDesc and shareImage empty blocks the
					// submit. The first such question shows the dialog and the loop stops.
					if ((shareInfos.get(i).getLikeCount() == 1)
							&& (AppUtils.isEmptyString(shareInfos.get(i)
									.getShareDesc()) && (AppUtils
									.isEmptyString(shareInfos.get(i)
											.getShareImage())))) {
						AppUtils.showAlertDialog(activity,
								getString(R.string.WenXinTip),
								activity.getString(R.string.MustContentNotNull));
						isValidable = true;
					}
					if (isValidable) {
						break;
					}
				}
				if (isValidable) {
					break;
				}
				// 提交调查到服务器
				submitButton.setClickable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 提交调查
							submitResult = DrabeTro.getApiClient()
									.submitSurveyAnswer(contentId,
											String.valueOf(userInfo.getUserId()),
											shareInfos);
							// A reply whose isState is false is reported through message 0 with
							// the server's message.
							if (submitResult.isState()) {
								// 如果提交成功发送2
								AppUtils.sendMessage(handler, 2);
							} else {
								// 如果提交失败，发送0
								AppUtils.sendMessage(handler, 0);
							}
						} catch (NoMoreDataException e) {
							submitResult = null;
							AppUtils.sendMessage(handler, 0);
						}
					}
				}).start();
			}
			break;
		}
		case R.id.send_btn: {
			// The survey field is never null after onCreate, so this guards against a missing id
			// or an empty object from AppUtils.isEmptyObject.
			if (contentId == 0 || AppUtils.isEmptyObject(survey)) {
				ToastUtil.showToastById(activity,
						R.string.FuntionCantBeUsed);
			} else {
				// 分享调查链接
				AppUtils.showShareDialog(activity, false, null, shareTitle,
						survey.getUrl(), survey.getShareThumb(),
						survey.getTitle());
			}
			break;
		}
		}
	}


	/**
	 * 创建当前的Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in ActivityRegistry here and removed in onDestroy, so the registry drops the
		// page when it is destroyed.
		ActivityRegistry.addActivity(DrabeTroSurveyDetail.this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);

		ThemeUtils.setSecondaryBackgroundColor(activity, R.id.signSendBtn);
		survey = new Survey();
		TextView title = (TextView) findViewById(R.id.title_tv);
		inputView = (EditText) findViewById(R.id.controlPut);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);

		// MyRelativeLayout is given this activity and the hidden input field.
		MyRelativeLayout myRelativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		myRelativeLayout.setActivity(activity);
		myRelativeLayout.setEditText(inputView);

		TextView right_bt = (TextView) findViewById(R.id.send_btn);
		TextView mCancel_bt = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, mCancel_bt, R.string.txicon_goback_btn);
		ThemeUtils.setIconText(activity, right_bt, R.string.txicon_share_btn);
		right_bt.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.signSendBtn);
		submitButton.setOnClickListener(this);
		submitButton.setText(getString(R.string.SubmitBaoliao));
		mCancel_bt.setOnClickListener(this);

		title.setText(getString(R.string.SurveyAppDetail));
		titleView = (TextView) findViewById(R.id.news_title);
		joinTotalView = (TextView) findViewById(R.id.jion_total);
		joinWhatView = (TextView) findViewById(R.id.jion_what);
		joinWhatView.setText(getString(R.string.jionSurvey));
		endTimeView = (TextView) findViewById(R.id.endtime);
		descriptionView = (TextView) findViewById(R.id.description_tv);

		surveyContainer = (LinearLayout) findViewById(R.id.survey_addLinearLayout);
		topImageView = (ImageView) findViewById(R.id.top_image);
		topImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		topImageView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImageView
				.getLayoutParams();
		// A 16:9 banner sized from the screen width. For example, a width of 1080 gives 1080 * 9
		// / 16 = 607.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		layoutParams.height = screenWidth * 9 / 16;
		layoutParams.width = screenWidth;
		topImageView.setLayoutParams(layoutParams);

		// Non-zero extras only; without the extra, contentId keeps its default of 0.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		if (contentId != 0) {
			// 将调查的新闻Id，存入NewsDealDBHelper
			Padding newDeal = new Padding();
			// The record stores contentId as left, with bottom 0 and top 1. It is saved only when
			// no row exists for this content id, so reopening the same survey adds no duplicate.
			newDeal.setLeft(contentId);
			newDeal.setBottom(0);
			newDeal.setTop(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(this);
			if (!newsDealDBHelper.existsByContentId(contentId)) {
				newsDealDBHelper.saveNewsDeal(newDeal);
			}
			// The helper is closed right away; it is only needed for this one check and save.
			newsDealDBHelper.close();
			// 判断网络连接状态
			if (AppUtils.isNetworkConnected(this)) {
				// The spinner shown here is hidden by message 1 or message 0 in the handler.
				progressBar.setVisibility(View.VISIBLE);
				// The outer thread only starts LoadSurveyThread. Any network exception there is
				// printed and message 5 is sent, so the user is told and the page closes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new LoadSurveyThread().start();
					}
				}).start();
			} else {
				// 提示：网络没连接
				AppUtils.sendMessage(handler, 4);
			}
		} else {
			// 提示：获取的新闻Id为空
			AppUtils.sendMessage(handler, 3);
		}
	}

	@Override
	protected void onDestroy() {
		// Removed from the registry before the superclass tears the activity down.
		ActivityRegistry.removeActivity(DrabeTroSurveyDetail.this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 重写onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same transition as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		// Only Back is consumed here; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
