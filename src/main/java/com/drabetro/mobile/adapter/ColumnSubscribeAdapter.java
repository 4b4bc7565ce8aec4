/*
 * Lists categories for a subscription screen, one row per category showing its name. Rows can be
 * removed with removeSelected or added with addColumn in memory, and saveColumns then writes each
 * category's current index as its sort order to the database. selectedPosition marks one row whose
 * text is blanked. toggleColumnVisibility flips a category's enabled flag both on the object and
 * in storage.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.ColumnDBHelper;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

public class ColumnSubscribeAdapter extends BaseAdapter {
    public List<Category> columns;
    private Activity activity;
    private TextView titleView;
    boolean rightLayout = true;

    /**
     * -1 means no row is selected; removeSelected needs it set to a valid index first.
     */
    public int selectedPosition = -1;

    public ColumnSubscribeAdapter(Activity activity, List<Category> columns) {
        this.activity = activity;
        this.columns = columns;
    }

    public Category getColumnAt(int position) {
        if (columns == null || columns.size() == 0) {
            return null;
        }
        return columns.get(position);
    }

    public void removeSelected() {
        columns.remove(selectedPosition);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void addColumn(Category column) {
        // The enabled flag is flipped and persisted before the category joins the list.
        toggleColumnVisibility(column);
        columns.add(column);
        notifyDataSetChanged();
    }

    public void saveColumns() {
        ColumnDBHelper c = new ColumnDBHelper(activity);
        int size = columns.size();
        // The list index becomes the sort value, so the first category is saved with 0, the second
        // with 1 and so on.
        for (int position = 0; position < size; position++) {
            Category output = columns.get(position);
            c.updateSort(output.getCatId(), position, output.getType());
        }
        c.close();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void toggleColumnVisibility(Category column) {
        if (!AppUtils.isEmptyObject(column)) {
            // 0 becomes 1, and any other value becomes 0.
            int enable = column.getEnabled() == 0 ? 1 : 0;
            column.setEnabled(enable);
            ContentDbFacade.updateColumn(activity, column.getCatId(), enable, column.getType());
        }
    }

    @Override
    public int getCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public Object getItem(int position) {
        return getColumnAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        view = LayoutInflater.from(activity).inflate(R.layout.subscribe_category_item, null);
        titleView = (TextView) view.findViewById(R.id.text_item);


        Category column = getColumnAt(position);
        titleView.setText(column.getName());

        // With rightLayout false the last row shows no text; rightLayout starts true and nothing
        // in this class changes it.
        if (!rightLayout && position == columns.size() - 1) {
            titleView.setText("");
        }

        if (selectedPosition == position) {
            titleView.setText("");
        }
        return view;
    }

}
