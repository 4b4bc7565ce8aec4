/*
 * Shows a grid of ImageItem thumbnails whose bitmaps are already in memory, with at most one item
 * highlighted as selected. Cells are square and sized once from the screen width so three fit
 * across. The selection is matched by URL, and setData or setSelected replace the state and redraw
 * the grid.
 */
package com.drabetro.mobile.activity.pic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.ImageListAdapter;
import com.drabetro.mobile.model.holder.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap图片预览adapter
 */
public class BitmapPictureAdapter extends ImageListAdapter<ImageItem> {
    /**
     * Side of each square cell in pixels; 0 means it has not been measured yet. It is computed
     * once per adapter, when the first cell is inflated.
     */
    private int thumbSize;
    private ImageItem selectedItem;

    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        BitmapPictureHolder holder;
        if (convertView == null) {
            holder = new BitmapPictureHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_picturelist, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_picturelist_image);
            holder.select = (ImageView) convertView.findViewById(R.id.item_picturelist_select);
            holder.background = convertView.findViewById(R.id.item_picturelist_bg);
            convertView.setTag(holder);
            if (thumbSize == 0) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The screen width minus four gaps, split in three: with a 1080 px screen and a
                // dimension of 10 px, (1080 - 40) / 3 gives 346 after truncation.
                float size = wm.getDefaultDisplay().getWidth() - 4 * context.getResources().getDimension(R.dimen.DIMEN_10PX);
                thumbSize = (int) (size / 3);
            }

            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            // The cast requires the image and the background to be children of a RelativeLayout in
            // the inflated layout. The size is set only on inflation, because recycled cells keep
            // it.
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
            holder = (BitmapPictureHolder) convertView.getTag();
        }
        // Items are compared by URL, not by reference, so a different ImageItem with the same URL
        // is still highlighted. A non-null selected item must have a non-null URL.
        if (selectedItem != null && selectedItem.getUrl().equals((items.get(position).getUrl()))) {
            holder.select.setImageResource(R.drawable.picture_selected);
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.select.setImageResource(R.drawable.picture_no_selected);
            holder.background.setVisibility(View.GONE);
        }
        if (items.get(position).getBitmap() != null) {
            holder.image.setImageBitmap(items.get(position).getBitmap());
        } else {
            holder.image.setImageResource(R.drawable.loading_more_default_bg);
        }
        return convertView;
    }

    public void setData(Context context, List<ImageItem> pictures, ImageItem selectedPictures) {
        this.context = context;
        // A null list leaves the items and the selection unchanged and skips the redraw, although
        // the context is still replaced. Otherwise the list is copied, so later changes to the
        // caller's list are not shown.
        if (pictures == null) return;
        this.items = new ArrayList<ImageItem>(pictures);
        this.selectedItem = selectedPictures;
        this.notifyDataSetChanged();
    }

    public void setSelected(ImageItem selectedPictures) {
        selectedItem = selectedPictures;
        notifyDataSetChanged();
    }

    private class BitmapPictureHolder {
        private ImageView image;
        private ImageView select;
        private View background;

    }
}
