/*
 * Paged list adapter for article rows of one category, fetched through getSurveyOrVoteList. Paging
 * works as in the activity list: page 1 from loadFirstPage, then pageIndex from 2 upward, stepping
 * back on an empty page. getView picks the row layout from the thumb-align config, shows a
 * thumbnail only when the description is non-empty, hides the comment count and mark, fills the
 * title and summary, and colours the title by whether ContentDbFacade reports the article as
 * already dealt with. The items list belongs to the caller and the loaders do not change it.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表适配器
 */
public class NewsListAdapter extends BaseListAdapter
{
	/**
	 * Next page to request; starts at 2 because page 1 comes from loadFirstPage.
	 */
	private int pageIndex;
	private List<CacheableItem> items;
	Activity activity;
	ApiClient api;
	/**
	 * Sent with every page request, so this adapter only ever loads one category.
	 */
	int categoryId;

	public NewsListAdapter(Activity activity, List<CacheableItem> items, int categoryId)
	{
		pageIndex = 2;
		this.activity = activity;
		api = DrabeTro.getApiClient();
		this.items = items;
		this.categoryId = categoryId;
	}

	public ArticleItem getNewsItem(int postion)
	{
		return (ArticleItem) items.get(postion);
	}

	@Override
	public List<CacheableItem> loadFirstPage(CacheableItem lastItem) throws NoMoreDataException
	{
		// lastItem is not used; the request is page 1 of categoryId with an empty string.
		return api.getSurveyOrVoteList(activity, 1, "", categoryId);
	}

	/**
	 * The item is not consulted; the comment view is hidden for every row.
	 */
	public void hideCommentCount(ArticleItem item, TextView comment)
	{
		comment.setVisibility(View.GONE);
	}

	@Override
	public List<CacheableItem> loadNextPage(CacheableItem lastItem) throws NoMoreDataException
	{
		List<CacheableItem> more = new ArrayList<CacheableItem>();
		// Post-increment: with pageIndex 2 this fetches page 2 and leaves 3; an exception leaves
		// the counter advanced.
		List<CacheableItem> tempmore = api.getSurveyOrVoteList(activity, pageIndex++, "", categoryId);

		// An empty page steps back, so the next call repeats the same page number.
		if (tempmore.size() == 0)
		{
			pageIndex--;
		}
		return tempmore;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getNewsItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ArticleItem item = (ArticleItem) items.get(position);
		NewsItemViewHolder holder = null;
		if (convertView == null)
		{
			holder = new NewsItemViewHolder();
			// The layout is chosen only when a row is first inflated: "right" gives centerlist,
			// and any other value, null included, gives the left-image layout. Recycled rows keep
			// the layout they were built with.
			if ( "right".equals(AppUtils.loadAppConfig(activity).getThumbAlign()) )
			{
				convertView = LayoutInflater.from(activity).inflate(R.layout.centerlist, null);
			}
			else
			{
				convertView = LayoutInflater.from(activity).inflate(R.layout.centerlist_left_imageview, null);
			}
			
			holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.news_content_header_layout);
			holder.content = (TextView) convertView.findViewById(R.id.news_list_item_content);
			holder.title = (TextView) convertView.findViewById(R.id.news_list_item_title);
			holder.comment = (TextView) convertView.findViewById(R.id.news_list_item_gentie);
			holder.mark = (TextView) convertView.findViewById(R.id.gentie_mark);
			// The mark is hidden once at inflation and never shown by this adapter.
			holder.mark.setVisibility(View.GONE);
			holder.image = (ImageView) convertView.findViewById(R.id.news_content_header);
			convertView.setTag(holder);
		}
		else
		{
			holder = (NewsItemViewHolder) convertView.getTag();
		}
		// Without a description there is no image, so both the image and its container are hidden.
		if (AppUtils.isEmptyString(item.getDescription()))
		{
			holder.image.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
		}
		else
		{
			try
			{
				// Any description containing "http" goes to the image loader; there is no
				// "offline" check here, unlike the slide adapters.
				if (item.getDescription().contains("http"))
				{
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), item.getDescription(), holder.image,
							AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
				}
				else
				{

					File file = new File(item.getDescription());
					// If the file is missing, the image view keeps whatever the recycled row
					// showed, though it is still made visible below.
					if (file.exists())
					{
						Bitmap bm = ImageFileUtils.decodeSampledBitmap(file);
						holder.image.setImageBitmap(bm);
					}

				}
			}
			catch (Exception e)
			{
				// Any exception while choosing or decoding the source passes the description to
				// the loader with the weibo_default_pic placeholder.
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), item.getDescription(), holder.image,
						AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
			}
			// Visibility is restored explicitly because a recycled row may have been hidden by an
			// item with no description.
			holder.image.setVisibility(View.VISIBLE);
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		hideCommentCount(item, holder.comment);
		holder.title.setText(item.getTitle());
		// The thumb field supplies the summary text, while the description supplies the image
		// location.
		holder.content.setText(item.getThumb());
		AppUtils.bindTextViews(holder.title, holder.content);

		// Looked up by getContentId2 on every bind, so the title colour follows the current read
		// state even for recycled rows.
		boolean hasReaded = ContentDbFacade.hasNewsDeal((Context) activity, item.getContentId2());
		ThemeUtils.setTextColorBySelection(activity, hasReaded, holder.title);
		return convertView;
	}

	private class NewsItemViewHolder
	{
		TextView title;
		TextView content;
		TextView comment;// 评论数量
		ImageView image;
		TextView mark;

		RelativeLayout headerLayout;
	}
}
