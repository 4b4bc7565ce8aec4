/*
 * Shows the comments of one post, identified by weiboId, in a list whose rows hold the author's
 * avatar, nickname, VIP badge, relative creation time, and the comment text with links, #topics#
 * and @mentions coloured. Rows are read from the comments list passed in by the caller. Fetching
 * goes to the ApiClient taken from DrabeTro, and each call wraps one comment page in a one-element
 * list. The next page is requested with the last id and last time carried by the previous
 * CommentPage, and the first row is disabled for clicks.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.Comment;
import com.drabetro.mobile.model.CommentPage;
import com.drabetro.mobile.model.UserInfo2;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Comment list for one weibo post. Paging is driven by the base class through loadFirstPage and
 * loadNextPage.
 */
public class WeiboCommentAdapter extends BaseListAdapter {

	Activity activity;
	boolean loaded = true;
	private List<Comment> comments;
	private String weiboId;
	ApiClient api;

	public WeiboCommentAdapter(String id, Activity context,
			List<Comment> weiboComments) {
		this.comments = weiboComments;
		this.activity = context;
		api = DrabeTro.getApiClient();
		this.weiboId = id;
	}

	public Comment getComment(int position) {
		return comments.get(position);
	}

	@Override
	public List<CacheableItem> loadFirstPage(CacheableItem prevItem) throws NoMoreDataException {

		List<CacheableItem> items = new ArrayList<CacheableItem>();
		// Passes empty strings where loadNextPage passes the paging cursor.
		items.add(api.getWeiboComments(this.weiboId, "", ""));

		return items;
	}

	@Override
	public List<CacheableItem> loadNextPage(
			CacheableItem nextItem) throws NoMoreDataException {

		// nextItem must be a CommentPage, as returned by these loaders; anything else throws
		// ClassCastException here.
		CommentPage page = (CommentPage) nextItem;

		List<CacheableItem> items = new ArrayList<CacheableItem>();

		items.add(api.getWeiboComments(this.weiboId, page.getLastId(),
				page.getLastTime()));

		return items;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentViewHolder holder = null;
		Comment comment = comments.get(position);

		UserInfo2 userInfo = comment.getUser();

		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.app_weibo_comment_list, null);

			holder.headerImage = (ImageView) convertView.findViewById(R.id.user_header);
			holder.vipFlag = (ImageView) convertView.findViewById(R.id.user_header_flag);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.weibo_ctime);
			holder.contentText = (TextView) convertView.findViewById(R.id.weibo_content);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		holder.headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		AppUtils.displayImageIfAllowed(
				AppUtils.getImageLoader(),
				userInfo.getPhoto(),
				holder.headerImage,
				AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));

		holder.userName.setText(userInfo.getNickname());

		// A value of 1 shows the badge; resource 0 clears the background so a reused row does not
		// keep an earlier badge.
		holder.vipFlag.setBackgroundResource(userInfo.getVip()==1?R.drawable.weibo_v_yellow:0);
		// created is parsed as an Integer. If parsing or formatting throws, the time view keeps
		// its earlier text, which on a reused row is the previous comment's time.
		try {
			holder.timeText.setText(DateUtil.formatRelativeTime(Integer.valueOf(comment.getCreated())));
		} catch (Exception e) {
		}
		try {
			// The pattern has three alternatives: an http or https URL of word characters, dots,
			// hyphens, slashes and colons; the shortest text between two # signs; and @ followed
			// by CJK ideographs, word characters or hyphens. In "see #news# @abc", both "#news#"
			// and "@abc" get the colour.
			String regex = "((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(comment.getText());
			SpannableString ss = new SpannableString(comment.getText());
			while (m.find()) {
				ss.setSpan(new ForegroundColorSpan(Color.argb(255, 54, 92, 124)),  m.start(), m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.contentText.setText(ss);
		} catch (Exception e) {
			holder.contentText.setText(comment.getText());
		}

		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Position 0 never reacts to taps; other rows follow the base class.
		if (position == 0) {
			return false;
		}
		return super.isEnabled(position);
	}
	
	private class CommentViewHolder {
		TextView userName, timeText;
		TextView contentText;
		ImageView headerImage,vipFlag;
	}

}
