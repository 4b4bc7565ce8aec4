/*
 * Shows saved articles as a list and opens an article's detail screen when its row is tapped.
 * Pages of saved articles come from ContentDbFacade.getFavorites in "id asc" order with
 * DrabeTroFavNews.pageSize rows each. loadFirstPage and loadPage only return those pages; putting
 * them into items is left to the caller. Each row is built by NewsItemViews and coloured by
 * whether ContentDbFacade.hasNewsDeal reports the article. Its click handler builds the detail
 * Intent.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.cmsview.second.CmsLinearLayout;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.List;

public class NewsListAdapter2 extends BaseAdapter {
    private List<CacheableItem> items;
    private Context context;
    Activity activity;
    private String sortOrder = "id asc";

    boolean rightLayout = true;


    public NewsListAdapter2(Activity activity, Context context,
                            List<CacheableItem> items) {
        super();
        this.context = context;
        this.items = items;
        this.activity = activity;
        updateLayoutMode();
    }

    /**
     * Casts to ArticleItem, so every entry must be one; getView goes further and requires each to
     * be a SavedArticle.
     */
    public ArticleItem getItemAt(int position) {
        return (ArticleItem) items.get(position);
    }

    /**
     * Reads the configured layout; the flag is set unless the config says "right".
     */
    public void updateLayoutMode() {
        rightLayout = !"right".equals(AppUtils.loadAppConfig(activity).getThumbAlign());

    }

    public List<SavedArticle> loadFirstPage() {
        return ContentDbFacade.getFavorites(activity, 1, DrabeTroFavNews.pageSize, sortOrder);
    }

    /**
     * pageNumber is 0-based here while the query is 1-based: loadPage(1) asks for page 2, the one
     * after loadFirstPage's page 1.
     */
    public List<SavedArticle> loadPage(int pageNumber) {
        // pages are 1-based
        return ContentDbFacade.getFavorites(activity, pageNumber + 1, DrabeTroFavNews.pageSize, sortOrder);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        SavedArticle item = (SavedArticle) items.get(position);

        CmsLinearLayout itemLayout;
        // An empty style or a title number of 0 selects the variant with the third flag true;
        // otherwise that flag is false.
        if (AppUtils.isEmptyString(item.getStyle()) || (item.getTitleNumber() == 0)) {
            itemLayout = (CmsLinearLayout) NewsItemViews.createNewsItemWithFlags(activity, item, view, rightLayout, true, true);
        } else {
            itemLayout = (CmsLinearLayout) NewsItemViews.createNewsItemWithFlags(activity, item, view, rightLayout, false, true);
        }
        final TextView textView = itemLayout.getTextView();
        ThemeUtils.setTextColorBySelection(activity, ContentDbFacade.hasNewsDeal(activity, item.getContentId2()), textView);

        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                try {
                    // The extra is true only when the description contains "offline" and no
                    // "http"; any exception there, such as a null description, yields false.
                    if (!item.getDescription().contains("http") && item.getDescription().contains("offline")) {
                        intent.putExtra("offlilne", true);
                    } else {
                        intent.putExtra("offlilne", false);
                    }
                } catch (Exception e) {
                    intent.putExtra("offlilne", false);
                }
                intent.putExtra("contentid", item.getContentId2());
                intent.putExtra("mDrabeTroItemBase", item);
                // Model id 1 opens without a network check; any other model id needs a connection,
                // else a retry message is shown instead.
                if (item.getModelId() == 1 || AppUtils.isNetworkConnected(activity)) {
                    ShareHelper.startDetailActivity(activity, intent, item.getModelId());
                    ShareHelper.applyTransition(activity, 0);
                } else {
                    AppUtils.setPageName(activity, "网络不给力，请稍后重试");
                }
                // Runs whether or not the detail screen opened, so the row shows its selected
                // colour after any tap.
                ThemeUtils.setTextColorBySelection(activity, true, textView);

            }
        });
        return itemLayout;
    }


}
