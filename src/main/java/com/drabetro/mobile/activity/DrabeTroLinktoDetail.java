/*
 * Shows a linked news item in a WebView. onCreate reads the content id from the launching intent,
 * sets up the WebView and toolbars, records the id in the news-deal table and starts a NewsLoader
 * thread. The loader fetches a LinkNews through the API client into the shared article field and
 * posts a code to messageHandler. On the UI thread, the handler either loads the article's link
 * URL or shows a failure state. The share, favorite and comment actions in onClick and the swipe
 * in onTouch check that same article before acting, and the chrome client sends page file-upload
 * requests through an image chooser whose result comes back in onActivityResult.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comments.DrabeTroCyComment;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.LinkNews;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Acts as its own click and touch listener, so every button goes through onClick and every gesture
 * goes through onTouch.
 */
public class DrabeTroLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {

    private WebView webView;
    private Activity activity;
    private TextView commentCountView;
    private TextView favoriteButton;
    private AppConfig user;
    private WebSettings webSettings;
    /**
     * Set by NewsLoader on a background thread and read on the UI thread after code 1 is posted;
     * it stays null until a fetch returns.
     */
    LinkNews article;

    Toast toast;
    /**
     * Replaced by the article passed in the intent extra; it is copied into a SavedArticle when
     * the item is favorited.
     */
    Article itemBase = new Article();
    /**
     * Taken from the "contentid" extra; 0 means no id was passed, which skips the fetch and blocks
     * the comment and favorite actions.
     */
    private int contentId;
    /**
     * X at ACTION_DOWN, compared with the X at ACTION_UP to tell a rightward swipe from a leftward
     * one.
     */
    float pressX;
    private float downX;
    private float downY;
    private LoadingHelper loadingView;

    /**
     * Pending single-URI upload callback, answered under request code 1 in onActivityResult.
     */
    public ValueCallback<Uri> filePathCallback;
    /**
     * Pending multi-URI callback from onShowFileChooser, answered under request code 2 and then
     * cleared.
     */
    public ValueCallback<Uri[]> filePathArrayCallback;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity(this);

        activity = this;
        user = AppUtils.loadAppConfig(activity);
        // A single Toast reused for every message by changing its text, so repeated taps update
        // one toast instead of stacking new ones.
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Assigned only when nonzero, so with the extra absent contentId keeps its default 0.
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        try {
            itemBase = (Article) getIntent().getSerializableExtra("mDrabeTroItemBase");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        webView = (WebView) findViewById(R.id.news_content_webview);
        webView.setVisibility(View.VISIBLE);
        webView.setOnClickListener(this);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Provisional value; the connectivity check further down sets the final cache mode.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Uses reflection on API 16 and above to turn off JavaScript access from file URLs to
        // other origins and to other files; any reflection error is printed and the settings stay
        // as they were.
        try {
            //Android4.1手机只要在webView.getSettings()添加一个选项
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webView.getSettings(), false);
                }
                Method fileAccess = webView.getSettings().getClass().getMethod("setAllowFileAccessFromFileURLs", boolean.class);
                if (fileAccess != null) {
                    fileAccess.invoke(webView.getSettings(), false);
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Online loads bypass the cache so the page is fetched fresh; offline loads fall back to
        // cached copies.
        boolean isConnected = AppUtils.isNetworkConnected(activity);
        if (isConnected) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomChromeClient());

        TextView titleBack = (TextView) findViewById(R.id.newsdetail_top_back);
        titleBack.setOnClickListener(this);
        ThemeUtils.setIconTextWithColor(activity, titleBack, R.string.txicon_app_return, R.color.color_999999);

        TextView commentImgBtn = (TextView) findViewById(R.id.tool_comment_imgBtn);
        commentImgBtn.setOnClickListener(this);

        TextView backImgBtn = (TextView) findViewById(R.id.tool_back_imgBtn);
        backImgBtn.setOnClickListener(this);

        favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
        favoriteButton.setOnClickListener(this);

        TextView freeImgBtn = (TextView) findViewById(R.id.tool_free_imgBtn);
        freeImgBtn.setOnClickListener(this);

