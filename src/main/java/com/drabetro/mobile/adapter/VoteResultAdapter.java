/*
 * Shows vote results as read-only rows, each with the option's name, its percent as text, and a
 * progress bar set from that percent. Rows are reused through a ViewHolder stored as the view tag.
 */
package com.drabetro.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.VoteOption;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;

public class VoteResultAdapter extends BaseAdapter {
	private ArrayList<VoteOption> items;
	private LayoutInflater inflater = null;

	public VoteResultAdapter(ArrayList<VoteOption> items, Context context) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		VoteOption item = items.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.vote_choose_result_item, null);
			holder.nameText = ((TextView) convertView.findViewById(R.id.column_name_show));
			holder.percentText = ((TextView) convertView.findViewById(R.id.textShowProgress));
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.divider = (ImageView) convertView.findViewById(R.id.divide_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// the last row has no divider
		if (position == items.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			// A reused view may come from the last row, so the divider has to be shown again
			// explicitly.
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		holder.nameText.setText(item.getName());
		// The percent value is shown as given, followed by a percent sign.
		holder.percentText.setText(item.getPercent()+"%");
		
		// The bar takes the percent converted by AppUtils.roundToInt. Any exception there is
		// printed, and the row keeps its name and text while the bar keeps its earlier value.
		try {
			holder.progressBar.setProgress(AppUtils.roundToInt(item.getPercent()));			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameText, percentText;
		ProgressBar progressBar;
		ImageView divider;
	}

}
