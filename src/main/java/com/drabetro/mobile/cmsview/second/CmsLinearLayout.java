/*
 * Gives the news list item views a shared base. Each bindItem overload is an empty default, so a
 * subclass overrides only the signature it renders, and calls to the other overloads do nothing.
 * Subclasses register their title view through setTextView while building their layout, so callers
 * can reach it through getTextView without knowing the concrete item type.
 */
package com.drabetro.mobile.cmsview.second;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.VideoItem2;

/**
 * 新闻列表条目布局的共同父类，子类重写对应的bindItem方法。
 */

public class CmsLinearLayout extends LinearLayout {

    /**
     * Null until a subclass calls setTextView; every subclass here passes its title view.
     */
    TextView textView;

    public CmsLinearLayout(Context context) {
        super(context);
    }

    public CmsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmsLinearLayout(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindItem(VideoItem2 vItem, boolean isViewPager,
                         boolean isAllowTag, boolean isAllowBigPic,
                         boolean isNewsList, boolean isInfoAndConttentList) {
    }

    public void bindItem(Article article, boolean showTag,
                         boolean isAllowTag, boolean isAllowBigPic, boolean isNewsList,
                         boolean isInfoAndContentList) {
    }

    public void bindItem(Article article, boolean showTag) {

    }

    public void bindItem(Article article, boolean isSingleImage,
                         boolean isAllowTag, boolean isNewsList) {
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

}
