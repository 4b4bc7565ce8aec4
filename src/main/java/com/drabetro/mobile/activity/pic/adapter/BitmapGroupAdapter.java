/*
 * Shows one list row per ImageGroup: a cover bitmap already held in memory and a caption with the
 * group title and its image count. Rows are recycled, and the child views found on inflation are
 * cached in a holder kept in the view's tag.
 */
package com.drabetro.mobile.activity.pic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.ImageListAdapter;
import com.drabetro.mobile.model.holder.ImageGroup;

/**
 * Bitmap图片组列表adapter
 */
public class BitmapGroupAdapter extends ImageListAdapter<ImageGroup> {
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        BitmapGroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_gallerygroup, null);
            holder = new BitmapGroupHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_gallerygroup_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_gallerygroup_title);
            holder.icon = (TextView) convertView.findViewById(R.id.item_gallerygroup_icon);
            convertView.setTag(holder);
        } else {
            holder = (BitmapGroupHolder) convertView.getTag();
        }

        // The caption joins the title, the left string, the item count and the right string; a
        // group titled Camera with 12 items shows 12 between the two strings.
        holder.title.setText(items.get(position).getTitle() + context.getString(R.string.gallery_submit_left) + items.get(position).getItems().size() + context.getString(R.string.gallery_submit_right));

        if (items.get(position).getCover() != null) {
            holder.image.setImageBitmap(items.get(position).getCover());
        } else {
            holder.image.setImageResource(R.drawable.loading_more_default_bg);
        }
        return convertView;
    }

    private class BitmapGroupHolder {
        private ImageView image;
        private TextView title;
        private TextView icon;
    }
}
