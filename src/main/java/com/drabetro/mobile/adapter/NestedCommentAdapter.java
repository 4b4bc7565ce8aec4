/*
 * Binds Comment objects to comment rows in an Android list view, showing each one's passport
 * nickname, content, support count, formatted creation time and nested replies. It does no loading
 * of its own; getCount and getView read the list passed to the constructor directly. getView keeps
 * child views in a holder stored in the row's tag, resets each view it fills so recycled rows drop
 * old state, and rebuilds the reply views on every bind.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.comments.CommentItemView;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.model.comment.Comment;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;

import java.util.List;

public class NestedCommentAdapter extends BaseAdapter {
    Activity activity;
    long newsId;
    ApiClient api;
    private Context context;
    private List<Comment> comments;
    NestedCommentAdapter self;

    public NestedCommentAdapter(Activity activity, Context context, List<Comment> comments, long newsId) {
        this.context = context;
        this.comments = comments;
        this.activity = activity;
        this.api = DrabeTro.getApiClient();
        this.newsId = newsId;
        this.self = this;
    }

    public Comment getComment(int position) {
        return this.comments.get(position);
    }

    private int page = 2;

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Kept in the row's tag, so a recycled row skips the findViewById lookups.
        class NestedCommentViewHolder {
            TextView name;
            TextView time;
            TextView content;
            TextView likeCount;
            LinearLayout subItems;

        }

        View view = null;
        NestedCommentViewHolder holder;
        Comment comment = comments.get(position);
        if (convertView == null) {
            holder = new NestedCommentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_comment_item, null);
            holder.name = (TextView) view.findViewById(R.id.comment_list_item_name);
            holder.content = (TextView) view.findViewById(R.id.comment_item_content);
            holder.likeCount = (TextView) view.findViewById(R.id.news_list_item_ding);
            holder.time = (TextView) view.findViewById(R.id.news_list_item_time);
            holder.subItems = (LinearLayout) view.findViewById(R.id.sub_item);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NestedCommentViewHolder) view.getTag();
        }
        // Both branches set visibility, so a recycled row never keeps the previous comment's
        // count; a count of 3 reads "3 " followed by the Surport string.
        if (comment.supportCount == 0) {
            holder.likeCount.setVisibility(View.GONE);
        } else {
            holder.likeCount.setVisibility(View.VISIBLE);
            holder.likeCount.setText(comment.supportCount + " " + activity.getString(R.string.Surport));
        }

        // createTime is made into a string for DateUtil; if formatting throws, the time is set to
        // an empty string rather than left from the recycled row, and the stack trace is printed.
        try {
            holder.time.setText(DateUtil.formatTimestamp(String.valueOf(comment.createTime)));
        } catch (Exception e) {
            holder.time.setText("");
            e.printStackTrace();
        }
        holder.content.setText(comment.content);
        holder.name.setText(comment.passport.nickname);
        // The || short-circuits, so size() is only called when isEmptyObject returns false;
        // replies are hidden for an empty list as well.
        if (AppUtils.isEmptyObject(comment.comments)||comment.comments.size()==0) {
            holder.subItems.setVisibility(View.GONE);
        } else {
            // Reply views from the row's previous comment are cleared first, or they would pile up
            // on each bind.
            holder.subItems.removeAllViews();
            holder.subItems.setVisibility(View.VISIBLE);
            int size = comment.comments.size();
            // sub comments are shown oldest first, each nested a little deeper
            for (int i = 0; i < size; i++) {
                // Replies are read from last index to first: with two replies, index 1 is added
                // first with padding 0, then index 0 with padding 2 and true as the final
                // argument.
                Comment subComment =  comment.comments.get((size - 1) - i);
                // -2 is LayoutParams.WRAP_CONTENT for both width and height.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        -2, -2);
                View subView;
                if (i == (size - 1)) {
                    subView = new CommentItemView(activity, null, subComment, i, true);
                } else {
                    subView = new CommentItemView(activity, null, subComment, i, false);
                }
                subView.setPadding(i * 2, 0, i * 2, 0);
                holder.subItems.addView(subView, lp);
            }
        }
        return view;
    }



}
