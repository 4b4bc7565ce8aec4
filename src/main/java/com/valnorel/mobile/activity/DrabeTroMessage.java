/*
 * Shows the stored messages in a pull-to-refresh list that grows page by page as the user scrolls.
 * onCreate wires the views, reads page 1 from ColumnDao into messages, and binds that list to a
 * MessageAdapter. Each later load starts a LoadMessagesTask, which advances pageIndex, fetches the
 * next page through the adapter on a worker thread and appends it on the main thread. messages is
 * shared by the adapter and the item click handler. A tap opens the message's content and marks it
 * read, or deletes the stored message when its content id or type is 0.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.MessageAdapter;
import com.valnorel.mobile.model.MessageItem;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面
 *
 */
public class DrabeTroMessage extends DrabeTroAbscractActivity implements
        View.OnClickListener {

    /**
     * Rows asked of ColumnDao for page 1, and the size at which a later page counts as full: a
     * page of 9 or more rows keeps hasMoreData true, and a shorter one sets it false.
     */
    public static int pageSize = 9;

    private TextView titleView;

    // 以下是下拉刷新使用
    private ListView listView;
    private PullToRefreshListView refreshListView;

    private Activity activity;
    private MessageAdapter adapter;
    /**
     * Number of the last page read, counted from 1. onCreate reads page 1 and the task adds 1
     * before each fetch, so the first later load asks for page 2 and the next one for page 3.
     */
    private int pageIndex = 1;

    List<MessageItem> cachedMessages = new ArrayList<MessageItem>();
    /**
     * Backing list handed to MessageAdapter. It is only appended to, in onCreate and
     * onPostExecute, so row positions stay valid for the click handler's lookup.
     */
    List<MessageItem> messages = new ArrayList<MessageItem>();
    /**
     * Written by the refresh listener just before each task starts and read in doInBackground:
     * false means load the next page, and true means load nothing.
     */
    private boolean isPullDown = false;
    /**
     * Last paging result, passed to refreshListView in onPostExecute so the list stops offering
     * more once a short or empty page arrives.
     */
    private boolean hasMoreData = true;

    /**
     * Created on the main thread, so its cases run there. Code 0 refreshes the adapter, code 1
     * does nothing, and code 2 shows the no-messages toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    break;
                case 2:
                    AppUtils.showToast(activity,
                            activity.getString(R.string.nomessage));
            }
        }
    };

    /**
     * Stamps the list's last-updated label with the current time. It runs once at start and again
     * after every task.
     */
    private void updateLastUpdatedTime() {
        String label = DateUtil.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(label);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon finishes the screen and applies exit transition 1, the same one the
            // back key uses.
            case R.id.cancel_btn:
                activity.finish();
                ActivityTransition.overrideTransition(activity, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content view is installed, so it precedes
        // super.onCreate. The findViewById calls below rely on the layout being in place after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy.
        ActivityRegistry.addActivity(this);

        activity = this;
        IconFontUtil.initStyle(activity);
        MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
        layout.setActivity(activity);

        // The layout is a search screen. Its search box and send button are hidden, so only the
        // title and the back icon remain.
        findViewById(R.id.search_framlayout).setVisibility(View.GONE);
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);

        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.myMessage));
        IconFontUtil.setIcon(activity, cancel_btn, R.string.txicon_goback_btn);
        cancel_btn.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // Pull-up at the bottom is off, and further rows come from scroll-load at the end of the
        // list.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);

        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        Drawable drawable = getResources().getDrawable(R.drawable.news_list_line);
        listView.setDivider(drawable);
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                new LoadMessagesTask().execute();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads nothing. The task only clears the flag, and onPostExecute
                // then closes the indicator and updates the time label.
                isPullDown = true;
                new LoadMessagesTask().execute();
            }
        });

        updateLastUpdatedTime();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The extra is written onto this screen's own launch intent, which is then passed
                // to startContent, so each tap overwrites the previous contentid.
                Intent intent = activity.getIntent();
                MessageItem item = messages.get(i);
                intent.putExtra("contentid", item.getContentId());
                // The title is greyed as read at once, even when the tap then fails for lack of
                // network.
                ColorStateList csl = activity.getBaseContext()
                        .getResources().getColorStateList(R.color.text_secondtext_color);
                ((TextView) view.findViewById(R.id.news_list_item_title)).setTextColor(csl);
                if (AppUtils.isNetworkAvailable(activity)) {
                    // Both fields must be non-zero to open content. Otherwise a bad-data toast is
                    // shown and the message is deleted from the store by its own id.
                    if (item.getContentId() != 0 && item.getType() != 0) {
                        ColumnDao.markAsRead(activity, 1, item.getContentId());
                        ActivityTransition.startContent(activity, intent, item.getType());
                        ActivityTransition.overrideTransition(activity, 0);
                    } else {
                        AppUtils.showToast(activity,
                                activity.getString(R.string.wrong_data_null));
                        ColumnDao.deleteMessage(activity, 1, item.getId());
                    }
                } else {
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                }
            }
        });

        adapter = new MessageAdapter(activity, activity, messages);
        listView.setAdapter(adapter);

        // Page 1 is read on the main thread here; later pages go through the task.
        cachedMessages = ColumnDao.queryMessages(activity, pageIndex, pageSize);
        if (cachedMessages.size() > 0) {
            messages.addAll(cachedMessages);
            adapter.notifyDataSetChanged();
        } else {
            // An empty first page shows the no-messages toast through messageHandler.
            AppUtils.sendMessage(messageHandler, 2);
        }
    }

    /**
     * Runs one page load. doInBackground reads the page off the main thread, and onPostExecute
     * appends it to messages and notifies the adapter.
     */
    private class LoadMessagesTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Stays null when nothing was fetched, whether for a pull-down, an empty page or a failed
         * load, and onPostExecute then appends nothing.
         */
        private List<MessageItem> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String[] news = null;

            if (!isPullDown) {
                try {
                    // pageIndex is advanced on the worker thread before the fetch. If loadPage
                    // throws, the advance stands and hasMoreData keeps its old value.
                    pageIndex = pageIndex + 1;
                    List<MessageItem> list = adapter.loadPage(pageIndex);
                    if (list.size() > 0) {
                        loaded = list;
                        // For example, with pageSize 9 a page of 9 rows leaves paging on, and a
                        // page of 4 rows turns it off.
                        if (list.size() >= pageSize) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    } else {
                        hasMoreData = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isPullDown = false;
            }
            return news;
        }

        /**
         * Runs on the main thread, which is why messages is changed here rather than in
         * doInBackground.
         */
        protected void onPostExecute(String[] result) {
            if (loaded != null) {
                messages.addAll(loaded);
            }
            adapter.notifyDataSetChanged();
            // The handler's code 0 repeats the adapter refresh just done above.
            AppUtils.sendMessage(messageHandler, 0);
            // Both indicators are closed, since the same task serves pull-down and scroll-load.
            refreshListView.finishRefresh();
            refreshListView.finishLoadMore();
            refreshListView.setHasMoreData(hasMoreData);
            updateLastUpdatedTime();
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so each key event, not only back, is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityTransition.overrideTransition(activity, 1);
        }
        return true;
    }


    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
