/*
 * Gallery adapter that shows slide images with titles from a static slides list shared by every
 * instance, which must be assigned before the gallery asks for a count. For each row the image
 * location is the slide's description: strings containing "http" but not "offline" go to the image
 * loader, others are read as local files and decoded. Any exception in that step sends the same
 * string to the image loader with the slide_default placeholder. A Handler refreshes the adapter
 * when it receives message code 0.
 */
package com.drabetro.mobile.adapter;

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
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ContentItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;

import java.io.File;
import java.util.List;

/**
 * 新闻图片轮播适配器
 * 
 * 
 */
public class NesPage_imagesAdapter extends BaseAdapter
{
	/**
	 * Static, so every instance reads the same list; it must be non-null before getCount runs.
	 */
	public static List<ContentItem> slides;
	private Context context;

	/**
	 * Self reference used by the handler to call notifyDataSetChanged.
	 */
	private NesPage_imagesAdapter adapter;

	public NesPage_imagesAdapter(Context context)
	{
		this.context = context;
		adapter = this;
	}

	/**
	 * Only message code 0 triggers a refresh; other codes are passed to the base handler. The
	 * Handler is bound to the looper of the thread that builds the adapter.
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
		// The modulo maps a position onto the list: with 5 slides, position 7 gives slide 2. An
		// empty list makes this divide by zero.
		return slides.get(postion % slides.size());
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int postion, View convertView, ViewGroup arg2)
	{
		NesPageViewHolder holder = null;
		if (convertView == null)
		{
			holder = new NesPageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pagegallery_item, null);

			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			holder.image = (ImageView) convertView.findViewById(R.id.pagegallery_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.pagegallery_item_title);
			convertView.setTag(holder);
		}
		else
		{
			holder = (NesPageViewHolder) convertView.getTag();
		}

		// With an empty list the row is returned unchanged, so a recycled view keeps its old title
		// and image.
		if (slides.size() != 0)
		{
			ContentItem obj = slides.get(postion % slides.size());
			holder.title.setText(obj.getTitle());

			try
			{
				if (obj.getDescription().contains("http") && !obj.getDescription().contains("offline"))
				{
					AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), obj.getDescription(), holder.image,
							AppUtils.buildExactDisplayOptions(R.drawable.slide_default));
				}
				else
				{
					File file = new File(obj.getDescription());
					// If the file is missing the image view is left as it was.
					if (file.exists())
					{
						Bitmap bm = ImageFileUtils.decodeSampledBitmap(file);
						holder.image.setImageBitmap(bm);
					}
				}
			}
			catch (Exception e)
			{
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), obj.getDescription(), holder.image,
						AppUtils.buildExactDisplayOptions(R.drawable.slide_default));
			}

			// Applied after the image is set, so it covers both the loader and the decoded bitmap.
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		return convertView;
	}

	class NesPageViewHolder
	{
		ImageView image;
		TextView title;
	}

}
