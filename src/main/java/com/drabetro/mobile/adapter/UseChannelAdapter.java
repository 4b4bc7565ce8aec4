package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.mobile.model.Category;

import java.util.List;

/**
 * Subscribed columns of the column editor. Adds drag reordering for DragGrid and remembers
 * whether the list was edited since the flag was last cleared.
 */
public class UseChannelAdapter extends ColumnSubscribeAdapter {
    private boolean listChanged = false;
    /** While false, the dragged item (at holdPosition) is drawn invisible. */
    private boolean showDropItem = true;
    /**
     * -1 until the first exchange; no position is hidden before then.
     */
    private int holdPosition = -1;

    public UseChannelAdapter(Activity activity, List<Category> columns) {
        super(activity, columns);
    }

    @Override
    public void addColumn(Category column) {
        super.addColumn(column);
        listChanged = true;
    }

    @Override
    public void removeSelected() {
        super.removeSelected();
        listChanged = true;
    }

    /**
     * Moves the item at from to position to; the items between shift by one.
     */
    public void exchange(int from, int to) {
        // The item is removed first, then inserted at to in the shortened list. For example,
        // [A,B,C,D] with exchange(0,2) gives [B,C,A,D]. Indices out of range throw
        // IndexOutOfBoundsException.
        holdPosition = to;
        columns.add(to, columns.remove(from));
        listChanged = true;
        notifyDataSetChanged();
    }

    public void setShowDropItem(boolean showDropItem) {
        this.showDropItem = showDropItem;
    }

    public boolean isListChanged() {
        return listChanged;
    }

    public void setListChanged(boolean listChanged) {
        // Only the caller clears the flag; edits here only ever set it.
        this.listChanged = listChanged;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        view = super.getView(position, view, root);
        // Only the item at the last exchange target is hidden, and only while showDropItem is
        // false.
        if (!showDropItem && position == holdPosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
