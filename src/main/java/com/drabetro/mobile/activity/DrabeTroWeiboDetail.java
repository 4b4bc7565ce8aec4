/*
 * Shows one microblog post with its author, text, media and any reposted original, above a
 * pull-to-refresh list of its comments. onCreate binds the views and reads the post id and
 * follower counts from the launching intent. It then starts DetailLoadThread, which fetches the
 * post off the main thread and posts numbered messages to handler. On the main thread, message 1
 * fills the header, installs the comment adapter and starts a pull refresh. That refresh runs
 * DetailLoadTask, which uses loadNewer to load either the first or the next comment page and
 * reports back with message 2 or 3. The fields weibo, comments, currentPage, loadNewer and hasMore
 * are written by background work and read by the handler, so each message assumes the write that
 * preceded it.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.WeiboCommentAdapter;
import com.drabetro.mobile.adapter.WeiboPicAdapter;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.Comment;
import com.drabetro.mobile.model.CommentPage;
import com.drabetro.mobile.model.MicroBlog;
import com.drabetro.mobile.share.ShareHelper;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrabeTroWeiboDetail extends DrabeTroAbscractActivity implements View.OnClickListener
{

	private PullToRefreshListView refreshList;
	private ListView listView;
	private Activity activity;
	private ImageView headerImage;
	private ImageView headerFlag;
	private TextView usernameText;
	private TextView audienceText;
	private TextView listenText;
	private TextView contentText;
	private TextView fromText;
	private TextView reportCountText;
	private TextView commentCountText;
	private GridView imageGrid;

	private ImageView videoImage;
	private RelativeLayout videoLayout;

	private LinearLayout reportContentLayout;
	private TextView reportContentText;
	private GridView reportImageGrid;

	private RelativeLayout reportVideoLayout;
	private ImageView reportVideoImage;

	private TextView reportFromText;
	private TextView reportCommentCountText;
	private TextView reportRepostCountText;

	private ProgressBar loadingBar;

	private String weiboId = "";
	MicroBlog weibo;
	List<Comment> comments;
	WeiboCommentAdapter adapter;
	CommentPage currentPage = null;

	private TextView titleText;

	private ImageView reloadImage;

	/**
	 * Follower and following counts come only from the intent and are shown unchanged; a missing
	 * extra leaves 0, which displays as "0听众".
	 */
	private int followers = 0;
	private int following = 0;

	/**
	 * Set by messages 2 and 6. onResume refreshes the comments again only when this is true and an
	 * adapter exists.
	 */
	private boolean needsResume = false;
	/**
	 * Chooses the DetailLoadTask branch. True replaces the list with the first page, false appends
	 * the next page. The refresh listener sets it just before each execute.
	 */
	private boolean loadNewer = true;
	/**
	 * Result of the last page load, handed to setHasMoreData when the task finishes.
	 */
	private boolean hasMore = true;

	/**
	 * Stamps the refresh header with the current time. It runs after every finished task and after
	 * each refresh refused for lack of network.
	 */
	private void refreshUpdateTime() {
		String updateTime = DateUtil.formatMonthDayTime(System.currentTimeMillis());
		refreshList.setLastUpdatedLabel(updateTime);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_weibo_detail;
	}

	/**
	 * Builds on the launching intent, so the share screen receives this screen's extras plus
	 * shareType, the post id and a transmitOrComent code: 1 for repost, 2 for comment. Both
	 * buttons do nothing while weibo is still null, before the post has loaded.
	 */
	@Override
	public void onClick(View btn) {
		Intent intent = getIntent();
		intent.putExtra("shareType", ShareHelper.getPlatformName(activity));
		intent.setClass(activity, DrabeTroShare.class);

		switch (btn.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			// The closing paths here and in onKeyDown pass 1 to applyTransition. Opening another
			// screen passes 0.
			com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 1);
			break;
		case R.id.reload_imageView:
			if (AppUtils.isNetworkConnected(activity)) {
				new DetailLoadThread().start();
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		case R.id.weibo_transmit_btn:
			if (weibo == null) {
				break;
			}
			intent.putExtra("weiboid", weibo.getId());
			intent.putExtra("transmitOrComent", 1);
			intent.putExtra("defaultContent", getString(R.string.Weibo_repost));
			activity.startActivity(intent);
			com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 0);
			break;
		case R.id.weibo_comment_btn:
			if (weibo == null) {
				break;
			}
			intent.putExtra("weiboid", weibo.getId());
			intent.putExtra("transmitOrComent", 2);
			intent.putExtra("defaultContent", getString(R.string.Comment));
			activity.startActivity(intent);
			com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 0);
			break;
		}

	}

	/**
	 * Created as a field while the activity is constructed, so it runs on the main thread and may
	 * touch views. The reload icon is hidden for every message; only case 4 shows it again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reloadImage.setVisibility(View.GONE);
			switch (msg.what) {
			
			case 1:
				// Case 1 dereferences weibo freely; DetailLoadThread sends it only after checking
				// that weibo is not empty.
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getUser().getPhoto(), headerImage, AppUtils.buildExactDisplayOptions(R.drawable.tx));
				usernameText.setText(weibo.getUser().getNickname());
				audienceText.setText(followers + "听众");
				listenText.setText(following + "收听");
				if (weibo.getUser().getVip() == 1) {
					headerFlag.setBackgroundResource(R.drawable.weibo_v_yellow);
				} else {
					headerFlag.setBackgroundResource(0);
				}

				try {

					// Links open in the in-app browser; #topics# and @mentions are only coloured
					Pattern pattern = Pattern.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
					Matcher matcher = pattern.matcher(weibo.getText());

					SpannableString spannableString = new SpannableString(weibo.getText());

					while (matcher.find()) {
						String url = spannableString.toString().substring(matcher.start(), matcher.end());
						if (url.contains("http")) {
							spannableString.setSpan(new LinkSpan(url, activity), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 54, 108, 142)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

					contentText.setText(spannableString);
					// Linkify also scans the text for web addresses and, when it finds any, makes
					// the view react to link taps.
					Linkify.addLinks(contentText, Linkify.WEB_URLS);

				} catch (Exception e) {
					// If span building throws, the plain text is shown instead.
					contentText.setText(weibo.getText());
				}

				// A repost with no text of its own gets the fixed label "转发微博" rather than an
				// empty line.
				if (AppUtils.isEmptyString(weibo.getText()) && !AppUtils.isEmptyObject(weibo.getSource())) {
					contentText.setText("转发微博");
				} else {
					contentText.setVisibility(View.VISIBLE);
				}

				// A non-empty video thumbnail reveals the video box. Tapping it opens the link
				// screen with the video URL and uses the post text as the title.
				if (!AppUtils.isEmptyString(weibo.getVideoThumb())) {
					videoLayout.setVisibility(View.VISIBLE);
					videoLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
							intent.putExtra("vedioUrl", weibo.getVideoUrl());
							intent.putExtra("title", weibo.getText());
							activity.startActivity(intent);
							com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 0);
						}
					});
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getVideoThumb(), videoImage, AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
					
				} else {
					videoLayout.setVisibility(View.GONE);
				}

				try {

					if (weibo.getImages().size() > 0) {
						imageGrid.setVisibility(View.VISIBLE);
						imageGrid.setStretchMode(GridView.NO_STRETCH);
						// The grid is one row of 120-pixel columns with 6-pixel gaps, sized by
						// hand. For 3 images the width is 3 * (120 + 6) = 378, with 3 columns.
						int gridviewWidth = weibo.getImages().size() * (120 + 6);
						LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						imageGrid.setLayoutParams(gridParams);
						imageGrid.setColumnWidth(120);
						imageGrid.setHorizontalSpacing(6);
						imageGrid.setNumColumns(weibo.getImages().size());
						imageGrid.setAdapter(new WeiboPicAdapter(activity, weibo.getImages()));
					} else {
						imageGrid.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					// Any failure while sizing the grid, such as a null image list, hides it
					// instead of crashing the message.
					imageGrid.setVisibility(View.GONE);
				}

				// The reposted block appears only when an original exists and has text; otherwise
				// it is hidden whole.
				if (AppUtils.isEmptyObject(weibo.getSource()) || AppUtils.isEmptyString(weibo.getSource().getText())) {
					reportContentLayout.setVisibility(View.GONE);
				} else {
					reportContentLayout.setVisibility(View.VISIBLE);

					// Prefixing "@nickname:" lets the mention pattern below colour the original
					// author's name like any other mention.
					String content = "@" + weibo.getSource().getUser().getNickname() + ":" + weibo.getSource().getText();

					try {

						Pattern pattern = Pattern.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
						Matcher matcher = pattern.matcher(content);

						SpannableString spannableString = new SpannableString(content);

						while (matcher.find()) {
							String url = spannableString.toString().substring(matcher.start(), matcher.end());
							if (url.contains("http")) {
								spannableString.setSpan(new LinkSpan(url, activity), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 54, 108, 142)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}

						reportContentText.setText(spannableString);
						Linkify.addLinks(reportContentText, Linkify.WEB_URLS);

					} catch (Exception e) {
						reportContentText.setText(content);
					}


					if (!AppUtils.isEmptyString(weibo.getSource().getVideoThumb())) {
						reportVideoLayout.setVisibility(View.VISIBLE);
						reportVideoLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
								intent.putExtra("vedioUrl", weibo.getSource().getVideoUrl());
								intent.putExtra("title", weibo.getSource().getText());
								activity.startActivity(intent);
								com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 0);
							}
						});
						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getSource().getVideoThumb(), reportVideoImage, AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
					} else {
						reportVideoLayout.setVisibility(View.GONE);
					}

					try {
						if (weibo.getSource().getImages().size() > 0) {
							reportImageGrid.setVisibility(View.VISIBLE);
							reportImageGrid.setStretchMode(GridView.NO_STRETCH);
							int gridviewWidth = weibo.getSource().getImages().size() * (120 + 6);
							LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
							reportImageGrid.setLayoutParams(gridParams);
							reportImageGrid.setColumnWidth(120);
							reportImageGrid.setHorizontalSpacing(6);
							reportImageGrid.setNumColumns(weibo.getSource().getImages().size());
							reportImageGrid.setAdapter(new WeiboPicAdapter(activity, weibo.getSource().getImages()));
						} else {
							reportImageGrid.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						reportImageGrid.setVisibility(View.GONE);
					}

					reportFromText.setText("来自" + weibo.getSource().getFrom());
					// Appending "" turns the count into text. A bare int passed to setText would
					// be read as a string resource id.
					reportCommentCountText.setText(weibo.getSource().getComments() + "");
					reportRepostCountText.setText(weibo.getSource().getReposts() + "");

				}

				fromText.setText("来自" + weibo.getFrom());
				reportCountText.setText(weibo.getReposts() + "");
				commentCountText.setText(weibo.getComments() + "");
				// The adapter must exist before the refresh below, because DetailLoadTask calls
				// adapter.loadFirstPage.
				adapter = new WeiboCommentAdapter(weibo.getId(), activity, comments);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// Starts a refresh at once so the comment list fills without the user pulling; the
				// adapter assigned just above must already exist.
				refreshList.doPullRefreshing(true, 50L);

				break;
			case 2:
				// Sent after a first-page load. DetailLoadTask replaced the comments list with a
				// new object, so the old adapter still holds the old list. A new adapter over the
				// new list is needed.
				needsResume = true;
				loadingBar.setVisibility(View.GONE);
				adapter = new WeiboCommentAdapter(weibo.getId(), activity, comments);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				break;

			case 3:
				// Sent after a next-page load, which appends to the same list the adapter holds,
				// so a notify is enough.
				loadingBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				// Reached when there is no network, no post id, or a reload was tapped offline;
				// the reload icon offers another try.
				loadingBar.setVisibility(View.GONE);
				reloadImage.setVisibility(View.VISIBLE);
				ToastUtil.showToastById(activity, R.string.net_isnot_response);
				break;
			case 6:
				// The post came back empty. needsResume is set, but onResume still does nothing
				// until an adapter exists.
				loadingBar.setVisibility(View.GONE);
				needsResume = true;
				break;
			case 7:
				// A refresh was requested offline. Both indicators are ended so the list does not
				// stay in its loading state.
				ToastUtil.showToastById(activity, R.string.net_isnot_response);
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				refreshUpdateTime();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy.
		ActivityRegistry.addActivity(this);
		activity = this;
		weibo = null;

		ThemeUtils.setTitleBarColor(activity);

		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);

		TextView headBtu = (TextView) findViewById(R.id.weibo_transmit_btn);
		headBtu.setOnClickListener(this);

		TextView tailBtu = (TextView) findViewById(R.id.weibo_comment_btn);

		ThemeUtils.setIconText(activity, headBtu, R.string.txicon_reply_btn);
		ThemeUtils.setIconText(activity, tailBtu, R.string.txicon_comment_btn);

		tailBtu.setOnClickListener(this);

		TextView cancelTextView = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, cancelTextView, R.string.txicon_goback_btn);
		cancelTextView.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText(getString(R.string.officWeibo));

		loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loadingBar.setVisibility(View.GONE);
		reloadImage = (ImageView) findViewById(R.id.reload_imageView);
		reloadImage.setVisibility(View.GONE);
		reloadImage.setOnClickListener(this);

		refreshList = (PullToRefreshListView) findViewById(R.id.lv_item_news);

		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		listView = refreshList.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));

		// Each direction sets loadNewer before starting its own task, so the task reads the
		// direction that started it. Offline, message 7 ends the refresh instead.
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkConnected(activity)) {
					loadNewer = true;
					new DetailLoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 7);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkConnected(activity)) {
					loadNewer = false;
					new DetailLoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 7);
				}
			}
		});
		
		refreshUpdateTime();

		View headerView = LayoutInflater.from(this).inflate(R.layout.weibo_detail_header_view, null);
		headerView.setClickable(false);
		listView.addHeaderView(headerView);

		headerImage = (ImageView) findViewById(R.id.weibo_header_image);
		headerFlag = (ImageView) findViewById(R.id.weibo_header_flag);
		usernameText = (TextView) findViewById(R.id.username_tv);
		audienceText = (TextView) findViewById(R.id.user_audience_tv);
		listenText = (TextView) findViewById(R.id.user_listen_tv);
		
		contentText = (TextView) findViewById(R.id.weibo_content);
		fromText = (TextView) findViewById(R.id.weibo_from);
		reportCountText = (TextView) findViewById(R.id.weibo_report_count);
		commentCountText = (TextView) findViewById(R.id.weibo_comment_count);

		imageGrid = (GridView) findViewById(R.id.gridview);

		videoImage = (ImageView) findViewById(R.id.vedio_show);
		videoLayout = (RelativeLayout) findViewById(R.id.vedio_show_layout);

		reportContentLayout = (LinearLayout) findViewById(R.id.weibo_report_content_layout);
		reportContentText = (TextView) findViewById(R.id.weibo_report_content);

		reportVideoLayout = (RelativeLayout) findViewById(R.id.weibo_report_vedio_show_layout);
		reportVideoImage = (ImageView) findViewById(R.id.weibo_report_vedio_show);

		reportImageGrid = (GridView) findViewById(R.id.weibo_report_gridview);

		reportFromText = (TextView) findViewById(R.id.weibo_report__from);
		reportCommentCountText = (TextView) findViewById(R.id.weibo_report__comment_count);
		reportRepostCountText = (TextView) findViewById(R.id.weibo_report__report_count);

		// Starts empty so the first adapter has a list before any page arrives.
		comments = new ArrayList<Comment>();

		// An empty or missing "id" keeps weiboId empty, which the check below treats like having
		// no network.
		if (!AppUtils.isEmptyString(getIntent().getStringExtra("id"))) {
			weiboId = getIntent().getStringExtra("id");
		}
		
		if (getIntent().getIntExtra("Followers", 0) != 0) {
			followers = getIntent().getIntExtra("Followers", 0);
		}
		
		if (getIntent().getIntExtra("Following", 0) != 0) {
			following = getIntent().getIntExtra("Following", 0);
		}
		
		if(!AppUtils.isNetworkConnected(activity) || AppUtils.isEmptyString(weiboId)){
			AppUtils.sendMessage(handler, 4);
		}else{
			new DetailLoadThread().start();
		}		
		
	}

	
	/**
	 * Static, so it keeps only the activity passed to it. Tapping opens the link screen with the
	 * matched URL under "vedioUrl" and a fixed title.
	 */
	public static class LinkSpan extends ClickableSpan {

		private String url;
		private Activity activity;

		LinkSpan(String url, Activity activity) {
			this.url = url;
			this.activity = activity;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
			intent.putExtra("vedioUrl", url);
			intent.putExtra("title", "微博内部链接");
			activity.startActivity(intent);
			com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 0);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.argb(255, 54, 108, 142));
			ds.setUnderlineText(true);
		}
	}

	/**
	 * Loads one page of comments through the adapter in the background. The String[] result is
	 * always null and goes unused.
	 */
	private class DetailLoadTask extends AsyncTask< Void, Void, String[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Next page: the load continues from currentPage. A null or empty result, or a page
			// with no comments, sets hasMore to false and leaves the list untouched.
			if (!loadNewer) {
				try {
					List<CacheableItem> result = adapter.loadNextPage(currentPage);

					if (AppUtils.isEmptyObject(result) || result.size() <= 0) {
						hasMore = false;
					} else {
						CommentPage commentPage = (CommentPage) result.get(0);
						if (AppUtils.isEmptyObject(commentPage) || AppUtils.isEmptyObject(commentPage.getComments()) || commentPage.getComments().size() <= 0) {
							hasMore = false;
						} else {
							// Remembering the page lets the next call continue after it, and the
							// new comments are appended to the list the adapter already holds.
							currentPage = commentPage;
							if (currentPage.getComments().size() > 0) {
								comments.addAll(currentPage.getComments());
								hasMore = true;
							} else {
								hasMore = false;
							}
						}
					}
				} catch (NoMoreDataException e) {
					// A NoMoreDataException here is only printed; hasMore keeps its previous
					// value.
					e.printStackTrace();
				}

			} else {
				try {
					// First page: the current page is passed in, and an empty answer keeps the
					// comments already shown.
					List<CacheableItem> result = adapter.loadFirstPage(currentPage);

					if (AppUtils.isEmptyObject(result) || result.size() <= 0) {
						hasMore = false;
					} else {
						CommentPage commentPage = (CommentPage) result.get(0);
						if (AppUtils.isEmptyObject(commentPage) || AppUtils.isEmptyObject(commentPage.getComments()) || commentPage.getComments().size() <= 0) {
							hasMore = false;
						} else {
							// The old comments are replaced only once a non-empty page has arrived,
							// so a failed refresh keeps what is on screen.
							currentPage = commentPage;
							comments = new ArrayList<Comment>(currentPage.getComments());
							hasMore = true;
						}
					}
				} catch (NoMoreDataException e) {
					// When the first-page load reports no more data, message 3 redraws the
					// existing adapter.
					AppUtils.sendMessage(handler, 3);
				}
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			refreshList.onPullDownRefreshComplete();
			refreshList.onPullUpRefreshComplete();
			refreshList.setHasMoreData(hasMore);
			
			refreshUpdateTime();
			
			if (loadNewer) {
				AppUtils.sendMessage(handler, 2);
			} else {
				AppUtils.sendMessage(handler, 3);
			}
			
			super.onPostExecute(result);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen with the exit transition and is consumed. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			com.drabetro.mobile.util.ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		// Unregisters from the registry that onCreate joined.
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// After the first page has been shown, returning to this screen, for example from the
		// share screen, reloads the comments. The adapter check skips the case where message 6 set
		// the flag before any adapter existed.
		if(needsResume && adapter != null){
			refreshList.doPullRefreshing(true, 50L);
		}
		super.onResume();
	}

	/**
	 * Fetches the post through the API client and stores it in the shared weibo field before
	 * messaging, so the handler reads the fetched value. An exception is only printed and sends no
	 * message, so the screen stays as it was.
	 */
	public class DetailLoadThread extends Thread {

		@Override
		public void run() {
			try {

				weibo = DrabeTro.getApiClient().getWeibo(weiboId);

				if (!AppUtils.isEmptyObject(weibo)) {
					AppUtils.sendMessage(handler, 1);
				} else {
					AppUtils.sendMessage(handler, 6);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
