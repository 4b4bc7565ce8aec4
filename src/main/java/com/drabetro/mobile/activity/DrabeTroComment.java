/*
 * Shows the comments of one topic, whose id comes from the intent extra "topicid", in a
 * pull-to-refresh list, and lets the user post a comment or reply, support a comment or report it.
 * Loading starts in refreshComments, which triggers the pull-down refresh; the listener then runs
 * CommentLoadTask, which pulls pages from CommentAdapter off the UI thread. Posting, support and
 * report calls run on plain threads and report back by sending integer codes to messageHandler,
 * which shows toasts, hides the keyboard and updates the list state on the main thread. The
 * comments list is shared with the adapter, and replyId and replyPosition are set by the reply
 * menu and read by the send button.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.CommentAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.CommentAction;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.model.TopicComment;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.CommentPopupMenu;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroComment extends DrabeTroAbscractActivity implements View.OnClickListener {
    private int topicId;
    private Activity context;
    private ListView listView;
    private LoadingHelper loadingHelper;
    private CommentAdapter adapter;
    /**
     * Id of the comment being replied to, where 0 means a top-level comment; the reply menu sets
     * it from the chosen comment, and opening the plain input or a successful post resets it to 0.
     */
    private int replyId = 0;
    private ProgressBar progressBar;
    private View bottomLayout;
    private View inputLayout;
    private EditText contentEdit;
    private ImageButton blankImageButton;
    private EditText replyEdit;
    private PullToRefreshListView pullListView;

    CommentPopupMenu popupMenu;
    Toast toast;
    /**
     * Sent as the last argument of postComment; the reply menu fills it from the chosen comment's
     * getAnonymous, and sending forces it to 0 when the config doesn't require login for comments.
     */
    int replyPosition = 0;
    /**
     * Set just before each CommentLoadTask starts: true replaces the list with the first page and
     * false appends the next page. It starts true.
     */
    private boolean refreshing = true;
    /**
     * Written by CommentLoadTask on its background thread and read in onPostExecute to tell the
     * list whether scroll loading may continue.
     */
    private boolean hasMoreData = true;

    /**
     * The same instance is handed to CommentAdapter, which renders it. It must only be changed on
     * the UI thread, followed by notifyDataSetChanged.
     */
    List<CacheableItem> comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view exists, so this runs ahead
        // of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        context = this;
        ThemeUtils.setTitleBarColor(context);

        // The metrics only size the popup menu to three quarters of the screen width; a 1080 px
        // wide screen gives 1080 * 3 / 4 = 810 px.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        ActivityRegistry.addActivity(this);

        // One Toast is reused for every message and only its text changes, so a new message
        // replaces the visible one instead of queuing behind it.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        popupMenu = new CommentPopupMenu(context, dm.widthPixels * 3 / 4);
        // The item order matters: menuItemClickListener switches on positions 0, 1 and 2, which
        // send messages 17 (support), open the reply input and send 18 (report).
        popupMenu.addItems(new String[]{
                "顶", "回复", "举报"});

        popupMenu.setOnItemClickListener(menuItemClickListener);

        findViewById(R.id.input_comment_edit).setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottom_comment_layout);
        inputLayout = findViewById(R.id.input_comment_edit_layout);

        TextView bottomCancelView = findViewById(R.id.comment_bottom_cancel_btn);
        ThemeUtils.setIconTextOnly(context, bottomCancelView, R.string.txicon_comment_cancel);
        bottomCancelView.setOnClickListener(this);

        TextView bottomSendView = findViewById(R.id.comment_bottom_send_btn);
        ThemeUtils.setIconTextOnly(context, bottomSendView, R.string.txicon_comment_sure);
        bottomSendView.setOnClickListener(this);

        contentEdit = findViewById(R.id.comment_bottom_Content);
        // replyEdit is the same EditText as contentEdit; the reply path focuses it through
        // getReplyEdit.
        this.setReplyEdit(contentEdit);

        MyRelativeLayout allLayout = findViewById(R.id.all_layout);
        allLayout.setActivity(context);
        allLayout.setEditText(contentEdit);

        blankImageButton = findViewById(R.id.comment_blank_imageBtn);
        // Stays hidden until updateListState finds the list empty.
        blankImageButton.setVisibility(View.GONE);
        blankImageButton.setOnClickListener(this);

        TextView titleView = findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.CommentsList));

        TextView sendBtnView = findViewById(R.id.send_btn);
        TextView backView = findViewById(R.id.cancel_btn);
        sendBtnView.setVisibility(View.GONE);
        ThemeUtils.setIconText(context, backView, R.string.txicon_goback_btn);
        backView.setOnClickListener(this);

        loadingHelper = new LoadingHelper(context, this);
        loadingHelper.showLoading();

        progressBar = findViewById(R.id.progressBar_up);

        pullListView = findViewById(R.id.lv_item_news);
        // Pull-up loading is off and scroll loading is on, so reaching the end of the list calls
        // onPullUpToRefresh to fetch the next page.
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);

        listView = pullListView.getRefreshableView();

        Drawable divider = getResources().getDrawable(R.drawable.news_list_line);
        listView.setDivider(divider);

        // Both callbacks set refreshing before starting a fresh task, because the task reads the
        // flag when it runs. Offline they send 22, which ends both refresh animations.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(context)) {
                    refreshing = true;
                    new CommentLoadTask().execute();
                } else {
                    AppUtils.sendMessage(messageHandler, 22);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkConnected(context)) {
                    refreshing = false;
                    new CommentLoadTask().execute();
                } else {
                    AppUtils.sendMessage(messageHandler, 22);
                }
            }

        });

        updateLastUpdatedTime();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position is used directly as an index into comments, the list the
                // adapter shows, and the chosen comment is stored on the popup for the menu and
                // handler to read.
                TopicComment topicComment = (TopicComment) comments.get(position);
                popupMenu.setListener(topicComment);

                // The popup gets 0 when the tapped row is the first visible one and the row
                // position otherwise.
                popupMenu.showAtPosition(view, listView.getFirstVisiblePosition() == position ? 0 : position);
            }

        });

        // A missing extra gives 0, which skips loading and sends message 13 to show the error
        // dialog.
        topicId = getIntent().getIntExtra("topicid", 0);

        comments = new ArrayList<>();

        adapter = new CommentAdapter(context, context, comments, topicId);
        listView.setAdapter(adapter);

        if (topicId != 0) {
            refreshComments();
        } else {
            AppUtils.sendMessage(messageHandler, 13);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addActivity call in onCreate.
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK is consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Transition 1 is applied when leaving this screen, and transition 0 when opening the
            // login screen below.
            ShareHelper.applyTransition(context, 1);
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
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Read on every message; cases 17 and 18 capture both values in their worker threads.
            final TopicComment comment = popupMenu.getListener();
            final UserInfo userInfo = AppUtils.loadUserInfo(context);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    break;
                case 2:
                    // Network failure: both refresh animations are ended so neither one stays
                    // spinning.
                    pullListView.onPullDownRefreshComplete();
                    pullListView.onPullUpRefreshComplete();
                    updateLastUpdatedTime();
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    return;
                case 3:
                case 4:
                    toast.setText(R.string.CommentContentNotNull);
                    toast.show();
                    return;
                case 5:
                    // A post succeeded. showFirstPage has already swapped in the fresh first page
                    // before sending this message, so only the input bar, keyboard and empty state
                    // are reset here.
                    progressBar.setVisibility(View.GONE);
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    contentEdit.setText("");
                    inputLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                    updateListState();
                    toast.setText(R.string.CommentSuccess);
                    toast.show();
                    return;
                case 6:
                    progressBar.setVisibility(View.GONE);
                    // Text stored through getCurrentCity takes the place of the generic failure
                    // message. It is cleared after being shown, so a later failure falls back to
                    // the string resource.
                    String hint = DrabeTro.getCurrentCity();
                    if (AppUtils.isEmptyString(hint)) {
                        toast.setText(R.string.CommentFaliure);
                    } else {
                        toast.setText(hint);
                        DrabeTro.setCurrentCity("");
                    }

                    toast.show();
                    progressBar.setVisibility(View.GONE);
                    return;
                case 7:
                    toast.setText(R.string.SurportSuccess);
                    toast.show();

                    // Support accepted: the first page is reloaded on a worker thread, and
                    // showFirstPage swaps it in and sends 0.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (AppUtils.isNetworkConnected(context)) {
                                    // A NoMoreDataException here is only printed, and the current
                                    // list stays.
                                    showFirstPage(adapter.loadFirstPage(null), 0);
                                } else {
                                    AppUtils.sendMessage(messageHandler, 2);
                                }
                            } catch (NoMoreDataException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    thread.start();

                    return;
                case 8:

                    // Support failed: the same stored hint rule as case 6 applies, and the adapter
                    // is refreshed either way.
                    String hintS = DrabeTro.getCurrentCity();
                    if (AppUtils.isEmptyString(hintS)) {
                        toast.setText(R.string.SurportFailure);
                        toast.show();
                        adapter.notifyDataSetChanged();
                    } else {
                        toast.setText(hintS);
                        DrabeTro.setCurrentCity("");
                        toast.show();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 11:
                    toast.setText(R.string.HadSurportFailure);
                    toast.show();
                    adapter.notifyDataSetChanged();
                    break;

                case 10:
                    toast.setText(R.string.ReportJUSuccess);
                    toast.show();
                    adapter.notifyDataSetChanged();
                    break;

                case 9:
                    // Report failed: the stored hint, when present, is shown once and then
                    // cleared.
                    String hintJ = DrabeTro.getCurrentCity();
                    if (AppUtils.isEmptyString(hintJ)) {
                        toast.setText(R.string.ReportJUFailure);
                        toast.show();
                    } else {
                        toast.setText(hintJ);
                        DrabeTro.setCurrentCity("");
                        toast.show();
                    }

                    return;

                case 12:
                    toast.setText(R.string.HadReportJUFailure);
                    toast.show();

                    return;
                case 13:
                    // Reached when topicId is 0. The loading view switches to failure and an alert
                    // explains the missing data.
                    loadingHelper.showFailure(false);
                    blankImageButton.setVisibility(View.GONE);
                    AppUtils.showAlertDialog(context, getString(R.string.WenXinTip),
                            context.getString(R.string.wrong_data_null));
                    return;

                case 14:
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    return;

                case 15:
                    toast.setText("请填写内容之后发表");
                    toast.show();
                    return;
                case 19:
                    toast.setText("没有更多数据");
                    toast.show();
                    return;
                case 16:
                    //隐藏键盘
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    return;
                case 17:
                    //隐藏键盘
                    InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm3.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    // Support runs off the main thread: a null or empty result sends 8, isLiked
                    // true sends 7 and false sends 11. An exception is only printed, so no toast
                    // follows.
                    Thread thread3 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommentAction action = DrabeTro.getApiClient().supportComment(context,
                                        comment.getCommentId(), userInfo.getUserAuth());

                                if (AppUtils.isEmptyObject(action)) {
                                    AppUtils.sendMessage(messageHandler, 8);
                                } else {
                                    if (action.isLiked()) {
                                        AppUtils.sendMessage(messageHandler, 7);
                                    } else {
                                        AppUtils.sendMessage(messageHandler, 11);
                                    }
                                }

                            } catch (NoMoreDataException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread3.start();
                    return;

                case 18:

                    //隐藏键盘
                    InputMethodManager imm4 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm4.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);

                    // Report uses the same isLiked flag: an empty result sends 9, true sends 10
                    // and false sends 12. Unlike support, an exception also sends 9.
                    Thread thread4 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommentAction action = DrabeTro.getApiClient().reportComment(context,
                                        comment.getCommentId(), userInfo.getUserAuth());

                                if (AppUtils.isEmptyObject(action)) {
                                    AppUtils.sendMessage(messageHandler, 9);
                                } else {
                                    if (action.isLiked()) {
                                        AppUtils.sendMessage(messageHandler, 10);
                                    } else {
                                        AppUtils.sendMessage(messageHandler, 12);
                                    }
                                }

                            } catch (NoMoreDataException e) {
                                AppUtils.sendMessage(messageHandler, 9);
                            }

                        }
                    });

                    thread4.start();
                    return;

                case 22:
                    // Offline while loading: ends the refresh animations, then updateEmptyState
                    // shows the failure view if nothing is loaded.
                    ToastUtil.showToast(context, context.getString(R.string.net_isnot_response));
                    pullListView.onPullDownRefreshComplete();
                    pullListView.onPullUpRefreshComplete();
                    updateLastUpdatedTime();
                    updateEmptyState();
                    return;

                case 23:
                    // Refreshes the adapter and chooses between the list and the failure view.
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    return;

                default:
                    return;
            }
            // Reached only by cases 0, 1, 8, 10 and 11, which break out of the switch.
            updateListState();
        }
    };

    AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions follow the order of the items added in onCreate.
            switch (position) {
                case 0:
                    AppUtils.sendMessage(messageHandler, 17);
                    break;

                case 2:
                    AppUtils.sendMessage(messageHandler, 18);
                    break;

                case 1:

                    inputLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    getReplyEdit().requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // SHOW_FORCED with HIDE_IMPLICIT_ONLY opens the keyboard for the reply field
                    // that was just focused.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    // The target comment is the one stored on the popup by the list item click.
                    replyId = popupMenu.getListener().getCommentId();
                    replyPosition = popupMenu.getListener().getAnonymous();
                    break;
            }

            // The popup closes after any item.
            popupMenu.dismiss();
        }
    };

    /**
     * Loading is triggered by starting the pull-to-refresh animation after 50 ms, which in turn
     * calls onPullDownToRefresh and starts CommentLoadTask.
     */
    private void refreshComments() {

        // Offline, message 22 ends the animations and shows the failure view if the list is empty.
        if (AppUtils.isNetworkConnected(context)) {
            loadingHelper.showLoading();
            pullListView.doPullRefreshing(true, 50L);
        } else {
            AppUtils.sendMessage(messageHandler, 22);
        }

    }

    /**
     * Swaps the list's comments on the UI thread (a list changed off it crashes the next layout),
     * then sends the message.
     */
    private void showFirstPage(final List<CacheableItem> page, final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears and refills the same instance the adapter holds; assigning a new list to
                // the field would leave the adapter showing the old one.
                comments.clear();
                comments.addAll(page);
                adapter.notifyDataSetChanged();
                AppUtils.sendMessage(messageHandler, message);
            }
        });
    }

    /*
     *更新最后刷新时间
     */
    private void updateLastUpdatedTime() {
        // The label is the device time when the refresh finished.
        String label = DateUtil.formatMonthDayTime(System.currentTimeMillis());
        // 显示上拉刷新时间
        pullListView.setLastUpdatedLabel(label);

    }

    /**
     * Used on load failures: an empty list shows the LoadingHelper failure view, not the blank
     * button.
     */
    private void updateEmptyState() {
        blankImageButton.setVisibility(View.GONE);
        if (comments.size() > 0) {
            loadingHelper.hideLoading();
        } else {
            loadingHelper.showFailure(true);
        }
    }

    /**
     * Used after a completed load or post: an empty list shows the blank button, which opens the
     * comment input, and blanks the footer hint.
     */
    private void updateListState() {
        loadingHelper.hideLoading();
        if (comments.size() > 0) {
            blankImageButton.setVisibility(View.GONE);
        } else {
            blankImageButton.setVisibility(View.VISIBLE);
            pullListView.getFooterLoadingLayout().getmHintView().setText(" ");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_comments;
    }

    public void setReplyEdit(EditText replyEdit) {
        this.replyEdit = replyEdit;
    }

    public EditText getReplyEdit() {
        return replyEdit;
    }

    @Override
    public void onClick(View v) {
        // The keyboard toggle at the end is reached only by the cases that break: the input field,
        // and the blank button when online.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.input_comment_edit:
                inputLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                contentEdit.requestFocus();
                // Opening the plain input clears any earlier reply target, so the send posts a
                // top-level comment.
                replyId = 0;
                break;
            case R.id.comment_bottom_cancel_btn:
                inputLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                contentEdit.setText("");
                return;
            case R.id.re_content_with_imageView:
                // Retrying from the failure view restarts the first-page load.
                refreshComments();
                return;
            case R.id.cancel_btn:
                //隐藏键盘
                imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                context.finish();
                ShareHelper.applyTransition(context, 1);
                return;

            case R.id.comment_bottom_send_btn:

                // When getCommentLogin is 1, a user without auth goes to login instead; this
                // activity's own intent is reused, so its extras, topicid included, travel with
                // it.
                if (AppUtils.loadAppConfig(context).getCommentLogin() == 1) {
                    if (AppUtils.isEmptyString(AppUtils.loadUserInfo(context).getUserAuth())) {
                        Intent intent = getIntent();
                        intent.setClass(context, DrabeTroLoginActivity.class);
                        intent.putExtra("isRegistActivity", 0);
                        context.startActivity(intent);
                        ShareHelper.applyTransition(context, 0);
                        return;
                    }
                } else {
                    replyPosition = 0;
                }

                // Read on the UI thread and captured as final for the worker thread below.
                final String content = contentEdit.getText().toString();
                if (AppUtils.isEmptyString(content)) {
                    ToastUtil.showToastById(context, R.string.CommentContentNotNull);
                    contentEdit.requestFocus();
                    return;
                }

                // The progress bar stays until message 5 or 6 hides it.
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (DrabeTro.getApiClient().postComment(context, topicId,
                                    AppUtils.loadUserInfo(context).getUserAuth(), replyId, content, replyPosition)) {
                                // replyId is reset only on success, so a failed reply can be sent
                                // again to the same comment.
                                replyId = 0;
                                // On success page one is reloaded and swapped in on the UI thread,
                                // and then message 5 resets the input.
                                showFirstPage(adapter.loadFirstPage(null), 5);
                            } else {
                                AppUtils.sendMessage(messageHandler, 6);
                            }
                        } catch (NoMoreDataException e) {
                            e.printStackTrace();
                            AppUtils.sendMessage(messageHandler, 6);
                        }

                    }
                }).start();

                return;
            case R.id.comment_blank_imageBtn:

                // Offline, the blank button shows the network toast through message 2 rather than
                // opening the input.
                if (!AppUtils.isNetworkConnected(context)) {
                    AppUtils.sendMessage(messageHandler, 2);
                    return;
                }else{
                    inputLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    replyId = 0;
                    contentEdit.requestFocus();
                }

                break;

            default:
                return;
        }

        // Opens the keyboard for the field focused by the case above.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * An AsyncTask runs only once, so each refresh creates a new instance. Its String[] result is
     * always null and unused.
     */
    private class CommentLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread; changes to the shared comments list are posted to the UI thread
         * and the adapter is notified there, then message 0 from onPostExecute updates the list
         * state.
         */
        @Override
        protected String[] doInBackground(Void... params) {

            // The flag is read when the task runs, as set by the refresh callback that started it.
            if (!refreshing) {
                try {
                    // Appended on the UI thread, because doInBackground must not touch the list
                    // the adapter renders.
                    final List<CacheableItem> cacheableItems = adapter.loadNextPage(null);
                    if (AppUtils.isEmptyObject(cacheableItems)) {
                        hasMoreData = false;
                    } else {
                        if (cacheableItems.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    comments.addAll(cacheableItems);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // Whether more pages exist comes from the stored refresh info for this
                            // topic, through its isChecked flag.
                            SwitchState attachState = ContentDbFacade.getRefreshInfoByType(context, -6, topicId + "", "app:comment");

                            hasMoreData = attachState.isChecked();
                        } else {
                            hasMoreData = false;
                        }
                    }
                } catch (NoMoreDataException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    List<CacheableItem> cacheableItems = adapter.loadFirstPage(null);
                    if (AppUtils.isEmptyObject(cacheableItems)) {
                        hasMoreData = false;
                    } else {
                        if (cacheableItems.size() > 0) {
                            showFirstPage(cacheableItems, 0);
                            SwitchState attachState = ContentDbFacade.getRefreshInfoByType(context, -6, topicId + "", "app:comment");
                            // After page one the adapter is set to page 2, so the next
                            // loadNextPage continues from there.
                            adapter.setPage(2);
                            hasMoreData = attachState.isChecked();

                        } else {
                            hasMoreData = false;
                        }
                    }
                } catch (NoMoreDataException e) {
                    // Message 0 refreshes the adapter and then updateListState shows the blank
                    // button if the list is still empty.
                    AppUtils.sendMessage(messageHandler, 0);

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] b) {
            // Runs on the UI thread. Runnables posted from doInBackground were queued earlier, so
            // the list change lands before message 0 is handled.
            AppUtils.sendMessage(messageHandler, 0);
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
            // A false value here stops further scroll loading for this list.
            pullListView.setHasMoreData(hasMoreData);
            updateLastUpdatedTime();
            super.onPostExecute(b);
        }
    }
}
