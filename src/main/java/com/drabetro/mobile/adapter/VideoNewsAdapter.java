/*
 * Backs a paged list of video items for one column, fetched through the shared ApiClient's
 * getVideoList, with each row drawn by a NewsItemStyleVedio layout. loadFirstPage fetches page 1,
 * and loadNextPage walks a counter from 2 that steps back when a page is empty. getView reuses a
 * recycled row only when it already is a NewsItemStyleVedio, binds the VideoItem2 into it and
 * wires a tap handler that opens the detail screen for model id 1 or when online.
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
import com.drabetro.mobile.cmsview.second.NewsItemStyleVedio;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.VideoItem2;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoNewsAdapter extends BaseListAdapter {

    Activity activity;
    private List<CacheableItem> items;
    ApiClient apiService;

    boolean isLeftAligned = true;
    String tag;
    
    int columnId;
    String channelName;
    /**
     * Page 1 is loadFirstPage's job, so later pages start counting at 2; setPageIndex overwrites
     * the counter directly.
     */
    private int pageIndex = 2;

    public ArticleItem getArticle(int i) {
        return (ArticleItem)items.get(i);
    }

    public VideoNewsAdapter(Activity a, List<CacheableItem> items, int columnId, String channelName, String atag) {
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
        return apiService.getVideoList(activity, 1, "",columnId);
    }
    
    public void updateLayoutDirection() {
        // A null setting or any value other than "right" keeps thumbnails left-aligned.
        isLeftAligned = !"right".equals(AppUtils.loadAppConfig(activity).getThumbAlign());
    }

    @Override
    public List<CacheableItem> loadNextPage(CacheableItem refItem) throws NoMoreDataException {
        List<CacheableItem> tempItems = new ArrayList<CacheableItem>();
            // With pageIndex 5 this requests page 5 and leaves 6; an empty page 5 puts the counter
            // back to 5.
            tempItems = apiService.getVideoList(activity, pageIndex++, "",columnId);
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
        // Rows must be VideoItem2 instances, since the cast has no check.
        final VideoItem2 item = (VideoItem2) items.get(position);
        CmsLinearLayout vuiLayout = null;
        // A recycled view of any other type is discarded and a fresh NewsItemStyleVedio is built,
        // so binding always targets the video layout.
        if (convertView instanceof NewsItemStyleVedio) {
            vuiLayout = (NewsItemStyleVedio) convertView;
        }else{
            vuiLayout = new NewsItemStyleVedio(activity);
        }
        // Bound on every call, whether the layout is new or recycled, with the alignment flag
        // taken from the app config.
        vuiLayout.bindItem(item, true, true, isLeftAligned,true,false);
        final TextView titleView =vuiLayout.getTextView();
        // Rows whose content id has a deal record in ContentDbFacade start with the selected title
        // color.
        boolean hasNewsDealPushed = ContentDbFacade.hasNewsDeal(activity, item.getContentId2());
        ThemeUtils.setTextColorBySelection(activity, hasNewsDealPushed, titleView);
        
        vuiLayout.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View view) {
                int modelId = item.getModelId();
                
                Intent intent = new Intent();
                
				intent.putExtra("contentid", item.getContentId2());
				intent.putExtra("mDrabeTroItemBase", item);
				
				// Model id 1 opens without a connection; other models offline only pass a fixed
				// text to AppUtils.setPageName.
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
        return vuiLayout;
    }

}
