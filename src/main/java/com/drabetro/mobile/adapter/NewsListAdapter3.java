/*
 * Adapts a caller-supplied list of special items for a paged list view, fetching pages of specials
 * through the shared ApiClient and binding each row's thumbnail, title and description.
 * loadFirstPage asks for page 1, while loadNextPage reads and advances the pageIndex counter,
 * which starts at 2 and can be repositioned with setPageIndex. getView recycles rows through a
 * holder stored as the view tag, choosing one of two layouts by the configured thumbnail alignment
 * only when a row is first inflated. The items list is kept by reference, so its current contents
 * decide the count and every row.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SpecialItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter3 extends BaseListAdapter {

	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 列表对象
	 */
	private List<CacheableItem> items;
	/**
	 * Next page to request; page 1 is fetched by loadFirstPage, so paging resumes at 2.
	 */
	private int pageIndex = 2;
	Activity activity;
	ApiClient contentApi; 
	String keyword;
	
	public NewsListAdapter3(Activity act,Context context, List<CacheableItem> items, String inkeyword) {
		this.context = context;
		this.items = items;
		this.activity = act;
		contentApi = DrabeTro.getApiClient();
		this.keyword = inkeyword;
	}
	

	
	/**
	 * Casts the entry at position to ArticleItem, so a ClassCastException follows if the entry is
	 * not one.
	 */
	public ArticleItem getItemAt(int position) {
		 
		return  (ArticleItem) items.get(position);
	}
	
	@Override
	public List<CacheableItem> loadFirstPage(CacheableItem lastItem) throws NoMoreDataException {
		// Ignores lastItem and requests page 1 of specials with an empty string argument.
		return contentApi.getSpecialList(activity, 1,"");
	}
	
	/**
	 * Both comment views are hidden for every row; contentItem is not consulted.
	 */
	public void hideCommentViews(SpecialItem contentItem, TextView commentView, 
			TextView commentMarkView)
	{
		commentView.setVisibility(View.GONE);
		commentMarkView.setVisibility(View.GONE);
	}
	 
	 
	@Override
	public List<CacheableItem> loadNextPage(CacheableItem lastItem) throws NoMoreDataException {
		List<CacheableItem> result = new ArrayList<CacheableItem>();
		// Post-increment: the request uses the current pageIndex and the counter then moves on,
		// e.g. page 2 is fetched and pageIndex becomes 3.
		result = contentApi.getSpecialList(activity, pageIndex++, "");
		// An empty page rolls the counter back so the next call asks for the same page again
		// instead of skipping past it; e.g. page 3 returns nothing and pageIndex goes from 4 back
		// to 3.
		if (result.size()==0) pageIndex--;
		return result;
	}
	
	public void setPageIndex(int page)
	{
		pageIndex = page;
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
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder;
		
		SpecialItem contentItem = (SpecialItem) items.get(position);
		// Only a fresh row reads the config and inflates, so a recycled row keeps the layout it
		// was first inflated with even if the alignment setting changes later.
		if (convertView == null) {
			holder = new NewsViewHolder();
			String layout = AppUtils.loadAppConfig(activity).getThumbAlign();
			if ("right".equals(layout)) {
					// Only "right" picks centerlist; any other value, including null, falls to the
					// left-image layout.
					convertView = LayoutInflater.from(context).inflate(R.layout.centerlist, null);
			} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.centerlist_left_imageview, null);
			} 
			
			holder.contentView = (TextView) convertView
					.findViewById(R.id.news_list_item_content);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.news_list_item_title);
			holder.commentView = (TextView) convertView
					.findViewById(R.id.news_list_item_gentie);
			holder.commentMarkView = (TextView) convertView
					.findViewById(R.id.gentie_mark);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.news_content_header);
			// The holder tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}
		// Rows without a thumbnail hide the image view, and the else branch must make it visible
		// again because a recycled row may have hidden it.
		if (AppUtils.isEmptyString(contentItem.getThumb())) {
			holder.imageView.setVisibility(View.GONE);
		} else {
			
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// Thumbs containing "http" load through the shared image loader; anything else is
				// treated as a local file path and decoded directly.
				if ( contentItem.getThumb().contains("http")) {
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(),contentItem.getThumb(), holder.imageView,  AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
				} else {
					File file = new File(contentItem.getThumb());
					// A missing local file leaves the image view as it was.
					if (file.exists()) {
						Bitmap bitmap = ImageFileUtils.decodeSampledBitmap(file);
						holder.imageView.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				// Any exception in the branches above falls back to the image loader with the
				// default picture.
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(),contentItem.getThumb(), holder.imageView,  AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
			}
		}
		
		hideCommentViews(contentItem, holder.commentView, holder.commentMarkView);
		holder.titleView.setText(contentItem.getTitle());
		holder.contentView.setText(contentItem.getDescription());
		AppUtils.bindTextViews(holder.titleView, holder.contentView);
		// Title colour depends on ContentDbFacade.hasNewsDeal for this item's contentId2.
		ThemeUtils.setTextColorBySelection(activity, ContentDbFacade.hasNewsDeal(activity, contentItem.getContentId2()), holder.titleView);
		return convertView;
	}

	/**
	 * Caches a row's child views; attached to the row as its tag in getView.
	 */
	private class NewsViewHolder {
		TextView contentView, titleView, commentView, commentMarkView;
		ImageView imageView;// 缩略图
	}
}
