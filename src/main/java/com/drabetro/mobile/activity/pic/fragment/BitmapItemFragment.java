/*
 * Hosts a grid of in-memory ImageItem thumbnails with a single highlighted item. Data given before
 * the adapter exists is buffered in fields and handed over in bindViews. Grid clicks are reported
 * to the listener as positions, and the highlight moves only when the owner calls setSelectedItem.
 */
package com.drabetro.mobile.activity.pic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.BaseSwipeFragment;
import com.drabetro.mobile.activity.pic.adapter.BitmapPictureAdapter;
import com.drabetro.mobile.model.holder.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap图片预览页
 */
public class BitmapItemFragment extends BaseSwipeFragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private BitmapPictureAdapter adapter;
    private ImageItem selectedItem;
    /**
     * Buffer for items set before the adapter exists. It starts empty, so bindViews always has a
     * list to pass.
     */
    private List<ImageItem> items = new ArrayList<ImageItem>();
    private GalleryItemFragment.OnItemSelectListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_galleryitem;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new BitmapPictureAdapter();
    }

    @Override
    protected void bindViews(View root) {
        gridView = (GridView) findView(R.id.galleryitem_grid);
        adapter.setData(activity, items, selectedItem);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setupViews() {
        gridView.setAdapter(adapter);
    }

    public void setOnItemSelectListener(GalleryItemFragment.OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(ImageItem selectedItem) {
        this.selectedItem = selectedItem;
        // Requires the adapter from initData; the adapter redraws immediately.
        adapter.setSelected(this.selectedItem);
    }

    public void setData(List<ImageItem> items, ImageItem selectedItem) {
        this.selectedItem = selectedItem;
        // Before initData the items are only stored. The selection is kept in the field either
        // way, and bindViews later passes both to the adapter.
        if (adapter != null) {
            adapter.setData(activity, items, this.selectedItem);
        } else {
            this.items = items;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the position is reported and the grid is not redrawn, so the highlight changes only
        // through setSelectedItem.
        if (listener != null) listener.onItemPicked(i);
    }
}
