/*
 * Backs a paged list of special items for one column, loading pages through the shared ApiClient's
 * getSpecialListByClass and drawing each row with NewsItemViews.createNewsItemForMode on the
 * configured thumbnail side. loadFirstPage fetches page 1; loadNextPage advances a separate
 * counter that begins at 2 and steps back when a page comes back empty. Each row's title color
 * reflects whether ContentDbFacade holds a deal record for its content id, and a tap opens the
 * detail screen for model id 1 or when online.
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
import com.drabetro.mobile.model.SpecialItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsItemAdapter extends BaseListAdapter {

    Activity activity;
    private List<CacheableItem> items;
    ApiClient apiService;

    boolean isLeftAligned = true;
    String tag;
    
    int columnId;
    String channelName;
    /**
     * Page 1 is fetched by loadFirstPage, so the counter for later pages starts at 2; setPageIndex
     * overwrites it directly.
     */
    private int pageIndex = 2;

    public ArticleItem getArticle(int i) {
        return (ArticleItem)items.get(i);
    }

    public NewsItemAdapter(Activity a, List<CacheableItem> items, int columnId, String channelName, String atag) {
        this.items = items;

        tag = atag;
        activity = a;
        apiService = DrabeTro.getApiClient();
        this.columnId = columnId;
        this.channelName = channelName;
        updateLayoutDirection();
    }
    
    @Override
    public List<CacheableItem> loadFirstPage(CacheableItem refItem) throws NoMoreDataException {
        // Unlike loadNextPage, this neither reads nor changes pageIndex.
        return apiService.getSpecialListByClass(activity, 1, "",columnId);
    }
    
    public void updateLayoutDirection() {
        // A null setting or any value other than "right" keeps thumbnails left-aligned.
        isLeftAligned = !"right".equals(AppUtils.loadAppConfig(activity).getThumbAlign());
    }

    @Override
    public List<CacheableItem> loadNextPage(CacheableItem refItem) throws NoMoreDataException {
        List<CacheableItem> tempItems = new ArrayList<CacheableItem>();
            // Asks for the counter's value, then advances it: two calls that both return rows
            // request pages 2 and 3 and leave the counter at 4.
            tempItems = apiService.getSpecialListByClass(activity, pageIndex++, "",columnId);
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
        // Rows must be SpecialItem instances, since the cast has no check.
        final SpecialItem item = (SpecialItem) items.get(position);

        CmsLinearLayout newsItemLayout = (CmsLinearLayout) NewsItemViews.createNewsItemForMode(activity, item, convertView, true, isLeftAligned);
        final TextView titleView =newsItemLayout.getTextView();
        boolean hasNewsDealPushed = ContentDbFacade.hasNewsDeal(activity, item.getContentId2());
        ThemeUtils.setTextColorBySelection(activity, hasNewsDealPushed, titleView);
        
        newsItemLayout.setOnClickListener(new View.OnClickListener() { 
			
            @Override
            public void onClick(View view) {
                int modelId = item.getModelId();
                Intent intent = new Intent();
                intent.putExtra("contentid", item.getContentId2());
				intent.putExtra("mDrabeTroItemBase", item);
				// Any model other than 1 needs a connection; offline it only passes a fixed text
				// to AppUtils.setPageName.
				if (modelId != 1 && !AppUtils.isNetworkConnected(activity)){
					AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				}else{
					ShareHelper.startDetailActivity(activity, intent,modelId);
					ShareHelper.applyTransition(activity, 0);
				}
				
                // The title switches to its selected style after every tap, including offline taps
                // that open nothing.
                ThemeUtils.setTextColorBySelection(activity, true, titleView);
            }
        });
        return newsItemLayout;
    }

}
