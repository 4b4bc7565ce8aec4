/*
 * Shows a special topic: a header image with a caption above an expandable list, where each group
 * is a category name and its children are article items. onCreate builds the views, then starts a
 * background thread. That thread reads the content id and the offline flag from the intent,
 * records the id in NewsDealDBHelper if it is new, and loads a SpecialDetail either from a stored
 * JSON file or, through ContentLoaderThread, from the API. The loaders report by message code to
 * handler on the main thread. Code 1 copies the groups into groupTitles and groupItems and then
 * posts 0, which binds the adapter. Codes 2 and 4 set an error page name. topicDetail is written
 * by worker threads and read by the handler and by onClick.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.ExpandableNewsAdapter;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.DetailItem;
import com.drabetro.mobile.model.CategoryGroup;
import com.drabetro.mobile.model.SpecialDetail;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroSpTopicDetail extends DrabeTroAbscractActivity implements OnClickListener {

	/**
	 * Zero means no id was passed in the intent; it blocks sharing, and the loader posts message 2
	 * for it.
	 */
	int contentId = 0;
	List<CategoryGroup> groups = new ArrayList<CategoryGroup>();
	boolean offline = false;
	private ExpandableNewsAdapter adapter;
	private Activity activity;
	private TextView titleView;
	private ExpandableListView listView;
	/**
	 * groupTitles and groupItems are parallel lists, where index i in both describes group i.
	 * Message 1 only appends to them and nothing clears them.
	 */
	private ArrayList<String> groupTitles = new ArrayList<String>();
	private ArrayList<ArrayList<ArticleItem>> groupItems = new ArrayList<ArrayList<ArticleItem>>();
	private ImageView headerImage;
	private TextView headerTitleView;
	@Override
	public void onClick(View v) {
		// 分享功能
		String shareInfo = " ";
		String mediaPath=" ";
		try {
			// Before loading finishes, topicDetail is null and the exception is swallowed, so
			// mediaPath keeps its single-space value.
			shareInfo = topicDetail.getTitle() + "###" + topicDetail.getShareUrl() + "###" + topicDetail.getThumb();
			mediaPath = topicDetail.getThumb();
		} catch (Exception e) {
		}
		switch (v.getId()) {
			case R.id.cancel_btn:
				activity.finish();
				ShareHelper.applyTransition(DrabeTroSpTopicDetail.this, 1);
				break;

			case R.id.send_btn:
				// Sharing needs a content id, a loaded detail and a non-empty share URL; otherwise
				// a "function can't be used" toast is shown.
				if (contentId == 0 || AppUtils.isEmptyObject(topicDetail) || AppUtils.isEmptyString(topicDetail.getShareUrl())) {
					ToastUtil.showToastById(activity, R.string.FuntionCantBeUsed);
				} else {
					AppUtils.showShareDialog(activity, false, null, mediaPath,topicDetail.getShareUrl(), topicDetail.getDescription(), topicDetail.getTitle());
				}
				break;

			default:
				break;
		}
	}


	/**
	 * This is created during construction on the main thread, so it is bound to that thread's
	 * looper, and every view update below runs there even when posted from loader threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					adapter = new ExpandableNewsAdapter(activity, groupTitles, groupItems);
				listView.setAdapter(adapter);
				int count = groupTitles.size();
				if (count > 0) {
					// Every group is expanded so that all articles are visible at once.
					for (int i = 0; i < count; i++) {
						listView.expandGroup(i);
					}
				}
				// Returning true consumes the click, so a group can never be collapsed.
				listView.setOnGroupClickListener(new OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						v.setEnabled(false);
						return true;
					}
				});
				adapter.notifyDataSetChanged();
				break;
				}
				case 1: {
					// Runs after a loader has checked that topicDetail and its group list are
					// non-empty.
					if (!AppUtils.isEmptyString(topicDetail.getTitle())) {
						titleView.setText(topicDetail.getTitle());
					}
					// With no image URL, the whole header (image and caption) stays hidden; the
					// caption appears only when there is an image and getThumb is non-empty.
					if (AppUtils.isEmptyString(topicDetail.getImage())) {
						headerImage.setVisibility(View.GONE);
						headerTitleView.setVisibility(View.GONE);
					} else {
						headerImage.setVisibility(View.VISIBLE);
						if(!AppUtils.isEmptyString(topicDetail.getThumb())){
					        headerTitleView.setVisibility(View.VISIBLE);
						    headerTitleView.setText(topicDetail.getThumb());
						}
						else{
							 headerTitleView.setVisibility(View.GONE);
						}
						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), topicDetail.getImage(), headerImage, AppUtils.buildExactDisplayOptions(R.drawable.slide_default));
					}
					List<CategoryGroup> groups = topicDetail.getGroups();
					int count = groups.size();
					// For example, two categories produce groupTitles of size 2 and groupItems of
					// size 2, in the same order.
					for (int i = 0; i < count; i++) {
						groupTitles.add(groups.get(i).getCategoryName());
						groupItems.add(groups.get(i).getItems());
					}
					// Binding is done in a separate message 0, posted after this one has filled
					// the lists.
					if (groupTitles.size() > 0 && groupItems.size() > 0) {
						AppUtils.sendMessage(handler, 0);
					} else {
						AppUtils.sendMessage(handler, 2);
					}
					break;
				}
				case 2:
					AppUtils.setPageName(activity, activity.getString(R.string.wrong_data_null));
					break;
				case 4:
					AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Fetches the topic over the network and applies the same checks as the offline path: no
	 * detail or no groups posts 2, otherwise 1. On an exception the trace is only printed and no
	 * message is sent, so the screen stays empty.
	 */
	public class ContentLoaderThread extends Thread {
		int contentId = 0;

		public ContentLoaderThread(int contentId) {
			this.contentId = contentId;
		}

		@Override
		public void run() {
			try {
				topicDetail = DrabeTro.getApiClient().getSpecialContent(contentId);
				if (AppUtils.isEmptyObject(topicDetail)) {
					AppUtils.sendMessage(handler, 2);
				} else {
					List<CategoryGroup> groups = topicDetail.getGroups();
					if (!AppUtils.isEmptyObject(groups) && groups.size() > 0) {
						AppUtils.sendMessage(handler, 1);
					} else {
						AppUtils.sendMessage(handler, 2);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This stays null until a loader assigns it, and onClick and message 1 depend on it.
	 */
	private SpecialDetail topicDetail;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_topics_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(DrabeTroSpTopicDetail.this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		MyRelativeLayout myLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		myLayout.setActivity(activity);
		this.titleView = (TextView) findViewById(R.id.title_tv);
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, sendBtn, R.string.txicon_share_btn);
		sendBtn.setOnClickListener(this);
		ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		listView = (ExpandableListView) this.findViewById(R.id.expandableListView);
		// The header is inflated without a parent and added to the list, so it scrolls with the
		// articles. Its image stays hidden until message 1 decides whether to show it.
		View headerView = LayoutInflater.from(activity).inflate(R.layout.special_single_image, null);
		headerImage = (ImageView) headerView.findViewById(R.id.special_detail_header_image);
		headerImage.setScaleType(ScaleType.FIT_XY);
		headerImage.setVisibility(View.GONE);
		listView.setGroupIndicator(null);
		headerTitleView=(TextView) headerView.findViewById(R.id.item_news_big_title);
        // The width is the display width and the height is half of it.
        LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels/2);
        headerImage.setLayoutParams(layout);
		listView.addHeaderView(headerView);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The extra "contentid" defaults to 0, which leaves contentId at its initial zero.
				if (getIntent().getIntExtra("contentid", 0) != 0) {
					contentId = getIntent().getIntExtra("contentid", 0);
				}

				if (contentId != 0) {

					// A Padding with left set to the content id, bottom 0 and top 1 is saved only
					// when no row for this id exists, so repeated visits do not add duplicates.
					Padding padding = new Padding();
					padding.setLeft(contentId);
					padding.setBottom(0);
					padding.setTop(1);
					NewsDealDBHelper db = new NewsDealDBHelper(
							activity);
					boolean isExists = db.existsByContentId(contentId);
					if (!isExists) {
						db.saveNewsDeal(padding);
					}
					db.close();


				} else {
					AppUtils.sendMessage(handler, 2);
				}
				// The offline flag is read from the extra key "offlilne", exactly as spelled here.
				if (getIntent().getBooleanExtra("offlilne", false)) {
					offline = getIntent().getBooleanExtra("offlilne", false);
				}
				if (offline) {
					OfflineDBHelper db = new OfflineDBHelper(activity);
					DetailItem detailItem = db.getByContentId(contentId);
					db.close();
					try {
						// The detail item's keyword is used as the path of a stored JSON file.
						// Only a true "state" builds the detail from "data"; a false state sends
						// no message at all.
						JSONObject json = new JSONObject(AppUtils.readTextFile(detailItem.getKeyword()));
						Boolean result = json.getBoolean("state");
						if (result) {
							topicDetail = new SpecialDetail(json.getJSONObject("data"), detailItem);
							if (AppUtils.isEmptyObject(topicDetail)) {
								AppUtils.sendMessage(handler, 2);
							} else {
								List<CategoryGroup> groups = topicDetail.getGroups();
								if (!AppUtils.isEmptyObject(groups) && groups.size() > 0) {
									AppUtils.sendMessage(handler, 1);
								} else {
									AppUtils.sendMessage(handler, 2);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DataException e) {
						e.printStackTrace();
					}

				} else {
					// Without a network connection, message 4 shows the "no response" page name
					// instead of starting the API loader.
					if (AppUtils.isNetworkConnected(activity)) {
						new ContentLoaderThread(contentId).start();
					} else {
						AppUtils.sendMessage(handler, 4);
					}
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with transition 1, the same as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ShareHelper.applyTransition(DrabeTroSpTopicDetail.this, 1);
			return true;
		}
		// Only Back is consumed; other keys get the default handling.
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// This undoes the addActivity registration made in onCreate.
		ActivityRegistry.removeActivity(DrabeTroSpTopicDetail.this);
		System.gc();
		super.onDestroy();
	}
}
