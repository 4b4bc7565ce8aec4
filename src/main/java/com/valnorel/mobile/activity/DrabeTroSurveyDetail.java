/*
 * Shows one survey, chosen by the "contentid" intent extra, builds an input view for each of its
 * questions and submits the answers. onCreate wires the views, records the visit and starts a
 * background load. The worker threads only set fields and post numeric codes to the handler, which
 * then renders the survey, builds the question views or reports errors on the main thread.
 * Submission reads a SurveyAnswer from the tag of every child of the question container, checks
 * required answers and sends them on another thread. The survey, submitResult, started and
 * surveyStopped fields are shared between these steps.
 */
package com.valnorel.mobile.activity;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.cmsview.DrabeTroListView;
import com.valnorel.mobile.cmsview.DrabeTroListViewCombinEdit;
import com.valnorel.mobile.cmsview.SignUpFieldView;
import com.valnorel.mobile.d.ApiResult;
import com.valnorel.mobile.d.NewsDealRecord;
import com.valnorel.mobile.d.OptionItem;
import com.valnorel.mobile.d.SurveyAnswer;
import com.valnorel.mobile.d.SurveyField;
import com.valnorel.mobile.d.Survey;
import com.valnorel.mobile.d.UserInfo;
import com.valnorel.mobile.a.ApiException;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.DateUtil;
import com.valnorel.mobile.g.ToastUtil;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.Date;

