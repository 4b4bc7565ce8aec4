/*
 * Shows one weibo post with its reply list. onCreate reads the post id and follower counts from
 * the intent and starts FetchWeiboThread. That thread stores the post in weiboInfo and posts a
 * numbered message to messageHandler, which runs on the main thread and fills the list header.
 * Pulling the list runs LoadWeiboTask, which asks the adapter for a page, keeps it in weiboPage
 * and its items in weiboItems, then messages the handler to rebind or redraw. The adapter is first
 * built by message 1, so list loads only work once a post has been shown.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.WeiboListAdapter;
import com.valnorel.mobile.adapter.PictureGridAdapter;
import com.valnorel.mobile.api.ApiException;
import com.valnorel.mobile.entity.WeiboInfo;
import com.valnorel.mobile.entity.WeiboItem;
import com.valnorel.mobile.entity.WeiboPage;
import com.valnorel.mobile.entity.ContentItem2;
import com.valnorel.mobile.share.ShareHelper;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the click listener for the repost, comment, back and reload controls; getLayoutId
 * supplies the layout to the superclass.
 */
public class DrabeTroWeiboDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	// 顶部栏
	private TextView titleText;
	private ProgressBar loadingBar;
	private ImageView reloadImage;

	// 用户对象
	private ImageView headerImage;
	private ImageView headerFlag;
	private TextView usernameText;
	private TextView audienceText;
	private TextView listenText;

	// 微博列表对象
	private PullToRefreshListView pullListView;
	private ListView listView;

	// 页面上部修改对象
	private LinearLayout reportLayout;
	private TextView fromText;
	private TextView contentText;
	private TextView reportCountText;
	private TextView commentCountText;
	private RelativeLayout videoLayout;
	private ImageView videoImage;
	private GridView pictureGrid;

	// 被转发微博
	private TextView reportContentText;
	private RelativeLayout reportVideoLayout;
	private ImageView reportVideoImage;
	private GridView reportPictureGrid;
	private TextView reportFromText;
	private TextView reportCommentText;
	private TextView reportRepostText;

	/**
	 * Stays empty unless the intent carries a non-empty "id"; while empty, onCreate skips the
	 * fetch and shows the reload icon.
	 */
	private String weiboId = "";
	/**
	 * Written by FetchWeiboThread off the main thread and read by the handler and click code; null
	 * until a fetch returns a post.
	 */
	WeiboInfo weiboInfo;
	List<WeiboItem> weiboItems;
	WeiboListAdapter weiboAdapter;

	private Activity activity;
	/**
	 * Last page returned by refresh or loadMore, handed back to the adapter as the starting point
	 * of the next call; null before the first load.
	 */
	WeiboPage weiboPage = null;
	private int followerCount = 0;
	private int followingCount = 0;

	/**
	 * Set by messages 2 and 6; once true, onResume refreshes the list each time the screen comes
	 * back.
	 */
	private boolean loaded = false;
	/**
	 * Picks the LoadWeiboTask branch: true runs refresh and replaces the items, false runs
	 * loadMore and appends them.
	 */
	private boolean refreshing = true;
	/**
	 * Passed to the pull list after each load; a missing or empty page sets it false.
	 */
	private boolean hasMore = true;

	/**
	 * Built while the activity is constructed on the main thread, so the messages that worker code
	 * sends land on the UI thread. Each message first hides the reload icon; only message 4 shows
	 * it again.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message arg) {
			reloadImage.setVisibility(View.GONE);

			switch (arg.what) {
			// The post was fetched: fill the header with author, text, media, the reposted post
			// and counts, then bind the list and start a refresh.
			case 1:
				AppUtils.displayImage(AppUtils.getImageLoader(),
						weiboInfo.getUser().getAvatar(), headerImage, AppUtils.getImageOptions(R.drawable.tx));
				usernameText.setText(weiboInfo.getUser().getName());
				audienceText.setText(followerCount+"听众");
				listenText.setText(followingCount+"收听");

				// Only the value 1 shows the badge; any other value clears the background with
				// resource 0.
				int verify = weiboInfo.getUser().getVerified();
				if (verify == 1) {
					headerFlag.setBackgroundResource(R.drawable.weibo_v_yellow);
				} else {
					headerFlag.setBackgroundResource(0);
				}

				try {
					// 创建 Pattern 对象
					Pattern pattern = Pattern.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
					// 创建 matcher 对象
					Matcher matcher = pattern.matcher(weiboInfo.getContent());

					SpannableString spannableString = new SpannableString(
							weiboInfo.getContent());
					while (matcher.find()) {
						String mStr = spannableString.toString().substring(
								matcher.start(), matcher.end());
						// Any match containing "http" gets a link span, including a topic or
						// mention that contains those letters; other matches are only colored.
						if (mStr.contains("http")) {
							spannableString.setSpan(
									new WeiboLinkSpan(mStr, activity),
									matcher.start(), matcher.end(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							spannableString
									.setSpan(
											new ForegroundColorSpan(Color
													.argb(255, 54, 108, 142)),
											matcher.start(), matcher.end(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					contentText.setText(spannableString);
					Linkify.addLinks(contentText, Linkify.WEB_URLS);
				} catch (Exception e) {
					contentText.setText(weiboInfo.getContent());
				}
				// An empty text on a repost is replaced by a fixed repost label; otherwise the
				// text view is made visible.
				if (AppUtils.isEmpty(weiboInfo.getContent())
						&& !AppUtils.isNull(weiboInfo
								.getRetweeted())) {
					contentText.setText("转发微博");
				} else {
					contentText.setVisibility(View.VISIBLE);
				}
				
				// The video row shows only when a thumbnail exists; tapping it opens the link
				// detail screen with the video URL and the post text as title.
				if (!AppUtils.isEmpty(weiboInfo
						.getVideoThumbnail())) {
					videoLayout.setVisibility(View.VISIBLE);
					videoLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(activity,
									DrabeTroWeiboLinkDetail.class);
							intent.putExtra("vedioUrl",
									weiboInfo
											.getVideoUrl());
							intent.putExtra("title",
									weiboInfo.getContent());
							activity.startActivity(intent);
							ActivityTransition.animate(activity, 0);
						}
					});
					AppUtils.displayImage(AppUtils.getImageLoader(),
							weiboInfo
									.getVideoThumbnail(),
							videoImage,
							AppUtils.getImageOptions(R.drawable.weibo_default_pic));
				} else {
					videoLayout.setVisibility(View.GONE);
				}

				try {
					// The grid is one row wide: each picture takes a 120 px column plus 6 px
					// spacing, so 3 pictures give a 378 px wide grid with 3 columns.
					if (weiboInfo.getPictures().size() > 0) {
						pictureGrid.setVisibility(View.VISIBLE);
						pictureGrid.setStretchMode(GridView.NO_STRETCH);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								weiboInfo.getPictures()
										.size() * 126,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						pictureGrid.setLayoutParams(params);
						pictureGrid.setColumnWidth(120);
						pictureGrid.setHorizontalSpacing(6);
						pictureGrid
								.setNumColumns(weiboInfo
										.getPictures().size());
						pictureGrid.setAdapter(new PictureGridAdapter(activity,
								weiboInfo
										.getPictures()));
					} else {
						pictureGrid.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					pictureGrid.setVisibility(View.GONE);
				} 
				
				// The repost block shows only when a reposted post exists and its text is
				// non-empty.
				if (AppUtils.isNull(weiboInfo.getRetweeted())
						|| AppUtils.isEmpty(weiboInfo
								.getRetweeted().getContent())) {
					reportLayout.setVisibility(View.GONE);
				} else {
					reportLayout.setVisibility(View.VISIBLE);
					// Prefixes the original author as "@name:" so the mention pattern below colors
					// the name.
					String report = "@"+weiboInfo.getRetweeted().getUser().getName()+":"+weiboInfo.getRetweeted().getContent();
					try {
						// 创建 Pattern 对象
						Pattern pattern = Pattern.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
						// 创建 matcher 对象
						Matcher matcher = pattern.matcher(report);

						SpannableString spannableString = new SpannableString(
								report);
						while (matcher.find()) {
							String mStr = spannableString.toString().substring(
									matcher.start(), matcher.end());
							if (mStr.contains("http")) {
								spannableString.setSpan(
										new WeiboLinkSpan(mStr, activity),
										matcher.start(), matcher.end(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								spannableString
										.setSpan(
												new ForegroundColorSpan(Color
														.argb(255, 54, 108, 142)),
												matcher.start(), matcher.end(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
						reportContentText.setText(spannableString);
						Linkify.addLinks(reportContentText, Linkify.WEB_URLS);
					} catch (Exception e) {
						reportContentText.setText(report);
					}
					if (!AppUtils.isEmpty(weiboInfo
							.getRetweeted().getVideoThumbnail())) {
						reportVideoLayout.setVisibility(View.VISIBLE);
						reportVideoLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setClass(activity,
										DrabeTroWeiboLinkDetail.class);
								intent.putExtra("vedioUrl",
										weiboInfo
												.getRetweeted().getVideoUrl());
								intent.putExtra("title",
										weiboInfo.getRetweeted().getContent());
								activity.startActivity(intent);
								ActivityTransition.animate(activity, 0);
							}
						});
						AppUtils.displayImage(AppUtils.getImageLoader(),
								weiboInfo
										.getRetweeted()
										.getVideoThumbnail(),
								reportVideoImage,
								AppUtils.getImageOptions(R.drawable.weibo_default_pic));
					} else {
						reportVideoLayout.setVisibility(View.GONE);
					}

					try {
						if (weiboInfo.getRetweeted().getPictures().size() > 0) {
							reportPictureGrid.setVisibility(View.VISIBLE);
							reportPictureGrid.setStretchMode(GridView.NO_STRETCH);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									weiboInfo.getRetweeted().getPictures()
											.size() * 126,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							reportPictureGrid.setLayoutParams(params);
							reportPictureGrid.setColumnWidth(120);
							reportPictureGrid.setHorizontalSpacing(6);
							reportPictureGrid
									.setNumColumns(weiboInfo
											.getRetweeted().getPictures().size());
							reportPictureGrid.setAdapter(new PictureGridAdapter(activity,
									weiboInfo
											.getRetweeted().getPictures()));
						} else {
							reportPictureGrid.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						reportPictureGrid.setVisibility(View.GONE);
					} 

					reportFromText.setText("来自" + weiboInfo
							.getRetweeted().getSource());
					reportCommentText.setText(""
							+ weiboInfo
									.getRetweeted().getRepostCount());
					reportRepostText.setText(""
							+ weiboInfo
									.getRetweeted().getCommentCount());
				}

				fromText.setText("来自" + weiboInfo
						.getSource());
				reportCountText.setText(""
						+ weiboInfo
								.getRepostCount());
				commentCountText.setText(""
						+ weiboInfo
								.getCommentCount());

				// The adapter is first created here; LoadWeiboTask calls refresh and loadMore on
				// it, so it must exist before any pull.
				weiboAdapter = new WeiboListAdapter(
						weiboInfo.getId(), activity,
						weiboItems);
				listView.setAdapter(weiboAdapter);
				weiboAdapter.notifyDataSetChanged();
				// Asks the pull list to start a refresh, which goes through the refresh listener
				// set in onCreate.
				pullListView.doPullRefreshing(true, 50L);
				break;
			// A refresh-path load finished: hide the loading bar, mark the screen loaded and bind
			// a new adapter over weiboItems.
			case 2:
				loaded = true;
				loadingBar.setVisibility(View.GONE);
				weiboAdapter = new WeiboListAdapter(
						weiboInfo.getId(), activity,
						weiboItems);
				listView.setAdapter(weiboAdapter);
				weiboAdapter.notifyDataSetChanged();
				break;
			// A load-more finished or a refresh failed: items were changed in place, so redrawing
			// the current adapter is enough.
			case 3:
				loadingBar.setVisibility(View.GONE);
				weiboAdapter.notifyDataSetChanged();
				break;
			// No network, no post id or a reload without network: show the reload icon so the user
			// can retry.
			case 4:
				loadingBar.setVisibility(View.GONE);
				reloadImage.setVisibility(View.VISIBLE);
				ToastUtil.show(activity, R.string.net_isnot_response);
				break;
			// The fetch returned no post; the screen is still marked loaded.
			case 6:
				loadingBar.setVisibility(View.GONE);
				loaded = true;
				break;
			// A pull was attempted offline: close both pull indicators so the list does not stay
			// in its refreshing state.
			case 7:
				ToastUtil.show(activity, R.string.net_isnot_response);
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				updateRefreshTime();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The activity's own intent is reused and retargeted to DrabeTroShare. Extras put here stay
		// on this activity's intent, so later clicks see values from earlier ones.
		Intent intent = getIntent();
		intent.putExtra("shareType",
				ShareHelper.getShareType(activity));
		intent.setClass(activity, DrabeTroShare.class);
		// Repost sends transmitOrComent 1 and comment sends 2, each with the post id and a default
		// text for the share screen.
		switch (v.getId()) {
		case R.id.weibo_transmit_btn:
			intent.putExtra("weiboid", weiboInfo.getId());
			intent.putExtra("transmitOrComent", 1);
			intent.putExtra("defaultContent", getString(R.string.Weibo_repost));
			activity.startActivity(intent);
			ActivityTransition.animate(activity, 0);
			break;
		case R.id.weibo_comment_btn:
			intent.putExtra("weiboid", weiboInfo.getId());
			intent.putExtra("transmitOrComent", 2);
			intent.putExtra("defaultContent", getString(R.string.Comment));
			activity.startActivity(intent);
			ActivityTransition.animate(activity, 0);
			break;
		case R.id.cancel_btn:
			activity.finish();
			ActivityTransition.animate(activity, 1);
			break;
		// Retrying needs network; without it message 4 shows the reload icon again.
		case R.id.reload_imageView:
			if (AppUtils.isNetworkAvailable(activity)) {
				new FetchWeiboThread().start();
			} else {
				AppUtils.sendMessage(messageHandler, 4);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// Skipped on the first resume after onCreate, because loaded is still false until a load
		// finishes.
		if (loaded) {
			pullListView.doPullRefreshing(true, 50L);
		}
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before the content view is set, which the next call does.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.createContentView(savedInstanceState);
		ActivityRegistry.add(this);

		activity = this;

		weiboInfo = null;

		IconFontUtil.init(activity);

		((MyRelativeLayout) findViewById(R.id.all_layout))
				.setActivity(activity);

		TextView shareBtn = (TextView) findViewById(R.id.weibo_transmit_btn);
		shareBtn.setOnClickListener(this);

		TextView commentBtn = (TextView) findViewById(R.id.weibo_comment_btn);
		IconFontUtil.setIcon(activity, shareBtn, R.string.txicon_reply_btn);
		IconFontUtil.setIcon(activity, commentBtn, R.string.txicon_comment_btn);
		commentBtn.setOnClickListener(this);

		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		IconFontUtil.setIcon(activity, backBtn, R.string.txicon_goback_btn);
		backBtn.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText(getString(R.string.officWeibo));

		// 加载进度条
		loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loadingBar.setVisibility(View.GONE);

		// 重载图标
		reloadImage = (ImageView) findViewById(R.id.reload_imageView);
		reloadImage.setVisibility(View.GONE);
		reloadImage.setOnClickListener(this);
		// 微博列表对象
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Pull-up loading is off; loading as the list scrolls to its end is on instead.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();
		listView.setDivider(getResources()
				.getDrawable(R.drawable.news_list_line));

		// Pulling down sets refreshing false and so takes the loadMore branch; pulling up sets it
		// true and takes the refresh branch.
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							refreshing = false;
							new LoadWeiboTask().execute();
						} else {
							AppUtils.sendMessage(messageHandler, 7);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							refreshing = true;
							new LoadWeiboTask().execute();
						} else {
							AppUtils.sendMessage(messageHandler, 7);
						}
					}
				});
		updateRefreshTime();
		// The post details live in this header view, added to the list before any adapter is set;
		// the findViewById calls below reach its views.
		View weiboHeader = LayoutInflater.from(this).inflate(
				R.layout.weibo_detail_header_view, null);
		weiboHeader.setClickable(false);
		listView.addHeaderView(weiboHeader);

		headerImage = (ImageView) findViewById(R.id.weibo_header_image);
		headerFlag = (ImageView) findViewById(R.id.weibo_header_flag);
		usernameText = (TextView) findViewById(R.id.username_tv);
		audienceText = (TextView) findViewById(R.id.user_audience_tv);
		listenText = (TextView) findViewById(R.id.user_listen_tv);
		contentText = (TextView) findViewById(R.id.weibo_content);
		fromText = (TextView) findViewById(R.id.weibo_from);
		reportCountText = (TextView) findViewById(R.id.weibo_report_count);
		commentCountText = (TextView) findViewById(R.id.weibo_comment_count);
		pictureGrid = (GridView) findViewById(R.id.gridview);
		videoImage = (ImageView) findViewById(R.id.vedio_show);
		videoLayout = (RelativeLayout) findViewById(R.id.vedio_show_layout);
		reportLayout = (LinearLayout) findViewById(R.id.weibo_report_content_layout);
		reportContentText = (TextView) findViewById(R.id.weibo_report_content);
		reportVideoLayout = (RelativeLayout) findViewById(R.id.weibo_report_vedio_show_layout);
		reportVideoImage = (ImageView) findViewById(R.id.weibo_report_vedio_show);
		reportPictureGrid = (GridView) findViewById(R.id.weibo_report_gridview);
		reportFromText = (TextView) findViewById(R.id.weibo_report__from);
		reportCommentText = (TextView) findViewById(R.id.weibo_report__comment_count);
		reportRepostText = (TextView) findViewById(R.id.weibo_report__report_count);

		weiboItems = new ArrayList<WeiboItem>();

		// Each extra is used only when present: an empty id and zero counts keep the defaults.
		if (!AppUtils.isEmpty(getIntent().getStringExtra("id"))) {
			weiboId = getIntent().getStringExtra("id");
		}
		if (getIntent().getIntExtra("Followers", 0) != 0) {
			followerCount = getIntent().getIntExtra("Followers", 0);
		}
		if (getIntent().getIntExtra("Following", 0) != 0) {
			followingCount = getIntent().getIntExtra("Following", 0);
		}

		// The fetch starts only with both network and a post id; otherwise message 4 shows the
		// reload icon.
		if (AppUtils.isNetworkAvailable(activity) && !AppUtils.isEmpty(weiboId)) {
			new FetchWeiboThread().start();
		} else {
			AppUtils.sendMessage(messageHandler, 4);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_weibo_detail;
	}

	/**
	 * Stamps the pull list with the current time as its last-update label.
	 */
	private void updateRefreshTime() {
		String now = DateUtil.formatTime(System.currentTimeMillis());
		pullListView.setLastUpdatedLabel(now);
	}

	/**
	 * Runs the network fetch off the main thread; success sends message 1 and a null result sends
	 * message 6.
	 */
	public class FetchWeiboThread extends Thread {
		@Override
		public void run() {
			try {
				weiboInfo = DrabeTro.getApi()
						.fetchWeiboDetail(weiboId);
				if (!AppUtils.isNull(weiboInfo)) {
					AppUtils.sendMessage(messageHandler, 1);
				} else {
					AppUtils.sendMessage(messageHandler, 6);
				}

			} catch (Exception e) {
				// An exception sends no message, so the screen stays as it was.
				e.printStackTrace();
			}
		}
	}

	/**
	 * A link inside the text opens DrabeTroWeiboLinkDetail instead of an outside browser. It is
	 * drawn underlined in the same color used for topics and mentions.
	 */
	public static class WeiboLinkSpan extends ClickableSpan {
		private String url;
		private Activity activity;

		/**
		 * Holds the matched URL text and the activity used to start the link screen.
		 */
		WeiboLinkSpan(String url, Activity activity) {
			this.url = url;
			this.activity = activity;
		}

		/**
		 * The URL goes under the same "vedioUrl" key the video rows use, with a fixed title.
		 */
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
			intent.putExtra("vedioUrl", url);
			intent.putExtra("title", "微博内部链接");
			activity.startActivity(intent);
			ActivityTransition.animate(activity, 0);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Same color as the topic and mention spans, plus an underline to mark the text as a
			// link.
			ds.setColor(Color.argb(255, 54, 108, 142));
			ds.setUnderlineText(true);
		}
	};

	/**
	 * Loads one page of list items off the main thread; doInBackground changes weiboItems,
	 * weiboPage and hasMore, and onPostExecute reports to the handler.
	 */
	private class LoadWeiboTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
			// Tells the pull list whether another page may exist; a false hasMore is passed
			// straight to the list.
			pullListView.setHasMoreData(hasMore);
			updateRefreshTime();
			// Message 2 rebinds the adapter after a refresh; message 3 only redraws after an
			// append.
			if (refreshing) {
				AppUtils.sendMessage(messageHandler, 2);
			} else {
				AppUtils.sendMessage(messageHandler, 3);
			}
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... p) {
			// Checked on the worker thread, so a later pull can change the flag before this load
			// reads it.
			if (!refreshing) {
				try {
					// Only the first element of the returned list is used, cast to WeiboPage.
					List<ContentItem2> pages = weiboAdapter.loadMore(weiboPage);
					if (AppUtils.isNull(pages)
							|| pages.size() <= 0) {
						hasMore = false;
					} else {
						WeiboPage page = (WeiboPage) pages
								.get(0);
						if (AppUtils.isNull(page)
								|| AppUtils.isNull(page.getItems())
								|| page.getItems().size() <= 0) {
							hasMore = false;
						} else {
							// The new page becomes the starting point for the next call and its
							// items are appended to the current ones.
							weiboPage = page;
							if (page.getItems().size()
									> 0) {
								weiboItems
										.addAll(page
												.getItems());
								hasMore = true;
							} else {
								hasMore = false;
							}
						}
					}
				} catch (ApiException e) {
					e.printStackTrace();

				}
			} else {
				try {
					// Starts from the stored page, or null before the first load.
					List<ContentItem2> pages = weiboAdapter.refresh(weiboPage);
					if (AppUtils.isNull(pages)
							|| pages.size() <= 0) {
						hasMore = false;
					} else {
						WeiboPage page = (WeiboPage) pages
								.get(0);
						if (AppUtils.isNull(page)
								|| AppUtils.isNull(page.getItems())
								|| page.getItems().size() <= 0) {
							hasMore = false;
						} else {
							// Old items are cleared only once a non-empty page has arrived, so an
							// empty or failed refresh keeps the current list.
							weiboItems.clear();
							weiboPage = page;
							weiboItems
							.addAll(page.getItems());
							hasMore = true;
						}
					}
				} catch (ApiException e) {
					// Sends message 3 here; onPostExecute still sends its own message afterwards.
					AppUtils.sendMessage(messageHandler, 3);
				}
			}
			// The result is never read; all output goes through the shared fields.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same closing animation as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityTransition.animate(activity, 1);
		}
		// Returns true for every key code, so no key press reaches the default handling.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the ActivityRegistry.add call in onCreate.
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}
}
