/*
 * Builds a scrolling row of text tabs, one per page title of the attached ViewPager, and keeps tab
 * and page selection in step both ways. A tap and a swipe (through pageListener) both reach
 * setCurrentItem, which moves the pager, recolours every tab and centres the chosen one.
 * selectedIndex outlives tab rebuilds and setTop changes, which reapply it.
 */
package com.drabetro.mobile.activity.newhome;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ThemeUtils;

/**
 * Channel tabs above a ViewPager: one tab per page title, a tap switches the page and paging
 * moves the selection. setTop(true) styles the tabs for the theme-coloured bar at the top.
 */
public class TabPageIndicator extends HorizontalScrollView {
	/**
	 * Single child of the scroll view; its width wraps the tabs, so it can be wider than the
	 * screen.
	 */
	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private int selectedIndex;
	private boolean top;
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setCurrentItem(position);
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from the previous pager so its page changes no longer move these tabs.
		if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
		viewPager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setTop(boolean top) {
		this.top = top;
		setCurrentItem(selectedIndex);
	}

	/** Rebuilds the tabs from the pager adapter's page titles. */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		// Needs setViewPager to have run, since it reads viewPager's adapter; with no adapter
		// there are no tabs.
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// 12 dp in pixels: at density 2.0 each tab gets 24 px on both sides.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Keeps the old selection if it still exists, else takes the first tab: selected 5 with 3
		// tabs gives 0.
		setCurrentItem(selectedIndex < count ? selectedIndex : 0);
	}

	public void setCurrentItem(int item) {
		selectedIndex = item;
		if (viewPager != null) viewPager.setCurrentItem(item);
		// On the top bar the chosen tab is white and the rest are white at 0xB3 alpha; elsewhere
		// the chosen tab takes the configured navigation colour and the rest dark grey.
		int selectedColor = top ? Color.WHITE : ThemeUtils.parseColor(AppUtils.loadAppConfig(getContext()).getNavStyle());
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? selectedColor : top ? 0xB3FFFFFF : Color.DKGRAY);
		}
		final View tab = tabLayout.getChildAt(item);
		if (tab != null) {
			// Posted so it runs after layout, when the tab's position is known. It centres the
			// tab: left 500, tab width 100 and view width 400 give x = 350.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}
}
