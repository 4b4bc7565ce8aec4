/*
 * Gallery adapter that shows full-size slide images, without titles, from a per-instance slides
 * list. The list comes from the three-argument constructor or from direct assignment to the public
 * field. The image location is each slide's thumb: remote strings go to the image loader, others
 * are decoded from a local file, and any exception falls back to the loader with the slide_default
 * placeholder. A Handler refreshes the adapter on message code 0.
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
import com.drabetro.mobile.model.ContentItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;

import java.io.File;
import java.util.List;

/**
 * 轮播图片适配器
 * 
 * 
 */
public class NewsPageSlidesAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Public and per instance; the one-argument constructor leaves it null, so it must be assigned
	 * before the gallery calls getCount.
	 */
	public List<ContentItem> slides;
	/**
	 * Self reference used by the handler for notifyDataSetChanged.
	 */
	private NewsPageSlidesAdapter adapter;
	Activity activity;

	public NewsPageSlidesAdapter(Context context)
	{
		this.context = context;
		adapter = this;
	}

	public NewsPageSlidesAdapter(Context context, Activity activity, List<ContentItem> slides)
	{
		this.context = context;
		adapter = this;
		this.slides = slides;
		this.activity = activity;
	}

	/**
	 * Only message code 0 refreshes; the Handler is bound to the looper of the thread that builds
	 * the adapter.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				adapter.notifyDataSetChanged();
			}
			
			super.handleMessage(msg);
		}
	};
	
	public int getCount()
	{
		return slides.size();
	}

	public Object getItem(int postion)
	{
		// The modulo wraps positions onto the list: with 3 slides, position 4 gives slide 1.
		return slides.get(postion % slides.size());
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int postion, View convertView, ViewGroup arg2)
	{
		NewsPageSlideViewHolder holder = null;
		if (convertView == null)
		{
			holder = new NewsPageSlideViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.slide_pagegallery_item, null);

			// MATCH_PARENT makes each slide fill the gallery.
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.image = (ImageView) convertView.findViewById(R.id.pagegallery_item_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (NewsPageSlideViewHolder) convertView.getTag();
		}

		// An empty list returns the row untouched, so a recycled view keeps its previous image.
		if (slides.size() != 0)
		{
			ContentItem obj = slides.get(postion % slides.size());
			// The scale type is set before loading, so it applies to both the loader and the
			// decoded bitmap.
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

			try
			{
				// The slide's image is its thumb: only thumbs with "http" and without "offline" are
				// loaded remotely; the rest are read as file paths.
				if (obj.getThumb().contains("http") && !obj.getThumb().contains("offline"))
				{
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), obj.getThumb(), holder.image,
							AppUtils.buildExactDisplayOptions(R.drawable.slide_default));
				}
				else
				{
					File file = new File(obj.getThumb());
					// A missing file leaves the image view unchanged, so a recycled row can still
					// show an earlier slide.
					if (file.exists())
					{
						Bitmap bm = ImageFileUtils.decodeSampledBitmap(file);
						holder.image.setImageBitmap(bm);
					}
				}
			}
			catch (Exception e)
			{
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), obj.getThumb(), holder.image,
						AppUtils.buildExactDisplayOptions(R.drawable.slide_default));
			}
		}
		
		return convertView;
	}

	class NewsPageSlideViewHolder
	{
		ImageView image;
	}
}
