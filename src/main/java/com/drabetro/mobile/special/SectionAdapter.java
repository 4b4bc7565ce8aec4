/*
 * Turns the wrapped adapter's cities into rows for a PinnedHeaderListView. Each row has a section
 * header, shown only where the group name differs from the previous item's, and a city name. The
 * adapter also listens to scrolling: for the first visible item it tells the list which group
 * title to pin and how far to push it up when the next section's first row arrives. It assumes
 * items of one group sit next to each other; a group split in two gets two headers.
 */
package com.drabetro.mobile.special;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;

/**
 * City rows of a PinnedHeaderListView, one per item of the wrapped adapter; the first row of each
 * group carries the group's section header. Tapping a city makes it the weather city and closes
 * the activity.
 */
public class SectionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private final LayoutInflater inflater;
	private final ArrayAdapter<CityItem> adapter;
	private final Activity activity;

	public SectionAdapter(LayoutInflater inflater, ArrayAdapter<CityItem> adapter, Activity activity) {
		this.inflater = inflater;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public CityItem getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isSectionStart(int position) {
		// Position 0 always starts a section; after it, a section starts wherever the group name
		// changes.
		return position == 0 || !getItem(position).groupName.equals(getItem(position - 1).groupName);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as built below: header at child 0, name at child 1.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(inflater.inflate(R.layout.special_list_section, row, false));
			TextView nameView = new TextView(activity);
			int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
			nameView.setPadding(padding, padding, padding, padding);
			nameView.setTextSize(16);
			row.addView(nameView);
		}
		final CityItem item = getItem(position);
		View header = row.getChildAt(0);
		// Every row keeps a header view, so the title is set even when it is hidden; only section
		// starts show it.
		header.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
		PinnedHeaderListView.titleView(header).setText(item.groupName);
		TextView nameView = (TextView) row.getChildAt(1);
		nameView.setText(item.name);
		// The listener is set again on each bind because recycled rows now show another city.
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.saveWeatherCity(activity, item.city);
				activity.finish();
				// The transition is applied right after finish, so it runs as the activity closes.
				ShareHelper.applyTransition(activity, 1);
			}
		});
		return row;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Guards against a scroll report beyond the adapter's items, for example while the list is
		// empty.
		if (firstVisibleItem >= getCount()) return;
		View first = view.getChildAt(0);
		// If the next item starts a section, the first row's bottom is the limit: a 40-pixel
		// header with the row bottom at 25 is drawn 15 pixels higher. Otherwise Integer.MAX_VALUE
		// keeps the offset at 0.
		boolean nextStarts = firstVisibleItem + 1 < getCount() && isSectionStart(firstVisibleItem + 1);
		((PinnedHeaderListView) view).setPinnedHeader(getItem(firstVisibleItem).groupName,
				nextStarts && first != null ? first.getBottom() : Integer.MAX_VALUE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
