/*
 * Shows one list row per GalleryGroup, with the cover loaded from its file path through the shared
 * image loader and a caption of the title and picture count. Rows are recycled through a holder
 * kept in the view tag.
 */
package com.drabetro.mobile.activity.pic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.DisplayOptions;
import com.drabetro.mobile.activity.pic.ImageListAdapter;
import com.drabetro.mobile.activity.pic.model.GalleryGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图库扫描出来的图片组适配器
 */
public class GalleryGroupAdapter extends ImageListAdapter<GalleryGroup> {
    /**
     * Built once per adapter from the shared DisplayOptions helper, not once per row.
     */
    private DisplayImageOptions displayOptions = DisplayOptions.buildOptions(1);


    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_gallerygroup, null);
            holder = new GroupHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_gallerygroup_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_gallerygroup_title);
            holder.icon = (TextView) convertView.findViewById(R.id.item_gallerygroup_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        imageLoader.displayImage("file://" + items.get(position).getCover(), holder.image, displayOptions);
        // getPaths must be non-null here, because its size is the count shown between the two
        // caption strings.
        holder.title.setText(items.get(position).getTitle() + context.getString(R.string.gallery_submit_left) + items.get(position).getPaths().size() + context.getString(R.string.gallery_submit_right));
        return convertView;
    }

    private class GroupHolder {
        private ImageView image;
        private TextView title;
        private TextView icon;
    }
}
