/*
 * Backs a paged list of one column's items for one module type, fetching pages through the shared
 * ApiClient's getClassifiedList and turning each item into a row view. loadFirstPage asks for page
 * 1, while loadNextPage walks a page counter that starts at 2 and can be reset with setPageIndex.
 * getView picks one of two row styles from moduleType: vote and survey modules reuse the shared
 * news item view, and every other module inflates its own image card through a view holder. Both
 * styles open a detail screen on tap, but only when the item's model id is 1 or the device is
 * online.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.cmsview.second.CmsLinearLayout;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SignActivity2;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionListAdapter2 extends BaseListAdapter {

    Activity activity;
    /**
     * Holds the rows counted by getCount and drawn by getView; it comes from the caller and is
     * only read in this class.
     */
    private List<CacheableItem> items;
    ApiClient apiService;

    boolean isLeftAligned = true;
    String tag;
    
    int columnId;
    String channelName;
    /**
     * Next page number for loadNextPage; it starts at 2 because loadFirstPage fetches page 1 on
     * its own without touching this counter.
     */
    private int pageIndex = 2;
    /**
     * Set once in the constructor and never changed, so every row of one adapter takes the same
     * getView branch; getView calls equals on it, so it must not be null.
     */
    private String moduleType;

    public ArticleItem getArticle(int i) {
        return (ArticleItem)items.get(i);
    }

    public ActionListAdapter2(Activity a, List<CacheableItem> items, int columnId, String channelName, String atag, String moudleType2) {
        this.items = items;

        tag = atag;
        activity = a;
        apiService = DrabeTro.getApiClient();
        this.columnId = columnId;
        this.channelName = channelName;
        this.moduleType = moudleType2;
        updateLayoutDirection();
    }
    
    @Override
    public List<CacheableItem> loadFirstPage(CacheableItem refItem) throws NoMoreDataException {
        return apiService.getClassifiedList(activity, 1, "",columnId,moduleType);
    }
    
    public void updateLayoutDirection() {
        // Rows are left-aligned unless the app config's thumb alignment is exactly "right";
        // because equals is called on the literal, a null setting also gives left alignment.
        isLeftAligned = !"right".equals(AppUtils.loadAppConfig(activity).getThumbAlign());
    }

    @Override
    public List<CacheableItem> loadNextPage(CacheableItem refItem) throws NoMoreDataException {
        List<CacheableItem> tempItems = new ArrayList<CacheableItem>();
            // The post-increment requests the current number and then advances the counter: with
            // pageIndex 2 this asks for page 2 and leaves 3, and an empty result below steps it
            // back to 2.
            tempItems = apiService.getClassifiedList(activity, pageIndex++, "",columnId,moduleType);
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

    private class ActionViewHolder {
        TextView titleView;
        TextView titleEndView;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Vote and survey modules hold ArticleItem rows drawn by the shared news item view; any
    	// other module must hold SignActivity2 items, because the cast in the other branch has no
    	// check.
    	if (moduleType.equals("app:vote") || moduleType.equals("app:survey")) {
    		final ArticleItem item = (ArticleItem) items.get(position);

            CmsLinearLayout newsItemLayout = (CmsLinearLayout) NewsItemViews.createNewsItemWithFlags(activity, item, convertView, isLeftAligned, true, false);
            final TextView titleView =newsItemLayout.getTextView();
            
            // The title starts in its selected color when ContentDbFacade reports a deal record
            // for this content id.
            boolean hasNewsDealPushed = ContentDbFacade.hasNewsDeal(activity, item.getContentId2());
            ThemeUtils.setTextColorBySelection(activity, hasNewsDealPushed, titleView);
            
            newsItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int modelId = item.getModelId();
                    Intent intent = new Intent();
                    intent.putExtra("contentid", item.getContentId2());
					intent.putExtra("mDrabeTroItemBase", item);
					// Model id 1 opens even without a connection; any other model needs the
					// network, and an offline tap only passes a fixed text to
					// AppUtils.setPageName.
					if (modelId != 1 && !AppUtils.isNetworkConnected(activity)){
						AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
					}else{
						ShareHelper.startDetailActivity(activity, intent,modelId);
						ShareHelper.applyTransition(activity, 0);
					}
                    // Switches the title to its selected style at once, even for an offline tap
                    // that opened nothing, without waiting for a rebind.
                    ThemeUtils.setTextColorBySelection(activity, true, titleView);
                }
            });
            return newsItemLayout;
    	}else{
    		final SignActivity2 signItem = (SignActivity2) items.get(position);
            ActionViewHolder viewHolder = null;
            // Only a fresh view is inflated, sized and given a holder; a recycled view already
            // carries its ActionViewHolder as its tag, which holds because every row of this
            // adapter comes from this branch.
            if (convertView == null) {
                viewHolder = new ActionViewHolder();
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.action_list_item, null);
                // Both dimensions derive from screen width, with height three quarters of width;
                // a 1600 px wide screen gives 1600 by 1200.
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth * 3 / 4));
                
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.action_title);
                viewHolder.titleEndView = (TextView) convertView.findViewById(R.id.action_title_end);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.action_content_header);
                // FIT_XY stretches the header image to fill the fixed frame, ignoring the image's
                // own aspect ratio.
                viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ActionViewHolder) convertView.getTag();
            }
            // The item's description is used as the image source, with action_default_image as the
            // placeholder.
            AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), signItem.getDescription(), viewHolder.imageView,
                    AppUtils.buildDisplayOptions(R.drawable.action_default_image, 0));
            viewHolder.titleView.setText(signItem.getTitle());
            // Both visibilities are set because a recycled row may still show the end label from
            // an earlier item.
            if (signItem.isEnd()) {
                viewHolder.titleEndView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleEndView.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind so a recycled view opens the item it now shows
            // rather than the one captured earlier.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int modelId = signItem.getModelId();
                    Intent intent = new Intent();
                    intent.putExtra("contentid", signItem.getContentId2());
					intent.putExtra("mDrabeTroItemBase", signItem);
					if (modelId != 1 && !AppUtils.isNetworkConnected(activity)){
						AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
					}else{
						ShareHelper.startDetailActivity(activity, intent,modelId);
						ShareHelper.applyTransition(activity, 0);
					}
                }
            });
            return convertView;
    	}
    }
}
