/*
 * Shows one of five web pages in a WebView, chosen by the integer "aboutType" extra: about,
 * disclaimer, more apps, user agreement or privacy. If there is no network, onCreate shows a
 * blocking dialog instead and loads nothing. Only the more-apps page gets a download listener; it
 * starts FileDownloadTask, which saves the file under external storage and then opens it with an
 * ACTION_VIEW intent. The back key, the cancel button and a rightward swipe each finish the
 * activity with the same exit transition.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FileUriUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 关于我们和免责声明
 */
public class DrabeTroAboutUs extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Set to this in onCreate, so the inner listener, task and dialog classes can use it as their
	 * Context.
	 */
	private Activity activity;

	private WebView webView;
	/**
	 * Read from the intent with default 0; the titles set in onCreate map 0 to about, 1 to
	 * disclaimer, 2 to more apps, 3 to user agreement and 4 to privacy.
	 */
	private int aboutType;
	/**
	 * X of the last ACTION_DOWN; onTouch compares it with the ACTION_UP x to detect a swipe.
	 */
	float swipeStartX;
	private float touchDownX;

	private float touchDownY;
	/**
	 * Once set true during a gesture it stays true until the next ACTION_DOWN resets it.
	 */
	private boolean isMoving = false;

	private boolean isScrolling(MotionEvent ev) {
		// True if movement was already seen or the finger is now more than 10 px horizontally from
		// the down point.
		return isMoving || Math.abs(ev.getX() - touchDownX) > 10;
	}

	private class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Checks storage first and then the network; only when both pass does it start a
			// download of the single URL.
			if (!ImageFileUtils.isSdCardMounted())
				AppUtils.setPageName(activity, activity.getString(R.string.InsertSD));
			else if (!AppUtils.hasConnectedNetwork((Context) activity))
				AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
			else
				new FileDownloadTask().execute(new String[] { url });
		}
	}

	private String moreAppUrl;

	private class FileDownloadTask extends AsyncTask {

		public FileDownloadTask() {

		}

		/**
		 * Takes the last path segment of the URL as the file name, fetches it with a GET and
		 * returns that name, or null on a non-200 status or any exception.
		 */
		protected String downloadFile(String... sUrl) {

			String url = sUrl[0];

			String fileName = url.substring(url.lastIndexOf("/") + 1);

			// Percent-decoding turns "My%20App.apk" from ".../files/My%20App.apk" into "My
			// App.apk".
			fileName = URLDecoder.decode(fileName);
			// Keeping only the last name component stops a decoded name that contains separators
			// from leaving the storage root.
			fileName = new File(fileName).getName();
			// Empty, "." and ".." cannot name a file here, so the download is refused with null.
			if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
				return null;
			}

			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, fileName);

			// Any earlier file with the same name is removed, so the new download replaces it
			// instead of adding to it.
			if (file.exists()) {
				Log.i("tag", "The file has already exists.");
				file.delete();
			}
			try {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(sUrl[0]);
				HttpResponse response = client.execute(get);

				if (HttpURLConnection.HTTP_OK == response.getStatusLine().getStatusCode()) {
					HttpEntity entity = response.getEntity();
					InputStream input = entity.getContent();

					saveStreamToSdCard(fileName, input);

					input.close();

				} else {
					fileName = null;
				}
			} catch (Exception e) {
				fileName = null;
				e.printStackTrace();
			}
			return fileName;
		}

		/**
		 * Runs on the UI thread after the download; a null name means failure and only shows an
		 * error toast.
		 */
		protected void openDownloadedFile(String fileName) {
			super.onPostExecute(fileName);

			if (fileName != null) {

				File root = Environment.getExternalStorageDirectory();
				File file = new File(root, fileName);

				Log.i("tag", "Path=" + file.getAbsolutePath());

				// The intent carries FLAG_ACTIVITY_NEW_TASK and a type from getMimeType, so a
				// matching viewer or the installer handles the file.
				Intent intent = createOpenFileIntent(file);

				startActivity(intent);

			} else
				ToastUtil.showToast(DrabeTroAboutUs.this.activity, "连接错误！请稍后再试！");
		}

		protected void updateProgress(Void... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadFile((String[]) params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			openDownloadedFile((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown before the background work begins, telling the user the download is under way.
			ToastUtil.showToast(DrabeTroAboutUs.this.activity, "下载中，下载完毕会自动安装");

		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Void[]) values);
		}
	}

	public Intent createOpenFileIntent(File file) {

		// The file's URI comes from FileUriUtils, not Uri.fromFile.
		Uri uri = FileUriUtils.getUriForFile(activity, file);
		final String type = getMimeType(file);

		Log.i("tag", "type=" + type);

		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);

		return intent;
	}

	private String getMimeType(File file) {
		String filename = file.getName();
		int startIndex = filename.lastIndexOf(".");
		int endIndex = filename.length();
		String suffix = filename.substring(startIndex + 1, endIndex).toLowerCase();

		if (suffix.equals("pdf")) {
			return "application/pdf";
		} else if (suffix.equals("m4a") || suffix.equals("mp3") || suffix.equals("mid") || suffix.equals("xmf") || suffix.equals("ogg")
				|| suffix.equals("wav")) {
			return "audio/*";
		} else if (suffix.equals("3gp") || suffix.equals("mp4")) {
			return "video/*";
		} else if (suffix.equals("jpg") || suffix.equals("gif") || suffix.equals("png") || suffix.equals("jpeg") || suffix.equals("bmp")) {
			return "image/*";
		} else if (suffix.equals("apk")) {
			return "application/vnd.android.package-archive";
		} else
			return "*/*";
	}

	/**
	 * Copies the stream to a file of that name in external storage in 2048-byte chunks, only while
	 * the card is mounted. Open and write errors are printed, not thrown, so the caller cannot see
	 * them.
	 */
	public void saveStreamToSdCard(String fileName, InputStream input) {
		boolean isSDcardFree = ImageFileUtils.isSdCardMounted();

		if (isSDcardFree) {

			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, fileName);

			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);

				byte[] buffer = new byte[2048];
				int bytesRead;

				while ((bytesRead = input.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}

				fileOutputStream.flush();
				fileOutputStream.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity; onDestroy removes it again, so the two calls must stay paired.
		ActivityRegistry.addActivity(this);

		activity = this;
		ThemeUtils.setTitleBarColor(activity);

		TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		TextView send_btn = (TextView) findViewById(R.id.send_btn);
		// This page has no right-hand action, so the send button is hidden even though its icon is
		// still set below.
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);

		ThemeUtils.setIconText(activity, cancel_btn, R.string.txicon_goback_btn);

		ThemeUtils.setIconText(activity, send_btn, R.string.txicon_rightmenu_btn);

		TextView titleText = (TextView) findViewById(R.id.title_tv);

		webView = (WebView) findViewById(R.id.news_content_webview);

		webView.setWebViewClient(new AboutWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// Below Android M, an error page is detected by words in its title, such as 404,
				// 500 or Error, and replaced with a blank page.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开"))) {
					view.loadUrl("about:blank");

				}

			}
		});

		aboutType = getIntent().getIntExtra("aboutType", 0);

		String url = null;
		// Without a network no URL is loaded; the dialog's buttons both finish the activity.
		if (!AppUtils.hasConnectedNetwork((Context) this)) {
			showNetworkErrorDialog();
			return;
		}
		switch (aboutType) {

		case 0:

			// The gray overlay is hidden, but its click handler still opens the QR-code screen if
			// it is made visible.
			findViewById(R.id.float_gray).setVisibility(View.GONE);
			findViewById(R.id.float_gray).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("content", "http://www.vendor.example");
					intent.setClass(activity, DrabeTroLinkErWeiMa.class);
					activity.startActivity(intent);
					ShareHelper.applyTransition(activity, 0);
				}
			});

			titleText.setText(getString(R.string.aboutUs));

			url = "http://api.publisher.example/mobile/index.php?app=mobile&controller=index&action=page&page=about";
			break;
		case 1:
			titleText.setText(getString(R.string.disclaimer));
			url = "http://api.publisher.example/mobile/index.php?app=mobile&controller=index&action=page&page=declare";
			break;
		case 2:
			titleText.setText(getString(R.string.moreApp));
			// The more-apps URL carries the app version name and "Android" as query parameters.
			moreAppUrl = "http://api.publisher.example/mobile/index.php?app=mobile&controller=index&action=moreapp" + "&app_version=" + AppUtils.getAppVersionName(this) + "&system_name=Android";
			url = moreAppUrl;
			// Only this page handles downloads, so links to files elsewhere do not start
			// FileDownloadTask.
			webView.setDownloadListener(new DownloadStartListener());
			break;
		case 3:
			titleText.setText("用户协议");
			url="http://m.publisher.example/yhxy.html";
			break;

		case 4:
			titleText.setText("隐私协议");
			url="http://m.publisher.example/Privacy.html";
			break;
		}

		// Every page URL goes through ApiClient.atCustomHost before loading.
		url = ApiClient.atCustomHost(url);
		webView.loadUrl(url);

	}

	public void showNetworkErrorDialog() {
		AlertDialog.Builder dialog = null;

		// A nested activity builds the dialog on its parent's context.
		if (activity.getParent() != null)
			dialog = new AlertDialog.Builder(activity.getParent());

		else
			dialog = new AlertDialog.Builder(activity);

		// Not cancelable, so the user must choose one of the two buttons, and both finish the
		// activity.
		dialog.setCancelable(false);

		dialog.setIcon(android.R.drawable.ic_dialog_alert);

		dialog.setTitle(R.string.netState);
		dialog.setMessage(R.string.setnetwork);

		dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Newer versions open the general settings screen; up to Gingerbread MR1 the
				// wireless settings screen opens instead.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
					startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
				else
					startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
				finish();

			}

		});

		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

				dialogInterface.cancel();
				finish();

			}
		});

		dialog.create();

		dialog.show();

	}

	class AboutWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// The WebView is made visible only once a page has finished loading.
			webView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (errorCode == 404) {
				AppUtils.noOpLog("error");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On any load error, not only 404, the WebView shows a blank page.
			view.loadUrl("about:blank");
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is rewritten with AppUtils.buildApiUrl and opened in this WebView;
			// returning true stops the default handling.
			String str = AppUtils.buildApiUrl(url);
			view.loadUrl(str);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Returning true consumes the back key, so the WebView does not go back in its history
			// first.
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			ShareHelper.applyTransition(activity, 1);
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The activity's own touch handling runs first; a detected swipe replaces its result with
		// true.
		boolean result = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			swipeStartX = event.getX();
			isMoving = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isMoving = isScrolling(event);
			break;

		case MotionEvent.ACTION_UP:

			float swipeEndX = event.getX();
			float offsetX = Math.abs(swipeStartX - swipeEndX);

			float swipeEndY = event.getY();
			float offsetY = Math.abs(touchDownY - swipeEndY);

			// A rightward swipe closes the page
			if (swipeStartX < swipeEndX && offsetX > 200 && offsetY < 100) {
				finish();
				ShareHelper.applyTransition(activity, 1);
				result = true;

			}
			break;

		}
		return result;
	}

}
