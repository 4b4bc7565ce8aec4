/*
 * Backs a paged list of picture items for one column: pages come from the shared ApiClient's
 * getPictureListByClass, and NewsItemViews.createNewsItemView draws each row. loadFirstPage
 * fetches page 1, and loadNextPage walks a counter starting at 2 that setPageIndex can reset. A
 * DrabeTroException during either fetch is printed and turned into an empty list, so the caller
 * gets no rows instead of that error. Tapping a row opens the detail screen when the model id is 1
 * or the network is up, and recolors the title.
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
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseListAdapter {

    Activity activity;
    private List<CacheableItem> items;
    ApiClient apiService;

    String tag;
    String channelType;
    String channelName;
    int columnId;
    /**
     * Next page number; page 1 belongs to loadFirstPage, so this starts at 2.
     */
    private int pageIndex = 2;

    public ArticleItem getArticle(int i) {
        return (ArticleItem)items.get(i);
    }

    public ArticleListAdapter(Activity a, List<CacheableItem> items, int columnId, String channelName, String channelType , String atag) {
        this.items = items;

        tag = atag;
        activity = a;
        apiService = DrabeTro.getApiClient();
        this.columnId = columnId;
        this.channelType = channelType;
        this.channelName = channelName;
    }
    
    @Override
    public List<CacheableItem> loadFirstPage(CacheableItem refItem) throws NoMoreDataException {
        // Starts as an empty list so a caught DrabeTroException still yields an empty, non-null
        // result.
        List<CacheableItem> tempItems = new ArrayList<CacheableItem>();
        try {
            tempItems = apiService.getPictureListByClass(activity,  1, "", columnId);
        } catch (DrabeTroException e) {
            e.printStackTrace();
        }
        return tempItems;
    }

    @Override
    public List<CacheableItem> loadNextPage(CacheableItem refItem) throws NoMoreDataException {
       List<CacheableItem> tempItems = new ArrayList<CacheableItem>();
          try {
              // If this call throws, pageIndex has already advanced, but tempItems stays empty, so
              // the check below steps the counter back; a failed page 2 leaves the counter at 2
              // for the next attempt.
              tempItems = apiService.getPictureListByClass(activity, pageIndex++, "", columnId);
          } catch (DrabeTroException e) {
              e.printStackTrace();
          }
        // nothing came back: request the same page again next time
        if (AppUtils.isEmptyObject(tempItems) || tempItems.size() == 0) pageIndex--;
        return tempItems;
    }
    
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row of this adapter must be a PictureItem, since the cast has no check.
        final PictureItem item = (PictureItem) items.get(position);

        CmsLinearLayout newsItemLayout = (CmsLinearLayout) NewsItemViews.createNewsItemView(activity, item, convertView);
        final TextView titleView =newsItemLayout.getTextView();
        
        // Rows whose content id has a deal record in ContentDbFacade start with the selected title
        // color.
        boolean hasNewsDealPushed = ContentDbFacade.hasNewsDeal(activity, item.getContentId2());
        ThemeUtils.setTextColorBySelection(activity, hasNewsDealPushed, titleView);
        
        newsItemLayout.setOnClickListener(new View.OnClickListener() {
			
            @Override 
            public void onClick(View view) {
                int modelId = item.getModelId();
                Intent intent = new Intent();
                intent.putExtra("contentid", item.getContentId2());
				intent.putExtra("mDrabeTroItemBase", item);
				// An offline tap on any model other than 1 only passes a fixed text to
				// AppUtils.setPageName instead of starting the detail activity.
				if (modelId != 1 && !AppUtils.isNetworkConnected(activity)){
					AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				}else{
					ShareHelper.startDetailActivity(activity, intent,modelId);
					ShareHelper.applyTransition(activity, 0);
				}
                // The title takes its selected style after every tap, including offline taps that
                // open nothing.
                ThemeUtils.setTextColorBySelection(activity, true, titleView);
            }
        });
        return newsItemLayout;
    }

}
