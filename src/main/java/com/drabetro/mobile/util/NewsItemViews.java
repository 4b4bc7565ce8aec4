/*
 * Builds or reuses list-item views for articles and loads article images into them. The ensure
 * methods reuse convertView when it is already the wanted CmsLinearLayout subclass and otherwise
 * create a new one. The create methods choose that subclass from the article's style, its model ID
 * or flags from the caller, then call bindItem. The load methods treat the article description as
 * an image source: text containing http but not offline goes to the shared image loader, other
 * text is tried as a local file and decoded with ImageFileUtils.decodeSampledBitmap, and any
 * exception falls back to the loader.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.DisplayOptions;
import com.drabetro.mobile.cmsview.second.CmsLinearLayout;
import com.drabetro.mobile.cmsview.second.NewsItemBigImageView;
import com.drabetro.mobile.cmsview.second.NewsItemMultiImageView;
import com.drabetro.mobile.cmsview.second.NewsItemStyle;
import com.drabetro.mobile.model.Article;

import java.io.File;

public class NewsItemViews {

    /**
     * Always produces the big-image layout; a binding error is logged and the view is still
     * returned.
     */
    public static View createNewsItemView(Activity activity, Article article, View convertView) {
        CmsLinearLayout itemView = ensureBigImageView(activity, convertView);

        try {
            itemView.bindItem(article, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    /**
     * A style of list selects the style layout, and any other style selects the multi-image
     * layout, where model ID 2 sets only the first bindItem flag to false. getStyle must not
     * return null, since equals is called on it.
     */
    public static View createNewsItemForMode(Activity activity, Article article, View convertView, boolean isInShelf, boolean cached) {
        CmsLinearLayout view = null;

        if (article.getStyle().equals("list")) {
            view = ensureStyleView(activity, convertView);
            view.bindItem(article, true, false, cached, false, isInShelf);
        } else {
            view = ensureMultiImageView(activity, convertView);
            if (article.getModelId() == 2) {
                view.bindItem(article, false, true, true);
            } else {
                view.bindItem(article, true, true, true);
            }
        }

        return view;
    }

    /**
     * With showAllImages, the style layout is bound directly with its second and third flags set
     * to true; otherwise the choice is handed to createNewsItemForMode.
     */
    public static View createNewsItemWithFlags(Activity activity, Article article, View convertView, boolean showImage, boolean showAllImages, boolean isInShelf) {
        CmsLinearLayout view = null;
        if (showAllImages) {
            view = ensureStyleView(activity, convertView);
            view.bindItem(article, true, true, showImage, false, isInShelf);
        } else {
            // isInShelf is passed as isInShelf and showImage as cached, in that positional order.
            view = (CmsLinearLayout)createNewsItemForMode(activity, article, convertView, isInShelf, showImage);
        }

        return view;
    }

    /**
     * Reuses convertView only when it is a NewsItemStyle, so a recycled view of another layout
     * type is never rebound as this one.
     */
    public static CmsLinearLayout ensureStyleView(Activity activity, View convertView) {
        CmsLinearLayout newsItemView;
        if (convertView instanceof NewsItemStyle) {
            newsItemView = (NewsItemStyle) convertView;
        } else {
            newsItemView = new NewsItemStyle(activity);
        }

        return newsItemView;
    }

    /**
     * A local path that does not exist leaves the ImageView as it was; if decoding returns null,
     * setImageBitmap receives null and the image is cleared. A null description throws, and the
     * catch passes that same description to the loader.
     */
    public static void loadNewsImage(Context context, Article article, ImageView imageView) {
        try {
            if (article.getDescription().contains("http") && !article.getDescription().contains("offline") ) {
                AppUtils.displayImageWithFallback(context, article.getDescription(), imageView, DisplayOptions.buildOptions(3), R.drawable.loadfail_single_default_bg);
            } else {
                File filePath = new File(article.getDescription());
                if (filePath.exists()) {
                    imageView.setImageBitmap(ImageFileUtils.decodeSampledBitmap(filePath));
                }
            }
        }catch(Exception e){
            AppUtils.displayImageWithFallback(context, article.getDescription(), imageView, DisplayOptions.buildOptions(3), R.drawable.loadfail_single_default_bg);
        }
    }

    /**
     * Follows the same source rule as loadNewsImage, but remote images go through
     * displayImageIfAllowed with the shared loader, exact display options and a different failure
     * placeholder.
     */
    public static void loadNewsImageDefault(Article article, ImageView imageView) {
        try {
            if (article.getDescription().contains("http") && !article.getDescription().contains("offline")) {
                AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), article.getDescription(),
                        imageView,
                        AppUtils.buildExactDisplayOptions(R.drawable.loadfail_default_bg));
            } else {
                File filePath = new File(article.getDescription());
                if (filePath.exists()) {
                    imageView.setImageBitmap(ImageFileUtils.decodeSampledBitmap(filePath));
                }
            }
        }catch(Exception e){
            AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), article.getDescription(),
                    imageView,
                    AppUtils.buildExactDisplayOptions(R.drawable.loadfail_default_bg));
        }
    }

    public static CmsLinearLayout ensureMultiImageView(Activity activity, View convertView) {
        CmsLinearLayout newsItemView;
        if (convertView instanceof NewsItemMultiImageView) {
            newsItemView = (NewsItemMultiImageView) convertView;
        } else {
            newsItemView = new NewsItemMultiImageView(activity);
        }

        return newsItemView;
    }

    /**
     * Follows the same flow as loadNewsImage, except that the http branch uses display options 2
     * while the fallback in the catch uses 3.
     */
    public static void loadMultiImage(Context context, Article article, ImageView imageView) {
        try {
            if (article.getDescription().contains("http") && !article.getDescription().contains("offline")) {
                AppUtils.displayImageWithFallback(context, article.getDescription(), imageView, DisplayOptions.buildOptions(2), R.drawable.loadfail_single_default_bg);
            } else {
                File filePath = new File(article.getDescription());
                if (filePath.exists()) {
                    imageView.setImageBitmap(ImageFileUtils.decodeSampledBitmap(filePath));
                }
            }
        }catch(Exception e){
            AppUtils.displayImageWithFallback(context, article.getDescription(), imageView, DisplayOptions.buildOptions(3), R.drawable.loadfail_single_default_bg);
        }
    }

    /**
     * Follows the same reuse rule as the other ensure methods, applied to NewsItemBigImageView.
     */
    public static CmsLinearLayout ensureBigImageView(Activity activity, View convertView) {
        return (convertView instanceof NewsItemBigImageView) ? (NewsItemBigImageView) convertView : new NewsItemBigImageView(activity);
    }
}
