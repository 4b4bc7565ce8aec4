/*
 * Backs a list of choices in which one row at a time shows as ticked. A row click stores its
 * position in selectedPosition and sends that choice's value to the ShareInfo callback as the
 * share description. If the clicked row was unticked, the click also resets checkedMap to a single
 * true entry and redraws. The initial flag keeps every row unticked until the first click, even
 * though selectedPosition starts at 0.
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
import com.drabetro.mobile.model.ShareInfo;
import com.drabetro.mobile.model.Choice;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleChooseAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<Choice> items;
    /**
     * Row shown as ticked once initial is false; its default of 0 has no visible effect before the
     * first click.
     */
    private int selectedPosition = 0;

    /**
     * Mirrors the selection for callers of getCheckedMap; getView reads selectedPosition and
     * initial instead.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap();
    private boolean initial = true;
    private ShareInfo callback;

    public SingleChooseAdapter(ArrayList<Choice> items,
                               Context context, int count, ShareInfo callback) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        initChecked();
    }

    private void initChecked() {
        int i = items.size();
        for (int j = 0; j < i; j++) {
            getCheckedMap().put(j, false);
        }
    }

    public HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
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
        SingleViewHolder holder;
        if (convertView == null) {
            holder = new SingleViewHolder();
            convertView = inflater.inflate(R.layout.drabetro_multchoose_item_combin, null);
            holder.textView = ((TextView) convertView.findViewById(R.id.drabetro_multchoose_item_combin_tv));
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.drabetro_multchoose_item_combin_cb));
            convertView.setTag(holder);
        } else {
            holder = (SingleViewHolder) convertView.getTag();
        }
        final CheckBox checkBox = holder.checkBox;
        holder.textView.setText(items.get(position).getText());

        // initial overrides this check below, so the first draw shows no row ticked.
        if (position == selectedPosition) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        if (initial) {
            holder.checkBox.setChecked(false);
        }

        // The description is sent on every click, even on the row already ticked. The reset and
        // redraw happen only when the tapped check box was unticked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initial = false;
                selectedPosition = position;
                callback.setShareDesc(items.get(selectedPosition).getValue());
                if (!checkBox.isChecked()) {
                    checkBox.toggle();
                    // Clearing every entry before setting this one leaves exactly one true value
                    // in the map.
                    initChecked();
                    getCheckedMap().put(position, true);
                    // The redraw unticks the previously selected row, because getView now ticks
                    // only selectedPosition.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    class SingleViewHolder {
        CheckBox checkBox;
        TextView textView;

        SingleViewHolder() {
        }
    }
}