        ThemeUtils.setIconTextWithColor(activity, backImgBtn, R.string.txicon_goback_btn, R.color.black);
        ThemeUtils.setIconTextWithColor(activity, commentImgBtn, R.string.txicon_comment_btn, R.color.black);
        ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
        ThemeUtils.setIconTextWithColor(activity, freeImgBtn, R.string.txicon_share_btn, R.color.black);

        commentCountView = (TextView) findViewById(R.id.newsdetail_top_commentnum);
        commentCountView.setOnClickListener(this);

        // Drawer mode shows only the bottom toolbar; otherwise the top bar is shown, with a share
        // button in place of the comment counter.
        if (AppUtils.isDrawerMode()) {
            findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
            findViewById(R.id.bottom_tool_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
            findViewById(R.id.bottom_tool_layout).setVisibility(View.GONE);

            findViewById(R.id.newsdetail_top_commentnum).setVisibility(View.GONE);
            TextView titlebarShareImgBtn = (TextView) findViewById(R.id.newsdetail_top_share);
            titlebarShareImgBtn.setVisibility(View.VISIBLE);
            titlebarShareImgBtn.setOnClickListener(this);

            ThemeUtils.setIconTextWithColor(activity, titlebarShareImgBtn, R.string.txicon_share_btn,
                    R.color.color_999999);
        }

        //判断用户有没有收藏过
        FavDBHelper helper = new FavDBHelper(activity);

        // Sets the first favorite icon from the local favorites table before the article has
        // loaded.
        if (helper.isFavorite(contentId)) {
            ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
        } else {
            ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
        }

        helper.close();

        // The loading state stays until messageHandler gets a result code.
        loadingView = new LoadingHelper(activity, this);
        loadingView.showLoading();

        // Adds the id to the news-deal table only if it is not already there, so a revisit adds no
        // duplicate row, then starts the fetch.
        if (contentId != 0) {
            Padding newsDeal = new Padding();
            newsDeal.setLeft(contentId);
            newsDeal.setBottom(0);
            newsDeal.setTop(1);
            NewsDealDBHelper dbHelper = new NewsDealDBHelper(this);
            if (!dbHelper.existsByContentId(contentId)) {
                //不在记录中，添加。否则不做处理。
                dbHelper.saveNewsDeal(newsDeal);
            }
            dbHelper.close();
            loadNews(contentId);
        } else {
            // no content id: report empty data
            AppUtils.sendMessage(messageHandler, 2);
        }
    }

    @Override
    protected int getLayoutId () {
        return R.layout.activity_article_detail;
    }

    /**
     * Starts the background fetch only for a nonzero id while connected; otherwise it posts code 4
     * so the failure view shows at once.
     */
    public void loadNews (int id) {
        if ((id != 0) && AppUtils.isNetworkConnected(activity)) {
            new NewsLoader(id).start();
        } else {
            // network unavailable
            AppUtils.sendMessage(messageHandler, 4);
        }
    }

    /**
     * 打开图片 ，选择图片activity返回
     *
     * @param valueCallback
     */
    private void openFileChooser (ValueCallback<Uri[]> valueCallback) {
        // Stored so onActivityResult can answer the page later, once the chooser returns.
        this.filePathArrayCallback = valueCallback;

        Intent selectImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        selectImageIntent.setType("image/*");

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, selectImageIntent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        // request code 2: multi-uri file chooser result
        startActivityForResult(chooser, 2);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Request code 1 answers a single-URI callback; a cancelled pick or missing data passes
        // null.
        if (requestCode == 1) {
            if (null == this.filePathCallback) {
                return;
            }
            Uri result = (null == data || resultCode != RESULT_OK) ? null : data.getData();
            this.filePathCallback.onReceiveValue(result);
            this.filePathCallback = null;
        } else if (requestCode == 2) {
            if (null == this.filePathArrayCallback) {
                return;
            }

            // Only the URI from getData is used. On cancel, resultCode is not RESULT_OK, so result
            // is null and the page gets an empty array, e.g. pressing back in the chooser yields
            // new Uri[]{}.
            Uri result = (null == data || resultCode != RESULT_OK) ? null : data.getData();

            if (null != result) {
                Uri[] results = new Uri[]{result};
                this.filePathArrayCallback.onReceiveValue(results);
            } else {
                this.filePathArrayCallback.onReceiveValue(new Uri[]{});
            }

            // Cleared so that a later result cannot answer the same callback twice.
            this.filePathArrayCallback = null;
        }
    }

