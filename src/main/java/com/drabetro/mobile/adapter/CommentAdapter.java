/*
 * Adapts TopicComment items, held as CacheableItem, to rows of an Android list view, and fetches
 * more pages of them for one channel through ApiClient. loadFirstPage always asks for page 1.
 * loadNextPage asks for the page held in the shared page counter and advances it, so the two
 * loaders and setPage all work on that one counter. getView fills each row through a holder kept
 * in the row's tag and rebuilds the nested sub-comment views on every bind.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.cmsview.CommentItemView;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.TopicComment;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

public class CommentAdapter extends BaseListAdapter {
    Activity activity;
    int channelId;
    ApiClient api;
    private Context context;
    /**
     * The constructor keeps the given list reference, and getCount and getView read it directly;
     * every element must be a TopicComment, or the casts in getComment and getView throw
     * ClassCastException.
     */
    private List<CacheableItem> comments;
    CommentAdapter self;

    public CommentAdapter(Activity activity, Context context, List<CacheableItem> comments, int channelId) {
        this.context = context;
        this.comments = comments;
        this.activity = activity;
        this.api = DrabeTro.getApiClient();
        this.channelId = channelId;
        this.self = this;
    }

    public TopicComment getComment(int position) {
        return (TopicComment) this.comments.get(position);
    }

    @Override
    public List<CacheableItem> loadFirstPage(CacheableItem mostRecentItem) throws NoMoreDataException {
        // Ignores mostRecentItem and does not touch page, so paging after a refresh goes on from
        // wherever the counter stood.
        return this.api.getCommentList(this.activity, this.channelId, 1, "");
    }

    @Override
    public List<CacheableItem> loadNextPage(CacheableItem leastRecenttItem) throws NoMoreDataException {
        // Fetches only when the page-state check for this channel (passed as a string) is checked;
        // otherwise it returns null and page stays as it is, so the next allowed call asks for the
        // same page.
        if (AppUtils.loadCommentPageState(this.activity, -6, this.channelId + "").isChecked()) {
            // Post-increment sends the current page and then advances it: the first loadNextPage
            // requests 2, the next 3.
            return this.api.getCommentList(this.activity, this.channelId, this.page++, "");
        }
        return null;
    }

    /**
     * Starts at 2 because page 1 comes from loadFirstPage; setPage must be used to rewind it after a
     * refresh.
     */
    private int page = 2;

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Holds a row's child views in the row's tag, so findViewById runs only when a row is
        // first inflated.
        class CommentViewHolder {
            TextView name;
            TextView time;
            TextView content;
            TextView likeCount;
            LinearLayout subItems;

        }

        View view = null;
        CommentViewHolder holder;
        TopicComment comment = (TopicComment) comments.get(position);
        if (convertView == null) {
            holder = new CommentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_comment_item, null);
            holder.name = (TextView) view.findViewById(R.id.comment_list_item_name);
            holder.content = (TextView) view.findViewById(R.id.comment_item_content);
            holder.likeCount = (TextView) view.findViewById(R.id.news_list_item_ding);
            holder.time = (TextView) view.findViewById(R.id.news_list_item_time);
            holder.subItems = (LinearLayout) view.findViewById(R.id.sub_item);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommentViewHolder) view.getTag();
        }
        // Both branches set visibility because a recycled row may still show the previous
        // comment's count; 0 supports hides it, 5 shows "5 " followed by the Surport string.
        if(comment.getSupports()==0){
        	 holder.likeCount.setVisibility(View.GONE);  
        }else{
        	holder.likeCount.setVisibility(View.VISIBLE);
        	holder.likeCount.setText(comment.getSupports()+" "+activity.getString(R.string.Surport));
        }
        
        holder.time.setText(comment.getDate());
        holder.content.setText(comment.getContent());
        holder.name.setText(comment.getNickname() + "[" + comment.getLocation() + "]");
        if (AppUtils.isEmptyObject(comment.getSubComments())) {
            holder.subItems.setVisibility(View.GONE);
        } else {
            // Sub views left from the comment this row showed before are removed before the new
            // ones are added.
            holder.subItems.removeAllViews();
            holder.subItems.setVisibility(View.VISIBLE);
            int size = comment.getSubComments().size();
            // sub comments are shown oldest first, each nested a little deeper
            for (int i = 0; i < size; i++) {
                // Reads the list from its end: with three sub comments the order is index 2, 1, 0,
                // and only the last one added (index 0) gets true as the final argument.
                TopicComment subComment = comment.getSubComments().get((size - 1) - i);
                // -2 is LayoutParams.WRAP_CONTENT for both width and height.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        -2, -2);
                View subView;
                if (i == (size - 1)) {
                    subView = new CommentItemView(activity, null, subComment, i, true);
                } else {
                    subView = new CommentItemView(activity, null, subComment, i, false);
                }
                // Padding grows by 2 pixels per step on both sides, giving 0, 2 and 4 for three
                // sub comments.
                subView.setPadding(i * 2, 0, i * 2, 0);
                holder.subItems.addView(subView, lp);
            }
        }
        return view;
    }



}
