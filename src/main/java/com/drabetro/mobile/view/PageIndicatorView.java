/*
 * Draws totalPage oval dots in a centred row, with the dot at currentPage white and the rest gray.
 * Dots default to 6 dp and gaps to 5 dp unless pixel sizes are given. Changing the page count
 * measures again; changing the current page only redraws.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, the current page's dot white. */
public class PageIndicatorView extends View {
	private int totalPage, currentPage, dotWidth, dotHeight, spacing;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		dotWidth = dotHeight = (int) (6 * density);
		spacing = (int) (5 * density);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		requestLayout();
		invalidate();
	}

	/** Sizes in pixels. */
	public void setTotalPage(int totalPage, int dotWidth, int dotHeight, int spacing) {
		this.dotWidth = dotWidth;
		this.dotHeight = dotHeight;
		this.spacing = spacing;
		setTotalPage(totalPage);
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Content width is n dots plus n-1 gaps: 3 pages of 6 px dots with 5 px gaps gives 3*11-5
		// = 28. With 0 pages the max keeps it at 0 instead of -5.
		setMeasuredDimension(resolveSize(Math.max(0, totalPage * (dotWidth + spacing) - spacing), widthMeasureSpec),
				resolveSize(dotHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// left centres the row in the actual width; a currentPage outside 0 to totalPage-1 leaves
		// every dot gray.
		float left = (getWidth() - (totalPage * (dotWidth + spacing) - spacing)) / 2f;
		float top = (getHeight() - dotHeight) / 2f;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			float x = left + i * (dotWidth + spacing);
			canvas.drawOval(new RectF(x, top, x + dotWidth, top + dotHeight), paint);
		}
	}
}