    /**
     * Background fetch thread; its outcome reaches the UI only through messageHandler codes 1, 2
     * and 4.
     */
    public class NewsLoader extends Thread {

        int contentId;

        public NewsLoader (int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void run () {
            try {
                article = DrabeTro.getApiClient().getLinkContent(DrabeTroLinktoDetail.this.contentId);
                // An empty response posts code 2 (no data), otherwise code 1; any exception from
                // the call posts code 4.
                if (AppUtils.isEmptyObject(article)) {
                    AppUtils.sendMessage(messageHandler, 2);
                } else {
                    AppUtils.sendMessage(messageHandler, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.sendMessage(messageHandler, 4);
            }

        }
    }

    /**
     * Created on the UI thread as the activity is built, so handleMessage runs there and can
     * update views and start the WebView load.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
            // loaded
            case 1:
                loadingView.hideLoading();
                // Code 1 is posted only after NewsLoader stored a non-empty article, so article is
                // set when this runs.
                int totalComment = article.getComments();
                commentCountView.setText(totalComment + "");
                // The link goes through buildApiUrl before loading, just like every later
                // navigation in CustomWebViewClient.
                webView.loadUrl(AppUtils.buildApiUrl(article.getLinkTo()));
                break;
            // network unavailable
            case 4:
                // LoadingHelper gets true for fetch or network failures and false for empty data.
                loadingView.showFailure(true);
                toast.setText(R.string.net_isnot_response);
                toast.show();
                break;
            // no data
            case 2:
                loadingView.showFailure(false);
                toast.setText(R.string.wrong_data_null);
                toast.show();
                break;
            }
        }
    };

    @Override
    public void onClick (View view) {
        Intent intent = this.getIntent();

        // Stays a single space while article is null, because the getter call throws and the empty
        // catch keeps the default; after a load it becomes the thumb value.
        String defaultContent = " ";
        try {
            String shareTitle = article.getTitle() + "###" + article.getShareUrl() + "###"
                        + article.getThumb();
            defaultContent = article.getThumb();
        } catch (Exception e) {
        }

        switch (view.getId()) {
        case R.id.newsdetail_top_back:
        case R.id.tool_back_imgBtn:
            // finish followed by applyTransition(activity, 1) is the exit animation, also used by
            // the Back key and the rightward swipe.
            finish();
            ShareHelper.applyTransition(activity, 1);
            break;
        // Opens a mail chooser with preset recipients, a subject from resources and the thumb
        // value as the body.
        case R.id.share_email_btn:
            Intent email = new Intent(Intent.ACTION_SEND);
            String emailReciver = "editor@newsdesk.example";
            String emailReciver2 = "editor@newsdesk.example";
            String emailSubject = activity.getString(R.string.ShareArticalLink);
            String emailBody = defaultContent;
            // 设置邮件默认地址
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailReciver});
            email.putExtra(Intent.EXTRA_CC, new String[]{emailReciver2});
            email.putExtra(Intent.EXTRA_TEXT, emailBody);
            email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, activity.getString(R.string.Send)));
            break;
        case R.id.share_sina_btn:
            // Reuses this activity's own intent, so its original extras travel to DrabeTroShare
            // together with shareType and defaultContent.
            intent.setClass(activity, DrabeTroShare.class);
            intent.putExtra("transmitOrComent", 0);
            intent.putExtra("shareType", "sina");
            intent.putExtra("defaultContent", defaultContent);
            activity.startActivity(intent);
            break;
        case R.id.share_qq_btn:
            intent.setClass(activity, DrabeTroShare.class);
            intent.putExtra("transmitOrComent", 0);
            intent.putExtra("shareType", "qq");
            intent.putExtra("defaultContent", defaultContent);
            activity.startActivity(intent);
            break;
        case R.id.share_sms_btn:
            // If no app can handle the smsto intent, the exception is caught and a toast is shown.
            try {
                Uri smsUri = Uri.parse("smsto:");
                Intent sms = new Intent(Intent.ACTION_SENDTO, smsUri);
                sms.putExtra("sms_body", defaultContent);
                activity.startActivity(sms);
            } catch (Exception e) {
                toast.setText(R.string.FuntionCantBeUsed);
                toast.show();
            }
            break;
        case R.id.tool_free_imgBtn:
        case R.id.newsdetail_top_share:
            // Sharing is allowed only after a successful load.
            if (AppUtils.isEmptyObject(article)) {
                toast.setText(R.string.FuntionCantBeUsed);
                toast.show();
                break;
            }
            AppUtils.showShareDialog(activity, false, null, defaultContent, article.getShareUrl(),
                        article.getThumb(), article.getTitle());
            break;
        case R.id.newsdetail_top_commentnum:
        case R.id.tool_comment_imgBtn:
            // The first check blocks when nothing is loaded; the second shows an alert when a page
            // index, the comment switch in the app config or a topic id of 0 rules out comments.
            if ((contentId == 0) || AppUtils.isEmptyObject(article)) {
                toast.setText(R.string.FuntionCantBeUsed);
                toast.show();
            } else if ((article.getPageIndex() == 0) || (user.getCommentOpen() == 0) || (article.getTopicId() == 0)) {
                AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip),
                            activity.getString(R.string.CantComment));
            } else {
                // A nonzero CyCommentSwitch chooses DrabeTroCyComment; zero chooses DrabeTroComment.
                // The swipe path in onTouch applies the same rule.
                if (AppUtils.isNonZero(user.getSohuChangyan())) {
                    intent.setClass(activity, DrabeTroCyComment.class);

                } else {
                    intent.setClass(activity, DrabeTroComment.class);
                }
                // Because the intent comes from getIntent, the original extras such as contentid
                // travel on together with title and topicid.
                intent.putExtra("title", article.getTitle());
                intent.putExtra("topicid", article.getTopicId());
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
            }
            break;
        case R.id.tool_favorite_imgBtn:
            if ((contentId == 0) || AppUtils.isEmptyObject(article)) {
                toast.setText(R.string.FuntionCantBeUsed);
                toast.show();
                break;
            } else {
                // The saved copy takes the fetched id and the current time in whole seconds, e.g.
                // 12345678 ms becomes "12345" before formatTimestamp formats it.
                SavedArticle savedArticle = new SavedArticle(itemBase);
                savedArticle.setContentId(contentId);
                savedArticle.setModelId(3);
                savedArticle.setNote(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
                FavDBHelper helper = new FavDBHelper(activity);
                // Toggles the state: an existing favorite is removed, otherwise it is added, and
                // the icon changes only when the database call reports success.
                if (helper.isFavorite(contentId)) {
                    if (helper.removeFavorite(contentId)) {
                        toast.setText(R.string.UnFav);
                        ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
                    }
                } else {
                    if (helper.addFavorite(savedArticle)) {
                        toast.setText(R.string.ToFav);
                        ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
                    }
                }
                helper.close();
                toast.show();
            }

            break;
        // Retry from the failure view: shows loading again and repeats the fetch for the same id.
        case R.id.re_content_with_imageView:
            loadingView.showLoading();
            loadNews(contentId);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onDestroy () {
        // Unregisters from ActivityRegistry and stops ShareSDK before the superclass teardown.
        ActivityRegistry.removeActivity(this);
        System.gc();
        ShareSDK.stopSDK(activity);// 释放ShareSDK

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {

        // Back first walks the WebView history; only when there is no page to go back to does it
        // close the activity. Other keys return false for default handling.
        if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            webView.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity.finish();
                ShareHelper.applyTransition(activity, 1);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    protected void onResume () {
        super.onResume();

    }

    /**
     * Becomes true once horizontal travel passes 10 px during a gesture, and resets on each
     * ACTION_DOWN.
     */
    private boolean scrolling = false;

    @Override
    public boolean onTouch (View v, MotionEvent event) {
        // Returned as is, unless a swipe below is acted on and true is returned instead.
        boolean consume = super.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            downX = event.getX();
            downY = event.getY();
            pressX = event.getX();
            scrolling = false;
        }
            break;
        case MotionEvent.ACTION_MOVE: {
            scrolling = isScrolling(event);
        }
            break;
        case MotionEvent.ACTION_UP:
            float upX = event.getX();
            //判断左划还是右划手势
            float tempX = Math.abs(pressX - upX);
            //滑动距离大于一定值的时候才可以实现翻页，横向滑动较大，纵向滑动较小
            if (pressX < upX && tempX > 200 && Math.abs(downY - event.getY()) < 100) {
                finish();
                ShareHelper.applyTransition(activity, 1);
                return true;
            } else if (pressX > upX && tempX > 200 && Math.abs(downY - event.getY()) < 100) {
                //滑动到评论详情
                if ((contentId == 0) || AppUtils.isEmptyObject(article) || (article.getPageIndex() == 0) || (user.getCommentOpen() == 0) || (article.getTopicId() == 0)) {
                    return true;
                } else {
                    Intent intent = this.getIntent();
                    if (AppUtils.isNonZero(user.getSohuChangyan())) {
                        intent.setClass(activity, DrabeTroCyComment.class);

                    } else {
                        intent.setClass(activity, DrabeTroComment.class);
                    }
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("topicid", article.getTopicId());
                    activity.startActivity(intent);
                    ShareHelper.applyTransition(activity, 0);
                }
                return true;
            }
            break;
        }
        return consume;
    }

