package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that takes the height of all its rows, for use inside a scrolling parent. */
public class OtherGridView extends GridView {

	public OtherGridView(Context context) {
		super(context);
	}

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can hold lets the grid measure every row;
		// the size is shifted right by 2 because the mode sits in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
