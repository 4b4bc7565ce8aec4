package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroWeiboPics;
import com.drabetro.mobile.model.ImageInfo;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;

/**
 * Grid of weibo picture thumbnails. Tapping a cell opens the picture viewer at that picture.
 */
public class WeiboPicAdapter extends BaseAdapter {

	ArrayList<ImageInfo> pics;
	private Activity activity;

	public WeiboPicAdapter(Activity context, ArrayList<ImageInfo> pics){
		this.activity = context;
		this.pics = pics;
	}
	public ImageInfo getPic(int position) {
		return pics.get(position);
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
	    return getPic(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageInfo pic=pics.get(position);
		// A fresh view is inflated on every call and convertView is ignored, so no recycled state
		// has to be reset.
		convertView = LayoutInflater.from(activity).inflate(R.layout.activity_app_weibo_gridview_item,null);
		ImageView iv = (ImageView) convertView.findViewById(R.id.baoliao_gridview_item_image);
		
		AppUtils.displayImageIfAllowed(
				AppUtils.getImageLoader(),
				pic.getThumbJpg(),
				iv,
				AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
			
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, DrabeTroWeiboPics.class);
				Bundle b = new Bundle();
				// The whole list is passed with the tapped position, which the viewer opens at.
				// The list must be Serializable to go into the Bundle.
				b.putSerializable("listItem", pics);
				b.putInt("position", position);
				intent.putExtras(b);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

}
