/*
 * Feeds an expandable list whose groups are plain titles and whose children are article rows.
 * groupTitles and childItems are parallel lists, so the child list at index i belongs to the title
 * at index i. Child lookups swallow index errors, so a group without a matching child list shows
 * no children. Tapping a child builds an intent carrying an offline flag worked out from the
 * item's description, then opens the detail screen when the model id is 1 or the device is online.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.cmsview.second.CmsLinearLayout;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;

public class ExpandableNewsAdapter extends BaseExpandableListAdapter {
	// 定义二维数组用来准备Group和Child的数据
	ArrayList<String> groupTitles;
	/**
	 * One inner list per group, in the same order as groupTitles.
	 */
	ArrayList<ArrayList<ArticleItem>> childItems;
	
	private Activity activity;
	LayoutInflater inflater;
	boolean isLeftAligned = true;

	public ExpandableNewsAdapter(Activity activity, ArrayList<String> groups, ArrayList<ArrayList<ArticleItem>> childs) {
		this.groupTitles = groups;
		this.childItems = childs;
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		updateLayoutDirection();
	}

	public void updateLayoutDirection() {
		// A null setting or any value other than "right" keeps thumbnails left-aligned.
		isLeftAligned = !"right".equals(AppUtils.loadAppConfig(activity).getThumbAlign());
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		// Any out-of-range group or child index returns null rather than throwing.
		try {
			return childItems.get(groupPosition).get(childPosition);
		} catch (Exception e) {
			return null;
		}
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ArticleItem item = (ArticleItem) getChild(groupPosition, childPosition);
		CmsLinearLayout newsItemLayout = (CmsLinearLayout) NewsItemViews.createNewsItemForMode(activity, item, convertView, true, isLeftAligned);
		TextView titleView = newsItemLayout.getTextView();
		boolean hasNewsDeal = ContentDbFacade.hasNewsDeal(activity, item.getContentId2());
		ThemeUtils.setTextColorBySelection(activity, hasNewsDeal, titleView);

		newsItemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int modelId = item.getModelId();
				
				Intent intent = new Intent();
				
				// The "offlilne" extra is true only when the description contains "offline" and
				// not "http": "offline/page" gives true, while a description holding both words
				// gives false.
				if (item.getDescription().contains("http") || !item.getDescription().contains("offline")) {
					intent.putExtra("offlilne", false);
				} else {
					intent.putExtra("offlilne", true);
				}
				intent.putExtra("contentid", item.getContentId2());
				intent.putExtra("mDrabeTroItemBase", item);
				
				// Model id 1 opens without a connection; other models offline only pass a fixed
				// text to AppUtils.setPageName.
				if (modelId != 1 && !AppUtils.isNetworkConnected(activity)) {
					AppUtils.setPageName(activity, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				} else {
					ShareHelper.startDetailActivity(activity, intent, modelId);
					ShareHelper.applyTransition(activity, 0);
				}
				ThemeUtils.setTextColorBySelection(activity, true, titleView);
			}
		});
		return newsItemLayout;
	}

	public int getChildrenCount(int groupPosition) {
		// A missing child list counts as zero children: with three titles and two child lists,
		// group 2 reports 0.
		try {
			return childItems.get(groupPosition).size();
		} catch (Exception e) {
			return 0;
		}
	}

	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	public int getGroupCount() {
		return groupTitles.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String itemTitle = groupTitles.get(groupPosition);
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new group layout is inflated on every call and replaces convertView, so group rows are
		// not recycled.
		convertView = mInflater.inflate(R.layout.group, null);
		convertView.setClickable(false);

		Button btn = (Button) convertView.findViewById(R.id.header_text);
		// Three leading spaces indent the title inside the header button.
		btn.setText("   " + itemTitle);
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; taps reach them through the listener set in
		// getChildView.
		return false;
	}
}
