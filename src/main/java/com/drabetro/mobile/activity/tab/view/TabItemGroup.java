/*
 * A horizontal strip of equal-width tab buttons built from LinkItem entries, which colours the
 * chosen tab and reports clicks. addTab inflates each tab through createTabItem, which stores the
 * tab view, its icon and its name in three parallel lists and gives the view an id equal to its
 * list index. A click passes that id to selectTab, which recolours every tab, and then to the
 * registered listener together with the tab view and its LinkItem. The selected colour is read
 * once, in init, from the app config's nav style.
 */
package com.drabetro.mobile.activity.tab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.LinkItem;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;

/**
 * tabItem的容器，负责设定item的选中转态
 * 
 */
@SuppressLint("NewApi")
public class TabItemGroup extends LinearLayout implements View.OnClickListener
{
	/**
	 * tabLayouts, iconViews and nameViews are parallel: entry i in each list belongs to the same
	 * tab, and i is also that tab's view id.
	 */
	private ArrayList<LinearLayout> tabLayouts;
	private ArrayList<TextView> iconViews;
	private ArrayList<TextView> nameViews;
	private int selectedColor;

	private OnItemChangeListener listener;

	public TabItemGroup(Context context)
	{
		super(context);
		init();
	}

	public TabItemGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TabItemGroup(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Parsed once at construction, so a nav style changed later in the config does not reach
		// tabs already built.
		selectedColor = ThemeUtils.parseColor(AppUtils.loadAppConfig(getContext()).getNavStyle());
		this.setOrientation(HORIZONTAL);
		tabLayouts = new ArrayList<LinearLayout>();
		iconViews = new ArrayList<TextView>();
		nameViews = new ArrayList<TextView>();
	}

	private LinearLayout createTabItem(LinkItem link)
	{
		LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item, null);
		// Width 0 with weight 1 splits the strip evenly; with four tabs each takes a quarter of
		// the width.
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		root.setLayoutParams(pp);
		root.setOnClickListener(this);
		// The id is taken from the list size before the tab is added, so the first tab gets 0, the
		// second 1, and so on; onClick and selectTab rely on id equal to index.
		root.setId(tabLayouts.size());
		TextView icon = (TextView) root.findViewById(R.id.tab_item_icon_tv);
		iconViews.add(icon);
		// The "app:find" and "app:me" links get fixed icons drawn in colour 999999; every other
		// url gets its icon from appIconRes.
		if ("app:find".equals(link.getUrl()))
		{
			ThemeUtils.setIconTextWithColor(getContext(), icon, R.string.txicon_app_discover, R.color.color_999999);
		}
		else if ("app:me".equals(link.getUrl()))
		{
			ThemeUtils.setIconTextWithColor(getContext(), icon, R.string.txicon_photo_defaullt, R.color.color_999999);
		}
		else
		{
			ThemeUtils.setIconText(getContext(), icon, ThemeUtils.appIconRes(link.getUrl()));
		}
		TextView name = (TextView) root.findViewById(R.id.tab_item_name);
		// A null link text shows as an empty label.
		name.setText(link.getText() == null ? "" : link.getText());
		nameViews.add(name);
		// The LinkItem is kept as the tag so onClick can hand it to the listener.
		root.setTag(link);
		tabLayouts.add(root);
		return root;
	}

	/**
	 * 通过tab的唯一id选中一个tab
	 */
	public void selectTab(int tabId)
	{
		// A tabId outside 0 to size-1 leaves every tab in the unselected colours.
		for (int i = 0; i < tabLayouts.size(); i++)
		{
			if (i == tabId)
			{
				nameViews.get(i).setTextColor(selectedColor);
				iconViews.get(i).setTextColor(selectedColor);
			}
			else
			{
				// Unselected tabs use 666666 for the name and 999999 for the icon.
				nameViews.get(i).setTextColor(getResources().getColor(R.color.color_666666));
				iconViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
			}
		}

	}

	public void addTab(LinkItem obj)
	{
		// Links with an empty url get no tab and take no index, so the remaining tabs keep
		// contiguous ids.
		if (AppUtils.isEmptyString(obj.getUrl()))
		{
			return;
		}
		LinearLayout root = createTabItem(obj);
		addView(root);
	}

	@Override
	public void onClick(View v)
	{
		// The strip is recoloured before the listener runs; with no listener set, the click only
		// changes the colours.
		selectTab(v.getId());
		if (listener != null)
		{
			LinkItem tag = (LinkItem) tabLayouts.get(v.getId()).getTag();
			listener.onItemSelected(tabLayouts.get(v.getId()), v.getId(), tag);
		}
	}

	public void setOnItemChangeListener(OnItemChangeListener l)
	{
		this.listener = l;
	}

	/**
	 * position is the tab's index in the strip, the same value as its view id.
	 */
	public static interface OnItemChangeListener
	{
		void onItemSelected(LinearLayout item, int position, LinkItem object);
	}

}
