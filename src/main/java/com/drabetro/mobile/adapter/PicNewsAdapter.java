/*
 * Shows picture items in a list, each row a ScaleImageView thumbnail sized from the item's width
 * and height plus a title. Items live in the adapter's own LinkedList, filled by addItems and
 * emptied by clearItems. Thumbnails load asynchronously through the Universal Image Loader
 * singleton with options built once in the constructor. Tapping a thumbnail while the network is
 * connected hands the whole item list to PullToRefreshSampleActivity and opens the group-picture
 * detail screen with the tapped position; when offline it passes the net_isnot_response string to
 * AppUtils.setPageName instead.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroGroupPicsNewsDetail;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.mobile.picture.pull.ScaleImageView;
import com.drabetro.mobile.picture.view.XListView;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.LinkedList;
import java.util.List;

public class PicNewsAdapter extends BaseAdapter {

	private LinkedList<PictureItem> items;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader = null;
	private Activity activity;
	
	public PicNewsAdapter(Activity act, XListView listView) {
		this.activity = act;
		items = new LinkedList<PictureItem>();
		initDisplayOptions(); 
	}

	private void initDisplayOptions() {
		// Empty or failed URIs show the default picture; resetViewBeforeLoading clears a recycled
		// view before the new image arrives, and RGB_565 uses two bytes per pixel instead of four.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic)
				.showImageOnFail(R.drawable.weibo_default_pic)
				.resetViewBeforeLoading()
				.cacheOnDisc() //cache to disc
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// The singleton must already be configured before displayImage is called in getView.
		imageLoader = ImageLoader.getInstance();
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Appends to the existing entries; the parameter shadows the field, hence this.items.
	 */
	public void addItems(List<PictureItem> items) {
		this.items.addAll(items);
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		PicViewHolder holder;
		final PictureItem item = items.get(position);
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pull_new_infos_list, null);
			holder = new PicViewHolder();
			holder.thumbnailView = (ScaleImageView) view
					.findViewById(R.id.news_pic);
			holder.titleView = (TextView) view.findViewById(R.id.news_title);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (PicViewHolder) view.getTag();
		}
		// Width and height are set on every bind, so a recycled view never keeps the previous
		// item's dimensions.
		holder.thumbnailView.setImageWidth(item.getWidth());
		holder.thumbnailView.setImageHeight(item.getHeight());
		// A new listener is set on each bind so the captured position and item belong to the
		// current row.
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ( AppUtils.isNetworkConnected(activity)) {
					Intent intent = new Intent();
					// The extra named contentid carries the list position, not a content id.
					intent.putExtra("contentid", position);
					// The list is set statically before the activity starts, so the position extra
					// has a list to index into.
					PullToRefreshSampleActivity.setItems(items);
					intent.setClass(activity, DrabeTroGroupPicsNewsDetail.class);
					activity.startActivity(intent);
					ShareHelper.applyTransition(activity, 0);
				} else {
					AppUtils.setPageName(activity, activity.getResources().getString(R.string.net_isnot_response));
				}
			}
		});
		holder.titleView.setText(item.getTitle());

		// UIL
		imageLoader.displayImage(item.getThumb(), holder.thumbnailView, displayOptions);
		return view;
	}

	class PicViewHolder {
		ScaleImageView thumbnailView;
		TextView titleView;
	}

}
