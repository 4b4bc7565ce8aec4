/*
 * Shows one article in a WebView. onCreate sets up the WebView and toolbar, marks the article as
 * read and starts a background load of its detail by id. The worker thread stores the result in
 * newsItem and posts a code to mHandlerDetail. On the main thread that handler hides the loading
 * view, shows the comment count and opens the article URL, or shows an error. Clicks and
 * horizontal swipes then use newsItem, appConfig and contentId to share, toggle the local
 * favourite, open comments or leave. A WebChromeClient answers page dialogs and file chooser
 * requests, and onActivityResult returns the chosen image.
 */
package com.valnorel.mobile.activity;

import android.annotation.SuppressLint;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.d.AppConfig;
import com.valnorel.mobile.d.DrabeTroItemBase;
import com.valnorel.mobile.d.FavoriteItem;
import com.valnorel.mobile.d.NewsDealRecord;
import com.valnorel.mobile.d.NewsItem2;
import com.valnorel.mobile.db.FavDBHelper;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.DateUtil;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.LoadingHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrabeTroLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {
  /**
   * Taken from the "contentid" extra in onCreate and left at 0 when that extra is missing or 0; a
   * 0 blocks loading, favouriting and commenting.
   */
  private int contentId;
  NewsItem2 newsItem;
  private WebView nrwebView;
  private WebSettings ws;
  /**
   * X of the last ACTION_DOWN; onTouch compares it with the X where the finger lifts to detect a
   * horizontal swipe.
   */
  float x1 = 0;
  private TextView commentNum;
  private Activity activity;

  /**
   * One Toast reused for every message; setText swaps its text, so quick successive messages
   * update one toast instead of queueing several.
   */
  Toast toast;
  private AppConfig appConfig;
  private TextView collectBtn;

  /**
   * Passed to the FavoriteItem constructor when the article is favourited; onCreate replaces it
   * from the launch intent.
   */
  DrabeTroItemBase mDrabeTroItemBase = new DrabeTroItemBase();
  private LoadingHelper loadingView;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_article_detail;
  }

  /**
   * A Handler built without a Looper binds to the thread that constructs it, and field
   * initialisers run while the activity is created on the main thread, so handleMessage may touch
   * views even when ContentLoadThread posts the message.
   */
  private Handler mHandlerDetail = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      // 1 means the detail loaded, 2 means it came back empty or the id was 0, and 4 means no
      // network or a failed request.
      switch (msg.what) {
        case 1: {
          loadingView.hideLoading();
          int replyCount = newsItem.getCommentCount();
          // Concatenating with "" turns the int into text; setText(int) would treat the count as a
          // string resource id.
          commentNum.setText("" + replyCount);
          // The URL goes through AppUtils.formatUrl, as every link followed inside the page does
          // in UrlOverrideWebViewClient.
          nrwebView.loadUrl(AppUtils.formatUrl(newsItem.getUrl()));
          break;
        }
        case 2: {
          loadingView.showError(false);
          toast.setText(R.string.wrong_data_null);
          toast.show();
          break;
        }
        case 4: {
          loadingView.showError(true);
          toast.setText(R.string.net_isnot_response);
          toast.show();
          break;
        }
        default:
          break;
      }
    }
  };

  /**
   * onActivityResult answers this single-Uri callback for request code 1; the array callback below
   * serves request code 2.
   */
  public ValueCallback<Uri> uploadMessage;
  public ValueCallback<Uri[]> uploadMessageArray;

  /**
   * The callback is stored before the chooser starts so onActivityResult can answer it later;
   * request code 2 routes the result to the array branch, and the inner GET_CONTENT intent limits
   * picks to openable images.
   */
  private void openImageChooser(ValueCallback<Uri[]> uploadMsgArray) {
    this.uploadMessageArray = uploadMsgArray;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");

    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
    startActivityForResult(chooserIntent, 2);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) {
      if (uploadMessage == null) {
        return;
      }
      // A cancelled pick (resultCode not RESULT_OK) or a result with no intent becomes null.
      Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
      uploadMessage.onReceiveValue(result);
      uploadMessage = null;
    } else if (requestCode == 2) {
      if (uploadMessageArray == null) {
        return;
      }
      Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
      // The callback is answered in every case, with an empty array when nothing was picked, and
      // then cleared so a later result cannot answer it a second time.
      if (result != null) {
        uploadMessageArray.onReceiveValue(new Uri[]{result});
      } else {
        uploadMessageArray.onReceiveValue(new Uri[0]);
      }
      uploadMessageArray = null;
    }
  }

  /**
   * The three dialog overrides show an AlertDialog and confirm the JsResult right away, so page
   * script continues without waiting for a tap; the positive button only logs.
   */
  class JsWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      new AlertDialog.Builder(activity)
          .setTitle("提示")
          .setMessage(message)
          .setPositiveButton("确定",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                  AppUtils.log("test");
                }
              })
          .create()
          .show();
      // Confirming here, before any click, makes the page's alert return at once.
      result.confirm();
      return true;
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      super.onShowCustomView(view, callback);

    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      new AlertDialog.Builder(activity)
          .setTitle("提示")
          .setMessage(message)
          .setPositiveButton("确定",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                  AppUtils.log("test");
                }
              })
          .create()
          .show();
      // Confirming at once means the page's confirm() gets a positive answer whatever the user
      // later does with the dialog.
      result.confirm();
      return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
      new AlertDialog.Builder(activity)
          .setTitle("提示" + defaultValue)
          .setMessage(message)

          .setPositiveButton("确定",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                  AppUtils.log("test");
                }
              })

          .create()
          .show();
      result.confirm();
      return true;
    }

    /**
     * progress runs from 0 to 100 while Activity.setProgress takes 0 to 10000, hence the factor:
     * 45 becomes 4500. The title shows the percentage until 100, then returns to the app name.
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
      // 网页页面开始加载的时候
      DrabeTroLinktoDetail.this.setTitle("页面加载中，请稍候..." + progress + "%");
      AppUtils.log("进度" + progress + "%");
      DrabeTroLinktoDetail.this.setProgress(progress * 100);
      if (progress == 100) {
        // 网页加载完成
        DrabeTroLinktoDetail.this.setTitle(R.string.app_name);
      }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      openImageChooser(filePathCallback);
      return true;
    }

    @Override
    public void onRequestFocus(WebView view) {
      super.onRequestFocus(view);
    }

  }

  /**
   * Every link is reloaded in this same WebView after formatUrl; returning true keeps the system
   * from handing the URL to another app.
   */
  class UrlOverrideWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(AppUtils.formatUrl(url));
      return true;
    }
  }


  /*
   * 数据加载线程
   */
  public class ContentLoadThread extends Thread {
    public ContentLoadThread(int _contentId) {
    }

    @Override
    public void run() {
      try {
        // Loads by the activity's contentId field.
        newsItem = DrabeTro.getApi().getNewsDetail(contentId);
        if (AppUtils.isEmpty(newsItem)) {
          AppUtils.sendMessage(mHandlerDetail, 2);
        } else {
          AppUtils.sendMessage(mHandlerDetail, 1);
        }
      } catch (Exception e) {
        // On an exception code 4 is sent, so the error view is shown with a retry option.
        e.printStackTrace();
        AppUtils.sendMessage(mHandlerDetail, 4);
      }
    }
  }

  /**
   * 加载数据
   */
  public void loadContent(int _contentId) {
    // A zero id or no network posts code 4 straight away and starts no thread; the retry click on
    // re_content_with_imageView calls this again.
    if (_contentId == 0 || !AppUtils.isNetworkAvailable(activity)) {
      AppUtils.sendMessage(mHandlerDetail, 4);
    } else {
      new ContentLoadThread(_contentId).start();
    }
  }

  /*
   * 处理点击事件
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onClick(View v) {

    // The activity's own launch intent is reused for DrabeTroComment and DrabeTroShare, so its
    // existing extras, such as contentid, travel along with the ones added below.
    Intent intent = getIntent();

    // Defaults to a single space; if newsItem has not loaded, reading it throws inside the try and
    // share, email and SMS send this blank instead of the share URL.
    String sourcePathContent = " ";
    try {
      /**
       * 自动添加来源
       */
      String sendSourcePathContent = newsItem.getTitle() + "###"
          + newsItem.getSummary() + "###"
          + newsItem.getShareUrl();
      sourcePathContent = newsItem.getShareUrl();
    } catch (Exception e) {
    }
    switch (v.getId()) {

      // Retry path: the loading view comes back before the detail is fetched again.
      case R.id.re_content_with_imageView: {
        loadingView.showLoading();
        loadContent(contentId);
        break;
      }
      case R.id.tool_free_imgBtn:
      case R.id.newsdetail_top_share: {
        // Sharing needs a loaded article, because the summary, thumbnail and title come from
        // newsItem.
        if (newsItem == null) {
          toast.setText(R.string.FuntionCantBeUsed);
          toast.show();
          break;
        }
        AppUtils.showShare(activity, false, null, sourcePathContent, newsItem.getSummary(), newsItem.getThumb(), newsItem.getTitle());
        break;

      }
      case R.id.tool_back_imgBtn:
      case R.id.newsdetail_top_back:
        finish();
        ActivityTransition.animate(activity, 1);
        break;
      // The toggle asks the database, not the icon, whether the article is already a favourite,
      // and changes the icon only when the database call reports success.
      case R.id.tool_favorite_imgBtn: {
        if (contentId == 0 || AppUtils.isEmpty(newsItem)) {
          toast.setText(R.string.FuntionCantBeUsed);
          toast.show();
        } else {

          // 标记为收藏状态
          FavoriteItem favitem = new FavoriteItem(mDrabeTroItemBase);
          favitem.setContentId(contentId);
          favitem.setType(3);
          // Milliseconds divided by 1000 give whole seconds, e.g. 12,345 ms becomes 12, and these
          // are passed as text to DateUtil.formatTime.
          favitem.setFavTime(DateUtil.formatTime(String.valueOf(System.currentTimeMillis() / 1000)));
          FavDBHelper favDB = new FavDBHelper(activity);

          if (favDB.isFavorite(contentId)) {
            if (favDB.removeByContentId(contentId)) {
              toast.setText(R.string.UnFav);
              IconFontUtil.setIcon(activity, collectBtn,
                  R.string.txicon_to_favorite, R.color.black);
            }

          } else {
            if (favDB.add(favitem)) {
              toast.setText(R.string.ToFav);
              IconFontUtil.setIcon(activity, collectBtn,
                  R.string.txicon_favorited, R.color.black);
            }
          }

          // A new helper is opened on each click and closed once the add or remove is done.
          favDB.close();


          toast.show();
        }
        return;
      }
      case R.id.tool_comment_imgBtn:

      case R.id.newsdetail_top_commentnum:
        if (contentId == 0 || AppUtils.isEmpty(newsItem)) {
          toast.setText(R.string.FuntionCantBeUsed);
          toast.show();
          return;
        } else if (newsItem.getAllowComment() == 0 || appConfig.getCommentEnabled() == 0 || newsItem.getTopicId() == 0) {
          AppUtils.showTipDialog(activity, getString(R.string.WenXinTip), activity.getString(R.string.CantComment));
          break;
        }
        intent.setClass(activity, DrabeTroComment.class);
        intent.putExtra("title", newsItem.getTitle());
        intent.putExtra("topicid", newsItem.getTopicId());
        activity.startActivity(intent);
        ActivityTransition.animate(activity, 0);
        break;

      case R.id.share_email_btn: {
        // ACTION_SEND with type message/rfc822 narrows the chooser to mail apps; the body is the
        // share URL, or the blank default.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        String[] tos = {"editor@mail.example"};
        String[] ccs = {"editor@mail.example"};
        i.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        i.putExtra(android.content.Intent.EXTRA_CC, ccs);
        i.putExtra(android.content.Intent.EXTRA_TEXT, sourcePathContent);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, activity.getString(R.string.Send)));
        break;
      }

      case R.id.share_qq_btn:
        // The QQ and Sina cases differ only in the shareType extra; DrabeTroShare receives the
        // share URL as its default content.
        intent.setClass(activity, DrabeTroShare.class);
        intent.putExtra("transmitOrComent", 0);
        intent.putExtra("shareType", "qq");
        intent.putExtra("defaultContent", sourcePathContent);
        activity.startActivity(intent);
        break;


      case R.id.share_sina_btn:
        intent.setClass(activity, DrabeTroShare.class);
        intent.putExtra("transmitOrComent", 0);
        intent.putExtra("shareType", "sina");
        intent.putExtra("defaultContent", sourcePathContent);
        activity.startActivity(intent);
        break;


      case R.id.share_sms_btn:
        // smsto: with no number lets the user pick a recipient; the catch turns a failed start,
        // such as no SMS app, into the unavailable toast.
        try {
          Uri uri = Uri.parse("smsto:");
          Intent send = new Intent(Intent.ACTION_SENDTO, uri);
          send.putExtra("sms_body", sourcePathContent);
          activity.startActivity(send);
        } catch (Exception e) {
          toast.setText(R.string.FuntionCantBeUsed);
          toast.show();
        }
        break;
      default:
        break;

    }


  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The registry entry, config and toast come first because later steps use them; loadingView
    // must exist before loadContent or sendMessage, since the handler calls it.
    super.onCreate(savedInstanceState);
    ActivityRegistry.add(this);
    this.activity = this;
    appConfig = AppUtils.getAppConfig(activity);
    toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    // contentId changes only when the extra is nonzero; otherwise it stays 0 and the code 2 branch
    // runs at the end of onCreate.
    if (getIntent().getIntExtra("contentid", 0) != 0)
      contentId = getIntent().getIntExtra("contentid", 0);
    try {
      // A missing extra makes getSerializableExtra return null, and that null replaces the default
      // instance. Only a failed cast leaves the default in place, so code using mDrabeTroItemBase
      // must expect null.
      mDrabeTroItemBase = (DrabeTroItemBase) getIntent().getSerializableExtra("mDrabeTroItemBase");
    } catch (Exception e) {
      e.printStackTrace();
    }
    nrwebView = (WebView) findViewById(R.id.news_content_webview);
    nrwebView.setVisibility(View.VISIBLE); /*设置是否可见*/
    nrwebView.setOnClickListener(this);
    ws = nrwebView.getSettings();
    ws.setJavaScriptEnabled(true);
    ws.setDomStorageEnabled(true);
    ws.setSupportZoom(false);
    ws.setJavaScriptCanOpenWindowsAutomatically(true);

    // This cache mode is only provisional; the network check further down sets the final one.
    ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    ws.setAllowFileAccess(true); //设置可以访问文件
    ws.setUseWideViewPort(true);
    ws.setLoadWithOverviewMode(true);
    ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    // setMixedContentMode exists only from API 21, hence the version guard.
    if (Build.VERSION.SDK_INT >= 21) {
      ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    try {
      // setAllowUniversalAccessFromFileURLs is looked up by reflection and set to false on API 16
      // and above; a failed lookup or call prints a stack trace and setup goes on.
      if (Build.VERSION.SDK_INT >= 16) {
        Class<?> clazz = nrwebView.getSettings().getClass();
        Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);

        if (method != null) {
          method.invoke(nrwebView.getSettings(), false);
        }
      }
    } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }
    //判定有网无网
    if (AppUtils.isNetworkAvailable(activity)) {
      ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
    } else {
      ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    nrwebView.setWebViewClient(new UrlOverrideWebViewClient());
    nrwebView.setWebChromeClient(new JsWebChromeClient());
    TextView back = (TextView) this.findViewById(R.id.newsdetail_top_back);
    back.setOnClickListener(this);
    IconFontUtil.setIcon(activity, back, R.string.txicon_app_return, R.color.color_999999);
    TextView toolcomment = (TextView) this.findViewById(R.id.tool_comment_imgBtn);
    toolcomment.setOnClickListener(this);
    TextView toolBack = (TextView) this.findViewById(R.id.tool_back_imgBtn);
    toolBack.setOnClickListener(this);

    collectBtn = (TextView) this.findViewById(R.id.tool_favorite_imgBtn);
    collectBtn.setOnClickListener(this);
    TextView shareBtn = (TextView) this.findViewById(R.id.tool_free_imgBtn);
    shareBtn.setOnClickListener(this);

    IconFontUtil.setIcon(activity, toolBack, R.string.txicon_goback_btn, R.color.black);

    IconFontUtil.setIcon(activity, toolcomment, R.string.txicon_comment_btn, R.color.black);

    // Provisional icon; the database check below sets the icon that stays.
    IconFontUtil.setIcon(activity, collectBtn, R.string.txicon_favorited, R.color.black);

    IconFontUtil.setIcon(activity, shareBtn, R.string.txicon_share_btn, R.color.black);
    commentNum = (TextView) findViewById(R.id.newsdetail_top_commentnum);
    commentNum.setOnClickListener(this);


    // With the bottom toolbar, the top bar is hidden. Otherwise the top bar is shown with its own
    // share button and the comment count is hidden; bottom_tool_layout1 is hidden in both cases.
    if (AppUtils.useBottomToolBar()) {
      findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
      findViewById(R.id.bottom_tool_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
    } else {
      findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
      findViewById(R.id.bottom_tool_layout).setVisibility(View.GONE);
      findViewById(R.id.newsdetail_top_commentnum).setVisibility(View.GONE);
      TextView shareShareBtn = (TextView) this.findViewById(R.id.newsdetail_top_share);
      shareShareBtn.setVisibility(View.VISIBLE);
      shareShareBtn.setOnClickListener(this);
      IconFontUtil.setIcon(activity, shareShareBtn, R.string.txicon_share_btn, R.color.color_999999);

    }

    FavDBHelper collDB = new FavDBHelper(activity);
    if (collDB.isFavorite(contentId)) {
      IconFontUtil.setIcon(activity, collectBtn, R.string.txicon_favorited, R.color.black);
    } else {
      IconFontUtil.setIcon(activity, collectBtn, R.string.txicon_to_favorite, R.color.black);
    }
    collDB.close();

    loadingView = new LoadingHelper(activity, this);
    loadingView.showLoading();
    // The read record is added only when none exists for this id, so reopening an article does not
    // create duplicates.
    if (contentId != 0) {
      NewsDealRecord record = new NewsDealRecord();
      record.setContentId(contentId);
      record.setDealType(0);
      /**
       * 已读
       */
      record.setRead(1);
      NewsDealDBHelper editdb = new NewsDealDBHelper(this);
      if (!editdb.exists(contentId))
        editdb.add(record);
      editdb.close();

      loadContent(contentId);
    } else {
      // With no id there is nothing to fetch; code 2 shows the empty-data error.
      AppUtils.sendMessage(mHandlerDetail, 2);
    }
  }

  @Override
  protected void onDestroy() {
    // Undoes the ActivityRegistry.add from onCreate before ShareSDK is stopped.
    ActivityRegistry.remove(this);
    System.gc();
    ShareSDK.stopSDK(activity);
    super.onDestroy();
  }


  // 使后退返回上个页面
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first walks the WebView's history; only on its first page does it close the activity,
    // with the same transition (1) as the back buttons. Other keys return false and get default
    // handling.
    if (nrwebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
      nrwebView.goBack();  //goBack()表示返回WebView的上一页面
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {

      activity.finish();
      ActivityTransition.animate(activity, 1);
      return true;
    }

    return false;
  }


  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  protected void onResume() {
    super.onResume();
  }


  private float mDownX;	// 按下时的横坐标
  private float mDownY;	// 按下时的纵坐标

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The activity's default touch result is kept and returned unless a swipe is recognised below.
    boolean flag = super.onTouchEvent(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mDownX = event.getX();
        mDownY = event.getY();
        x1 = event.getX();
        isMoved = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // Once a move passes the slop, isMoved stays true until the next ACTION_DOWN clears it.
        isMoved = hasMovedBeyondSlop(event);
        break;

      case MotionEvent.ACTION_UP: {
        float x2 = event.getX();
        float x = Math.abs(x1 - x2);
        float y = Math.abs(mDownY - event.getY());

        // A swipe needs more than 200 px across and under 100 px vertical drift. From down (300,
        // 500) to up (550, 540): x = 250, y = 40, and x1 < x2, so the activity closes. Lifting at
        // (50, 520) instead gives x1 > x2 and the comment branch.
        if (x1 < x2 && x > 200 && y < 100) {
          //左
          finish();
          ActivityTransition.animate(activity, 1);
          return true;
        }
        if (x1 > x2 && x > 200 && y < 100) {
          //右
          if (contentId == 0 || AppUtils.isEmpty(newsItem)) {
            return true;

          } else if (newsItem.getAllowComment() == 0 || appConfig.getCommentEnabled() == 0 || newsItem.getTopicId() == 0) {
            return true;
          }
          // Same launch-intent reuse and comment checks as the comment button in onClick.
          Intent intent = getIntent();
          intent.setClass(activity, DrabeTroComment.class);
          intent.putExtra("title", newsItem.getTitle());
          intent.putExtra("topicid", newsItem.getTopicId());
          activity.startActivity(intent);
          ActivityTransition.animate(activity, 0);

          return true;
        }
        break;
      }
      default:
        break;
    }

    return flag;
  }

  private boolean isMoved = false;

  /**
   * 判断运动距离是否足够：超过最小距离（slop）就可以直接使用
   */
  private boolean hasMovedBeyondSlop(MotionEvent event) {
    // Measures only horizontal travel from mDownX: a down at x 100 with a move to 108 gives false,
    // while a move to 115 gives true, which then sticks.
    return isMoved || Math.abs(event.getX() - mDownX) > 10;
  }
}
