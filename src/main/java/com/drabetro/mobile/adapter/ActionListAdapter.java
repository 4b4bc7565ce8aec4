/*
 * Paged list adapter for entries of category "app:activity" fetched through ApiClient.
 * loadFirstPage always asks for page 1, while loadNextPage asks for pageIndex and advances it; the
 * counter starts at 2, so the first next-page call on a new adapter fetches page 2. Both loaders
 * return the fetched page and leave the items list alone; getCount and getView read only the list
 * passed to the constructor. Each row is sized from the screen width and shows a header image, a
 * title and an end marker.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SignActivity2;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表的适配器
 * 
 * 
 */
public class ActionListAdapter extends BaseListAdapter
{
	/**
	 * Next page number to request; starts at 2 because page 1 comes from loadFirstPage, and
	 * setPageIndex can set it back, for example after a refresh.
	 */
	private int pageIndex;
	/**
	 * The caller's list, not copied; every entry must be a SignActivity2, since getView and
	 * getActionItem cast to it.
	 */
	private List<CacheableItem> items;
	Activity activity;
	ApiClient api;
	

	public ActionListAdapter(Activity activity, List<CacheableItem> items)
	{
		pageIndex = 2;
		this.activity = activity;
		this.items = items;
		api = DrabeTro.getApiClient();
	}

	public SignActivity2 getActionItem(int postion)
	{
		return (SignActivity2) items.get(postion);
	}

	 @Override
	public List<CacheableItem> loadFirstPage(CacheableItem lastItem ) throws NoMoreDataException
	{
		// lastItem is not used; the request is always page 1 with an empty string, 0 and
		// "app:activity".
		return api.getClassifiedList(activity, 1, "", 0, "app:activity");
	}

	@Override
	public List<CacheableItem> loadNextPage(CacheableItem lastItem) throws NoMoreDataException
	{
		List<CacheableItem> more = new ArrayList<CacheableItem>();

		// Post-increment requests the current page and then advances: with pageIndex 3 this
		// fetches page 3 and leaves 4. If the call throws, the counter stays advanced.
		List<CacheableItem> tempmore = api.getClassifiedList(activity, pageIndex++, "", 0, "app:activity");
		
		// An empty page steps the counter back, so the next call asks for the same page again:
		// fetching page 3 empty leaves pageIndex at 3.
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
		return getActionItem(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SignActivity2 item = (SignActivity2) items.get(position);
		ActionItemViewHolder holder= null;
		// A new row is inflated only when there is no recycled view; its holder is kept in the
		// view's tag for reuse.
		if (convertView == null)
		{
			holder = new ActionItemViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.action_list_item, null);
			// Both width and height come from the screen width; on a 720 pixel wide screen each row
			// is 720 by 540.
			int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth*3/4));
			holder.title = (TextView) convertView.findViewById(R.id.action_title);
			holder.endTitle=(TextView) convertView.findViewById(R.id.action_title_end);
			holder.header = (ImageView) convertView.findViewById(R.id.action_content_header);
			// FIT_XY stretches the image to fill the fixed row box.
			holder.header.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ActionItemViewHolder) convertView.getTag();
		}
		 
		// The item's description supplies the image location; action_default_image is the
		// placeholder.
		AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), item.getDescription(), holder.header,
				AppUtils.buildDisplayOptions(R.drawable.action_default_image,0));

		holder.title.setText(item.getTitle());
		// Visibility is set in both branches because a recycled row keeps whatever the previous
		// item left.
		if (item.isEnd())
		{
			holder.endTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.endTitle.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ActionItemViewHolder
	{
		TextView title;
		TextView endTitle;
		ImageView header;
	}
}
