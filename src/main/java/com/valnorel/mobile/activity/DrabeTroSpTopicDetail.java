/*
 * Shows a topic detail screen: a group header with an image and summary, then an expandable list
 * of news items grouped by topic section. onCreate builds the views and then starts a background
 * thread. That thread reads the content id and offline flag from the intent and records the item
 * as read. It then loads topic data either from the offline database or through TopicLoader. Both
 * paths share topicInfo and report by message code to messageHandler on the main thread, which
 * fills the header and lists and binds the adapter. Code 1 always leads to code 0 or 2.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.SpecialTopicAdapter;
import com.valnorel.mobile.api.ApiException2;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.db.OfflineDBHelper;
import com.valnorel.mobile.model.NewsDealRecord;
import com.valnorel.mobile.model.OfflineItem;
import com.valnorel.mobile.model.TopicDetailData;
import com.valnorel.mobile.model.TopicGroup;
import com.valnorel.mobile.model.TopicNewsItem;
import com.valnorel.mobile.util.ActivityStack;
import com.valnorel.mobile.util.AnimationTool;
import com.valnorel.mobile.util.CommonUtil;
import com.valnorel.mobile.util.SkinTool;
import com.valnorel.mobile.util.ToastTool;
import com.valnorel.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroSpTopicDetail extends DrabeTroAbscractActivity  implements View.OnClickListener{

	
	private ImageView headerImage;
	private TextView titleView;
	private TextView bigTitleView;
	private Activity activity;
	private TopicDetailData topicInfo;
	int contentId = 0;
	private ExpandableListView listView;
	boolean offline = false;
	
	private ArrayList<String> groupTitles = new ArrayList<String>();;
	private ArrayList<ArrayList<TopicNewsItem>> childItems = new ArrayList<ArrayList<TopicNewsItem>>();
	private SpecialTopicAdapter adapter;

	/**
	 * Created during activity construction on the main thread, so this Handler is bound to the
	 * main looper and every view update below runs on the UI thread. Codes: 0 binds the list, 1
	 * means topic data is ready, 2 means empty or missing data, 4 means no network.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				adapter = new SpecialTopicAdapter(activity, groupTitles, childItems);
				listView.setAdapter(adapter);

				// Expands every group up front, e.g. three groups expand indices 0, 1 and 2.
				int size = groupTitles.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						listView.expandGroup(i);
					}
				}

				// Returning true consumes group clicks, so the expanded groups cannot be collapsed
				// by tapping them.
				listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						v.setEnabled(false);
						return true;
					}
				});

				adapter.notifyDataSetChanged();

				break;
			case 1:
				// 专题数据加载完成
				if (!CommonUtil.isEmpty(topicInfo
						.getTitle())) {
					titleView.setText(topicInfo
							.getTitle());
				}

				// Without a thumbnail both the image and the summary title are hidden. With one,
				// the summary title is shown only when a summary exists.
				if (CommonUtil.isEmpty(topicInfo
						.getThumb())) {
					headerImage.setVisibility(View.GONE);
					bigTitleView.setVisibility(View.GONE);
				} else {
					headerImage.setVisibility(View.VISIBLE);
					if (!CommonUtil.isEmpty((topicInfo
							.getSummary()))) {
						bigTitleView.setVisibility(View.VISIBLE);
						bigTitleView.setText(topicInfo
								.getSummary());
					} else {
						bigTitleView.setVisibility(View.GONE);
					}
					CommonUtil.displayImage(CommonUtil.getImageLoader(), topicInfo
							.getThumb(), headerImage,
							CommonUtil.getImageOptions(R.drawable.slide_default));
				}

				List<TopicGroup> newList = topicInfo
						.getGroups();
				int sSize = newList.size();
				// Appends each group's title and news list at the same index, so
				// groupTitles.get(i) and childItems.get(i) describe the same section for the
				// adapter.
				for (int i = 0; i < sSize; i++) {

					groupTitles.add(newList.get(i).getTitle());
					childItems.add(newList.get(i).getNewsList());
				}

				if (groupTitles.size() > 0 && childItems.size() > 0) {
					CommonUtil.sendMessage(messageHandler, 0);
				} else {
					CommonUtil.sendMessage(messageHandler, 2);
				}

				break;
			case 2:
				CommonUtil.showToast(activity, activity.getString(R.string.wrong_data_null));
				break;
			case 4:
				CommonUtil.showToast(activity,activity.getString(R.string.net_isnot_response));
				break;
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_topics_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested first, since Android only accepts window features before the content view is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.initContentView(savedInstanceState);
		// Paired with ActivityStack.removeActivity in onDestroy.
		ActivityStack.addActivity(this);
		activity = this;
		SkinTool.applySkin(activity);
		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
		layout.setActivity(activity);

		titleView = (TextView) findViewById(R.id.title_tv);

		TextView headerTitle = (TextView) findViewById(R.id.send_btn);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);

		SkinTool.setIconText(activity, headerTitle, R.string.txicon_share_btn);
		headerTitle.setOnClickListener(this);
		SkinTool.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		backBtn.setOnClickListener(this);
		headerTitle.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.expandableListView);

		View headerView = LayoutInflater.from(activity).inflate(
				R.layout.special_single_image, null);
		headerImage = (ImageView) headerView
				.findViewById(R.id.special_detail_header_image);
		headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		headerImage.setVisibility(View.GONE);
		listView.setGroupIndicator(null);
		bigTitleView = (TextView) headerView.findViewById(R.id.item_news_big_title);
		// The header image is sized to full screen width and half that height, e.g. a width of
		// 1080 gives 1080 by 540.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DrabeTro.screenWidth, DrabeTro.screenWidth / 2);

		headerImage.setLayoutParams(params);
		// The header is added here, before message 0 sets an adapter, because older Android
		// versions only accept list headers before setAdapter.
		listView.addHeaderView(headerView);

		new Thread(new Runnable() {
			public void run() {
				// contentId keeps its default of 0 unless the intent carries a nonzero
				// "contentid".
				if (getIntent().getIntExtra("contentid", 0) != 0) {
					contentId = getIntent().getIntExtra("contentid", 0);
				}

				if (contentId != 0) {
					NewsDealRecord newsDealRecord = new NewsDealRecord();
					newsDealRecord.setContentId(contentId);
					newsDealRecord.setState(0);
					newsDealRecord.setRead(1);

					NewsDealDBHelper mDealDBHelper = new NewsDealDBHelper(
							activity);
					// A read record (state 0, read 1) is inserted only when none exists yet for
					// this content id, so repeated visits add no duplicate rows.
					if (!mDealDBHelper.exists(contentId)) {
						mDealDBHelper.insert(newsDealRecord);
					}

					mDealDBHelper.close();
				} else {
					// With no content id, code 2 is sent, but the steps below still run with
					// contentId 0.
					CommonUtil.sendMessage(messageHandler, 2);
				}

				if (getIntent().getBooleanExtra("offlilne", false)) {
					offline = getIntent().getBooleanExtra("offlilne", false);
				}

				// The offline path decodes the stored item data, parses it as JSON, and continues
				// only when its "state" field is true. A false state or a parse or ApiException2
				// failure sends no message, so the screen stays unfilled.
				if (offline) {
					OfflineDBHelper mDBHelper = new OfflineDBHelper(activity);
					OfflineItem item = mDBHelper.query(contentId);
					mDBHelper.close();
					String data = item.getData();

					try {
						JSONObject json = new JSONObject(
								CommonUtil.decodeData(data));
						Boolean notNull = json.getBoolean("state");

						if (notNull) {
							topicInfo = new  TopicDetailData(
									json.getJSONObject("data"), item);

							if (CommonUtil.isNull(topicInfo)) {
								CommonUtil.sendMessage(messageHandler, 2);

							} else {

								List<TopicGroup> newList = topicInfo
										.getGroups();

								// Code 1 is sent only for a non-null topic with at least one
								// group, matching the checks in TopicLoader.
								if (!CommonUtil.isNull(newList)
										&& newList.size() > 0) {
									CommonUtil.sendMessage(messageHandler, 1);
								} else {
									CommonUtil.sendMessage(messageHandler, 2);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ApiException2 e) {
						e.printStackTrace();
					}
				} else {

					if (CommonUtil.isNetworkAvailable(activity)) {
						new TopicLoader(
								contentId).start();

					} else {
						CommonUtil.sendMessage(messageHandler, 4);
					}
				}

			}
		}).start();
	}

	/**
	 * Fetches the topic through the API on its own thread and writes the shared topicInfo before
	 * signalling messageHandler. Any exception is only printed, so no message is sent in that
	 * case.
	 */
	public class TopicLoader extends Thread {

		int contentId;

		public TopicLoader(int contentId) {
			this.contentId = contentId;
		}

		public void run() {
			try {
				topicInfo = DrabeTro
						.getApi().getSpecialTopicDetail(contentId);
				if (CommonUtil.isNull(topicInfo)) {
					CommonUtil.sendMessage(messageHandler, 2);

				} else {

					List<TopicGroup> newList = topicInfo
							.getGroups();

					if (!CommonUtil.isNull(newList) && newList.size() > 0) {
						CommonUtil.sendMessage(messageHandler, 1);
					} else {
						CommonUtil.sendMessage(messageHandler, 2);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// mContent ends up holding the summary alone, because the second assignment replaces the
		// concatenated text. If topicInfo is still null, the exception is swallowed and mContent
		// stays a single space.
		String mContent = " ";
		try {

			mContent += topicInfo.getTitle() + "###"
					+ topicInfo.getShareUrl() + "###" + topicInfo.getSummary();

			mContent = topicInfo.getSummary();
		} catch (Exception e) {
		}

		switch (v.getId()) {

		case R.id.send_btn:
			// Sharing needs a nonzero content id, loaded topic data and a non-empty share URL;
			// otherwise a toast explains that the function cannot be used.
			if (contentId == 0 || CommonUtil.isNull(topicInfo)
					|| CommonUtil.isEmpty(topicInfo.getShareUrl())) {
				ToastTool.showToast(activity,
						R.string.FuntionCantBeUsed);
			} else {
				CommonUtil.share(activity, false, null, mContent,
						topicInfo.getShareUrl(), topicInfo.getShareImage(),
						topicInfo.getTitle());
			}
			break;
		case R.id.cancel_btn:
			// Transition type 1 is applied right after finish, the same exit used by the back key.
			activity.finish();
			AnimationTool.overrideTransition(activity, 1);
			return;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so no key event reaches the default Activity handling;
		// only back does anything.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			AnimationTool.overrideTransition(activity, 1);
			return true;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		ActivityStack.removeActivity(this);
		// System.gc only requests a collection after the activity leaves the stack; it does not
		// force one.
		System.gc();
		super.onDestroy();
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
	public void onStart() {
		super.onStart();
	}

}
