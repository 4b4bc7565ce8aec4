/*
 * Hosts the grid of picture paths with multi-selection, backed by PictureAdapter. The owner's
 * OnItemSelectListener receives a toggle from a cell's select icon and a pick from a click on the
 * cell itself, each as a position. Pictures set before the adapter exists are buffered and handed
 * over in bindViews.
 */
package com.drabetro.mobile.activity.pic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.BaseSwipeFragment;
import com.drabetro.mobile.activity.pic.adapter.PictureAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库扫描结果图片预览页
 */
public class GalleryItemFragment extends BaseSwipeFragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private PictureAdapter adapter;
    private List<String> pictures = new ArrayList<String>();
    private List<String> selected = new ArrayList<String>();

    private OnItemSelectListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_galleryitem;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new PictureAdapter();
    }

    @Override
    protected void bindViews(View root) {
        gridView = (GridView) findView(R.id.galleryitem_grid);
        // The listener reaches the adapter only here and in setData. A listener set later affects
        // select-icon toggles only after the next setData, while cell clicks read the field and
        // use it at once.
        adapter.setData(activity, pictures, selected, listener);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setupViews() {
        gridView.setAdapter(adapter);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> pictures, List<String> selectedPictures) {
        if (adapter != null) {
            adapter.setData(activity, pictures, selectedPictures, listener);
        } else {
            this.pictures = pictures;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears cached thumbnails from the image loader's memory cache when the page goes away.
        imageLoader.clearMemoryCache();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (listener != null) listener.onItemPicked(i);
        // The redraw runs after the listener, so any change it makes to the shared selection list
        // appears at once.
        adapter.notifyDataSetChanged();
    }

    public interface OnItemSelectListener {
        public void onSelectToggle(int position);

        public void onItemPicked(int position);
    }
}
