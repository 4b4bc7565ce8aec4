/*
 * Searches news by keyword and lists the hits in a pull-to-refresh list that scroll-loads further
 * pages. The send button, the Enter or Search key and the keyboard's search action each store the
 * keyword and ask the list for a pull-down refresh. The pull-down listener starts a SearchNewsTask
 * that calls the API and builds a new list and SearchNewsAdapter on a worker thread. onPostExecute
 * then has messageHandler bind the adapter or show an empty result. Scroll-loads run the same task
 * to append the adapter's next page.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.adapter.SearchNewsAdapter;
import com.valnorel.mobile.model.DrabeTroItemBase;
import com.valnorel.mobile.model.ContentItem2;
import com.valnorel.mobile.model.NewsItem;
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
 * 搜索
 */
public class DrabeTroSearchNews extends DrabeTroAbscractActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private InputMethodManager imm;
    private EditText searchEditText;
    private ImageView cleanBtn;

    private Activity activity;
    private SearchNewsAdapter searchAdapter;
    /**
     * Replaced as a whole on each new search: in doInBackground on success, or in handler case 2
     * on an empty result. Item clicks therefore index the latest result list.
     */
    List<ContentItem2> newsList = new ArrayList<ContentItem2>();

    /**
     * Set by every submit path before the refresh starts, and passed to each new adapter.
     */
    private String keyword = "";
    /**
     * Chooses the task's branch: true runs a fresh search, and false loads the next page. The
     * refresh listener sets it before every task.
     */
    private boolean isPullDown = true;
    private boolean hasMoreData = true;


    /**
     * Created on the main thread, so the view changes the task requests run there. Code 0
     * refreshes the adapter, and code 1 hides the keyboard and binds the adapter the task built.
     * Code 2 binds an empty list and shows the no-data toast, and code 4 shows the no-network
     * toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // searchAdapter is null until the first search finishes, so code 0 does
                    // nothing before then.
                    if (AppUtils.isNull(searchAdapter))
                        return;
                    searchAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    AppUtils.hideSoftInput(activity);
                    // The adapter is bound here rather than in onCreate, because every search
                    // builds a new one.
                    listView.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // A fresh empty list and adapter clear the previous hits from the screen.
                    newsList = new ArrayList<ContentItem2>();
                    searchAdapter = new SearchNewsAdapter(activity, activity, newsList, 0, "", keyword);
                    AppUtils.hideSoftInput(activity);
                    listView.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                    AppUtils.showToast(activity, activity.getString(R.string.data_is_null));
                    break;
                case 4:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
            }
        }
    };

    private void updateLastUpdatedTime() {
        String label = DateUtil.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(label);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_search_second;
    }

    /**
     * Wires the search box. It opens the keyboard, shows the clear icon only while there is text,
     * and turns Enter, Search and the keyboard's search action into a search.
     */
    public void initViews() {
        imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
        // Forces the keyboard open as soon as the screen builds its views.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchEditText = (EditText) findViewById(R.id.search_editer);
        MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
        layout.setActivity(activity);
        layout.setEditText(searchEditText);

        cleanBtn = (ImageView) findView(R.id.searchnews_clean);
        cleanBtn.setOnClickListener(this);
        // Hidden until afterTextChanged sees text that is not blank.
        cleanBtn.setVisibility(View.GONE);

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {
                // Text that is blank after trimming counts as empty, so a few spaces keep the
                // clear icon hidden.
                if (searchEditText.getText().toString().trim().equals("")) {
                    cleanBtn.setVisibility(View.GONE);
                } else {
                    cleanBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 66 and 84 are KeyEvent.KEYCODE_ENTER and KeyEvent.KEYCODE_SEARCH.
                switch (keyCode) {
                    case 66:
                    case 84:
                        // The tag lets only every other event start a search. A key press arrives
                        // as a down event and an up event: the first sets the tag and searches,
                        // and the second clears it. onEditorAction also sets the tag, so the key
                        // event that follows a keyboard search action is skipped.
                        if (view.getTag() == null) {
                            view.setTag(1);
                            searchEditText.clearFocus();
                            keyword = searchEditText.getText().toString();
                            if (AppUtils.isNetworkAvailable(activity)) {
                                refreshListView.doPullRefreshing(true, 50);
                            } else {
                                AppUtils.sendMessage(messageHandler, 4);
                            }

                        } else {
                            view.setTag(null);
                        }

                        // Both events are consumed, so the EditText's own handling of these keys
                        // does not run.
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                // The send button searches on every tap and does not use the tag toggle of the key
                // listener.
                searchEditText.clearFocus();
                keyword = searchEditText.getText().toString();
                if (AppUtils.isNetworkAvailable(activity)) {
                    refreshListView.doPullRefreshing(true, 50);
                } else {
                    AppUtils.sendMessage(messageHandler, 4);
                }
                break;
            case R.id.cancel_btn:
                // A local manager shadows the imm field and hides the keyboard before the screen
                // closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                activity.finish();
                // Uses exit transition 1 or 0 depending on AppUtils.useBackTransition, the same
                // choice onKeyDown makes.
                if (AppUtils.useBackTransition()) {
                    ActivityTransition.overrideTransition(activity, 1);
                } else {
                    ActivityTransition.overrideTransition(activity, 0);
                }
                break;
            case R.id.searchnews_clean:
                // Clearing the text fires afterTextChanged, which hides the clear icon again.
                searchEditText.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is installed, so it precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        activity = this;
        IconFontUtil.initStyle(activity);

        TextView sendButton = (TextView) findViewById(R.id.send_btn);
        TextView cancel = (TextView) findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(this);
        IconFontUtil.setIcon(activity, cancel, R.string.txicon_goback_btn);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.SearchNews));
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);

        TextView search = (TextView) findViewById(R.id.searchnews_search);
        IconFontUtil.setColoredIcon(activity, search, R.string.txicon_search, R.color.black);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // Pull-up at the bottom is off, and further pages come from scroll-load.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);

        listView = refreshListView.getRefreshableView();
        Drawable drawable = getResources().getDrawable(R.drawable.news_list_line);
        listView.setDivider(drawable);
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each gesture checks the network first. When offline, no task starts and only the
                // code-4 toast is shown.
                if (AppUtils.isNetworkAvailable(activity)) {
                    isPullDown = false;
                    new SearchNewsTask().execute();
                } else {
                    AppUtils.sendMessage(messageHandler, 4);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    isPullDown = true;
                    new SearchNewsTask().execute();
                } else {
                    AppUtils.sendMessage(messageHandler, 4);
                }
            }
        });


        updateLastUpdatedTime();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // The content id is written onto this screen's own launch intent, which is then
                // passed to startContent, so each tap overwrites the previous one.
                Intent intent = activity.getIntent();
                // The cast requires every entry in newsList to be a NewsItem.
                DrabeTroItemBase item = (NewsItem) newsList.get(i);
                intent.putExtra("contentid", item.getContentId());
                // Greys the title as read even if the tap then fails for lack of network.
                ColorStateList csl = activity.getBaseContext()
                        .getResources().getColorStateList(R.color.text_secondtext_color);
                ((TextView) view.findViewById(R.id.news_list_item_title)).setTextColor(csl);
                if (AppUtils.isNetworkAvailable(activity)) {
                    ActivityTransition.startContent(activity, intent, item.getType());
                    ActivityTransition.overrideTransition(activity, 0);
                } else {
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                }
            }
        });

        // initViews comes after activity is assigned, since it hands activity to the layout.
        initViews();
    }

    /**
     * Performs one search or one page load per execute. It fills results on a fresh search or
     * nextPage on a scroll-load, leaving the other null, and onPostExecute reads whichever one
     * matches isPullDown.
     */
    private class SearchNewsTask extends AsyncTask<Void, Void, String[]> {

        private List<ContentItem2> results;
        private List<ContentItem2> nextPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            if (!isPullDown) {
                try {
                    // The page is fetched here and appended to the list on the main thread in
                    // onPostExecute.
                    List<ContentItem2> list = searchAdapter.loadNextPage(null);
                    if (!AppUtils.isNull(list) && list.size() > 0) {
                        nextPage = list;
                        // Any non-empty page keeps paging on. Only a null or empty page ends it;
                        // there is no page-size check.
                        hasMoreData = true;
                    } else {
                        hasMoreData = false;
                    }
                } catch (ApiException e) {
                    // A failure leaves nextPage null, so nothing is appended and hasMoreData keeps
                    // its previous value.
                    e.printStackTrace();
                }
            } else {
                try {
                    results = DrabeTro.getApi().searchNews(activity,
                            0, 1, keyword, "");
                    // A null or empty result leaves newsList and searchAdapter as they were;
                    // onPostExecute then replaces them through code 2.
                    if (!AppUtils.isNull(results) && results.size() != 0) {
                        hasMoreData = true;
                        // Both fields are replaced on the worker thread. The new adapter reaches
                        // the ListView only when handler code 1 runs.
                        newsList = results;
                        searchAdapter = new SearchNewsAdapter(activity, activity, newsList, 0, "", keyword);
                    } else {
                        hasMoreData = false;
                    }
                } catch (ApiException e) {
                    // results stays null after a failure, so onPostExecute sends code 2 as well.
                    AppUtils.sendMessage(messageHandler, 2);
                }
            }
            return null;
        }

        protected void onPostExecute(String[] result) {
            if (isPullDown) {
                if (AppUtils.isNull(results) || results.size() == 0) {
                    AppUtils.sendMessage(messageHandler, 2);
                } else {
                    AppUtils.sendMessage(messageHandler, 1);
                }
            } else {
                // Appended on the main thread before the adapter is told, and the handler's code 0
                // then repeats the refresh.
                if (!AppUtils.isNull(nextPage)) {
                    newsList.addAll(nextPage);
                    searchAdapter.notifyDataSetChanged();
                }
                AppUtils.sendMessage(messageHandler, 0);
            }
            // Both indicators are closed, since one task serves both gestures.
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
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // Handles the keyboard's search action the same way as the send button.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                // Sets the tag so that the key listener skips the next Enter or Search event
                // instead of starting a second search.
                view.setTag(1);
                searchEditText.clearFocus();
                keyword = searchEditText.getText().toString();
                if (AppUtils.isNetworkAvailable(activity)) {
                    refreshListView.doPullRefreshing(true, 50);
                } else {
                    AppUtils.sendMessage(messageHandler, 4);
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key events, not only back, stop here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (AppUtils.useBackTransition()) {
                ActivityTransition.overrideTransition(activity, 1);
            } else {
                ActivityTransition.overrideTransition(activity, 0);
            }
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
