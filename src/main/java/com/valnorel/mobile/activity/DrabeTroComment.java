/*
 * Shows the comments of one topic, whose id comes from the "topicid" intent extra, in a
 * pull-to-refresh list, and lets the user post a comment or a reply and like or report a comment
 * picked from a popup menu. Network work runs on plain threads or in CommentLoadTask, and results
 * come back to the main thread as numbered messages to messageHandler, whose switch turns each
 * number into a UI change. The comments list is the same instance the CommentAdapter draws from.
 * The shown code changes it only on the main thread, in onPostExecute or in the runnable posted by
 * replaceComments. A refresh listener sets refreshFromTop before starting each task, because the
 * task reads that flag to choose between reloading and appending.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Intent;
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

import com.valnorel.mobile.R;
import com.valnorel.mobile.api.ApiException;
import com.valnorel.mobile.adapter.CommentAdapter;
import com.valnorel.mobile.model.ActionResult;
import com.valnorel.mobile.model.CommentEntry;
import com.valnorel.mobile.model.ContentItem2;
import com.valnorel.mobile.model.ListPage;
import com.valnorel.mobile.model.UserInfo;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.LoadingHelper;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.CommentPopupMenu;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.refresh.FooterLoadingLayout;
import com.valnorel.mobile.view.refresh.PullToRefreshBase;
import com.valnorel.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论列表界面
 */
public class DrabeTroComment extends DrabeTroAbscractActivity implements View.OnClickListener {
    /**
     * Holds this activity, used as the Context inside callbacks and worker threads.
     */
    private Activity activity;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Stays 0 when the intent has no "topicid" extra; onCreate then shows message 13 instead of
     * loading.
     */
    private int topicId;
    private CommentAdapter adapter;
    /**
     * Passed to the adapter at construction, so it is always updated with clear and addAll rather
     * than reassigned; a new list would leave the adapter drawing the old one.
     */
    List<ContentItem2> comments;// 评论信息集合

    /**
     * inputLayout is the collapsed prompt and bottomLayout the editor with send and cancel;
     * opening the editor hides the prompt, and cancel or a successful post reverses it.
     */
    private View inputLayout, bottomLayout;
    /**
     * 0 means a top-level comment; the popup "回复" item sets it to the chosen comment's id, and the
     * input taps and a successful post set it back to 0.
     */
    private int replyCommentId = 0;
    private EditText contentEditText;// 评论的底部输入框

	private LoadingHelper loadingHelper;
    private ImageButton blankImageButton;
	private ProgressBar progressBar;

	private boolean refreshFromTop = true;//默认是刷新下拉
    /**
     * Written by CommentLoadTask in the background and handed to setHasMoreData in onPostExecute.
     */
    private boolean hasMore = true;

	/**
	 * One Toast is reused, so setText followed by show replaces the visible text instead of
	 * stacking several toasts.
	 */
	Toast toast;
	CommentPopupMenu popupMenu;
	
	// 消息编号与界面状态变化对应
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Read for every message but used only by the threads of cases 17 and 18; being final,
			// those threads keep the comment and user from dispatch time even if the popup
			// selection changes later.
			final CommentEntry entry = popupMenu.getSelectedComment();
            final UserInfo userInfo = AppUtils.getUserInfo(activity);

