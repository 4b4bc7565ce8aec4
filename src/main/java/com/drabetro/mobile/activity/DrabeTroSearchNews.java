/*
 * Runs a keyword news search on a pull-to-refresh list. The Enter or Search key, the keyboard's
 * search action and the send button each store the typed keyword and trigger a pull-down refresh.
 * The refresh listener sets isRefresh and starts SearchNewsTask. That task fetches the first page
 * through the API client, or for load-more the next page through the adapter. Its result step
 * posts a code to handler, which attaches or notifies the adapter on the main thread. The fields
 * keyword, isRefresh, hasMore, newsList and adapter are shared between the listeners, the task and
 * the handler.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.TopicItemAdapter;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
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
 * Title: 搜索
 */
public class DrabeTroSearchNews extends DrabeTroAbscractActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	private Activity activity;
	private InputMethodManager inputMethodManager;
	private EditText searchEditText = null;
	private PullToRefreshListView pullToRefreshListView;
	private ImageView cleanButton;
	private ListView listView;
	/**
	 * The adapter is built over this same list: a refresh replaces it with the fetched list,
	 * load-more appends to it, and item clicks index into it by position.
	 */
	List<CacheableItem> newsList = new ArrayList<>();// 搜索结果新闻列表

	private TopicItemAdapter adapter;

	/**
	 * Captured when a search is triggered; load-more does not read it, since the adapter received
	 * it when it was constructed.
	 */
	private String keyword = "";// 搜索关键字
	/**
	 * Set by the refresh listener before each task starts; the task reads it in both
	 * doInBackground and handleResult to choose between replacing and appending.
	 */
	private boolean isRefresh = true;
	/**
	 * The task sets it from whether the fetched page was non-empty and then passes it to
	 * setHasMoreData; on NoMoreDataException it keeps its previous value.
	 */
	private boolean hasMore = true;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_search_second;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is installed, so this call
		// comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		super.onCreate(savedInstanceState);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		TextView sendSearch = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		ThemeUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);

		TextView tvTitle= (TextView) findViewById(R.id.title_tv);
		tvTitle.setText(getString(R.string.SearchNews));
		sendSearch.setVisibility(View.VISIBLE);
		sendSearch.setOnClickListener(this);

		TextView search = (TextView) findViewById(R.id.searchnews_search);
		ThemeUtils.setIconTextWithColor(activity, search, R.string.txicon_search, R.color.black);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		pullToRefreshListView.setPullLoadEnabled(false);//禁用上拉加载
		pullToRefreshListView.setScrollLoadEnabled(true);//启用滚动加载
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider( getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);

		//设置下拉刷新和于加载更多的操作
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// When offline no task starts; handler code 4 shows the no-network text instead.
				if (AppUtils.isNetworkConnected(activity)) {
					isRefresh = true;
					new SearchNewsTask().execute();
				}else {
					AppUtils.sendMessage(handler, 4);
				}
			}

			//加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkConnected(activity)) {
					// False routes the task to adapter.loadNextPage and makes handleResult append
					// the page rather than replace the list.
					isRefresh = false;
					new SearchNewsTask().execute();
				}else {
					AppUtils.sendMessage(handler, 4);
				}
			}

		});
		// Sets the label to the current time; it is set again after every task finishes.
		updateLastUpdatedTime();
		//设置listview的item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reuses this activity's own launching intent, adds the content id, and hands it
				// to the detail screen.
				Intent intent =activity.getIntent();
				// The position indexes newsList directly, and each element is cast to ArticleItem.
				ArticleItem item = (ArticleItem) newsList.get(position);
				int id2 = item.getContentId2();
				intent.putExtra("contentid",id2);
				// Recolors the tapped row's title to the secondary text color before the detail
				// screen opens.
				ColorStateList csl = activity.getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
				//改变标题的颜色
				TextView title = (TextView) view.findViewById(R.id.news_list_item_title);
				title.setTextColor(csl);
				if (AppUtils.isNetworkConnected(activity)) {
					ShareHelper.startDetailActivity(activity,intent,item.getModelId());
					ShareHelper.applyTransition(activity, 0);
				} else {
					AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
				}
			}
		});
		initViews();
	}

	/**
	 * 设置最后更新的时间
	 */
	private void updateLastUpdatedTime() {
		long currentTime = System.currentTimeMillis();
		String lastUpdateTime = DateUtil.formatMonthDayTime(currentTime);
		pullToRefreshListView.setLastUpdatedLabel(lastUpdateTime);
	}

	//搜索新闻列表
	private class SearchNewsTask extends AsyncTask<Void,Void,String[]>{
		/**
		 * Written by doInBackground and read afterwards by handleResult on the main thread; each
		 * task instance starts with it null.
		 */
		private List<CacheableItem> results;

		/**
		 * On refresh, a non-empty page posts code 1 (attach adapter) and an empty or null one
		 * posts code 2 (empty state); on load-more, the page is appended and code 0 is posted.
		 * Both completion calls run either way, so whichever gesture started the task has its
		 * indicator stopped.
		 */
		protected void handleResult(String[] results1) {
			if(isRefresh){
				if (!AppUtils.isEmptyObject(results) && results.size() > 0) {
					AppUtils.sendMessage(handler, 1);//刷新数据
				}else {
					AppUtils.sendMessage(handler, 2);//获取的数据为空
				}
			}else {
				if (!AppUtils.isEmptyObject(results)) {
					newsList.addAll(results);
				}
				AppUtils.sendMessage(handler, 0);//加载更多数据
			}
			pullToRefreshListView.onPullDownRefreshComplete();    //下拉刷新完成
			pullToRefreshListView.onPullUpRefreshComplete();    //上拉加载完成
			pullToRefreshListView.setHasMoreData(hasMore);//是否还可以继续加载更多数据
			updateLastUpdatedTime();
			super.onPostExecute(results1);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String[] doInBackground(Void... voids) {
			// Load-more depends on adapter, which is assigned only by a refresh or by handler code
			// 2, so one of those must run first.
			if (!isRefresh) {//如果是加载更多的操作就执行下面的代码
				try {
					results = adapter.loadNextPage(null);
					if(!AppUtils.isEmptyObject(results) && results.size() > 0){
						// The rows are appended in handleResult, on the main thread.
						hasMore = true;
					}else {
						hasMore = false;
					}

				} catch (NoMoreDataException e) {
					// results stays null for this task, so handleResult appends nothing and
					// hasMore is left unchanged.
					e.printStackTrace();
				}
			}else {//刷新操作
				try {
					// Fetches the first result list for the current keyword.
					results = DrabeTro.getApiClient().getContentList(activity, 0, 1, keyword, "");
					if(!AppUtils.isEmptyObject(results) && results.size() != 0){
						hasMore = true;
						// The list and adapter are replaced here, but the new adapter is attached
						// to the ListView only when handler code 1 runs.
						newsList = results;
						adapter = new TopicItemAdapter(activity, activity, newsList, 0, "",keyword);
					}else {
						hasMore = false;
					}
				} catch (NoMoreDataException e) {
					// handler was created on the main thread, so this empty-state message is
					// handled there even though it is sent from the background thread.
					AppUtils.sendMessage(handler, 2);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] results1) {
			handleResult(results1);
		}
	}

	public void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 实例化输入法管理对象
		// Opens the soft keyboard as soon as the screen is set up, so the user can type at once.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); // 切换软键盘显示

		searchEditText = (EditText) findViewById(R.id.search_editer);
		MyRelativeLayout all_layout = (MyRelativeLayout) findViewById(R.id.all_layout);
		all_layout.setActivity(activity);
		all_layout.setEditText(searchEditText);
		cleanButton = (ImageView) findView(R.id.searchnews_clean);
		cleanButton.setOnClickListener(this);
		cleanButton.setVisibility(View.GONE);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					inputMethodManager.showSoftInput(v, 0);
				} else {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
			}
			@Override
			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
			}
			@Override
			public void afterTextChanged(Editable paramEditable) {
				// The clean button shows only when the trimmed text is non-empty; whitespace-only
				// input keeps it hidden.
				String temp = searchEditText.getText().toString().trim();
				if (temp.equals("")) {
					cleanButton.setVisibility(View.GONE);
				} else {
					cleanButton.setVisibility(View.VISIBLE);
				}
			}
		});
        searchEditText.setOnEditorActionListener(this);
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_SEARCH:
						//避免回车按键响应多次
						if (v.getTag() == null) {
							v.setTag(1);
							searchEditText.clearFocus();
							keyword = searchEditText.getText().toString();
							if (AppUtils.isNetworkConnected(activity)) {
								// Starts the refresh from code; the refresh listener then performs
								// the network check, sets isRefresh to true and launches the task.
								pullToRefreshListView.doPullRefreshing(true, 50);
							} else {
								AppUtils.sendMessage(handler, 4);
							}
						} else {
							v.setTag(null);
						}
						break;
					default:
						return false;
				}
				return true;
			}
		});
	}

    /**
     * Dispatches on msg.what: 0 notifies after load-more, 1 attaches the refreshed adapter, 2
     * shows an empty list with a message, and 4 shows the no-network text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://加载更多数据
                    // Guards load-more notifications that arrive before any adapter exists.
                    if (!AppUtils.isEmptyObject(adapter)) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1://刷新数据
                    AppUtils.hideKeyboard(activity);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case 2://获取数据为空
                    // A fresh empty list and adapter clear the previous results from the screen
                    // before the no-data message is shown.
                    newsList = new ArrayList<>();
                    adapter = new TopicItemAdapter(activity, activity, newsList, 0, "",keyword);
                    AppUtils.hideKeyboard(activity);
	                listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    AppUtils.setPageName(activity, activity.getString(R.string.data_is_null));
                    break;
                case 4://无网络
                    AppUtils.setPageName(activity, activity.getString(R.string.net_isnot_response));
                    break;
                default:
                    break;
            }
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_btn:// 发送搜索
				searchEditText.clearFocus();
				keyword = searchEditText.getText().toString();
				if (AppUtils.isNetworkConnected(activity)) {
					pullToRefreshListView.doPullRefreshing(true, 50);
				}else {
					AppUtils.sendMessage(handler, 4);
				}
				break;
			case R.id.searchnews_clean:
				// Emptying the text fires afterTextChanged, which hides the clean button again.
				searchEditText.setText("");
				break;
			case R.id.cancel_btn:
				// Hides the keyboard before finishing; the transition argument depends on
				// AppUtils.isDrawerMode.
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 实例化隐藏键盘对象
				manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				activity.finish();
				if (AppUtils.isDrawerMode()) {
					ShareHelper.applyTransition(activity, 1);
				} else {
					ShareHelper.applyTransition(activity, 0);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from ActivityRegistry before the base class tears it down.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			//避免回车按键响应多次
			v.setTag(1);
			searchEditText.clearFocus();
			keyword = searchEditText.getText().toString();
			if (AppUtils.isNetworkConnected(activity)) {
				pullToRefreshListView.doPullRefreshing(true, 50);
			}else {
				AppUtils.sendMessage(handler, 4);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the cancel button, with the same drawer-dependent transition, but
		// it does not hide the keyboard explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			if (AppUtils.isDrawerMode()) {
				ShareHelper.applyTransition(activity, 1);
			} else {
				ShareHelper.applyTransition(activity, 0);
			}
			return true;
		}
		// Only Back is consumed here; other keys get the default handling.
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
}
