/*
 * Shows the user's push messages as a list read from the local database in pages of pageSize, with
 * more loaded when the list is scrolled to the bottom. onCreate fills the shared messages list
 * with page 1 and binds the adapter to it; if that page is empty it posts what=2 so the handler
 * shows a no-message notice. Each LoadMessagesTask fetches the next page through the adapter off
 * the UI thread, then appends it on the UI thread, updates hasMore and closes the refresh
 * indicators. The refreshing flag passes from the refresh listener to the task: after a pull-down
 * the task only clears it and loads nothing. Tapping a row opens its detail page when the network
 * is up and both ids are non-zero.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.MessageAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.PushMessage;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class DrabeTroMessage extends DrabeTroAbscractActivity implements View.OnClickListener {
    private TextView titleView;
    private ListView listView;
    /**
     * Rows per page; a loaded page shorter than this ends loading, so 9 rows keeps hasMore true
     * while 5 sets it false.
     */
    public static int pageSize = 9;//每次加载条目数
    private MessageAdapter adapter;
    private Activity activity;
    /**
     * 1-based page number; page 1 is read in onCreate and each scroll load increments it before
     * fetching, so the first scroll load asks for page 2.
     */
    private int pageIndex = 1;
    private PullToRefreshListView refreshListView;

    /**
     * 更新最后更新日期显示
     */
    private void updateLastUpdateLabel() {
        // 显示最后更新的日期时间
        String label = DateUtil.formatMonthDayTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(label);
    }

    /**
     * dbMessages holds only the first page read in onCreate; messages is the list the adapter
     * renders and that item clicks index by position, so it is only appended to on the UI thread.
     */
    List<PushMessage> dbMessages = new ArrayList<PushMessage>();
    List<PushMessage> messages = new ArrayList<PushMessage>();
    /**
     * Set by pull-down and cleared by scroll loading or by the task itself; when true the task
     * skips loading.
     */
    private boolean refreshing = false;
    /**
     * Passed to the refresh view after each load to say whether further scroll loading should
     * happen.
     */
    private boolean hasMore = true;

    /*
     *   获取布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_search;
    }

    /**
     * 点击事件处理
     */
    public void onClick(View v) {
        // 点击返回键关闭该activity
        if (v.getId() == R.id.cancel_btn) {
            activity.finish();
            ShareHelper.applyTransition(activity, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity(this);
        activity = this;
        ThemeUtils.setTitleBarColor(activity);
        MyRelativeLayout myRelativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
        myRelativeLayout.setActivity(activity);
        findViewById(R.id.search_framlayout).setVisibility(View.GONE);
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        TextView backTextView = (TextView) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.myMessage));
        // 设置返回按钮图标
        ThemeUtils.setIconText(activity, backTextView, R.string.txicon_goback_btn);
        backTextView.setOnClickListener(this);
        // 获取ListView对象
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // Pull-up loading is off and scroll-to-bottom loading is on, so the list grows when the
        // user reaches its end.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        // 隐藏滚动条
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line)); // 设置分隔线的样式图
        listView.setSelector(R.color.transparent); //选择后的背景颜色为透明
        listView.setCacheColorHint(0); // 设置cacheColorHint为透明
        // 设置ListView的下拉过程中的监听方法，即不断获得新的数据新闻内容
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down loads nothing new: the task sees this flag, clears it and only ends
                // the indicators and refreshes the update label.
                refreshing = true;
                new LoadMessagesTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Cleared so the task takes its loading branch and fetches the next page.
                refreshing = false;
                new LoadMessagesTask().execute();
            }
        });
        // 显示更新时间
        updateLastUpdateLabel();
        // 为ListView添加事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The activity's own intent carries the contentid extra to the detail screen.
                Intent intent = activity.getIntent();
                final PushMessage pushMessage = messages.get(position);
                intent.putExtra("contentid", pushMessage.getContentId());
                // 设置上次点击效果
                ColorStateList csl = activity.getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
                TextView lastTextView = (TextView) view.findViewById(R.id.news_list_item_title);
                lastTextView.setTextColor(csl);
                if (AppUtils.isNetworkConnected(activity)) {
                    // Both ids must be non-zero to open the detail page; otherwise the entry is
                    // treated as bad data and marked read by its row id.
                    if (pushMessage.getContentId() != 0 && pushMessage.getModelId() != 0) {
                        ContentDbFacade.hasMessage(activity, 1, pushMessage.getContentId());
                        ShareHelper.startDetailActivity(activity, intent, pushMessage.getModelId()); //进入阅读界面
                        ShareHelper.applyTransition(activity, 0);
                    } else {
                        AppUtils.setPageName(activity, activity.getString(R.string.wrong_data_null));
                        ContentDbFacade.deleteMessage(activity, 1, pushMessage.getMessageType());
                    }

                } else {
                    AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
                }
            }
        });
        adapter = new MessageAdapter(activity, activity, messages);
        // 将adapter设置给listView
        listView.setAdapter(adapter);
        // 读取数据库
        dbMessages = ContentDbFacade.getMessageList(activity, pageIndex, pageSize);
        // An empty first page sends what=2, which shows the no-message notice instead of an empty
        // list.
        if (dbMessages.size() > 0) {
            messages.addAll(dbMessages);
            adapter.notifyDataSetChanged();
        } else {
            AppUtils.sendMessage(handler, 2);
        }

    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ShareHelper.applyTransition(activity, 1);
            return true;
        }
        // Other keys fall through to the default handling.
        return super.onKeyDown(keyCode, event);

    }

    // handler处理不同返回结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 (sent after every task) refreshes the list; what 2 shows the no-message
            // notice; other values are ignored.
            switch (msg.what) {

                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    AppUtils.setPageName(activity, activity.getString(R.string.nomessage));
                    break;

            }
        }
    };

    /**
     * Its String[] result is always null; the loaded page travels to onPostExecute through the
     * loaded field.
     */
    private class LoadMessagesTask extends AsyncTask<Void, Void, String[]> {
        private List<PushMessage> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String[] doInBackground(Void... params) {
            if (refreshing) {
                refreshing = false;
            } else {
                try {
                    // The page number is advanced before the fetch, so it is consumed whether or
                    // not the fetch succeeds.
                    pageIndex++;
                    List<PushMessage> linkedList = adapter.loadMessages(pageIndex);
                    if (linkedList.size() > 0) {
                        // Kept for onPostExecute, which appends it on the UI thread and then
                        // notifies the adapter.
                        loaded = linkedList;
                        if (linkedList.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else {
                        hasMore = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(String[] result) {
            // loaded stays null after a pull-down, an empty page or an exception, so nothing is
            // appended then.
            if (loaded != null) {
                messages.addAll(loaded);
            }
            // 告诉adapter有数据更新了，刷新列表
            adapter.notifyDataSetChanged();
            // 数据处理完之后才发送消息
            AppUtils.sendMessage(handler, 0);
            // 结束上拉刷新..
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            // With hasMore false, the view is told no further pages exist.
            refreshListView.setHasMoreData(hasMore);
            // 更新最后更新日期显示
            updateLastUpdateLabel();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
