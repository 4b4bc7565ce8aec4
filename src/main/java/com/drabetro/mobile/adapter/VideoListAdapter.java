/*
 * Pages a list of video items from the API client and binds each one to a row showing its
 * thumbnail, title and description. loadFirstPage fetches page 1. loadNextPage fetches the page
 * held in the page counter and advances it, stepping back when the result is empty so that the
 * same page is asked for again next time; setPage lets the caller set the counter directly.
 * getView recycles rows through a ViewHolder and loads the thumbnail from the network or from a
 * local file.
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
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.VideoItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseListAdapter {

	ApiClient api;
	Activity activity;
	private List<CacheableItem> videos;
	/**
	 * Next page to request; it starts at 2 because loadFirstPage covers page 1.
	 */
	private int page = 2;
	
	public VideoListAdapter(Activity activity,List<CacheableItem> videos) {
		super();

		this.activity = activity;
		this.videos = videos;
		api = DrabeTro.getApiClient();
	}

	public VideoItem getVideoItem(int position) {
		return (VideoItem) videos.get(position);
	}

	@Override
	public List<CacheableItem> loadFirstPage(CacheableItem categoryId)
			throws NoMoreDataException {
		// Requests page 1 of the live list with an empty string as the third argument.
		return api.getLiveList(activity,1, "");
	}

	@Override
	public List<CacheableItem> loadNextPage(CacheableItem item)
			throws NoMoreDataException {
		List<CacheableItem> videos = new ArrayList<CacheableItem>();
		// Post-increment sends the current page and then advances; with page 2, page 2 is fetched
		// and page becomes 3, and an empty result sets it back to 2 so the next call asks for page
		// 2 again.
		videos = api.getLiveList(activity,page++, "");
		if (videos.size() == 0) {
			page--;
		}
		return videos;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideoItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoItem videoItem = (VideoItem) videos.get(position);
		View view;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The thumbnail alignment from the app config picks the row layout, once per newly
			// inflated row.
			if ("right".equals(AppUtils.loadAppConfig(activity).getThumbAlign())) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.video_centerlist, null);
			} else {
				view = LayoutInflater.from(activity).inflate(
						R.layout.video_centerlist_imageview, null);
			}
			holder.headerLayout = (RelativeLayout) view
					.findViewById(R.id.news_content_header_layout);
			holder.content = (TextView) view
					.findViewById(R.id.news_list_item_content);
			holder.title = (TextView) view
					.findViewById(R.id.news_list_item_title);
			holder.commentCount = (TextView) view
					.findViewById(R.id.news_list_item_gentie);
			holder.playTime = (TextView) view.findViewById(R.id.playtime_tv);
			holder.playTimeLayout = (RelativeLayout) view
					.findViewById(R.id.playtime_tv_layout);
			holder.image = (ImageView) view
					.findViewById(R.id.news_content_header);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// An empty thumb hides the image and its frame; the other branch sets both back to
		// VISIBLE, which recycled rows need.
		if (AppUtils.isEmptyString(videoItem.getThumb())) {
			holder.image.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// A thumb containing http anywhere goes through the image loader with
				// weibo_default_pic in its options; any other value is treated as a local file
				// path and decoded downsampled only when the file exists.
				if (videoItem.getThumb().contains("http")) {
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(),
							videoItem.getThumb(), holder.image, AppUtils
									.buildExactDisplayOptions(
											R.drawable.weibo_default_pic));
				} else // 本地图片文件
				{
					File f = new File(videoItem.getThumb());
					if (f.exists()) {
						Bitmap defaultImg = ImageFileUtils
								.decodeSampledBitmap(f);
						holder.image.setImageBitmap(defaultImg);
					}
				}
			} catch (Exception e) {
				// Any exception in either path falls back to the image loader with the same thumb
				// value and options.
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(),
						videoItem.getThumb(), holder.image, AppUtils
								.buildExactDisplayOptions(
										R.drawable.weibo_default_pic));
			}
		}
		// Play time and comment count are hidden on every row.
		holder.playTime.setVisibility(View.GONE);
		holder.playTimeLayout.setVisibility(View.GONE);
		holder.commentCount.setVisibility(View.GONE);
		holder.title.setText(videoItem.getTitle());
		holder.content.setText(videoItem.getDescription());
		AppUtils.bindTextViews(holder.title, holder.content);
		// The title color comes from ContentDbFacade.hasNewsDeal for the item's content id,
		// queried on each bind so it follows the current database state.
		ThemeUtils.setTextColorBySelection(activity, ContentDbFacade.hasNewsDeal(
				(Context) activity, videoItem.getContentId()), holder.title);
		return view;
	}

	private class ViewHolder {
		TextView title;
		TextView content;
		TextView commentCount;
		TextView playTime;
		ImageView image;
		RelativeLayout playTimeLayout;
		RelativeLayout headerLayout;
	}
}
