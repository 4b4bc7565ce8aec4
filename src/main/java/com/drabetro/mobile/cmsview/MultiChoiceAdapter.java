/*
 * List adapter for multi-choice options with a cap on how many may be checked. Checked state is
 * kept in a map from position to boolean, filled with false for every option at construction, plus
 * a running count that each row click updates. After each click, getSelectedItems rebuilds the
 * selection in position order and writes the chosen values, comma-joined, into the shared
 * ShareInfo description.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.Choice;
import com.drabetro.mobile.model.ShareInfo;
import com.drabetro.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiChoiceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Choice> items = null;
	private int checkedCount;
	private HashMap<Integer, Boolean> checkedMap;
	private int maxCount;
	private ShareInfo signUpSettings;
	private LayoutInflater inflater = null;

	public MultiChoiceAdapter(ArrayList<Choice> items, Context context, int maxCount, ShareInfo signUpSettings) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		checkedMap = new HashMap<Integer, Boolean>();
		this.maxCount = maxCount;
		this.signUpSettings = signUpSettings;
		initChecked();
	}

	private void initChecked() {
		int len = items.size();
		for (int index = 0; index < len; index++) {
			getCheckedMap().put(index, false);
		}
	}

	public HashMap<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public ArrayList<Choice> getSelectedItems() {
		ArrayList<Choice> result = new ArrayList<Choice>();
		HashMap<Integer, Boolean> maps = getCheckedMap();
		int len = maps.size();
		// Walks keys 0 to size-1, all of which initChecked puts in the map, so the result follows
		// list position.
		for (int index = 0; index < len; index++) {
			if (maps.get(index)) {
				result.add(items.get(index));
			}
		}
		len = result.size();

		// Values are joined with commas, e.g. choices "a" and "c" give "a,c". A single choice
		// stores its value alone, and no choice stores an empty string.
		if (len == 1) {
			signUpSettings.setShareDesc(result.get(0).getValue());
		} else {

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				sb.append(i == 0 ? result.get(i).getValue() : "," + result.get(i).getValue());
			}
			signUpSettings.setShareDesc(sb.toString());
		}
		return result;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.drabetro_multchoose_item_combin, null);
			holder.textView = ((TextView) convertView.findViewById(R.id.drabetro_multchoose_item_combin_tv));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.drabetro_multchoose_item_combin_cb));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CheckBox checkBox = holder.checkBox;
		holder.textView.setText(items.get(position).getText());
		// Rows are recycled, so the checkbox state is reset from the map on every bind instead of
		// being taken from the reused view.
		holder.checkBox.setChecked(getCheckedMap().get(position));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 控制选中个数
				if (checkedCount < maxCount) {
					checkBox.toggle();
					getCheckedMap().put(position, checkBox.isChecked());

					if (checkBox.isChecked()) {
						checkedCount++;
					} else {
						checkedCount--;
					}
				} else if (!checkBox.isChecked()) {
					ToastUtil.showToastById(context, R.string.OverItemNumber);
				} else {
					checkBox.toggle();
					getCheckedMap().put(position, checkBox.isChecked());
					checkedCount--;
				}

				getSelectedItems();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		CheckBox checkBox;
	}

}
