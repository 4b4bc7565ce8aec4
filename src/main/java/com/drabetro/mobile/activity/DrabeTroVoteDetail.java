/*
 * Shows one vote, picked by the "contentid" intent extra. It loads the vote on a background
 * thread, then shows either a list of options to choose from or a list of results. The worker
 * threads write the shared vote, errorMessage and voteSubmitted fields and then post a message
 * code to the handler, which updates the views on the thread that created the activity: 0 for
 * failure, 1 for loaded, 2 for submitted, 4 for no network and 6 for a server message. Submitting
 * checks the vote's state and the current selection, then opens a VoteCodeDialog, and the dialog's
 * callback starts the network submit. onCreate builds every view the handler touches, so it must
 * finish before any message is handled.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.VoteChooseAdapter;
import com.drabetro.mobile.adapter.VoteResultAdapter;
import com.drabetro.mobile.base.NoOpListener;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.Vote;
import com.drabetro.mobile.model.VoteOption;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.DensityUtils;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.VoteCodeDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroVoteDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	int screenDensity;
	private Activity activity;
	private int contentId;
	private View headView;
	private View resultHeadView;
	/**
	 * Set true only after a successful submit, and from then on it blocks any further submit.
	 */
	private boolean voteSubmitted = false;
	/**
	 * Set true when the handler finds the end time has passed; it is also passed into the choice
	 * adapter.
	 */
	private boolean voteEnded = false;
	/**
	 * Starts true and is cleared only when the start time lies in the future.
	 */
	private boolean voteStarted = true;
	/**
	 * Bracketed, comma-separated option ids built in onClick, for example "[3,7]", and read by the
	 * submit thread.
	 */
	private String selectedIds = "";
	private TextView joinHintView;
	private TextView totalView;
	private ArrayList<VoteOption> choices;
	private Button submitButton;
	private TextView titleView;
	private TextView endTimeView;
	private TextView descriptionView;
	private ListView choiceList;
	private TextView resultTitleView;
	private ListView resultList;
	private TextView resultJoinHintView;
	private TextView resultTotalView;
	private TextView resultEndTimeView;
	private TextView resultDescriptionView;
	private VoteChooseAdapter choiceAdapter = null;
	private VoteResultAdapter resultAdapter = null;
	private LinearLayout listLayout;
	/**
	 * Snapshot of the adapter's static selection, taken at submit time.
	 */
	ArrayList<VoteOption> selectedChoices = null;

	/**
	 * Replaced by the load and submit threads before they post codes 1 and 2; the handler reads it
	 * after that.
	 */
	Vote vote;
	private LoadingHelper loadingController;

	/**
	 * Written by the submit thread just before it posts code 6, so the toast shows the server's
	 * text.
	 */
	private String errorMessage = "";
	/**
	 * Set true only for votes of type "thumb" and never reset to false.
	 */
	boolean thumbStyle = false;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingController.showFailure(false);
				AppUtils.setPageName(activity, getString(R.string.wrong_data_null));
				break;
			case 1:
				loadingController.hideLoading();
				listLayout.setVisibility(View.VISIBLE);
				long startTime = vote.getStartTime();
				long endTime = vote.getEndTime();
				// Times are compared in seconds, and endTime * 1000 turns them back into
				// milliseconds for Date. Example: start 1000 and now 900 gives a vote that has not
				// started, and since both end-time branches need voteStarted, the header keeps the
				// not-started text.
				long nowMills = System.currentTimeMillis() / 1000;
				if (startTime != 0 && nowMills < startTime) {
					voteStarted = false;
					endTimeView.setText(getString(R.string.TouPiaoAppNotStart));
					resultEndTimeView.setText(getString(R.string.TouPiaoAppNotStart));
				}
				// An end time of 0 means no deadline, so the end-time text is left blank.
				if (voteStarted && endTime == 0) {
					endTimeView.setText(" ");
					resultEndTimeView.setText(" ");
				}
				if (voteStarted && nowMills <= endTime && endTime != 0) {
					endTimeView.setText(DateUtil.formatYearDateTime(new Date(endTime * 1000)) + getString(R.string.HadEnd));
					resultEndTimeView.setText(DateUtil.formatYearDateTime(new Date(endTime * 1000)) + getString(R.string.HadEnd));
					voteStarted = true;
					voteEnded = false;
				}
				// With end 2000 and now 2500 the vote is marked ended; the submit button then
				// shows the stopped alert instead of sending.
				if (voteStarted && nowMills > endTime && endTime != 0) {
					endTimeView.setText(getString(R.string.TouPiaoAppHadStop));
					resultEndTimeView.setText(getString(R.string.TouPiaoAppHadStop));
					voteEnded = true;
				}

				// 设置头相应的数据
				titleView.setText(vote.getTitle());
				resultTitleView.setText(vote.getTitle());
				totalView.setText(vote.getTotal() + "");
				resultTotalView.setText(vote.getTotal() + "");
				descriptionView.setText(vote.getDescription());
				resultDescriptionView.setText(vote.getDescription());
				titleView.setText(vote.getTitle());
				resultTitleView.setText(vote.getTitle());
				choices = vote.getOptions();
				// A vote already cast goes straight to the results list and hides the submit
				// footer.
				if (vote.hasVoted()) {
					// 如果已经提交过投票
					submitButton.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					choiceList.setVisibility(View.GONE);
					resultAdapter = new VoteResultAdapter(choices, activity);
					resultList.setAdapter(resultAdapter);
				} else {
					submitButton.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					choiceList.setVisibility(View.VISIBLE);
					if (AppUtils.isEqualString("thumb", vote.getType())) {
						thumbStyle = true;
						// A max choices of 0 is treated as no limit and passed on as the option
						// count, so 5 options gives a limit of 5.
						if (vote.getMaxChoices() == 0) {
							choiceAdapter = new VoteChooseAdapter(choices, activity, choices.size(),
									voteEnded, thumbStyle);
						} else {
							choiceAdapter = new VoteChooseAdapter(choices, activity, vote.getMaxChoices(),
									voteEnded, thumbStyle);
						}
					} else {
						if (vote.getMaxChoices() == 0) {
							choiceAdapter = new VoteChooseAdapter(choices, activity, choices.size(),
									voteEnded, false);
						} else {
							choiceAdapter = new VoteChooseAdapter(choices, activity, vote.getMaxChoices(),
									voteEnded, false);
						}
					}

					choiceList.setAdapter(choiceAdapter);
				}
				break;

			case 2:
				// Reached after a successful submit, with vote already rebuilt from the response
				// data.
				AppUtils.setPageName(activity, getString(R.string.TouPiaoAppSuccess));
				titleView.setText(vote.getTitle());
				resultTitleView.setText(vote.getTitle());
				totalView.setText(vote.getTotal() + "");
				resultTotalView.setText(vote.getTotal() + "");
				descriptionView.setText(vote.getDescription());
				resultDescriptionView.setText(vote.getDescription());
				titleView.setText(vote.getTitle());
				resultTitleView.setText(vote.getTitle());
				submitButton.setClickable(false);
				submitButton.setVisibility(View.GONE);
				choices = vote.getOptions();
				// With no options the method returns early: submit is hidden but the choice list
				// stays shown.
				if (AppUtils.isEmptyObject(choices)) {
					return;
				}
				resultList.setVisibility(View.VISIBLE);
				choiceList.setVisibility(View.GONE);
				resultAdapter = new VoteResultAdapter(choices, activity);
				resultList.setAdapter(resultAdapter);
				break;

			case 4:
				// No network: the list is hidden behind the failure view and a toast explains why.
				loadingController.showFailure(true);
				listLayout.setVisibility(View.GONE);
				ToastUtil.showToastById(activity, R.string.net_isnot_response);
				break;

			case 6:
				ToastUtil.showToast(activity, errorMessage);
				break;
			default:
				break;

			}
		};

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed, finishing with the exit transition; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vote_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		// 0 means no content id; an id arrives only as a non-zero intent extra.
		contentId = 0;
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		screenDensity = DensityUtils.getScreenDensity(this);
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
		vote = new Vote();
		TextView tvShare = (TextView) findViewById(R.id.send_btn);
		TextView tvGoback = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, tvGoback, R.string.txicon_goback_btn);
		ThemeUtils.setIconText(activity, tvShare, R.string.txicon_share_btn);

		tvShare.setOnClickListener(this);
		tvGoback.setOnClickListener(this);

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(getString(R.string.TouPiaoApp));

		headView = LayoutInflater.from(this).inflate(R.layout.activity_vote_head_detail, null);
		choiceList = (ListView) findViewById(R.id.vote_choiceList);
		choiceList.setSelector(R.color.transparent);
		choiceList.setCacheColorHint(0);
		choiceList.setVisibility(View.VISIBLE);

		choiceList.addHeaderView(headView);
		choiceList.setDivider(null);
		choiceList.setDividerHeight(0);

		View view = LayoutInflater.from(activity).inflate(R.layout.vote_item_button, null);
		submitButton = (Button) view.findViewById(R.id.signSendBtn);
		submitButton.setOnClickListener(this);
		submitButton.setText(getString(R.string.SubmitBaoliao));
		// The submit button sits in a non-selectable footer of the choice list only, so it
		// disappears along with that list.
		choiceList.addFooterView(view, null, false);

		ThemeUtils.setSecondaryBackgroundColor(activity, R.id.signSendBtn);

		resultHeadView = LayoutInflater.from(this).inflate(R.layout.activity_vote_head_detail, null);
		resultList = (ListView) findViewById(R.id.show_result_choiceList);
		resultList.setVisibility(View.GONE);
		resultList.setSelector(R.color.transparent);
		resultList.setCacheColorHint(0);

		resultList.addHeaderView(resultHeadView);

		// 设置共有的head
		titleView = (TextView) headView.findViewById(R.id.news_title);
		totalView = (TextView) headView.findViewById(R.id.jion_total);
		joinHintView = (TextView) headView.findViewById(R.id.jion_what);
		joinHintView.setText(getString(R.string.jionVote));
		endTimeView = (TextView) headView.findViewById(R.id.endtime);
		descriptionView = (TextView) headView.findViewById(R.id.description_tv);

		resultTitleView = (TextView) resultHeadView.findViewById(R.id.news_title);
		resultTotalView = (TextView) resultHeadView.findViewById(R.id.jion_total);
		resultJoinHintView = (TextView) resultHeadView.findViewById(R.id.jion_what);
		resultJoinHintView.setText(getString(R.string.jionVote));
		resultEndTimeView = (TextView) resultHeadView.findViewById(R.id.endtime);
		resultDescriptionView = (TextView) resultHeadView.findViewById(R.id.description_tv);
		loadingController = new LoadingHelper(activity, this);
		listLayout = (LinearLayout) findViewById(R.id.listview_layout);
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		loadingController.showLoading();
		// 请求数据
		if (contentId != 0) {
			// A Padding record is saved into the news-deal database for this content id unless one
			// already exists there.
			final Padding padding = new Padding();
			padding.setLeft(contentId);
			padding.setBottom(0);
			padding.setTop(1);
			NewsDealDBHelper dbNewsDeal = new NewsDealDBHelper(this);
			if (!dbNewsDeal.existsByContentId(contentId)) {
				dbNewsDeal.saveNewsDeal(padding);
			}
			dbNewsDeal.close();
			loadVoteDetail();
		} else {
			// With no content id the page goes straight to the failure state.
			AppUtils.sendMessage(handler,0);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	public void onClick(View v) {
		// Falls back to " " when reading the vote throws; any such exception is swallowed.
		String description = " ";

		try {
			String conquer = vote.getTitle() + "###" + vote.getUrl() + "###" + vote.getDescription();
			description = vote.getDescription();

		} catch (Exception e) {
		}
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;

		case R.id.re_content_with_imageView:
			// Reloads by showing the loading view and starting a new fetch.
			loadingController.showLoading();
			loadVoteDetail();
			break;

		case R.id.send_btn:
			// Sharing needs both a content id and a loaded vote.
			if (contentId == 0 || AppUtils.isEmptyObject(vote)) {
				ToastUtil.showToastById(activity, R.string.FuntionCantBeUsed);
			} else {
				AppUtils.showShareDialog(activity, false, null, description, vote.getUrl(), vote.getThumb(), vote.getTitle());
			}
			break;

		case R.id.signSendBtn:
			UserInfo userInfo = AppUtils.loadUserInfo(activity);
			// Checks run in order: already submitted, not started, ended, and only then the
			// selection.
			if (voteSubmitted) {
				AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.TouPiaoAppHadSuccess));
			} else if (!voteStarted) {
				AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.TouPiaoAppNotStart));
			} else {
				if (voteEnded) {
					AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.TouPiaoAppHadStop));
				} else {
					// The selection comes from a static method on VoteChooseAdapter, so it is not
					// tied to the choiceAdapter instance; a null adapter or an empty selection
					// stops here.
					if (AppUtils.isEmptyObject(choiceAdapter) || VoteChooseAdapter.getSelectedItems().size() == 0) {
						ToastUtil.showToastById(activity, R.string.HadNotChooseItem);
						return;
					}
					selectedChoices = VoteChooseAdapter.getSelectedItems();
					StringBuilder sb = new StringBuilder();
					// One id gives "[3]". Ids 3, 7 and 9 give "[3" first, ",7" in the middle and
					// ",9]" last, which makes "[3,7,9]".
					if (selectedChoices.size() == 1) {
						sb.append("[").append(selectedChoices.get(0).getId()).append("]");
					} else {
						for (int i = 0, size = selectedChoices.size(); i < size; i++) {
							if (i == 0) {
								sb.append("[").append(selectedChoices.get(i).getId());
							} else if (i == selectedChoices.size() - 1) {
								sb.append(",").append(selectedChoices.get(i).getId()).append("]");
							} else {
								sb.append(",").append(selectedChoices.get(i).getId());
							}
						}
					}
					selectedIds = sb.toString();

					if (!AppUtils.isEmptyString(selectedIds)) {
						// The dialog collects an email and a code and hands them to
						// VoteSubmitCallback; the keyboard is then raised for its code input.
						VoteCodeDialog codeDialog = new VoteCodeDialog(activity,
								new VoteSubmitCallback(userInfo), contentId);
						codeDialog.show();
						AppUtils.showKeyboardDelayed(activity, codeDialog.codeInput);
					} else {
						ToastUtil.showToastById(activity, R.string.HadNotChooseItem);
					}
				}
			}
			break;
		}
	}

	/**
	 * Holds the user info read when the submit button was clicked, and forwards the dialog's email
	 * and code, together with that user, to submitVote.
	 */
	public class VoteSubmitCallback extends NoOpListener {
		private UserInfo user;

		public VoteSubmitCallback(UserInfo user) {
			this.user = user;
		}

		@Override
		public void onEvent(String email, String code) {
			super.onEvent(email, code);
			submitVote(user, email, code);
		}
	}

	/**
	 * Fetches the vote for contentId. An empty result or any exception posts code 0, and success
	 * posts code 1.
	 */
	public class VoteLoadThread extends Thread {

		@Override
		public void run() {
			try {
				vote = DrabeTro.getApiClient().getVoteContent(contentId);
				if (!AppUtils.isEmptyObject(vote)) {
					AppUtils.sendMessage(handler, 1);
				} else {
					AppUtils.sendMessage(handler, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 0);
			}
		}
	}

	/**
	 * Sends contentId, selectedIds, the user id, the email and the code. If the response's "state"
	 * is true, its "data" object becomes the new vote and voteSubmitted is set before code 2 is
	 * posted. If it is false, a non-empty "message" leads to code 6 and an empty one to code 0.
	 * The three listed checked exceptions also lead to code 0.
	 */
	private void submitVote(final UserInfo userInfo, final String email, final String code) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = DrabeTro.getApiClient().vote(contentId, selectedIds, String.valueOf(userInfo.getUserId()),
							email, code);
					if (jsonObject.getBoolean("state")) {
						vote = new Vote(jsonObject.getJSONObject("data"));
						if (!AppUtils.isEmptyObject(vote)) {
							voteSubmitted = true;
							AppUtils.sendMessage(handler,2);
						} else {
							AppUtils.sendMessage(handler,0);
						}
					} else {
						errorMessage = jsonObject.getString("message");
						if (!AppUtils.isEmptyString(errorMessage)) {
							AppUtils.sendMessage(handler,6);
						} else {
							AppUtils.sendMessage(handler,0);
						}
					}
				} catch (NoMoreDataException e) {
					AppUtils.sendMessage(handler,0);
				} catch (JSONException e) {
					AppUtils.sendMessage(handler,0);
				} catch (DataException e) {
					AppUtils.sendMessage(handler,0);
				}
			}
		}).start();
	}

	private void loadVoteDetail() {
		if (AppUtils.isNetworkConnected(activity)) {
			// The list stays hidden until code 1 arrives, and the handler makes it visible again.
			listLayout.setVisibility(View.GONE);
			Thread thread = new VoteLoadThread();
			thread.start();
		} else {
			AppUtils.sendMessage(handler,4);
		}

	}
}
