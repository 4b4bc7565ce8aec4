/*
 * Hosts a list of in-memory image groups. The adapter is created in initData, the list is found in
 * bindViews and wired up in setupViews. The owner supplies groups through setGroups and receives
 * row clicks through the listener it registers.
 */
package com.drabetro.mobile.activity.pic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.BaseSwipeFragment;
import com.drabetro.mobile.activity.pic.adapter.BitmapGroupAdapter;
import com.drabetro.mobile.model.holder.ImageGroup;

import java.util.List;

/**
 * Bitmap图片组页面
 */
public class BitmapGroupFragment extends BaseSwipeFragment {
    private ListView listView;
    private BitmapGroupAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallerygroup;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new BitmapGroupAdapter();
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
        // Applies a listener that was registered before the list existed.
        if (itemClickListener != null) listView.setOnItemClickListener(itemClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        // If the list already exists, the listener takes effect at once. A null listener is stored
        // but leaves any listener already on the list in place.
        if (listView != null && listener != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    public void setGroups(List<ImageGroup> groups) {
        // Requires initData to have run, since the adapter is created there.
        adapter.setData(activity, groups);
    }
}
