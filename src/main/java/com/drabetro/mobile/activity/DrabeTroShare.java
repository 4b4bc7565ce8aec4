/*
 * Lets the user write text and post it, repost it or comment with it on Sina Weibo or Tencent
 * Weibo, or pass it to the system share chooser. onCreate reads shareType, defaultContent, the
 * mode (0 share, 1 repost, 2 comment) and, for modes 1 and 2, the target post id from the intent,
 * then sets the titles and the input box. A click on send checks the network and the text, then
 * branches on shareType. Sina posts on a background thread when a stored token exists, or else
 * calls authorizeAndShare. Tencent may first start authorization and finish the post in onResume.
 * The background threads write shareDone or response and report back through handler messages,
 * which close the page on success.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.SharePlatform;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.LengthLimitWatcher;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.share.TokenInfo;
import com.drabetro.mobile.share.TokenStore;
import com.drabetro.mobile.share.WeiboShare;
import com.drabetro.mobile.share.qq.TencentWeiboHelper;
import com.drabetro.mobile.view.MyRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能:分享
 */
public class DrabeTroShare extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private EditText contentEdit;
	/**
	 * Taken from the "shareType" extra. "sina" and "qq" choose a platform; any other non-empty
	 * value goes to the system chooser.
	 */
	String shareType = "";// 根据传递过来的类型判断是分享到新浪微博还是腾讯微博
	/** 标题 */
	private TextView titleView;
	/**
	 * Loaded in onCreate; it supplies the app key and secret checked for each platform before
	 * sending.
	 */
	private AppConfig account;
	/** 0:分享 1:转发 2:评论 */
	private int transmitMode;
	/** 默认分享文字 */
	private String defaultContent = "";
	/**
	 * Written by the Sina background thread or by message 20, and read by handler message 0 to
	 * decide whether to close.
	 */
	boolean shareDone = false;
	/**
	 * Raw Tencent reply, written by the shareViaQq thread and parsed by handler message 1.
	 */
	String response = "";
	/**
	 * Read from the intent only when the mode is not 0, so it stays null for a plain share.
	 */
	private String weiboId;
	/**
	 * Set just before Tencent authorization starts, and cleared by onResume when it sends the
	 * post.
	 */
	private boolean pendingShare = false;
	private Button shareButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_share;
	}

	/**
	 * Picks the button text and title from the mode and the platform. Comment mode uses one title
	 * for every platform, and a mode outside 0 to 2 leaves the texts set in onCreate.
	 */
	public void updateShareTitle() {
		switch (transmitMode) {
		case 0:
			shareButton.setText(getString(R.string.SubmitShare));
			if ("sina".equals(shareType) || shareType == "sina") {
				titleView.setText(getString(R.string.sinaWeiboShare));
			} else if ("qq".equals(shareType) || shareType == "qq") {
				titleView.setText(getString(R.string.qqWeiboShare));
			} else {
				titleView.setText(getString(R.string.otherWeiboShare));
			}
			break;
		case 1:
			shareButton.setText(getString(R.string.SubmitTransmit));
			if ("sina".equals(shareType) || shareType == "sina") {
				titleView.setText(getString(R.string.sinaWeiboTransmit));
			} else if ("qq".equals(shareType) || shareType == "qq") {
				titleView.setText(getString(R.string.qqWeiboTransmit));
			} else {
				titleView.setText(getString(R.string.otherWeiboTransmit));
			}
			break;
		case 2:
			shareButton.setText(getString(R.string.SubmitComent));
			titleView.setText(getString(R.string.WeiboComent));
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// When shareDone is false the page stays open and keeps the typed text.
				if (shareDone) {
					activity.finish();
					ShareHelper.applyTransition(activity, 1);
				}
				break;
			case 1:
				// The page closes only for a reply whose "msg" is "ok", such as {"msg":"ok"}. An
				// empty reply, a reply that is not JSON, or a missing "msg" key (get throws
				// JSONException) all show the failure text.
				if (AppUtils.isEmptyString(response)) {
					AppUtils.setPageName(activity, activity.getString(R.string.DoneFaliuer));
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if ("ok".equals(jsonObject.get("msg"))) {
							AppUtils.setPageName(activity, activity.getString(R.string.DoneWell));
							activity.finish();
							ShareHelper.applyTransition(activity, 1);
						} else {
							AppUtils.setPageName(activity, activity.getString(R.string.DoneFaliuer));
						}
					} catch (JSONException e) {
						AppUtils.setPageName(activity, activity.getString(R.string.DoneFaliuer));
					}
				}
				break;
			case 20:
				// Reads the result from WeiboShare.isSucceeded rather than from this page's own
				// send thread.
				shareDone = WeiboShare.isSucceeded();
				if (shareDone) {
					activity.finish();
					ShareHelper.applyTransition(activity, 1);
				}
				break;
			case 4:
				// Sent by onClick when there is no network.
				AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard before any button is handled.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		String content;

		Intent intent;
		SharePlatform sharePlatform;
		switch (v.getId()) {
		case R.id.send_btn:
			// Network is checked before the text, so an offline tap with an empty box shows only
			// the network message.
			if (!AppUtils.isNetworkConnected(activity)) {
				AppUtils.sendMessage(handler, 4);
				break;
			}
			// Two spaces are appended to the text that is sent; the empty check reads the typed
			// text, so an empty box is not sent.
			content = contentEdit.getText().toString() + "  ";
			if (AppUtils.isEmptyString(contentEdit.getText().toString())) {
				contentEdit.requestFocus();
				AppUtils.setPageName(activity, activity.getString(R.string.weiboDataNotNull));
				break;
			}
			if ("sina".equals(shareType) || shareType == "sina") {

				// Returns early when the Sina app key or secret is empty, so nothing is sent.
				sharePlatform = AppConfig.findSharePlatform(account, "SinaWeibo");
				if (AppUtils.isEmptyString(sharePlatform.getAppKey())
						|| AppUtils.isEmptyString(sharePlatform.getAppSecret())) {
					AppUtils.setPageName(activity, activity.getString(R.string.weiboCanNotUse));
					return;
				}

				if (WeiboShare.isSinaApiMissing()) {
					WeiboShare.initSinaApi(activity);
				}

				// With a stored token the post runs on a background thread behind a spinner;
				// without one, authorizeAndShare is handed the handler instead.
				final TokenInfo token = TokenStore.getInstance(activity).getToken();
				if (token != null) {
					WeiboShare.progressDialog = new ProgressDialog(activity);
					WeiboShare.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					WeiboShare.progressDialog.setMessage(activity.getString(R.string.sharing));
					WeiboShare.progressDialog.setCancelable(true);
					WeiboShare.progressDialog.show();
					new Thread() {

						@Override
						public void run() {
							// Stores the token values before the request is made.
							WeiboShare.storeAccessToken(token.getAccessSecret(), token.getUid(),token.getExpiresIn());
							// A mode outside 0 to 2 leaves shareDone unchanged, so message 0
							// decides from its previous value.
							switch (transmitMode) {
							case 0:
								shareDone = WeiboShare.shareStatus(activity, content);
								break;

							case 1:
								shareDone = WeiboShare.repostStatus(activity, content,weiboId);
								break;

							case 2:
								shareDone = WeiboShare.commentStatus2(activity,content, weiboId);
								break;

							default:
								break;
							}
							// Hands the result to the main thread, where message 0 closes the page
							// on success.
							AppUtils.sendMessage(handler, 0);
						}
					}.start();
				} else {
					WeiboShare.authorizeAndShare(activity, content, transmitMode, weiboId, handler);
				}

			} else if ("qq".equals(shareType) || shareType == "qq") {
				// Same key and secret check as Sina, for the "TencentWeibo" entry.
				sharePlatform = AppConfig.findSharePlatform(account, "TencentWeibo");
				if (AppUtils.isEmptyString(sharePlatform.getAppKey())
						|| AppUtils.isEmptyString(sharePlatform.getAppSecret())) {
					AppUtils.setPageName(activity, activity.getString(R.string.weiboCanNotUse));
					return;
				}

				// When isCredentialMissing is true, authorization is started and pendingShare is set;
				// the post itself is sent from onResume once isCredentialMissing turns false.
				if (com.drabetro.mobile.share.ShareHelper.isCredentialMissing(activity)) {
					// Authorization runs on a new thread; pendingShare is set inside it, before
					// authorize is called.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								pendingShare = true;
								TencentWeiboHelper.authorize(activity);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					return;
				}

				shareViaQq(content);
			} else {
				// Any other shareType sends plain text through the system chooser, and this page
				// stays open behind it.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(intent, activity.getString(R.string.ChooseShareWay)));
				ShareHelper.applyTransition(activity, 0);
			}
			break;
		case R.id.cancel_btn:
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Window features must be requested before content is added, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		ActivityRegistry.addActivity(this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		// Build.VERSION.SDK is a string; a value above 14 means API level 15 or later.
		if (Integer.parseInt(Build.VERSION.SDK) > 14) {
			setTheme(R.style.Apptheme);
		}
		// A missing shareType closes the page and shows an alert, but the rest of onCreate still
		// runs with shareType left as "".
		if (AppUtils.isEmptyString(getIntent().getStringExtra("shareType"))) {
			activity.finish();
			AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), getString(R.string.wrong_data_type));
		} else {
			shareType = getIntent().getStringExtra("shareType");
			defaultContent = getIntent().getStringExtra("defaultContent");
			// 得到转发模式
			transmitMode = getIntent().getIntExtra("transmitOrComent", 0);
			if (transmitMode != 0) {// 如果是转发或者评论必须传递评论的微博id
				weiboId = getIntent().getStringExtra("weiboid");
			}
		}
		account = AppUtils.loadAppConfig(activity);

		shareButton = (Button) findViewById(R.id.send_btn);

		TextView cancel = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, cancel, R.string.txicon_goback_btn);
		shareButton.setText(getString(R.string.SubmitShare));

		cancel.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.WeiboShare));
		// Needs shareButton and titleView already found; it replaces the generic title set just
		// above.
		updateShareTitle();
		contentEdit = (EditText) findViewById(R.id.share_content);
		contentEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open so the user can type at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		// 滚动页面
		MyRelativeLayout myRelativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		myRelativeLayout.setActivity(activity);
		myRelativeLayout.setEditText(contentEdit);

		final TextView countTextView = (TextView) this.findViewById(R.id.overWordCount);
		LengthLimitWatcher lengthLimitWatcher = new LengthLimitWatcher(contentEdit, countTextView);
		// The counter starts at the watcher's maximum length and is updated by the watcher as text
		// changes.
		countTextView.setText("" + lengthLimitWatcher.getMaxLength());
		contentEdit.addTextChangedListener(lengthLimitWatcher);

		if (!AppUtils.isEmptyString(defaultContent)) {
			// defaultContent is only a hint, not text, so the empty check in onClick still blocks
			// sending an untouched box.
			contentEdit.setHint(defaultContent);
			contentEdit.setSelection(contentEdit.getText().toString().length());
		}
	}

	/**
	 * 腾讯微博分享
	 * @param content
	 */
	private void shareViaQq(final String content) {
		// Sends the Tencent request for the current mode on a new thread, keeps the raw reply in
		// response and posts message 1. A mode outside 0 to 2 leaves response as it was.
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (transmitMode) {
				case 0:
					response = TencentWeiboHelper.addStatus(activity, content);
					break;

				case 1:
					response = TencentWeiboHelper.reAddStatus(activity, content, weiboId);
					break;

				case 2:
					response = TencentWeiboHelper.addComment(activity, content, weiboId);
					break;

				default:
					break;
				}
				AppUtils.sendMessage(handler, 1);
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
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
		// Resumes a Tencent share started by authorization: it runs only when pendingShare is set
		// and isCredentialMissing now reports false.
		String content = contentEdit.getText().toString() + "  ";
		if (pendingShare && !com.drabetro.mobile.share.ShareHelper.isCredentialMissing(activity) && !AppUtils.isEmptyString(content)) {
			// Cleared before sending so that a later resume does not post again.
			pendingShare = false;
			shareViaQq(content);
		}
	}
	
	/**
	 * 点击系统返回键响应方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the page with the same transition as cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
