/*
 * Gallery adapter that shows special-topic images from a static items list, which every instance
 * shares and whose entries must be SpecialItem. The three-argument constructor replaces that
 * shared list; the one-argument constructor keeps whichever list was set last. The image location
 * is the item's description: strings containing "http" go to the image loader with the
 * weibo_default_pic placeholder, others are decoded from a local file, and any exception falls
 * back to the loader. A Handler refreshes on message code 0 only when the self reference has been
 * set.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SpecialItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;

import java.io.File;
import java.util.List;

/**
 * 专题图片滚动适配器
 * 
 * 
 */
public class SpecialPage_imagesAdapter extends BaseAdapter
{
	/**
	 * Static, so assigning it through the three-argument constructor changes the list for every
	 * instance.
	 */
	public static List<CacheableItem> items;
	private Context context;
	/**
	 * Set only by the one-argument constructor; the three-argument constructor leaves it null.
	 */
	private SpecialPage_imagesAdapter adapter;

	Activity activity;

	public SpecialPage_imagesAdapter(Context context)
	{
		this.context = context;
		adapter = this;
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The null check means that, for an adapter built with the three-argument constructor,
			// code 0 causes no refresh.
			if (msg.what == 0 && adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	public SpecialPage_imagesAdapter(Context context, Activity activity, List<CacheableItem> itemList)
	{
		this.context = context;
		// Replaces the shared list, not a per-instance copy.
		items = itemList;
		this.activity = activity;

	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int postion)
	{
		// Throws ClassCastException if an entry is not a SpecialItem.
		return (SpecialItem) items.get(postion % items.size());
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int postion, View convertView, ViewGroup arg2)
	{
		SpecialPageViewHolder holder = null;
		if (convertView == null)
		{
			holder = new SpecialPageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pagegallery_item, null);

			// MATCH_PARENT makes each image fill the gallery.
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.image = (ImageView) convertView.findViewById(R.id.pagegallery_item_image);

			convertView.setTag(holder);
		}
		else
		{
			holder = (SpecialPageViewHolder) convertView.getTag();
		}

		// There is no empty check here: postion % items.size() divides by zero on an empty list,
		// so items must be non-empty whenever getView runs; getCount returns 0 in that case.
		SpecialItem obj = (SpecialItem) items.get(postion % items.size());
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		try
		{
			// Any description containing "http" is loaded remotely, with no "offline" check.
			if (obj.getDescription().contains("http"))
			{
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), obj.getDescription(), holder.image,
						AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
			}
			else
			{
				File file = new File(obj.getDescription());
				// If the file is missing, the image view keeps its previous content.
				if (file.exists())
				{
					Bitmap bm = ImageFileUtils.decodeSampledBitmap(file);
					holder.image.setImageBitmap(bm);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception in the branch above passes the description to the image loader.
			AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), obj.getDescription(), holder.image,
					AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
		}

		return convertView;
	}

	class SpecialPageViewHolder
	{
		ImageView image;
	}

}
