/*
 * Shows the comments for one topic through the Cyan SDK and lets the user post comments, reply to
 * them and send DING actions on them. onCreate reads the topicid extra and calls loadTopic. Its
 * success stores cyanTopicId and posts message 7, which starts a pull-down refresh whose
 * CommentLoadTask fetches page 1 through DrabeTro's API client; onPullUpToRefresh fetches the next
 * page. Most UI updates go through the single handler, keyed by integer codes sent from clicks,
 * SDK callbacks and the task. Posting either submits anonymously or, when the config's comment
 * login is 1 and matching platforms exist, first goes through a ShareSDK platform picker and
 * loginAndComment.
 */
package com.drabetro.mobile.activity.comments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.adapter.NestedCommentAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.comment.Comment;
import com.drabetro.mobile.model.comment.CommentList;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.FooterLoadingLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.mob.tools.utils.ResHelper;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener for the buttons routed through onClick, and
 * PlatformActionListener so ShareSDK reports platform results to onComplete, onError and onCancel.
 */
public class DrabeTroCyComment extends DrabeTroAbscractActivity implements
		View.OnClickListener, PlatformActionListener {

	/**
	 * Set to this in onCreate and used as the Context by callbacks and inner classes.
	 */
	private Activity activity;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private NestedCommentAdapter commentAdapter;
	private LoadingHelper stateView;

	/**
	 * App-side id from the topicid extra; it is passed to loadTopic and to each
	 * NestedCommentAdapter.
	 */
	private int topicId;
	/**
	 * Id returned by loadTopic. Fetches, DING actions and submits all pass it, and it is set in
	 * the loadTopic success callback.
	 */
	private long cyanTopicId;
	private AppConfig userConfig;
	/**
	 * Page last requested, starting at 1. A refresh resets it to 1 and the next-page branch
	 * increments it before fetching, so after two next-page loads it is 3.
	 */
	private int pageIndex = 1; // 页数
	private int pageSize = 10; // 每页对多
	/**
	 * Comment id passed to the submit in case 18. The reply menu item sets it from the selected
	 * comment, and opening the editor directly resets it to 0.
	 */
	private long replyToId = 0l;
	private View loadingBar;
	private EditText inputEdit;
	private CyanSdk cyanSdk;
	/**
	 * Row popup that keeps the tapped Comment through setData; the DING path (17) and the reply
	 * path read it back with getData.
	 */
	CommentPopupMenu actionPopup;
	/**
	 * In case 18, 0 selects anonymousSubmitComment and any other value selects submitComment.
	 * loginAndComment sets it to 1, and the send button sets it back to 0 when it skips the
	 * picker.
	 */
	int loginState = 0;
	/**
	 * One Toast reused by most handler cases, which replace its text and show it again.
	 */
	Toast toast;
	private GridView popGridView;
	private TextView popCancel;
	private View bottomLayout;
	private View inputLayout;
	private EditText bottomEdit;
	private View popLayout;
	/**
	 * Backing list of the adapter. A page-1 refresh replaces the whole list in the task's
	 * background method, and next pages are appended on the main thread in onCommentsLoaded.
	 */
	List<Comment> commentList = new ArrayList<Comment>();
	private View blankButton;
	/**
	 * Chooses the CommentLoadTask branch: true reloads page 1 and false fetches the next page. The
	 * pull callbacks set it just before starting a task.
	 */
	private boolean refreshing = true;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_cy_comments;
	}

	public void setInputEdit(EditText inputEdit) {
		this.inputEdit = inputEdit;
	}

	/**
	 * Makes sure the Cyan SDK account matches the given platform user before submitting. If no
	 * account is set, or its isv_refer_id or nickname differs, a new AccountInfo is set, and only
	 * its success callback sets loginState to 1 and sends message 18. On error a toast is the only
	 * result and nothing is submitted. A matching account skips the SDK call and submits at once.
	 */
	public void loginAndComment(String userId, String nickname) {
		AccountInfo accountInfo = cyanSdk.getAccountInfo();
		if (AppUtils.isEmptyObject(accountInfo)
				|| !userId.equals(accountInfo.isv_refer_id)
				|| !nickname.equals(accountInfo.nickname)) {
			AccountInfo mAccountInfo = new AccountInfo();
			mAccountInfo.isv_refer_id = userId;
			mAccountInfo.nickname = nickname;

			cyanSdk.setAccountInfo(mAccountInfo, new CallBack() {
				@Override
				public void success() {
					ToastUtil.showToast(activity, "登录成功");
					loginState = 1;
					AppUtils.sendMessage(handler, 18);
				}

				@Override
				public void error(CyanException e) {
					ToastUtil.showToast(activity, e.j);
				}
			});
		} else {
			loginState = 1;
			AppUtils.sendMessage(handler, 18);
		}
	}

	public EditText getInputEdit() {
		return inputEdit;
	}

	/**
	 * Keeps only DrabeTro's platforms named TencentWeibo, SinaWeibo or QQ. It returns null when
	 * none are configured and an empty list when none match; the send button treats both as having
	 * no platform.
	 */
	public List<Platform> getSharePlatforms() {
		List<Platform> platforms = new ArrayList<Platform>();
		Platform[] temp = DrabeTro.getSharePlatforms();
		if (AppUtils.isEmptyObject(temp) || temp.length == 0) {
			return null;
		}

		for (Platform p : temp) {
			if (TencentWeibo.NAME.equals(p.getName())
					|| SinaWeibo.NAME.equals(p.getName())
					|| QQ.NAME.equals(p.getName())) {
				platforms.add(p);
			}
		}
		return platforms;
	}

	/**
	 * Feeds the platform picker grid. Each cell shows an icon and a label built from the platform
	 * name, and tapping a cell starts login for that platform.
	 */
	public class PlatformListAdapter extends BaseAdapter {
		List<Platform> platforms;

		public PlatformListAdapter(List<Platform> platforms) {
			this.platforms = platforms;
		}

		@Override
		public int getCount() {
			return platforms.size();
		}

		@Override
		public Object getItem(int position) {
			return platforms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlatformView platformView;
			View root;
			// View-holder reuse: a cell is inflated and tagged only when no recycled view is
			// passed in.
			if (convertView == null) {
				platformView = new PlatformView();
				root = LayoutInflater.from(activity).inflate(
						R.layout.pop_cy_comment_item, null);
				platformView.iconView = (ImageView) root
						.findViewById(R.id.ivAppIcon);
				platformView.nameView = (TextView) root
						.findViewById(R.id.tvAppName);
				root.setTag(platformView);
			} else {
				root = convertView;
				platformView = (PlatformView) convertView.getTag();
			}

			final Platform platform = platforms.get(position);
			platformView.nameView.setText(getPlatformName(platform));
			platformView.iconView.setImageBitmap(getPlatformIcon(platform));
			// The listener is attached again on every bind, so a recycled cell acts on the
			// platform now at this position.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					platform.setPlatformActionListener(DrabeTroCyComment.this);
					String userName = platform.getDb().getUserName();
					String userId = platform.getDb().getUserId();
					// A platform with a stored user id and name logs in directly. Otherwise
					// showUser(null) asks ShareSDK for the user, and the result reaches
					// onComplete, onError or onCancel because this activity was just set as the
					// listener.
					if (AppUtils.isEmptyString(userId)
							|| AppUtils.isEmptyString(userName)) {
						platform.showUser(null);
						popLayout.setVisibility(View.GONE);
					} else {
						popLayout.setVisibility(View.GONE);
						loginAndComment(userId, userName);
					}
				}
			});
			return root;
		}

		class PlatformView {
			ImageView iconView;
			TextView nameView;
		}
	}

	private Bitmap getPlatformIcon(Platform platform) {
		if (platform == null) {
			return null;
		}
		if (platform.getName() == null) {
			return null;
		}
		// The resource name is the lowercased platform name after a fixed prefix; for example, a
		// name "QQ" looks up ssdk_oks_classic_qq.
		String iconPath = "ssdk_oks_classic_"
			+ platform.getName().toLowerCase();
		int resUid = ResHelper.getBitmapRes(activity, iconPath);
		return BitmapFactory.decodeResource(getResources(), resUid);
	}

	private String getPlatformName(Platform platform) {
		if (platform == null) {
			return "";
		}
		if (platform.getName() == null) {
			return "";
		}
		// Same scheme for the label: a name "QQ" looks up the string resource ssdk_qq.
		String iconPath = "ssdk_"
			+ platform.getName().toLowerCase();
		int navId = ResHelper.getStringRes(activity, iconPath);
		return activity.getString(navId);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

		System.out.println(arg0.getDb().getUserId());
		System.out.println(arg0.getDb().getUserName());

	}

	/**
	 * Handles each click routed to this activity, by view id. The input method manager is fetched
	 * first because several cases show or hide the keyboard.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			// Swaps the collapsed bar for the editing bar and clears replyToId, so the post
			// carries 0 instead of an earlier reply target.
			case R.id.input_comment_edit:
				inputLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				bottomEdit.requestFocus();
				replyToId = 0;
				im.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				break;
			case R.id.comment_bottom_send_btn:
				String content = bottomEdit.getText().toString();
				// Text that is only whitespace counts as empty and is refused before any login or
				// request.
				if (content == null || content.trim().equals("")) {
					ToastUtil.showToastById(activity, R.string.CommentContentNotNull);
					bottomEdit.requestFocus();
					return;
				}
				boolean hasPlatform = false;
				List<Platform> platforms = null;
				// The picker is used only when the config's comment login is 1 and at least one
				// matching platform exists. In every other case loginState is forced to 0 and
				// message 18 submits anonymously.
				if (userConfig.getCommentLogin() == 1) {
					platforms = getSharePlatforms();
					if (!AppUtils.isEmptyObject(platforms)
							&& platforms.size() != 0) {
						hasPlatform = true;
					}
				}
				if (hasPlatform) {
					// Hides the keyboard, then shows the picker with a new adapter over the
					// filtered platforms and a transparent selector.
					im.hideSoftInputFromWindow(bottomEdit.getWindowToken(), 0);
					popLayout.setVisibility(View.VISIBLE);
					popGridView.setAdapter(new PlatformListAdapter(platforms));
					popGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				} else {
					loginState = 0;
					AppUtils.sendMessage(handler, 18);
				}
				break;
			case R.id.comment_bottom_cancel_btn:
				inputLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				// Cancel restores the collapsed bar and discards the typed text; replyToId is left
				// unchanged.
				bottomEdit.setText("");
				break;
			case R.id.comment_blank_imageBtn:
				// The blank-list button opens the editor only when the device is online. Offline
				// it sends message 2, which completes both pull indicators and shows the
				// no-network toast.
				if (AppUtils.isNetworkConnected(activity)) {
					inputLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					replyToId = 0;
					bottomEdit.requestFocus();
					im.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				} else {
					AppUtils.sendMessage(handler, 2);
				}
				break;
			case R.id.re_content_with_imageView:
				refreshComments();
				break;
			case R.id.cancel_btn:
				im.hideSoftInputFromWindow(bottomEdit.getWindowToken(), 0);
				// Same exit as the Back key in onKeyDown, but the keyboard is hidden first.
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
				break;
			case R.id.cancel_pop:
			case R.id.pop_comment_layout:
				popLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * On ShareSDK success, hides the picker and logs in with the platform's stored id and name.
	 * Concatenating with "" turns a null into the text "null", so loginAndComment never receives a
	 * null argument.
	 */
	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {

		System.out.println(arg0.getDb().getUserId());
		System.out.println(arg0.getDb().getUserName());
		popLayout.setVisibility(View.GONE);
		loginAndComment("" + arg0.getDb().getUserId(), ""
				+ arg0.getDb().getUserName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content view is added, so these calls come
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		userConfig = AppUtils.loadAppConfig(activity);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ActivityRegistry.addActivity(this);

		toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
		// The popup width is half the screen width in pixels; on a display 1080 pixels wide it is
		// 540.
		actionPopup = new CommentPopupMenu(activity, dm.widthPixels * 1 / 2);
		// Item order matters: popItemClickListener treats position 0 as the DING item and position
		// 1 as reply.
		actionPopup.setItems(new String[] { "顶", "回复" });

		actionPopup.setOnItemClickListener(popItemClickListener);

		findViewById(R.id.input_comment_edit).setOnClickListener(this);
		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
		layout.setActivity(activity);
		blankButton = findViewById(R.id.comment_blank_imageBtn);
		blankButton.setVisibility(View.GONE);
		blankButton.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText(getString(R.string.CommentsList));
		TextView rightBtn = (TextView) findViewById(R.id.send_btn);
		TextView leftBtn = (TextView) findViewById(R.id.cancel_btn);
		rightBtn.setVisibility(View.GONE);
		ThemeUtils.setIconText(activity, leftBtn, R.string.txicon_goback_btn);
		leftBtn.setOnClickListener(this);
		bottomLayout = findViewById(R.id.bottom_comment_layout);
		inputLayout = findViewById(R.id.input_comment_edit_layout);
		TextView comment_bottom_cancel_btn = (TextView) findViewById(R.id.comment_bottom_cancel_btn);
		ThemeUtils.setIconTextOnly(activity, comment_bottom_cancel_btn, R.string.txicon_comment_cancel);
		comment_bottom_cancel_btn.setOnClickListener(this);
		TextView comment_bottom_send_btn = (TextView) findViewById(R.id.comment_bottom_send_btn);
		ThemeUtils.setIconTextOnly(activity, comment_bottom_send_btn, R.string.txicon_comment_sure);
		comment_bottom_send_btn.setOnClickListener(this);
		bottomEdit = (EditText) findViewById(R.id.comment_bottom_Content);
		setInputEdit(bottomEdit);
		layout.setEditText(bottomEdit);
		popLayout = findViewById(R.id.pop_comment_layout);
		popLayout.setVisibility(View.GONE);
		popGridView = (GridView) findViewById(R.id.pop_comment_gridview);
		popCancel = (TextView) findViewById(R.id.cancel_pop);
		popLayout.setOnClickListener(this);
		popCancel.setOnClickListener(this);

		loadingBar = findViewById(R.id.loading_progressBar);
		stateView = new LoadingHelper(activity, this);
		stateView.showLoading();
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// With pull loading off and scroll loading on, the next-page path runs through
		// onPullUpToRefresh.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both pull callbacks check the network first. Offline they send message 22, which
				// completes the pull indicators instead of starting a task.
				if (AppUtils.isNetworkConnected(activity)) {
					refreshing = true;
					new CommentLoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 22);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkConnected(activity)) {
					refreshing = false;
					new CommentLoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 22);
				}

			}
		});

		updateRefreshTime();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// Stores the tapped comment in the popup so that the DING and reply items can read
				// it. The anchor argument is 0 for the first visible row and the position
				// otherwise.
				Comment comment = commentList.get(position);
				actionPopup.setData(comment);
				actionPopup.showAt(view, position == listView.getFirstVisiblePosition() ? 0
						: position);
			}
		});

		topicId = getIntent().getIntExtra("topicid", 0);
		// A missing topicid extra defaults to 0, which is treated as invalid: a toast is shown and
		// the activity finishes.
		if (topicId == 0) {
			ToastUtil.showToast(activity, "数据有误，无法评论");
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
		}
		// A new list and adapter are set up before any load; the handler rebuilds the adapter
		// again after each page-1 load.
		commentList = new ArrayList<Comment>();
		commentAdapter = new NestedCommentAdapter(activity, activity, commentList, topicId);
		listView.setAdapter(commentAdapter);
		// The SDK is registered with the app config before getInstance is called.
		AppUtils.registerCyanSdk(activity, userConfig);
		cyanSdk = CyanSdk.getInstance(this);
		String title1 = getIntent().getStringExtra("title");
		// When the topic loads, pageIndex is reset to 1, the Cyan topic id is kept, and message 7
		// starts the first pull-down refresh. On failure the SDK's message is shown and the screen
		// closes.
		final CyanRequestListener<TopicLoadResp> cyanRequestListener = new CyanRequestListener<TopicLoadResp>() {
			@Override
			public void onRequestSucceeded(TopicLoadResp loadResp) {
				pageIndex = 1;
				cyanTopicId = loadResp.topic_id;
				AppUtils.noOpLog("topicId" + cyanTopicId);
				AppUtils.sendMessage(handler, 7);
			}

			@Override
			public void onRequestFailed(CyanException e) {
				ToastUtil.showToast(activity, e.j);
				activity.finish();
				ShareHelper.applyTransition(activity, 1);
			}
		};
		cyanSdk.loadTopic("" + topicId, " ", title1, "", pageSize, 1, " ", " ",
				1, 10, cyanRequestListener);
	}

	@Override
	protected void onDestroy() {
		// Removes the activity from ActivityRegistry, matching the addActivity call in onCreate.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

		System.out.println(arg0.getDb().getUserId());
		System.out.println(arg0.getDb().getUserName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			actionPopup.getData();
			switch (msg.what) {
				case 0:
					// Page 1 comes from a refresh, which assigns a new list to commentList, so the
					// adapter is rebuilt around the current list. Later pages are appended to that
					// same list and only need notifyDataSetChanged.
					if (pageIndex == 1) {
						commentAdapter = new NestedCommentAdapter(activity, activity,
								commentList, topicId);
						listView.setAdapter(commentAdapter);
					} else {
						commentAdapter.notifyDataSetChanged();
					}
					showEmptyView();
					break;
				case 1:
					showEmptyView();
					break;
				case 2:
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					updateRefreshTime();
					toast.setText(R.string.net_isnot_response);
					toast.show();
					break;
				case 3:
				case 4:
					toast.setText(R.string.CommentContentNotNull);
					toast.show();
					break;
				case 5: {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(bottomEdit.getWindowToken(), 0);
					bottomEdit.setText("");
					commentAdapter.notifyDataSetChanged();
					showEmptyView();

					toast.setText(R.string.CommentSuccess);
					toast.show();
					loadingBar.setVisibility(View.GONE);
					break;
				}
				// Cases 6, 8 and 9 show the text stored through DrabeTro.setCurrentCity when it is
				// not empty, then clear it so it shows only once. An empty value falls back to a
				// fixed failure string.
				case 6: {
					String currentCity = DrabeTro.getCurrentCity();
					if (AppUtils.isEmptyString(currentCity)) {
						toast.setText(R.string.CommentFaliure);
						toast.show();
						loadingBar.setVisibility(View.GONE);
						break;
					}
					toast.setText(currentCity);
					DrabeTro.setCurrentCity("");
					toast.show();
					loadingBar.setVisibility(View.GONE);
					break;
				}
				// Common reload path: topic load, a successful DING action and a successful submit
				// all send 7 to refresh from page 1.
				case 7:
					refreshComments();
					break;
				case 8: {
					String currentCity = DrabeTro.getCurrentCity();
					if (AppUtils.isEmptyString(currentCity)) {
						toast.setText(R.string.SurportFailure);
						toast.show();
						commentAdapter.notifyDataSetChanged();
						showEmptyView();
						break;
					}
					toast.setText(currentCity);
					DrabeTro.setCurrentCity("");
					toast.show();
					commentAdapter.notifyDataSetChanged();
					showEmptyView();
					break;
				}
				case 9: {
					String currentCity = DrabeTro.getCurrentCity();
					if (AppUtils.isEmptyString(currentCity)) {
						toast.setText(R.string.ReportJUFailure);
						toast.show();
						break;
					}
					toast.setText(currentCity);
					DrabeTro.setCurrentCity("");
					toast.show();
					break;
				}
				case 10:
					toast.setText(R.string.ReportJUSuccess);
					toast.show();
					commentAdapter.notifyDataSetChanged();
					showEmptyView();
					break;
				case 11:
					toast.setText(R.string.HadSurportFailure);
					toast.show();
					commentAdapter.notifyDataSetChanged();
					showEmptyView();
					break;
				case 12:
					toast.setText(R.string.HadReportJUFailure);
					toast.show();
					break;
				case 13: {
					// Passes false to showFailure, hides the progress bar and the blank button,
					// and shows an alert dialog.
					stateView.showFailure(false);
					loadingBar.setVisibility(View.GONE);
					blankButton.setVisibility(View.GONE);
					AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), activity.getString((R.string.wrong_data_null)));
					break;
				}
				case 14:
					toast.setText(R.string.net_isnot_response);
					toast.show();
					break;
				case 15: {
					toast.setText("请填写内容之后发表");
					toast.show();
					break;
				}
				case 16: {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(bottomEdit.getWindowToken(), 0);
					break;
				}
				case 17:
					try {
						// The result of deleteComment picks the path. True shows a toast and sends
						// no request; false sends a DING action for the comment held by the popup.
						// The id is narrowed from long to int for the local database.
						if (ContentDbFacade.deleteComment(activity,
								(int) actionPopup.getData().getId())) {
							ToastUtil.showToast(activity, "已经顶过");
						} else {
							AppUtils.doNothing("id    ", "" + actionPopup.getData().getId());
							cyanSdk.commentAction(
									cyanTopicId,
									actionPopup.getData().getId(),
									CyanSdk.CommentActionType.DING,
									new CyanRequestListener<CommentActionResp>() {
										public void onDingResponse(
												CommentActionResp commentActionResp) {
											ToastUtil.showToast(activity, "顶数"+commentActionResp.count);
											// After a successful action, the comment id is saved
											// locally with the value 1 and the list reloads
											// through message 7.
											ContentDbFacade
													.saveComment(
															activity,
															new Padding(
																	(int) actionPopup
																			.getData()
																			.getId(),
																	1));
											AppUtils.sendMessage(handler, 7);
										}

										@Override
										public void onRequestSucceeded(
												CommentActionResp data) {
											onDingResponse(data);
										}

										@Override
										public void onRequestFailed(
												CyanException e) {
											ToastUtil.showToast(activity, "不能顶了");
										}
									});
						}
					} catch (Exception e) {
						// Any exception in this case ends in the same toast as a failed request.
						ToastUtil.showToast(activity, "不能顶了");
					}
					break;
				case 18: {
					// Submits the editor's text to cyanTopicId with replyToId, and loginState
					// picks anonymous or logged-in submission. Success resets the bars, clears the
					// text and reloads through 7; failure shows the SDK's message and keeps the
					// text.
					String content = bottomEdit.getText().toString();
					try {
						CyanRequestListener<SubmitResp> listener = new CyanRequestListener<SubmitResp>() {
							public void onSubmitResponse(SubmitResp resp) {
								ToastUtil.showToast(activity, "发表成功,id:" + resp.id);
								popLayout.setVisibility(View.GONE);
								bottomLayout.setVisibility(View.GONE);
								inputLayout.setVisibility(View.VISIBLE);
								bottomEdit.setText("");
								AppUtils.sendMessage(handler, 7);
							}

							@Override
							public void onRequestFailed(CyanException e) {
								ToastUtil.showToast(activity, e.j);
							}

							@Override
							public void onRequestSucceeded(SubmitResp data) {
								onSubmitResponse(data);
							}
						};
						if (loginState == 0) {
							cyanSdk.anonymousSubmitComment(cyanTopicId,
									content, replyToId, "", 42, 0f, "metadata",
									"", listener);
						} else {
							cyanSdk.submitComment(cyanTopicId, content,
									replyToId, "", 42, 0f, "metadata", listener);
						}
					} catch (CyanException e) {
						ToastUtil.showToast(activity, e.j);
					}

				}
				break;
				case 19:
					toast.setText("没有更多数据");
					toast.show();
					break;

				// No-network path: both pull indicators are completed, then updateEmptyState shows
				// either the list or the failure view.
				case 22:
					ToastUtil.showToast(activity,activity.getString(R.string.net_isnot_response));
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					updateRefreshTime();
					updateEmptyState();
					break;
				case 23:
					commentAdapter.notifyDataSetChanged();
					updateEmptyState();
					break;
				// Repeats the steps onCommentsLoaded takes after a page load.
				case 24:
					AppUtils.sendMessage(handler, 0);
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					refreshListView.setHasMoreData(hasMoreData);
					updateRefreshTime();
					break;
			}
		}
	};
	/**
	 * Handles the row popup, with positions in the order of the items set in onCreate. DING goes
	 * through message 17; reply points replyToId at the selected comment and opens the editing
	 * bar. The popup is dismissed after any item.
	 */
	AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			switch (position) {
				case 0:
					AppUtils.sendMessage(handler, 17);
					break;
				case 1:
					getInputEdit().requestFocus();
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
					bottomLayout.setVisibility(View.VISIBLE);
					inputLayout.setVisibility(View.GONE);
					bottomEdit.requestFocus();
					replyToId = actionPopup.getData().getId();
					break;
				default:
					break;
			}
			actionPopup.dismiss();
		}
	};

	private void refreshComments() {
		if (AppUtils.isNetworkConnected(activity)) {
			stateView.showLoading();
			// Starts the pull-down animation, which calls onPullDownToRefresh and runs the page-1
			// reload. The 50 is the delay passed to the list.
			refreshListView.doPullRefreshing(true, 50);
		} else {
			AppUtils.sendMessage(handler, 22);
		}
	}

	/**
	 * Sets the list's last-updated label to the current time, formatted as month, day and time;
	 * called after loads complete and when they fail.
	 */
	private void updateRefreshTime() {
		String label = DateUtil.formatMonthDayTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(label);
	}

	/**
	 * Written by CommentLoadTask after each fetch and passed to the list with setHasMoreData.
	 */
	private boolean hasMoreData = true;

	/**
	 * Used on the no-network path. With comments it hides the loading view; with none it shows the
	 * failure view, passing true. The blank button stays hidden either way.
	 */
	private void updateEmptyState() {
		blankButton.setVisibility(View.GONE);
		if (commentList.size() > 0) {
			stateView.hideLoading();
		} else {
			stateView.showFailure(true);
		}
	}

	/**
	 * Used after loads and actions. It always hides the loading view and shows the blank button
	 * only when the list is empty, also blanking the footer hint.
	 */
	private void showEmptyView() {
		stateView.hideLoading();
		if (commentList.size() > 0) {
			blankButton.setVisibility(View.GONE);
		} else {
			blankButton.setVisibility(View.VISIBLE);
			FooterLoadingLayout loadingLayout = this.refreshListView.getFooterLoadingLayout();
			loadingLayout.getmHintView().setText(" ");
		}
	}

	@SuppressLint("NewApi")
	private class CommentLoadTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Holds a next page between the background fetch and onCommentsLoaded, which appends it on
		 * the main thread and then clears it.
		 */
		private List<Comment> loadedPage;

		protected void onCommentsLoaded(String[] result) {
			if (loadedPage != null) {
				commentList.addAll(loadedPage);
				loadedPage = null;
			}
			AppUtils.sendMessage(handler, 0);
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			updateRefreshTime();
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// refreshing is read when the task runs, so it holds the pull direction set just
			// before execute.
			if (!refreshing) {
				try {
					pageIndex++;
					CommentList commentslist = DrabeTro.getApiClient().getComments(
							activity, userConfig.getSohuChangyanAppId(),
							cyanTopicId, pageSize, pageIndex);
					if (!AppUtils.isEmptyObject(commentslist)
							&& !AppUtils.isEmptyObject(commentslist.comments)
							&& commentslist.comments.size() > 0) {
						loadedPage = new ArrayList<Comment>(commentslist.getComments());
						// A full page of pageSize or pageSize+1 items means more may follow. With
						// pageSize 10, a page of 10 or 11 comments keeps hasMoreData true, while a
						// page of 7 sets it false.
						if (commentslist.comments.size() == pageSize
								|| commentslist.comments.size() == pageSize+1) {
							hasMoreData = true;
						} else {
							hasMoreData = false;
						}
					} else {
						// A null or empty page also ends paging.
						hasMoreData = false;
					}
				} catch (Exception e) {
					AppUtils.sendMessage(handler, 0);
				}
			} else {
				try {
					pageIndex = 1;
					CommentList commentslist = DrabeTro.getApiClient().getComments(
							activity, userConfig.getSohuChangyanAppId(),
							cyanTopicId, pageSize, pageIndex);
					// The refresh branch replaces commentList with a new list before filling it,
					// so old comments drop out even when the fetch returns nothing.
					commentList = new ArrayList<Comment>();
					if (!AppUtils.isEmptyObject(commentslist)
							&& !AppUtils.isEmptyObject(commentslist.comments)
							&& commentslist.comments.size() > 0) {
						commentList.addAll(commentslist.getComments());
						if (commentslist.comments.size() == pageSize
								|| commentslist.comments.size() == pageSize+1) {
							hasMoreData = true;
						} else {
							hasMoreData = false;
						}
					} else {
						hasMoreData = false;
					}
				} catch (NoMoreDataException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onPostExecute runs on the main thread, so the append and the list-state updates in
			// onCommentsLoaded happen there.
			onCommentsLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
