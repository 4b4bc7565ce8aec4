package com.drabetro.mobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Pager of the picture galleries; its pages are PhotoViews. */
public class PictureChildViewPager extends ViewPager {

	public PictureChildViewPager(Context context) {
		super(context);
	}

	/**
	 * This constructor is the one used when the pager is inflated from XML.
	 */
	public PictureChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
