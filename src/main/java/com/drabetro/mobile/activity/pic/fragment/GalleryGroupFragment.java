/*
 * Hosts the list of gallery groups. initData creates the adapter, bindViews finds the list, and
 * setupViews connects them. Groups arrive through setGroups, and row clicks go to whichever
 * listener the owner registered.
 */
package com.drabetro.mobile.activity.pic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.BaseSwipeFragment;
import com.drabetro.mobile.activity.pic.adapter.GalleryGroupAdapter;
import com.drabetro.mobile.activity.pic.model.GalleryGroup;

import java.util.List;

/**
 * 图库扫描结果列表页
 */
public class GalleryGroupFragment extends BaseSwipeFragment {
    private ListView listView;
    private GalleryGroupAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallerygroup;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new GalleryGroupAdapter();
    }

    @Override
    protected void bindViews(View root) {
        listView = (ListView) findView(R.id.gallerygroup_list);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setupViews() {
        listView.setAdapter(adapter);
        // Applies a listener registered before the views were bound.
        if (itemClickListener != null) listView.setOnItemClickListener(itemClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        // Once the list exists the listener is applied directly. Passing null only clears the
        // stored field; it does not remove a listener already on the list.
        if (listView != null && listener != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    public void setGroups(List<GalleryGroup> groups) {
        // Valid only after initData, because that is where the adapter is created.
        adapter.setData(activity, groups);
    }
}