public class DrabeTroSurveyDetail extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	/**
	 * Same object as this, kept so the anonymous listeners and the handler can pass it where a
	 * Context or Activity is needed.
	 */
	private Activity activity;

	/**
	 * Handed to the root layout in onCreate; its window token is also used to hide the keyboard
	 * once the question views are built.
	 */
	private EditText editText;
	private ProgressBar progressBar;
	private ImageView topImage;
	private TextView newsTitle;
	private TextView joinTotal;
	private TextView joinHint;
	private TextView description;
	private TextView endTime;
	private Button submitButton;

	/**
	 * 内容ID
	 */
	private int contentId;

	/**
	 * Starts as an empty Survey from onCreate and is replaced by LoadSurveyThread on a background
	 * thread; case 1 of the handler reads it only after that thread has posted.
	 */
	Survey survey;

	/**
	 * Fields of the loaded survey. One view is added to container per field of type text,
	 * textarea, select, radio or checkbox; any other type gets no view.
	 */
	ArrayList<SurveyField> questions;

	/**
	 * Parent of the generated question views. On submit every child's tag is read as a
	 * SurveyAnswer, so only views carrying such a tag may be added here.
	 */
	private LinearLayout container;

	/**
	 * Set in case 1 when the current time is past the end time; it blocks submission.
	 */
	private boolean surveyStopped = false;

	/**
	 * Cleared in case 1 only when a nonzero start time is still in the future; it starts true so a
	 * survey with no start time counts as started.
	 */
	private boolean started = true;

	// 提交结果
	ApiResult submitResult = null;

	/**
	 * Created with the activity, so messages are handled on the activity's thread, where views may
	 * be changed. Codes: 0 submit failed, 1 survey loaded, 2 submit succeeded, 3 no content id, 4
	 * no network, 5 load failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 提交失败
			case 0:
				// Re-enables the submit button that was disabled before the upload thread started.
				submitButton.setClickable(true);
				progressBar.setVisibility(View.GONE);
				// submitResult is null when the API call threw, so the generic failure text is
				// used instead.
				if (!AppUtils.isNull(submitResult)) {
					AppUtils.showDialog(activity,
							activity.getString(R.string.WenXinTip),
							submitResult.getMessage());
				} else {
					AppUtils.showDialog(activity,
							activity.getString(R.string.WenXinTip),
							activity.getString(R.string.SubmitFailure));
				}
				break;
			// 获取数据成功
			case 1:
				progressBar.setVisibility(View.GONE);

				long startTime = survey.getStartTime();
				long endTime = survey.getEndTime();
				// Survey times are compared in seconds, hence the division; below they are
				// multiplied by 1000 to build a Date. Example with start 100 and end 200: at now
				// 50 the survey is not started, at 150 the end date is shown, at 250 it is marked
				// stopped.
				long nowTime = System.currentTimeMillis() / 1000;
				// A start time of 0 means there is no start limit.
				if (survey.getStartTime() != 0) {
					if (nowTime < startTime) {
						started = false;
						DrabeTroSurveyDetail.this.endTime
								.setText(getString(R.string.SurveyAppNotStart));
					}
				}
				if (started == true && nowTime <= endTime) {
					DrabeTroSurveyDetail.this.endTime.setText(DateUtil
							.formatDate(new Date(survey.getEndTime() * 1000))
							+ activity.getString(R.string.HadEnd));
				}
				if (started == true && nowTime > endTime) {
					DrabeTroSurveyDetail.this.endTime.setText(activity
							.getString(R.string.SurveyAppHadStop));
					surveyStopped = true;
				}

				// 新闻顶部大图
				if (!AppUtils.isBlank(survey.getTopImage())) {
					topImage.setVisibility(View.VISIBLE);
					AppUtils.displayImage(AppUtils.getImageLoader(), survey.getTopImage(),
							topImage,
							AppUtils.getImageOptions(R.drawable.slide_default));
				} else {
					topImage.setVisibility(View.GONE);
				}
				newsTitle.setText(survey.getTitle());
				joinTotal.setText(String.valueOf(survey
						.getJoinTotal()));
				description.setText(survey.getDescription());

				newsTitle.setText(survey.getTitle());
				questions = survey.getFields();

				if (!AppUtils.isNull(questions) && questions.size() > 0) {

					for (int i = 0; i < questions.size(); i++) {

						SurveyField fieldView = questions.get(i);

						String fieldType = fieldView.getType();

						// Single-line text fields pass true to the view, textarea fields pass
						// false.
						if ("textarea".equals(fieldType)
								|| "text".equals(fieldType)) {
							SignUpFieldView text;
							if ("text".equals(fieldType)) {
								text = new SignUpFieldView(
										DrabeTroSurveyDetail.this.activity, true);
							} else {
								text = new SignUpFieldView(
										DrabeTroSurveyDetail.this.activity, false);
							}
							text.setActionSignUpField(fieldView);
							container.addView(text);
						}
						
						if ("select".equals(fieldType) || "radio".equals(fieldType)){
							// If any option carries a non-null input, the combined list-with-edit
							// view is used instead of the plain list.
							int optionSize = fieldView.getOptions().size();
							boolean mustEdit = false;
							for (int k = 0; k < optionSize; k++) {
								if (!AppUtils.isNull(((OptionItem) fieldView.getOptions().get(k))
										.getInput())) {
									mustEdit = true;
								}
							}
							if (mustEdit == false) {
								DrabeTroListView select = new DrabeTroListView(DrabeTroSurveyDetail.this.activity);
								// Select and radio pass 1 where checkbox passes the field's
								// maximum choice, and 1 rather than 0 as the last argument.
								select.setField(fieldView, 1, 1);
								// Runs after setField so the height is computed from the options
								// just set.
								AppUtils.fixListViewHeight(select.getListView());
								container.addView(select);
							} else {
								DrabeTroListViewCombinEdit select = new DrabeTroListViewCombinEdit(DrabeTroSurveyDetail.this.activity);
								select.setField(fieldView, 1, 1);
								AppUtils.fixListViewHeight(select.getListView());
								container.addView(select);
							}
						}

						if ("checkbox".equals(fieldType)){
							int optionSize = fieldView.getOptions().size();
							boolean mustEdit = false;
							for (int k = 0; k < optionSize; k++) {
								if (!AppUtils.isNull(((OptionItem) fieldView.getOptions().get(k))
										.getInput())) {
									mustEdit = true;
								}
							}
							if (mustEdit == false) {
								DrabeTroListView select = new DrabeTroListView(DrabeTroSurveyDetail.this.activity);
								select.setField(fieldView, fieldView.getMaxChoice(), 0);
								AppUtils.fixListViewHeight(select.getListView());
								container.addView(select);
							} else {
								DrabeTroListViewCombinEdit select = new DrabeTroListViewCombinEdit(DrabeTroSurveyDetail.this.activity);
								select.setField(fieldView, fieldView.getMaxChoice(), 0);
								AppUtils.fixListViewHeight(select.getListView());
								container.addView(select);
							}
						}

					}

					// Runs only when at least one field was present; the keyboard is hidden so the
					// page opens without it.
					InputMethodManager imm = (InputMethodManager) DrabeTroSurveyDetail.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				break;

			// 提交成功
			case 2:
				// Re-enables the button, then closes the page with the message from the server or
				// the default success text.
				submitButton.setClickable(true);
				if (!AppUtils.isNull(submitResult)) {
					AppUtils.showMessage(activity, submitResult.getMessage());
				} else {
					AppUtils.showMessage(activity,
							activity.getString(R.string.SubmitSuccess));
				}
				DrabeTroSurveyDetail.this.finish();
				ActivityTransition.playAnimation(DrabeTroSurveyDetail.this.activity,
						1);
				break;

			// 内容ID无效
			case 3:
				// Only a message is shown and the page stays open, unlike case 5, which closes the
				// page from its dialog.
				AppUtils.showMessage(DrabeTroSurveyDetail.this,
						getString(R.string.wrong_data_null));
				break;

			// 未登陆网络
			case 4:
				AppUtils.showMessage(DrabeTroSurveyDetail.this,
						activity.getString(R.string.net_isnot_response));
				break;

			// The load returned null or threw; the dialog's button dismisses it and finishes the
			// activity.
			case 5:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(DrabeTroSurveyDetail.this.activity
						.getString(R.string.WenXinTip));
				builder.setMessage(DrabeTroSurveyDetail.this.activity
						.getString(R.string.wrong_data_null));
				builder.setPositiveButton(
						DrabeTroSurveyDetail.this.activity
								.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DrabeTroSurveyDetail.this.finish();
								ActivityTransition
										.playAnimation(DrabeTroSurveyDetail.this.activity,
												1);
							}
						});
				builder.create().show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		String shareMessage = " ";
		// If reading the survey throws, the share text stays a single space.
		try{
		shareMessage = survey.getTitle() + "###" + survey.getUrl() + "###"
				+ survey.getDescription();
			shareMessage=survey.getDescription();
		}catch(Exception e){
			
		}

		switch (v.getId()) {
		// 取消按钮，退出调查页面
		case R.id.cancel_btn:
			DrabeTroSurveyDetail.this.finish();
			ActivityTransition.playAnimation(DrabeTroSurveyDetail.this.activity,
					1);
			break;
		case R.id.send_btn:
			// Sharing needs a nonzero content id and a non-null survey; otherwise a not-available
			// toast is shown.
			if(contentId!=0&&!AppUtils.isNull(survey)){
				AppUtils.share(DrabeTroSurveyDetail.this.activity, false, null,
						shareMessage, survey.getUrl(), survey.getThumb(), survey.getTitle());
			}else{
				ToastUtil.show(DrabeTroSurveyDetail.this.activity, R.string.FuntionCantBeUsed);
			}
			break;
		// 提交调查信息
		case R.id.signSendBtn:
			final UserInfo userInfo = AppUtils
					.getUserInfo(activity);
			// With needLogin 1 and no user id, a login prompt appears. The positive button,
			// labelled cancel, only dismisses; the negative one, labelled sure, opens the login
			// screen with isRegistActivity 0.
			if (survey.getNeedLogin() == 1
					&& (AppUtils.isBlank(userInfo.getUserId()))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.NotLogin));
				builder.setPositiveButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent goLogin = new Intent();
								goLogin.setClass(activity,
										DrabeTroLoginActivity.class);
								goLogin.putExtra("isRegistActivity", 0);
								activity.startActivity(goLogin);
								ActivityTransition
										.playAnimation(activity,
												0);
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				String erroTitle = getString(R.string.WenXinTip);
				String erroMessage = " ";
				// Checks run in order: not started, then stopped, then at least one question view.
				// Each failure falls through to the shared dialog at the end.
				if (!started) {
					erroMessage = getString(R.string.SurveyAppNotStart);
				} else if (surveyStopped) {
					erroMessage = getString(R.string.SurveyAppHadStop);
				} else if ((container.getChildCount() != 0)) {
					final ArrayList<SurveyAnswer> tempList = new ArrayList<SurveyAnswer>();
					for (int i = 0; i < container.getChildCount(); i++) {
						// Every child's tag is cast to SurveyAnswer; a child with any other tag
						// type would throw here.
						SurveyAnswer tempAnswer = (SurveyAnswer) container
								.getChildAt(i).getTag();
						tempList.add(tempAnswer);
					}
					if (tempList.size() != 0) {
						// 检查网络
						if (AppUtils
								.isNetworkAvailable(activity)) {
							boolean bol = false;
							for (int i = 0; i < tempList.size(); i++) {
								// An answer counts as missing only when required is 1 and both the
								// typed text and the selection are blank. The first missing answer
								// shows one dialog and ends the loop.
								if (tempList.get(i).getRequired() == 1
										&& AppUtils.isBlank(tempList
												.get(i).getAnswerText())) {
									if(AppUtils.isBlank(tempList
											.get(i).getSelected())){
										AppUtils.showDialog(DrabeTroSurveyDetail.this.activity,
												getString(R.string.WenXinTip),
												activity.getString(R.string.MustContentNotNull));
										bol = true;
									}
								}
								if (bol) {
									break;
								}
							}
							if (!bol) {
								// Blocks repeat submits until the handler re-enables the button on
								// code 0 or 2.
								submitButton.setClickable(false);
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// submitResult is written on this thread and read by
											// the handler after the posted message.
											submitResult = DrabeTro
													.getApiClient()
													.submitSurvey(
															contentId,
															userInfo.getUserId(),
															tempList);
											if (submitResult.isSuccess()) {
												AppUtils.sendMessage(
														handler, 2);
											} else {
												AppUtils.sendMessage(
														handler, 0);
											}
										} catch (ApiException e) {
											submitResult = null;
											AppUtils.sendMessage(
													handler, 0);
										}
									}

								}).start();
								// Both branches return before the shared error dialog below: on
								// upload the handler reports the outcome, and a missing required
								// answer has already shown its own dialog.
								return;
							} else {
								return;
							}
						} else {
							erroMessage = activity
									.getString(R.string.net_isnot_response);
						}
					} else {
						erroMessage = activity
								.getString(R.string.SurveyAppNotNull);
					}
				} else {
					erroMessage = activity
							.getString(R.string.SurveyAppNotNull);
				}
				// Shows whichever reason was chosen above: not started, stopped, no network or no
				// questions.
				AppUtils.showDialog(activity,
						erroTitle, erroMessage);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy.
		ActivityRegistry.addActivity(this);
		activity = this;
		IconFontUtil.init(activity);
		IconFontUtil
					.applyStyle(activity, R.id.signSendBtn);
		
		
		// Placeholder so the click handlers have a survey to read before the load replaces it.
		survey = new Survey();
		
		editText = (EditText) findViewById(R.id.controlPut);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		MyRelativeLayout parent = (MyRelativeLayout) findViewById(R.id.all_layout);
		parent.setActivity(activity);
		parent.setEditText(editText);

		TextView rightBtn = (TextView) findViewById(R.id.send_btn);
		TextView lefftBtn = (TextView) findViewById(R.id.cancel_btn);
		
		IconFontUtil.setIconText(activity,
			lefftBtn, R.string.txicon_goback_btn);
		IconFontUtil.setIconText(activity,
					rightBtn, R.string.txicon_share_btn);
		rightBtn.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.signSendBtn);
		submitButton.setOnClickListener(this);
		submitButton.setText(getString(R.string.SubmitBaoliao));
		lefftBtn.setOnClickListener(this);

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.SurveyAppDetail));

		newsTitle = (TextView) findViewById(R.id.news_title);
		joinTotal = (TextView) findViewById(R.id.jion_total);
		joinHint = (TextView) findViewById(R.id.jion_what);
		joinHint.setText(getString(R.string.jionSurvey));
		endTime = (TextView) findViewById(R.id.endtime);
		description = (TextView) findViewById(R.id.description_tv);
		container = (LinearLayout) findViewById(R.id.survey_addLinearLayout);
		topImage = (ImageView) findViewById(R.id.top_image);
		topImage.setScaleType(ImageView.ScaleType.FIT_XY);
		topImage.setVisibility(View.GONE);
		RelativeLayout.LayoutParams topImageLayoutParams = (RelativeLayout.LayoutParams) topImage
				.getLayoutParams();
		// Sizes a 16:9 banner at full screen width; for example, width 1080 gives a height of
		// 1080*9/16 = 607 with integer division.
		topImageLayoutParams.height = DrabeTro.screenWidth * 9 / 16;
		topImageLayoutParams.width = DrabeTro.screenWidth;
		topImage.setLayoutParams(topImageLayoutParams);

		// A missing extra leaves contentId at 0, which is reported as invalid data below with code
		// 3.
		if (this.getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = this.getIntent().getIntExtra("contentid", 0);
		}
		if (contentId != 0) {
			// 保存浏览记录
			NewsDealRecord record = new NewsDealRecord();
			// The visit record has status 0 and type 1 and is inserted only if no record exists
			// yet for this content id.
			record.setContentId(contentId);
			record.setStatus(0);
			record.setType(1);
			NewsDealDBHelper dbDealHelper = new NewsDealDBHelper(this);
			// 判断是否添加过
			boolean isExit = dbDealHelper.isExist(contentId);
			if (!isExit) {
				dbDealHelper.insert(record);
			}
			// The helper is closed right after the check and the insert, so it is not held open
			// for the activity's life.
			dbDealHelper.closeDb();
			if (AppUtils
					.isNetworkAvailable(activity)) {
				progressBar.setVisibility(View.VISIBLE);
				// The outer thread only starts LoadSurveyThread, which does the fetch and posts
				// code 1 or 5.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new LoadSurveyThread().start();
					}
				}).start();
			} else {
				// With no network no load is started, and code 4 only shows a message.
				AppUtils.sendMessage(handler, 4);
			}
		} else {
			AppUtils.sendMessage(handler, 3);
		}
	}

	/**
	 * Fetches the survey detail in the background and posts code 1 or 5. If an exception is
	 * thrown, it is printed and code 5 is posted.
	 */
	public class LoadSurveyThread extends Thread {
		@Override
		public void run() {
			try {
				// Overwrites the shared survey field from this thread; case 1 of the handler reads
				// it after the message arrives.
				survey = DrabeTro
						.getApiClient()
						.getSurveyDetail(contentId);
				if (!AppUtils.isNull(survey)) {
					AppUtils.sendMessage(handler, 1);
				} else {
					AppUtils.sendMessage(handler, 5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 5);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with ActivityRegistry.addActivity in onCreate.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same transition as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ActivityTransition.playAnimation(this,
					1);
		}

		// Returns true for every key, so no key event is passed on to the default handling.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected int getLayoutId() {
		// Layout resource supplied to the base activity.
		return R.layout.activity_survey_detail;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
