/*
 * Builds one comment row by inflating a subitem layout and filling it with the author's nickname,
 * the comment text and a 1-based ordinal. The row is added as the only child of this vertical
 * LinearLayout. The constructor picks the row background, then passes the comment to setData,
 * which can also be called later to refill the same row.
 */
package com.drabetro.mobile.activity.comments;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.comment.Comment;
import com.drabetro.mobile.util.DateUtil;

public class CommentItemView extends LinearLayout {
	Activity activity;
	private TextView dingView;
	private TextView timeView;
	private TextView contentView;
	private TextView nameView;
	private boolean transparentBackground;
	private TextView lowView;

	/**
	 * position is the zero-based list index and the row shows position+1. transparentBackground
	 * swaps the edit-text background drawable for a transparent color.
	 */
	public CommentItemView(Activity activity, AttributeSet attrs,
			Comment data, int position, boolean transparentBackground) {
		super(activity, attrs);
		this.activity = activity;
		this.transparentBackground = transparentBackground;
		
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The layout is inflated with a null parent, so it isn't attached here; explicit
		// WRAP_CONTENT params are set before addView.
		View rootView = inflater.inflate(R.layout.activity_comment_subitem,
				null, true);
		nameView = (TextView) rootView
				.findViewById(R.id.comment_list_item_name);
		contentView = (TextView) rootView
				.findViewById(R.id.comment_item_content);
		dingView = (TextView) rootView.findViewById(R.id.news_list_item_ding);
		timeView = (TextView) rootView.findViewById(R.id.news_list_item_time);
		lowView = (TextView) rootView.findViewById(R.id.comment_list_item_low);
		// For example, position 4 gives the text "5".
		lowView.setText(""+(position+1));
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(layoutParams);
		rootView.setBackgroundResource(transparentBackground?R.color.transparent: R.drawable.base_search_edittext_bg);
		addView(rootView);
		setData(data);
	}

	public void setData(Comment data) {
		// String.valueOf turns a null nickname or content into the text "null" instead of
		// throwing, but data.passport itself must be non-null.
		nameView.setText(String.valueOf(data.passport.nickname));
		contentView.setText(String.valueOf(data.content));
		// The ding count and the time are both hidden, yet the time text is still filled in, so
		// making the view visible later shows it.
		dingView.setVisibility(View.GONE);
		timeView.setVisibility(View.GONE);
		// If formatting the creation timestamp throws, the time is cleared and the stack trace
		// printed, and the rest of the row still renders.
		try {
			timeView.setText(DateUtil.formatTimestamp(String.valueOf(data.createTime)));
		} catch (Exception e) {
			timeView.setText("");
			e.printStackTrace();
		}
	}

}
