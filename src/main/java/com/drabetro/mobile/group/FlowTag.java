/*
 * Holds the data one waterfall view carries: a position index, the picture item, its description
 * text, and a count that callers set to the column width.
 */
package com.drabetro.mobile.group;

import com.drabetro.mobile.model.PictureItem;

public class FlowTag {
    public final int type = 1;
    private int index;
    private PictureItem item;
    private String text;
    private int count;

    public PictureItem getItem() {
        return item;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItem(PictureItem item) {
        this.item = item;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
