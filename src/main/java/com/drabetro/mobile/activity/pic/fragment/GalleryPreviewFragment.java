/*
 * Shows full-size pictures in a swipeable pager and keeps track of the current page. Pictures and
 * a starting position may arrive before or after the views exist: they are kept in fields and
 * applied in setupViews, or pushed straight to the adapter and pager. Page changes update the
 * stored position and are reported together with the picture list, and a direction listener is
 * forwarded to the pager.
 */
package com.drabetro.mobile.activity.pic.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.BaseSwipeFragment;
import com.drabetro.mobile.activity.pic.adapter.PreviewAdapter;
import com.drabetro.mobile.activity.pic.view.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库大图预览页
 */
public class GalleryPreviewFragment extends BaseSwipeFragment implements ViewPager.OnPageChangeListener {
    private PhotoViewPager viewPager;
    private PreviewAdapter adapter;
    private List<String> pictures;
    /**
     * The requested or last selected page, as returned by getPosition.
     */
    private int position = 0;

    private OnPageSelectListener listener;
    private PhotoViewPager.OnDirectListener directListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallerypre;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews(View root) {
        viewPager = (PhotoViewPager) findView(R.id.gallerypreview_viewpager);
    }

    @Override
    public void onClick(View v) {

    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.listener = listener;
    }

    public void setDirectListener(PhotoViewPager.OnDirectListener listener) {
        this.directListener = listener;
        if (viewPager != null) viewPager.setMyDirectListener(listener);
    }

    public void setPictures(List<String> pictures) {
        if (pictures == null) pictures = new ArrayList<String>();
        // Copied, so later changes to the caller's list do not reach the pager; a null argument
        // becomes an empty list.
        this.pictures = new ArrayList<String>(pictures);
        if (adapter != null) adapter.setPaths(this.pictures);
    }

    public void showPictures(List<String> pictures, int position) {
        this.position = position;
        // Pictures are set before the pager moves, so the requested page exists. The position is
        // also stored so that setupViews can apply it if the pager is not built yet.
        setPictures(pictures);
        if (viewPager != null) viewPager.setCurrentItem(position);
    }

    @Override
    protected void setupViews() {
        if (pictures == null) pictures = new ArrayList<String>();
        adapter = new PreviewAdapter(pictures);
        adapter.setPaths(pictures);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        if (directListener != null) {
            viewPager.setMyDirectListener(directListener);
        }
        // Applies a position requested through showPictures before the views existed.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onPageSelected(int i) {
        position = i;
        if (listener != null) {
            // The reported list is the fragment's own copy, not the list the caller passed in.
            listener.onPageChanged(i,pictures);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public interface OnPageSelectListener {
        public void onPageChanged(int position,List<String> pictures);
    }
}
