/*
 * Shows a grid of square thumbnails for picture file paths, and each one can be toggled through
 * its select icon. Images load asynchronously through the shared image loader. The selection list
 * is held by reference, so when the listener changes it and the adapter redraws, the highlights
 * follow. Cell size is worked out once from the screen width so that three cells fit across.
 */
package com.drabetro.mobile.activity.pic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.ImageListAdapter;
import com.drabetro.mobile.activity.pic.fragment.GalleryItemFragment.OnItemSelectListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库扫描出来的图片预览adapter
 */
public class PictureAdapter extends ImageListAdapter<String> {
    /**
     * Thumbnail settings: placeholders while loading, for an empty URI and on failure, memory
     * caching, exact scaling, and RGB_565 bitmaps, which use two bytes per pixel instead of four.
     * resetViewBeforeLoading(false) keeps the old picture on a recycled cell until the new one
     * arrives.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                                                                        .showImageOnLoading(R.drawable.loading_more_default_bg)
                                                                        .showImageForEmptyUri(R.drawable.loading_more_default_bg)
                                                                        .showImageOnFail(R.drawable.loadfail_more_default_bg)
                                                                        .cacheInMemory(true)
                                                                        .considerExifParams(true)
                                                                        .imageScaleType(ImageScaleType.EXACTLY)
                                                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                                                        .considerExifParams(true)
                                                                        .resetViewBeforeLoading(false)
                                                                        .displayer(new SimpleBitmapDisplayer())
                                                                        .build();

    private OnItemSelectListener listener;
    /**
     * The caller's own list, not a copy. It must be non-null before any cell is drawn.
     */
    private List<String> selected;
    private int thumbSize;

    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {

        PictureHolder holder;
        if (convertView == null) {
            holder = new PictureHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_picturelist, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_picturelist_image);
            holder.select = (ImageView) convertView.findViewById(R.id.item_picturelist_select);
            holder.background = convertView.findViewById(R.id.item_picturelist_bg);
            convertView.setTag(holder);

            if (thumbSize == 0) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // With a 1080 px wide screen and a dimension of 10 px, (1080 - 4 * 10) / 3 =
                // 346.67, which is truncated to 346.
                float size = wm.getDefaultDisplay().getWidth() - 4 * context.getResources().getDimension(R.dimen.DIMEN_10PX);
                thumbSize = (int) (size / 3);
            }

            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            // The cast requires both views to be children of a RelativeLayout. The size is applied
            // only on inflation, because recycled cells already have it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            layoutParams.height = thumbSize;
            layoutParams.width = thumbSize;
            holder.image.setLayoutParams(layoutParams);

            params = holder.background.getLayoutParams();
            layoutParams = (RelativeLayout.LayoutParams) params;
            layoutParams.height = thumbSize;
            layoutParams.width = thumbSize;
            holder.background.setLayoutParams(layoutParams);

        } else {
            holder = (PictureHolder) convertView.getTag();
        }

        imageLoader.displayImage("file://" + items.get(position), holder.image, displayOptions);

        // contains compares with String.equals, so a cell is highlighted when an equal path is in
        // the list; if a path appears twice in items, both cells show as selected.
        if (selected.contains(items.get(position))) {
            holder.select.setImageResource(R.drawable.picture_selected);
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.select.setImageResource(R.drawable.picture_no_selected);
            holder.background.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled cell reports its current position and
        // not the one it was created for. The listener decides what toggling means, and the redraw
        // then shows its change to the shared list.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSelectToggle(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setData(Context context, List<String> pictures, List<String> selectedPictures, OnItemSelectListener listener) {
        this.context = context;
        // A null list returns before the listener and the selection are stored, so both keep their
        // earlier values. Pictures are copied but the selection is not.
        if (pictures == null) return;
        this.items = new ArrayList<String>(pictures);
        this.listener = listener;
        this.selected = selectedPictures;
        this.notifyDataSetChanged();
    }

    private class PictureHolder {
        private ImageView image;
        private ImageView select;
        private View background;

    }

}
