/*
 * Adapts a caller-supplied list of VideoItem2 entries for a paged video list, fetching pages
 * through the shared ApiClient and binding thumbnail, title, summary and a formatted play time.
 * typeId is parsed to an integer for every request, so it must hold a numeric string.
 * loadFirstPage asks for page 1, while loadNextPage uses and advances pageIndex, rolling it back
 * when a page comes back empty; setPageIndex lets callers reposition it. getView inflates one of
 * two layouts by thumbnail alignment on first use and reuses the tagged holder afterwards.
 */
package com.drabetro.mobile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.VideoItem2;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class VideoListAdapter2 extends BaseListAdapter {

	/**
	 * 列表对象
	 */
	private  List<CacheableItem> items;
	/**
	 * Next page to request; starts at 2 since loadFirstPage fetches page 1.
	 */
	private int pageIndex = 2;
	Activity activity;
	ApiClient contentApi;
	/** -1 asks getVideoList for the videos of every class. */
	private String typeId = "-1";

	public VideoListAdapter2(Activity act, List<CacheableItem> items) {
		this.items = items;
		this.activity = act;
		contentApi = DrabeTro.getApiClient();
	} 

	public VideoItem2 getItemAt(int position) {

		return (VideoItem2) items.get(position);
	}

	@Override
	public List<CacheableItem> loadFirstPage(CacheableItem lastItem)
			throws NoMoreDataException {
		// Integer.valueOf throws NumberFormatException if typeId is not numeric.
		return contentApi.getVideoList(activity, 1,
				"", Integer.valueOf(typeId));
	}
  
	/**
	 * The comment count is hidden for every row; the play-time badge shows only for a positive
	 * play time.
	 */
	public void updateDetailViews(VideoItem2 contentItem, TextView commentView,
			TextView playtimeView ,RelativeLayout playtimeLayout) {
		commentView.setVisibility(View.GONE);
	 
		// The badge layout and its text view are toggled together, so a recycled row never shows
		// one without the other.
		if (contentItem.getPlayTime() > 0) {
			playtimeLayout.setVisibility(View.VISIBLE);
			playtimeView.setVisibility(View.VISIBLE);
			playtimeView.setText(   AppUtils.formatMinutesSeconds(contentItem.getPlayTime()));
		} else {
			playtimeView.setVisibility(View.GONE);
			playtimeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public List<CacheableItem> loadNextPage(CacheableItem lastItem)
			throws NoMoreDataException {
		List<CacheableItem> result = new ArrayList<CacheableItem>();
		// Post-increment: the current page is requested and the counter moves on, e.g. page 2 is
		// fetched and pageIndex becomes 3.
		result = contentApi.getVideoList(activity, pageIndex++, "", Integer.valueOf(typeId));
		// An empty page undoes the increment so the same page is asked for next time, e.g. page 3
		// returns nothing and pageIndex goes from 4 back to 3.
		if (result.size() == 0)
			pageIndex--;
		return result;
	}

	public void setPageIndex(int page) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;

		VideoItem2 contentItem = (VideoItem2) items.get(position);
		// The layout is chosen only at inflation; recycled rows keep the one they were first
		// given.
		if (convertView == null) {
			holder = new VideoViewHolder();
			String layout = AppUtils.loadAppConfig(activity).getThumbAlign();
			// Only "right" selects video_centerlist; any other value, including null, picks the
			// left-image variant.
			if ("right".equals(layout)) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.video_centerlist, null);
			} else {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.video_centerlist_imageview, null);
			}

			holder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.news_content_header_layout);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.news_list_item_content);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.news_list_item_title);
			holder.commentView = (TextView) convertView
					.findViewById(R.id.news_list_item_gentie);			
			holder.playtimeView = (TextView) convertView
					.findViewById(R.id.playtime_tv);
			holder.playtimeLayout = (RelativeLayout) convertView
					.findViewById(R.id.playtime_tv_layout);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.news_content_header);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		// The image and its layout are hidden together when there is no thumbnail, and both are
		// made visible again for rows that have one, since rows are recycled.
		if (AppUtils.isEmptyString(contentItem.getThumb())) {
			holder.imageView.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
		} else {

			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// A thumb containing "http" goes through the image loader with the default
				// picture; any other value is read as a local path and decoded only if the file
				// exists.
				if (contentItem.getThumb().contains("http")) {
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(),
							contentItem.getThumb(), holder.imageView,
							AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
				} else {
					File file = new File(contentItem.getThumb());
					if (file.exists()) {
						Bitmap bitmap = ImageFileUtils.decodeSampledBitmap(file);
						holder.imageView.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				// Any exception while loading falls back to the image loader with the default
				// picture.
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(),
						contentItem.getThumb(), holder.imageView,
						AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
			}
		}

		updateDetailViews(contentItem, holder.commentView,  holder.playtimeView,holder.playtimeLayout);
		holder.titleView.setText(contentItem.getTitle());
		holder.contentView.setText(contentItem.getSummary());
		AppUtils.bindTextViews(holder.titleView, holder.contentView);
		// Title colour depends on hasNewsDeal for this video's contentId2.
		ThemeUtils.setTextColorBySelection(activity, ContentDbFacade.hasNewsDeal(activity, contentItem.getContentId2()), holder.titleView);
		return convertView;
	}

	/**
	 * Caches a row's child views, stored as the row's tag; imageLayout and playtimeLayout are
	 * shown and hidden alongside imageView and playtimeView.
	 */
	private class VideoViewHolder {
		TextView contentView, titleView, commentView ,playtimeView;
		ImageView imageView;// 缩略图
		RelativeLayout playtimeLayout;
		RelativeLayout imageLayout;
	}	
}