            switch (msg.what) {
				// The list data changed, so the rows are redrawn and the blank button is shown if
				// nothing is left.
				case 0:
					adapter.notifyDataSetChanged();
                    updateEmptyState();
                    break;
				case 1:
                    updateEmptyState();
                    break;
				// No network: both refresh indicators are stopped so the list does not keep
				// spinning, and the refresh time is updated.
				case 2:
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					updateRefreshTime();
					toast.setText(R.string.net_isnot_response);
					toast.show();
					break;
				case 3:
				case 4:
					toast.setText(R.string.CommentContentNotNull);
					toast.show();
					break;
				// A post succeeded and the list was already refilled through the handler; this
				// closes the keyboard and input box and redraws.
				case 5:
					progressBar.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) DrabeTroComment.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0); // 强制隐藏软键盘

					contentEditText.setText("");
					inputLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
                    updateEmptyState();
					toast.setText(R.string.CommentSuccess);
					toast.show();
					break;
				// The post failed. A message left in DrabeTro's error slot wins over the default
				// text and is then cleared to "" so a later failure does not show stale text.
				case 6:
					progressBar.setVisibility(View.GONE);
                    String errorReply = DrabeTro.getErrorMessage();
                    if (AppUtils.isEmpty(errorReply)) {
                        toast.setText(R.string.CommentFaliure);
                    } else {
                        toast.setText(errorReply);
                        DrabeTro.setErrorMessage("");
                    }
                    toast.show();
					progressBar.setVisibility(View.GONE);
					break;
				// Liking succeeded. The list is reloaded from its first page on a new thread
				// because adapter.refresh, which can throw ApiException, must not block the main
				// thread.
				case 7:
					toast.setText(R.string.SurportSuccess);
					toast.show();
					
					// 刷新界面
					Thread getCommentSups = new Thread(new Runnable() {
						@Override
						public void run() {
					        try {
					            if (AppUtils.isNetworkAvailable(activity)) {
                                    // The shared list is refilled on the main thread through the
                                    // handler; message 0 then updates the empty state.
                                    replaceComments(adapter.refresh(null));
                                    AppUtils.sendMessage(messageHandler, 0);
								}else{
								    AppUtils.sendMessage(messageHandler, 2);
								}
							} catch (ApiException e) {
                                e.printStackTrace();
							}
						}
					});
					getCommentSups.start();

					break;
				// supportComment returned null; like message 6, a stored server message takes
				// precedence.
				case 8:
					String errorPraise = DrabeTro.getErrorMessage();
                    if (AppUtils.isEmpty(errorPraise)) {
                        toast.setText(R.string.SurportFailure);
                    } else {
                        toast.setText(errorPraise);
                        DrabeTro.setErrorMessage("");
                    }
                    toast.show();
					adapter.notifyDataSetChanged();
                    updateEmptyState();
					break;
				// Reporting returned null or threw; the stored server message is used first if
				// present.
				case 9:
                    String error = DrabeTro.getErrorMessage();
                    if (AppUtils.isEmpty(error)) {
                        toast.setText(R.string.ReportJUFailure);
                        toast.show();
                    } else {
                        toast.setText(error);
                        DrabeTro.setErrorMessage("");
                        toast.show();
                    }
					break;
				// Messages 10 to 12 are the other outcomes of cases 17 and 18: report succeeded,
				// like refused, report refused.
				case 10:
					toast.setText(R.string.ReportJUSuccess);
					toast.show();
					adapter.notifyDataSetChanged();
                    updateEmptyState();
					break;
				case 11:
					toast.setText(R.string.HadSurportFailure);
					toast.show();
					adapter.notifyDataSetChanged();
                    updateEmptyState();
					break;
				case 12:
					toast.setText(R.string.HadReportJUFailure);
					toast.show();
					break;
				// Topic id was 0, so no load was started; the loading view switches to failure and
				// a dialog explains why.
				case 13:
					loadingHelper.showFailure(false);
					blankImageButton.setVisibility(View.GONE);
					AppUtils.showDialog(activity , getString(R.string.WenXinTip), activity.getString(R.string.wrong_data_null));
					break;
				case 14:
					toast.setText(R.string.net_isnot_response);
					toast.show();
					break;
				case 15:
					toast.setText("请填写内容之后发表");
					toast.show();
					break;

				//处理PopupMenu事件
				case 16:
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0); // 强制隐藏软键盘
					break;
					
				// Popup item 0 (顶). The like is sent on a new thread with the selected comment id
				// and the current user id; null maps to 8, success to 7 and any other result to
				// 11, while an ApiException is only printed and sends no message.
				case 17:
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0); // 强制隐藏软键盘
		            
					new Thread(){
						@Override
						public void run() {
							try {
								ActionResult result = DrabeTro.getApi().supportComment(
                                        activity, entry.getCommentId(),
                                        userInfo.getUserId()
								);
								if(AppUtils.isNull(result)){
									AppUtils.sendMessage(messageHandler, 8);
								}else if(result.isSuccess()){
									AppUtils.sendMessage(messageHandler, 7);
								}else{
									AppUtils.sendMessage(messageHandler, 11);
								}
							} catch (ApiException e) {
                                e.printStackTrace();
							}
						}}.start();
					
					break;
					
				// Popup item 2 (举报). Same shape as case 17, but null or an ApiException maps to 9,
				// success to 10 and any other result to 12.
				case 18:
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0); // 强制隐藏软键盘
		            
					new Thread(){
						@Override
						public void run() {
							try {
								ActionResult result = DrabeTro.getApi().reportComment(
                                        activity, entry.getCommentId(),
                                        userInfo.getUserId()
								);
								if(AppUtils.isNull(result)){
									AppUtils.sendMessage(messageHandler, 9);
								}else if(result.isSuccess()){
									AppUtils.sendMessage(messageHandler, 10);
								}else{
									AppUtils.sendMessage(messageHandler, 12);
								}
							} catch (ApiException e) {
                                AppUtils.sendMessage(messageHandler, 9);
                            }
						}}.start();				
					break;

				case 19:
					toast.setText("没有更多数据");
					toast.show();
                    break;
				// No network when loading; both indicators are completed and updateFooterState
				// shows the failure view only when the list is empty.
				case 22:
					AppUtils.showToast(activity ,
                            activity.getString(R.string.net_isnot_response));
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					updateRefreshTime();
					updateFooterState();
					break;
				case 23:
					adapter.notifyDataSetChanged();
					updateFooterState();
					break;
					
				default:
				}
			}
	};
	
	/**
	 * Positions follow the order given to setItems in onCreate: 0 is 顶, 1 is 回复, 2 is 举报.
	 */
	AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {	
			switch(position){
			case 0:
				AppUtils.sendMessage(messageHandler, 17);
				break;
			case 1:
				inputLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);

				getCommentEditText().requestFocus();
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                
                // The reply target's comment id and author id are recorded here and read by the
                // send button's postComment call.
                replyCommentId = popupMenu.getSelectedComment().getCommentId();
                replyUserId = popupMenu.getSelectedComment().getUserId();
				break;
			case 2:
				AppUtils.sendMessage(messageHandler, 18);
				break;
			}
			// The menu is dismissed after every click, including positions not handled above.
			popupMenu.dismiss();
		}
	};
	
	/**
	 * onCreate passes the same EditText that is stored in contentEditText.
	 */
	public void setCommentEditText(EditText commentEditText) {
        this.commentEditText = commentEditText;
    }
	public EditText getCommentEditText() {
        return commentEditText;
    }

    /**
     * Author of the comment being replied to; the send button resets it to 0 when the login
     * setting is not 1.
     */
    int replyUserId = 0;
	private EditText commentEditText;

	/**
	 * Runs one page load per pull. doInBackground only fetches into loaded, and onPostExecute
	 * applies the rows on the main thread, clearing first for a reload from the top and appending
	 * for a load-more. The String[] result is always null.
	 */
	private class CommentLoadTask extends AsyncTask<Void, Void, String[]> {
		private List<ContentItem2> loaded;
		private boolean replace;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}
		@Override
		protected String[] doInBackground(Void... params) {			
			// Load more: a non-empty page is kept for appending and hasMore comes from the stored
			// page record; an empty or null page ends paging.
			if(!refreshFromTop){
				try {
					List<ContentItem2> comments2 = adapter.loadMore(null);
					if(!AppUtils.isNull(comments2) && comments2.size() > 0){
                        loaded = comments2;
						ListPage page10 = ColumnDao.queryPage(activity, -6, "" + topicId, "app:comment");
						hasMore = page10.hasMore();
					}else{
						hasMore = false;
					}
				} catch (ApiException e) {
                    e.printStackTrace();
				}
			}else{
				try{
					List<ContentItem2> comments2 = adapter.refresh(null);
					if(!AppUtils.isNull(comments2) && comments2.size() > 0){
						loaded = comments2;
						replace = true;
						ListPage page11 = ColumnDao.queryPage(activity, -6, "" + topicId, "app:comment");
							// The adapter's page is set to 2 each time the first page is reloaded.
							adapter.setPage(2);
						hasMore = page11.hasMore();
					}else{
						hasMore = false;
					}
				}catch(ApiException e){
			        // On failure loaded stays null, so onPostExecute leaves the list as it was and
			        // only the empty state is updated.
			        AppUtils.sendMessage(messageHandler, 0);
			    }
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			// A load that returned nothing keeps the existing rows; for example, a load-more
			// returning zero items changes nothing but hasMore.
			if (loaded != null) {
				if (replace) comments.clear();
				comments.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			// Always sent, so the loading view is hidden and the empty state is checked after
			// every load, successful or not.
			AppUtils.sendMessage(messageHandler, 0);

            refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMore);
			updateRefreshTime();

			super.onPostExecute(result);
		}
 
	}

  
    /**
     * Entry point for the first load and for the retry view; it asks the list to begin a pull-down
     * refresh (true, 50) rather than starting CommentLoadTask itself.
     */
    private void loadComments(){
		if (AppUtils.isNetworkAvailable(activity)) {
            loadingHelper.showLoading();
            refreshListView.doPullRefreshing(true, 50);
		} else {
            AppUtils.sendMessage(messageHandler, 22);
		}
    }

    private void updateRefreshTime() {
		String currentTime = DateUtil.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(currentTime);
	}

    /**
     * Called from worker threads. Posting to messageHandler keeps clear and addAll on the main
     * thread, and because the runnable is queued before any message the same thread sends next,
     * case 5 and case 0 see the new rows; a null list changes nothing.
     */
    private void replaceComments(final List<ContentItem2> fresh) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fresh != null) {
                    comments.clear();
                    comments.addAll(fresh);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hides the loading view; the blank "write a comment" button appears only for an empty list,
     * and the footer hint is blanked so no loading text shows under it.
     */
    private void updateEmptyState() {
        loadingHelper.hide();
        if (comments.size() > 0) {
            blankImageButton.setVisibility(View.GONE);
        } else {
            blankImageButton.setVisibility(View.VISIBLE);
            ((FooterLoadingLayout) refreshListView.getFooterLoadingLayout()).getmHintView().setText(" ");
        }
    }

    /**
     * Used after a network failure: the blank button is always hidden, and the failure view
     * appears only when there are no rows to show.
     */
    private void updateFooterState(){
    	blankImageButton.setVisibility(View.GONE);
		if (comments.size() > 0) {
			loadingHelper.hide();
		} else {
			loadingHelper.showFailure(true);
		}
    }
    
	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_comments;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        
        switch (v.getId()) {
        case R.id.cancel_btn:
        	inputmanger.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0); // 强制隐藏软键盘
            activity.finish();
            ActivityTransition.applyTransition(activity, 1);
            break;        	
        // The blank button invites a first comment; without a network it shows message 2 and the
        // editor stays closed.
        case R.id.comment_blank_imageBtn:
        	if (!AppUtils.isNetworkAvailable(activity)) {
        		AppUtils.sendMessage(messageHandler, 2);
        		return;
        	} 
        	inputLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			replyCommentId = 0;
			contentEditText.requestFocus();			
			
			inputmanger.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        	break;

        case R.id.re_content_with_imageView :
        	loadComments();
        	break;
        	        	
        case R.id.input_comment_edit:
        	inputLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			contentEditText.requestFocus();
			replyCommentId = 0;			
			
			inputmanger.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        	break;
        	
        // When the settings require login (value 1) and no user id is stored, the login screen
        // opens on the current intent, which keeps its extras, and nothing is posted; the typed
        // text stays in the editor.
        case R.id.comment_bottom_send_btn://发送评论 (用于事件回复和用户回复) 
        	int islogin = AppUtils.getSettings(activity).getLoginRequired();
        	if(islogin == 1){
        		UserInfo userInfo = AppUtils.getUserInfo(activity);
        		if(AppUtils.isEmpty(userInfo.getUserId())){
        			Intent intent1=getIntent();
        			intent1.setClass(activity, DrabeTroLoginActivity.class);
        			intent1.putExtra("isRegistActivity", 0);
        			activity.startActivity(intent1);
        			ActivityTransition.applyTransition(activity, 0);
        			return;
        		}
        	}else{
        		replyUserId = 0;
        	}
        	// Captured as final for the worker thread; empty text shows a toast and keeps focus
        	// without any network call.
        	final String content = contentEditText.getText().toString();
			if(AppUtils.isEmpty(content)){
				ToastUtil.show(activity,R.string.CommentContentNotNull);
				contentEditText.requestFocus();
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
        	// Posts with the current reply target. On success the reply id is reset and the list
        	// reloaded before message 5, and message 5 is still sent if that reload throws; a
        	// false result or an ApiException sends message 6.
        	new Thread(new Runnable(){
        		@Override
                public void run() {
					try {
                        boolean result = DrabeTro.getApi().postComment(
                                activity, topicId,
                                AppUtils.getUserInfo(activity).getUserId(),
                                replyCommentId,
								content,
                                replyUserId);
						if (result) {

							replyCommentId = 0;

							//刷新界面
                            try {
                                replaceComments(adapter.refresh(null));
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                            AppUtils.sendMessage(messageHandler, 5);
						} else {
                            AppUtils.sendMessage(messageHandler, 6);
						}
					} catch (ApiException e) {
                        e.printStackTrace();
                        AppUtils.sendMessage(messageHandler, 6);
					} 
				}
			}).start();
			
			break;

            // Closes the editor and discards the text; the keyboard is not hidden here.
            case R.id.comment_bottom_cancel_btn:
            	inputLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				contentEditText.setText("");
				break;
				
			          
		}
        
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so the window feature is requested before any content view
        // is set, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);                 
		super.onCreate(savedInstanceState);
		activity = this;
		IconFontUtil.init(activity);

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ActivityRegistry.register(this);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		
		// The popup is three quarters of the screen width; on a 1080-pixel-wide screen that is 810
		// pixels.
		popupMenu = new CommentPopupMenu(activity, dm.widthPixels * 3 /4);
		popupMenu.setItems(new String[]{"顶", "回复", "举报"});
		popupMenu.setOnItemClickListener(popupItemClickListener);
		
		findViewById(R.id.input_comment_edit).setOnClickListener(this);

		bottomLayout = findViewById(R.id.bottom_comment_layout);
		inputLayout = findViewById(R.id.input_comment_edit_layout);
		final TextView CancelBtn = (TextView) findViewById(R.id.comment_bottom_cancel_btn);
		IconFontUtil.setIcon(activity, CancelBtn, R.string.txicon_comment_cancel);
		CancelBtn.setOnClickListener(this);

		final TextView sureBtn = (TextView) findViewById(R.id.comment_bottom_send_btn);
		IconFontUtil.setIcon(activity, sureBtn, R.string.txicon_comment_sure);
		sureBtn.setOnClickListener(this);

		contentEditText = (EditText) findViewById(R.id.comment_bottom_Content);
        final MyRelativeLayout rootLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
        rootLayout.setActivity(activity);
        rootLayout.setEditText(contentEditText);
		setCommentEditText(contentEditText);
		
		blankImageButton = (ImageButton) findViewById(R.id.comment_blank_imageBtn);
		blankImageButton.setVisibility(View.GONE);
		blankImageButton.setOnClickListener(this);
		
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.CommentsList));

		TextView titlebackbtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelbtn = (TextView) findViewById(R.id.cancel_btn);

		titlebackbtn.setVisibility(View.GONE);
		
		IconFontUtil.setIconText(activity, cancelbtn,
				R.string.txicon_goback_btn);
		cancelbtn.setOnClickListener(this);

        // The loading view stays up until the first load ends or fails.
        loadingHelper = new LoadingHelper(activity, this);
        loadingHelper.showLoading();

		progressBar = (ProgressBar)findViewById(R.id.progressBar_up);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // The pull-up gesture is off and scroll loading is on.
        refreshListView.setPullLoadEnabled(false);//设置上拉刷新不可用
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each callback checks the network first, and refreshFromTop is set before execute
				// because doInBackground reads it.
				if(AppUtils.isNetworkAvailable(activity)){
					refreshFromTop = false;
					new CommentLoadTask().execute();
				}else{						
					AppUtils.sendMessage(messageHandler, 22);
				}
							
            }
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    refreshFromTop = true;
                    new CommentLoadTask().execute();
                } else {
                    AppUtils.sendMessage(messageHandler, 22);
                }
            }
        });
        updateRefreshTime();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View currentView,
					int postion, long id) {
				
				// The list position indexes comments directly, and the item is cast to
				// CommentEntry for the popup.
				final CommentEntry entry = (CommentEntry) comments.get(postion);
				popupMenu.setSelectedComment(entry);
				
				// The first visible row passes 0 to showAt; any other row passes its list
				// position.
				if(listView.getFirstVisiblePosition() == postion)
					popupMenu.showAt(currentView, 0);
				else
					popupMenu.showAt(currentView, postion);
			}
		});
		
		topicId = getIntent().getIntExtra("topicid", 0);
        comments = new ArrayList<ContentItem2>();
        // Built after comments exists so the adapter holds the same list the task and
        // replaceComments fill.
        adapter = new CommentAdapter(activity, activity, comments, topicId);
		listView.setAdapter(adapter);
		
		if(topicId != 0){
			loadComments();
		} else {
			AppUtils.sendMessage(messageHandler, 13);
		}
	}

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate.
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with transition 1, the same as the title back button; true is returned for
		// every key, so all key presses stop here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityTransition.applyTransition(activity, 1);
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
