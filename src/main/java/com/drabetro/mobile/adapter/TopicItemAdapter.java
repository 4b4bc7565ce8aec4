/*
 * Adapts a caller-supplied list of articles in one category for a paged list view, fetching pages
 * through the shared ApiClient with a search key and, after the first page, an extra key. Row
 * views come from NewsItemViews.createNewsItemForMode in left- or right-thumbnail mode, cached in
 * leftLayout by updateLayoutMode, which the constructor calls and callers can call again. Each
 * bound row gets a click listener that opens the article detail screen and switches the title to
 * the selected colour.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.cmsview.second.CmsLinearLayout;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicItemAdapter extends BaseListAdapter {

	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 列表对象
	 */
	private List<CacheableItem> items;
	/**
	 * Next page for loadNextPage; page 1 belongs to loadFirstPage.
	 */
	private int pageIndex = 2;
	Activity activity;
	ApiClient contentApi; 
	int categoryId;
	String searchKey ;
	String extraKey;
	boolean enabled = true;
	/**
	 * Mirrors the configured thumbnail alignment; written by updateLayoutMode and read in getView.
	 */
	boolean leftLayout = true;
	public TopicItemAdapter(Activity act,Context context, List<CacheableItem> items, int inCategoryId, String inextraKey, String searchKey) {
		this.context = context;
		this.items = items;
		this.activity = act;
		contentApi = DrabeTro.getApiClient();
		this.categoryId = inCategoryId;
		this.searchKey = searchKey;
		this.extraKey = inextraKey;
		updateLayoutMode();
	}
	

	
	public ArticleItem getItemAt(int position) {
		 
		return  (ArticleItem) items.get(position);
	}
	
	@Override
	public List<CacheableItem> loadFirstPage(CacheableItem lastItem) throws NoMoreDataException {
		List<CacheableItem> result = new ArrayList<CacheableItem>();
		// Page 1 is requested with an empty extra key, unlike later pages which pass extraKey.
		return contentApi.getContentList(activity, categoryId, 1, searchKey, "");
	}
	 
	 
	/**
	 * Any alignment other than "right", including null, means the left layout.
	 */
	public void updateLayoutMode()
	{
		String layout = AppUtils.loadAppConfig(activity).getThumbAlign();
		if ("right".equals(layout)) {
			leftLayout = false;
		} else {
			leftLayout = true;
		}
	}
	
	 
	@Override
	public List<CacheableItem> loadNextPage(CacheableItem lastItem) throws NoMoreDataException {
		List<CacheableItem> result = new ArrayList<CacheableItem>();
		// Requests the current pageIndex and then advances it on every call, e.g. 2 is fetched and
		// the counter becomes 3.
		return contentApi.getContentList(activity, categoryId, pageIndex++, searchKey, extraKey);
	}
 
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position; 
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ArticleItem article = (ArticleItem) items.get(position);
		// convertView is passed through for reuse, and the result is cast to CmsLinearLayout, so
		// the factory must return one.
		CmsLinearLayout tmpView =  (CmsLinearLayout) NewsItemViews.createNewsItemForMode(activity, article, convertView, true, leftLayout);
		
		TextView vt = tmpView.getTextView();
		// Colour depends on hasNewsDeal for this article's contentId2.
		ThemeUtils.setTextColorBySelection(activity, ContentDbFacade.hasNewsDeal(activity, article.getContentId2()), vt);
		tmpView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("offlilne", false);
				intent.putExtra("contentid", article.getContentId2());
				intent.putExtra("mDrabeTroItemBase", article);
				// Items with model id 1 open even offline; others need a network connection,
				// otherwise a message goes to setPageName.
				if(article.getModelId() == 1 || AppUtils.isNetworkConnected(activity)){
					ShareHelper.startDetailActivity(activity, intent, article.getModelId());
					ShareHelper.applyTransition(activity, 0);
				}else{
					AppUtils.setPageName(activity, "网络不给力，请稍后重试");
				}
				// The title takes the selected colour after any tap, including one that could not
				// open the detail screen.
				ThemeUtils.setTextColorBySelection(activity, true, vt);
			}
		});
		
		return tmpView;
	}
}
