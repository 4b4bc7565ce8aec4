package com.drabetro.mobile.special;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** ListView that draws the current section's header pinned at its top (see SectionAdapter). */
public class PinnedHeaderListView extends ListView {
	private View headerView;
	private int headerOffset;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The section title is shown in the header view itself if it is a TextView, else in its first child. */
	public void setPinnedHeaderView(View view) {
		headerView = view;
		requestLayout();
	}

	static TextView titleView(View header) {
		return (TextView) (header instanceof TextView ? header : ((ViewGroup) header).getChildAt(0));
	}

	/** Shows title pinned; the header is pushed up when the next section starts above bottomLimit. */
	void setPinnedHeader(String title, int bottomLimit) {
		if (headerView == null) return;
		headerVisible = title != null;
		if (headerVisible) titleView(headerView).setText(title);
		headerOffset = Math.min(0, bottomLimit - headerView.getMeasuredHeight());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerView != null && headerVisible) {
			canvas.save();
			canvas.translate(0, headerOffset);
			drawChild(canvas, headerView, getDrawingTime());
			canvas.restore();
		}
	}
}
