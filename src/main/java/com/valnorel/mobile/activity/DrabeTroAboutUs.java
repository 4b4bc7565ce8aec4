/*
 * Shows one of several fixed web pages in a WebView, chosen by the "aboutType" intent extra. When
 * there is no network it loads nothing and opens a non-cancelable dialog that leads to system
 * settings. Inside the page, every navigation is passed through AppUtils.resolveUrl and kept in
 * the same WebView, and error pages are swapped for about:blank. On the "more apps" page,
 * downloads run in an AsyncTask into the external storage root, restricted to paths inside it, and
 * are then opened with a VIEW intent typed by file extension. The back key, the cancel button and
 * a long rightward swipe all finish the screen with transition code 1.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.FileUriUtil;
import com.valnorel.mobile.util.FileUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DrabeTroAboutUs extends DrabeTroAbscractActivity implements
        View.OnClickListener, View.OnTouchListener {

    /**
     * Holds the same object as this, set in onCreate; the dialog, the listeners and the tasks use
     * it as their Context, so it is null before onCreate runs.
     */
    private Activity activity;
    private WebView contentWebView;
    /**
     * Page selector read from the "aboutType" extra; a missing extra gives 0, which selects the
     * about page.
     */
    private int aboutType;
    /**
     * Set only for aboutType 2, where it carries the app's version name and the system name as
     * query parameters.
     */
    private String moreAppUrl;// 更多应用
    /**
     * Cleared on every ACTION_DOWN and latched to true during ACTION_MOVE by hasMovedBeyondSlop.
     */
    private boolean dragging = false;
    private float dragOriginX;
    private float touchStartY;// touch时候的y坐标
    float touchStartX;// touch时候的x坐标

    /**
     * Once dragging is set it returns true without measuring, so a drag lasts until the next
     * ACTION_DOWN. Otherwise it compares the horizontal distance from dragOriginX with 10 px.
     * Example: down at x=100, move to 112 gives 12 > 10, so true; moving back to 105 still returns
     * true.
     */
    private boolean hasMovedBeyondSlop(MotionEvent ev) {
        if (dragging)
            return true;
        float pointerX = ev.getX();
        return (Math.abs(pointerX - dragOriginX) > 10.0);
    }

    private String getMimeType(File file) {
        String tempMimetype, suffix;
        String strname = file.getName();
        suffix = strname.substring(strname.lastIndexOf(".") + 1,
                strname.length()).toLowerCase();
        if (suffix.equals("pdf")) {
            tempMimetype = "application/pdf";
        } else if (suffix.equals("m4a") || suffix.equals("mp3")
                || suffix.equals("mid") || suffix.equals("xmf")
                || suffix.equals("ogg") || suffix.equals("wav")) {
            tempMimetype = "audio/*";
        } else if (suffix.equals("3gp") || suffix.equals("mp4")) {
            tempMimetype = "video/*";
        } else if (suffix.equals("jpg") || suffix.equals("gif")
                || suffix.equals("png") || suffix.equals("jpeg")
                || suffix.equals("bmp")) {
            tempMimetype = "image/*";
        } else if (suffix.equals("apk")) {
            tempMimetype = "application/vnd.android.package-archive";
        } else {
            tempMimetype = "*/*";
        }
        return tempMimetype;
    }

    /**
     * The URI comes from FileUriUtil and the type from getMimeType, which lets the system choose
     * an app for the file; FLAG_ACTIVITY_NEW_TASK starts that app in its own task.
     */
    public Intent createOpenFileIntent(File file) {
        Uri uri = FileUriUtil.getUri(activity, file);
        String type = getMimeType(file);
        Log.i("tag", "type=" + type);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * Canonical paths resolve "." and ".." before the prefix test, so a name like "../x" ends up
     * outside the root. A separator is appended so that a sibling directory sharing the prefix
     * does not match: with root "/sdcard", the file "/sdcard2/a.apk" is tested against "/sdcard/"
     * and fails. An IOException counts as outside.
     */
    private boolean isInsideDirectory(File directory, File file) {
        try {
            String directoryPath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(directoryPath.endsWith(File.separator)
                    ? directoryPath : directoryPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream into a file under the external storage root in 2048-byte chunks. It
     * returns silently when external storage is unavailable or the name leaves the root, and write
     * errors are only printed, so the caller gets no signal of failure. The caller closes
     * inputStream.
     */
    public void saveToExternalStorage(String fileName, InputStream inputStream) {
        if (FileUtil.isSdCardAvailable()) {
            File storageRoot = Environment.getExternalStorageDirectory();
            File file = new File(storageRoot, fileName);
            if (!isInsideDirectory(storageRoot, file)) {
                return;
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int cnt = 0;
                // 写入到文件
                while ((cnt = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, cnt);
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
    protected int getLayoutResId() {
        return R.layout.activity_setting_about;
    }

    /**
     * The dialog cannot be dismissed with back, and both buttons finish this activity. When the
     * activity is hosted inside another one (getParent non-null), the builder uses the parent as
     * its context.
     */
    public void showNetworkErrorDialog() {
        AlertDialog.Builder builder = null;
        if (activity.getParent() != null) {
            builder = new AlertDialog.Builder(activity.getParent());
        } else
            builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.netState);
        builder.setMessage(R.string.setnetwork);
        builder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    // 网络连接设置
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Above API 10 the general settings screen is opened; older levels open
                        // wireless settings.
                        if (Build.VERSION.SDK_INT > 10)
                            intent = new Intent(
                                    Settings.ACTION_SETTINGS);
                        else
                            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        activity.startActivityForResult(intent, 0);
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only cancel_btn is handled here, because send_btn is hidden in onCreate.
        if (vId == R.id.cancel_btn) {
            finish();
            ActivityTransition.apply(activity, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration is removed again in onDestroy; the two calls must stay paired.
        ActivityRegistry.add(this);
        activity = this;
        IconFontUtil.initTitleBar(activity);

        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        TextView sendBtn = (TextView) findViewById(R.id.send_btn);
        sendBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(this);

        IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);
        IconFontUtil.setIcon(activity, sendBtn, R.string.txicon_rightmenu_btn);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        contentWebView = (WebView) findViewById(R.id.news_content_webview);
        AppUtils.configureWebView(contentWebView);
        contentWebView.setWebViewClient(new ContentWebViewClient());
        // Below API 23, a page whose title contains 404, 500, "Error" or a browser's
        // page-not-found text is replaced with about:blank. On API 23 and above no title check is
        // made.
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (Build.VERSION.SDK_INT < 23) {
                    if (title.contains("404") || title.contains("500")
                            || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开")) {
                        view.loadUrl("about:blank");
                    }
                }
            }
        });
        aboutType = getIntent().getIntExtra("aboutType", 0);
        // Offline, only the dialog appears: no URL is loaded and the title stays as the layout
        // sets it.
        if (!AppUtils.isNetworkAvailable(activity)) {
            showNetworkErrorDialog();
        } else {
            String url = null;
            // Each case sets the title and the URL. A value outside 0–4 leaves url null, and that
            // null is passed on to loadUrl.
            switch (aboutType) {
                case 1:
                    titleTv.setText(getString(R.string.disclaimer));
                    url = "http://api.portal.example/mobile/index.php?app=mobile&controller=index&action=page&page=declare";
                    break;
                case 2:
                    titleTv.setText(getString(R.string.moreApp));
                    moreAppUrl = "http://api.portal.example/mobile/index.php?app=mobile&controller=index&action=moreapp&app_version="
                            + AppUtils.getVersionName(this) + "&system_name=Android";
                    // The download listener is installed only on this page, so downloads from the
                    // other pages are not handled by this class.
                    contentWebView
                            .setDownloadListener(new FileDownloadListener());
                    url = moreAppUrl;
                    break;
                case 3:
                    titleTv.setText("用户协议");
                    url = "http://m.portal.example/yhxy.html";
                    break;
                case 4:
                    titleTv.setText("隐私协议");
                    url = "http://m.portal.example/Privacy.html";
                    break;
                case 0:
                    // The view is hidden, but it still gets a click listener that opens
                    // DrabeTroLinkErWeiMa with a fixed "content" extra; the listener can only fire
                    // while the view is visible.
                    findViewById(R.id.float_gray).setVisibility(View.GONE);
                    findViewById(R.id.float_gray).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("content", "http://www.vendor.example");
                                    intent.setClass(activity, DrabeTroLinkErWeiMa.class);
                                    activity.startActivity(intent);
                                    ActivityTransition.apply(activity, 0);

                                }
                            });
                    titleTv.setText(getString(R.string.aboutUs));
                    url = "http://api.portal.example/mobile/index.php?app=mobile&controller=index&action=page&page=about";
                    break;
            }
            contentWebView.loadUrl(url);
        }

    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.remove(this);
        // System.gc only asks the VM to collect; it does not force it.
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same transition as the cancel button. The method returns true for
        // every key code, so all key presses are reported as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityTransition.apply(activity, 1);
        }
        return true;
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
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handledHere = false;
        boolean handled = super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragOriginX = ev.getX();
                touchStartY = ev.getY();
                touchStartX = ev.getX();// 获取开始点的坐标
                this.dragging = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                float touchEndX = ev.getX();
                float changeX = Math.abs(touchStartX - touchEndX);
                float changeY = Math.abs(touchStartY - ev.getY());
                // 向右滑动足够距离时关闭页面
                if (touchStartX < touchEndX && changeX > 200 && changeY < 100) {
                    this.finish();
                    ActivityTransition.apply(activity, 1);
                    handledHere = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                this.dragging = hasMovedBeyondSlop(ev);
                break;
        }

        return handledHere || handled;
    }

    /**
     * 显示内容的WebView 监听操作
     */
    class ContentWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(AppUtils.resolveUrl(url));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView becomes visible after any page finishes, including the about:blank that
            // replaces an error page.
            contentWebView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // A 404 code only adds a log line; for any reported error the view is then pointed at
            // about:blank.
            if (errorCode == 404) {
                AppUtils.printLog("error");
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.loadUrl("about:blank");
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

    }

    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // External storage is checked before network, and each failure shows its own toast.
            // Only url is passed on; the other arguments are ignored.
            if (!FileUtil.isSdCardAvailable()) {
                AppUtils.showToast(activity, activity.getString(R.string.InsertSD));
                return;
            }
            if (!AppUtils.isNetworkAvailable(activity)) {
                AppUtils.showToast(activity,
                        activity.getString(R.string.net_isnot_response));
                return;
            }
            new DownloadTask().execute(url);
        }
    }

    /**
     * Downloads off the UI thread. It returns the saved file name, or null on any failure, which
     * onPostExecute turns into an error toast.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        public DownloadTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            int lastIndex = url.lastIndexOf("/");
            // The file name is the last path segment, URL-decoded: ".../files/My%20App.apk"
            // becomes "My App.apk", and a query string stays part of the name. A URL ending in "/"
            // gives an empty name, so the file is the root itself. Its canonical path then lacks
            // the trailing separator, the inside check fails and null is returned.
            String fileName = URLDecoder.decode(url.substring(lastIndex + 1));
            File storageRoot = Environment.getExternalStorageDirectory();
            File file = new File(storageRoot, fileName);
            if (!isInsideDirectory(storageRoot, file)) {
                return null;
            }
            // An existing file of the same name is deleted so the download replaces it.
            if (file.exists()) {
                Log.i("tag", "The file has already exists.");
                file.delete();
            }
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet(
                        url);
                HttpResponse httpResponse = httpClient
                        .execute(request);
                int code = httpResponse.getStatusLine().getStatusCode();
                // Only status 200 writes the file; any other code returns null. The returned name
                // depends only on the status, not on whether saveToExternalStorage actually wrote
                // anything.
                if (200 == code) {
                    String filename = fileName;
                    InputStream inputStream = httpResponse.getEntity()
                            .getContent();
                    saveToExternalStorage(filename, inputStream);
                    inputStream.close();
                    return fileName;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String f) {
            super.onPostExecute(f);
            if (f == null) {
                ToastUtil.showText(activity, "连接错误！请稍后再试！");
                return;
            }
            // The path is rebuilt from the same root and name that doInBackground used, then
            // passed to the viewer intent.
            File storageRoot = Environment.getExternalStorageDirectory();
            File file = new File(storageRoot, f);
            Log.i("tag", "Path=" + file.getAbsolutePath());
            Intent intent = createOpenFileIntent(file);
            startActivity(intent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts.
            ToastUtil.showText(activity, "下载中，下载完毕会自动安装");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
