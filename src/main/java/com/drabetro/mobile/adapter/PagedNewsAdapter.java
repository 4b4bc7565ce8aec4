/*
 * Pages through a category's articles from the API for a list view and opens an article's detail
 * screen on tap. loadFirstPage always asks ApiClient for page 1. loadNextPage walks forward from
 * pageNumber, which starts at 2 and stays advanced only when a page returns articles. The category
 * id, name and type fixed at construction go with every request. Each row is built from items by
 * NewsItemViews and coloured by whether ContentDbFacade.hasNewsDeal reports the article.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.cmsview.second.CmsLinearLayout;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PagedNewsAdapter extends BaseListAdapter {
    private List<CacheableItem> items;
    Activity activity;
    ApiClient api;
    int categoryId;
    String categoryName;
    String sortOrder;
    String categoryType;


    boolean rightLayout = true;

    public PagedNewsAdapter(Activity activity, List<CacheableItem> items,
            int categoryId,
            String sortOrder, String categoryName, String categoryType) {
        super();
        this.items = items;
        this.categoryType = categoryType;
        this.activity = activity;
        api = DrabeTro.getApiClient();

        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.sortOrder = sortOrder;

        updateLayoutMode();

    }

    public ArticleItem getItemAt(int position) {
        return (ArticleItem) items.get(position);
    }


    /**
     * Loads the first page of the category.
     */
    @Override
    public List<CacheableItem> loadFirstPage(CacheableItem previousKey)
            throws NoMoreDataException {
        // Requests page 1 but leaves pageNumber untouched, so after a reload the next page
        // requested is whatever pageNumber already holds unless setPageNumber resets it.
        return api.getContentPage(activity, categoryId, 1, categoryName, "", categoryType);

    }

    public void updateLayoutMode() {
        rightLayout = !"right".equals(AppUtils.loadAppConfig(activity).getThumbAlign());

    }

    // Next page to load; page 1 comes from loadFirstPage.
    private int pageNumber = 2;

    @Override
    public List<CacheableItem> loadNextPage(CacheableItem previousKey) throws NoMoreDataException {
        List<CacheableItem> newArticles = new ArrayList<CacheableItem>();
        try {

            // The post-increment happens before the request, so pageNumber moves on even if the
            // call throws; the exception is dropped and newArticles stays the empty list.
            newArticles = api.getContentPage(activity, categoryId, pageNumber++, categoryName, "", categoryType);

        } catch (Exception e) {
        }

        // An empty page undoes the increment so the same page is asked for next time: with
        // pageNumber 3, a request for page 3 that returns nothing leaves it at 3, while one that
        // returns rows leaves it at 4.
        if (AppUtils.isEmptyObject(newArticles) || newArticles.size() == 0) {
            pageNumber--;
        }

        return newArticles;
    }

    /**
     * Sets the next page loadNextPage will request; 2 is the page right after loadFirstPage's.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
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
    public View getView(int position, View rowView, ViewGroup parent) {
        ArticleItem item = (ArticleItem) items.get(position);
        CmsLinearLayout itemLayout = (CmsLinearLayout) NewsItemViews.createNewsItemForMode(activity, item, rowView, true, rightLayout);
        final TextView textView = itemLayout.getTextView();
        ThemeUtils.setTextColorBySelection(activity, ContentDbFacade.hasNewsDeal(activity, item.getContentId2()), textView);

        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The extra is true only when the description contains "offline" and no "http".
                if (!item.getDescription().contains("http") && item.getDescription().contains("offline")) {
                    intent.putExtra("offlilne", true);
                } else {
                    intent.putExtra("offlilne", false);
                }
                intent.putExtra("contentid", item.getContentId2());
                intent.putExtra("mDrabeTroItemBase", item);
                // Model id 1 opens even offline; other models need a connection, else a retry
                // message appears.
                if (item.getModelId() == 1 || AppUtils.isNetworkConnected(activity)) {
                    ShareHelper.startDetailActivity(activity, intent, item.getModelId());
                    ShareHelper.applyTransition(activity, 0);
                } else {
                    AppUtils.setPageName(activity, "网络不给力，请稍后重试");
                }
                ThemeUtils.setTextColorBySelection(activity, true, textView);
            }
        });
        return itemLayout;
    }

}
