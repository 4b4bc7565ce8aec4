// Stand-in for the Changyan comment SDK (com.sohu.cyan.android.sdk), whose comment server can't be had.
// Registers locally and does the topic, submit and like calls over HTTP against the local comment
// server at http://<api.host>/changyan/api/2/. Answers come on the main looper.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Unlike the Changyan SDK, setAccountInfo here only keeps the account in memory and reports
 * success at once, and register keeps just the app id, ignoring the app secret, redirect URL and
 * config.
 */
public class CyanSdk {

	public enum CommentActionType {
		DING
	}

	private static CyanSdk instance;
	private static String clientId;
	private AccountInfo accountInfo;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void register(Context context, String appId, String appSecret, String redirectUrl, Config config)
			throws CyanException {
		if (appId == null || appId.length() == 0) {
			throw new CyanException("no client id");
		}
		clientId = appId;
	}

	public static CyanSdk getInstance(Context context) {
		if (instance == null) {
			instance = new CyanSdk();
		}
		return instance;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo info, final CallBack callBack) {
		accountInfo = info;
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.success();
			}
		});
	}

	public void loadTopic(String topicSourceId, String topicUrl, String topicTitle, String topicCategoryId,
			int pageSize, int hotSize, String orderBy, String style, int depth, int subSize,
			CyanRequestListener<TopicLoadResp> listener) {
		// Only the topic id, URL and title are sent; the category, page size, hot size, order,
		// style, depth and sub-size arguments are ignored here, whereas the Changyan SDK passes
		// them on to shape the loaded comment list.
		post("topic/load", TopicLoadResp.class, listener, "topic_source_id", topicSourceId, "topic_url", topicUrl,
				"topic_title", topicTitle);
	}

	public void commentAction(long topicId, long commentId, CommentActionType type,
			CyanRequestListener<CommentActionResp> listener) {
		post("comment/action", CommentActionResp.class, listener, "topic_id", "" + topicId, "comment_id",
				"" + commentId, "action_type", type.name());
	}

	public void submitComment(long topicId, String content, long replyId, String attachmentUrl, int from,
			float score, String metadata, CyanRequestListener<SubmitResp> listener) throws CyanException {
		if (accountInfo == null) {
			throw new CyanException("not logged in");
		}
		// The attachmentUrl argument is ignored here in both submit methods.
		post("comment/submit", SubmitResp.class, listener, "topic_id", "" + topicId, "content", content,
				"reply_id", "" + replyId, "from", "" + from, "score", "" + score, "metadata", metadata,
				"isv_refer_id", accountInfo.isv_refer_id, "nickname", accountInfo.nickname);
	}

	public void anonymousSubmitComment(long topicId, String content, long replyId, String attachmentUrl, int from,
			float score, String metadata, String nickname, CyanRequestListener<SubmitResp> listener) {
		post("comment/submit", SubmitResp.class, listener, "topic_id", "" + topicId, "content", content,
				"reply_id", "" + replyId, "from", "" + from, "score", "" + score, "metadata", metadata,
				"isv_refer_id", "", "nickname", nickname);
	}

	/**
	 * POSTs the form (client_id plus the name/value pairs) on a background thread. An HTTP 200 answer
	 * without error_code fills the long fields of a new type; any other answer fails with its error_msg.
	 */
	private void post(final String path, final Class<?> type, final CyanRequestListener listener,
			final String... params) {
		new Thread(new Runnable() {
			public void run() {
				Object result;
				try {
					StringBuilder body = new StringBuilder("client_id=" + URLEncoder.encode(clientId, "UTF-8"));
					for (int i = 0; i < params.length; i += 2) {
						body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL("http://"
							+ System.getProperty("api.host", "api.newsportal.example") + "/changyan/api/2/" + path)
							.openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
					int code = conn.getResponseCode();
					boolean ok = code == 200;
					JSONObject json = new JSONObject(new Scanner(ok ? conn.getInputStream() : conn.getErrorStream(),
							"UTF-8").useDelimiter("\\A").next());
					conn.disconnect();
					if (ok && !json.has("error_code")) {
						result = type.newInstance();
						for (Field field : type.getFields()) {
							field.setLong(result, json.getLong(field.getName()));
						}
					} else {
						result = new CyanException(json.optString("error_msg", "HTTP " + code));
					}
				} catch (Exception e) {
					result = new CyanException(e.toString());
				}
				final Object answer = result;
				mainHandler.post(new Runnable() {
					public void run() {
						if (answer instanceof CyanException) {
							listener.onRequestFailed((CyanException) answer);
						} else {
							listener.onRequestSucceeded(answer);
						}
					}
				});
			}
		}).start();
	}
}