    /**
     * Sticky: once true it stays true until the next ACTION_DOWN; otherwise it is true when X has
     * moved more than 10 px from downX, e.g. 105 against 100 gives false and 111 gives true.
     */
    private boolean isScrolling (MotionEvent event) {
        if (scrolling) {
            return true;
        } else {
            if (Math.abs(event.getX() - downX) > 10) {
                return true;
            }
            return false;
        }
    }

    class CustomChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged (WebView view, int processchanged) {
            // The title shows the load percentage while the page loads, and goes back to the app
            // name at 100.
            setTitle("页面加载中，请稍候..." + processchanged + "%");
            AppUtils.noOpLog("进度" + processchanged + "%");
            // Window progress runs from 0 to 10000, so the percent is scaled by 100, e.g. 37
            // becomes 3700.
            setProgress(processchanged * 100);
            if (processchanged == 100) {
                setTitle(R.string.app_name);
            }
        }

        @Override
        public boolean onJsAlert (WebView view, String url, String message, JsResult result) {
            // Shows the page's alert text in a native dialog; result.confirm() right after it lets
            // the page's script continue at once, before the user taps.
            new AlertDialog.Builder(activity)
                        .setTitle("提示").setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                AppUtils.noOpLog("test");
                            }
                        }).create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm (WebView view, String url, String message, JsResult result) {
            // The page's confirm is answered as accepted straight away, whatever the user later
            // taps.
            new AlertDialog.Builder(activity)
                        .setTitle("提示").setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                AppUtils.noOpLog("test");
                            }
                        }).create().show();

            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt (WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {

            // The prompt's default value is added to the dialog title, and the result is confirmed
            // at once without any typed input.
            new AlertDialog.Builder(activity)
                        .setTitle("提示" + defaultValue).setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                AppUtils.noOpLog("test");
                            }
                        }).create().show();

            result.confirm();
            return true;
        }

        @Override
        public void onRequestFocus (WebView view) {
            super.onRequestFocus(view);
        }

        // For Android 5.0 Lollipop
        @Override
        public boolean onShowFileChooser (WebView webView,
                    ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Returns true because the chooser result answers filePathCallback later, through
            // onActivityResult with request code 2.
            DrabeTroLinktoDetail.this.openFileChooser(filePathCallback);
            return true;
        }

        @Override
        public void onShowCustomView (View view, CustomViewCallback puCustomViewCallback) {
            super.onShowCustomView(view, puCustomViewCallback);
        }
    }

    /**
     * Keeps every navigation inside this WebView: each URL is rewritten by buildApiUrl and loaded
     * here, and returning true stops the WebView from handling it by default.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            view.loadUrl(AppUtils.buildApiUrl(url));

            return true;
        }
    }

}
