/*
 * Builds one row of a comment list. The constructor inflates a subitem layout, finds its text
 * views, writes a one-based position number and picks a background, then passes the comment to
 * setData. setData fills in the name and content and hides the ding and time views, so it can be
 * called again to rebind the same row to another comment.
 */
package com.drabetro.mobile.cmsview;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.TopicComment;

public class CommentItemView extends LinearLayout {
	private TextView nameView;
	private TextView indexView;
	private TextView contentView;
	private TextView dingView;
	private TextView timeView;
	private boolean transparentBackground;
	Activity activity;

	public CommentItemView(Activity activity, AttributeSet attrs, TopicComment topicComment, int index, boolean transparentBackground) {
		super(activity, attrs);

		this.activity = activity;
		this.transparentBackground = transparentBackground;
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(activity);

		// With a null root the attach flag has no effect, so the returned view is the inflated
		// layout itself; it gets explicit wrap-content params below.
		View view = inflater.inflate(R.layout.activity_comment_subitem, null, true);

		nameView = (TextView) view.findViewById(R.id.comment_list_item_name);
		contentView = (TextView) view.findViewById(R.id.comment_item_content);
		dingView = (TextView) view.findViewById(R.id.news_list_item_ding);
		timeView = (TextView) view.findViewById(R.id.news_list_item_time);
		indexView = (TextView) view.findViewById(R.id.comment_list_item_low);
		// index is zero-based, so index 0 shows "1".
		indexView.setText("" + (index + 1));

		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setBackgroundResource(transparentBackground ? R.color.transparent : R.drawable.base_search_edittext_bg);
		this.addView(view);

		setData(topicComment);
	}

	public void setData(TopicComment topicComment) {
		// The name renders as the nickname with the location in brackets, e.g. "nick[city]"; a
		// null location concatenates as "null".
		nameView.setText(topicComment.getNickname() + "[" + topicComment.getLocation() + "]");
		contentView.setText(topicComment.getContent() + "");
		dingView.setVisibility(View.GONE);
		timeView.setVisibility(View.GONE);
		
		String date = topicComment.getDate();
		timeView.setText(date);
		
	}

}
