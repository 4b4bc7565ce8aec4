/*
 * Pages through full-size images, one zoomable PhotoView per path, created when the pager asks for
 * a page and removed when it drops one. A path may be a web address or a local file, and every
 * data change rebuilds all pages.
 */
package com.drabetro.mobile.activity.pic.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.DisplayOptions;
import com.drabetro.mobile.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 大图预览adapter
 */
public class PreviewAdapter extends PagerAdapter {
    private List<String> paths;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public PreviewAdapter(List<String> paths) {
        this.paths = paths;
        imageLoader = ImageLoader.getInstance();
        options = DisplayOptions.buildOptions(2);
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged after setPaths
        // destroys and recreates all pages instead of keeping old images.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView imageView = new PhotoView(container.getContext());
        imageView.setImageResource(R.drawable.loading_top_default_bg);
        if (paths.get(position).startsWith("http://") || paths.get(position).startsWith("https://") || paths.get(position).startsWith("www.")) {
            imageLoader.displayImage(paths.get(position), imageView, options);
        } else {
            imageLoader.displayImage("file://" + paths.get(position), imageView, options);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }
}
