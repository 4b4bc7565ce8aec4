/*
 * Draws 27 symbols in equal-height rows down the view and maps each touch's y position to a row.
 * Through onTouchEvent, the listener hears of a letter each time the finger first touches or moves
 * onto it, and touchedIndex remembers the last one reported.
 */
package com.drabetro.mobile.special;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Vertical index bar "#", A-Z; touching or sliding over a letter reports it. */
public class BladeView extends View {
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private OnItemClickListener listener;
	private int touchedIndex = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context) {
		this(context, null);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = getHeight() / (float) LETTERS.length();
		// Text size is the smaller of 80% of the row height and 80% of the view width, so letters
		// fit both ways.
		paint.setTextSize(Math.min(rowHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length(); i++) {
			// The baseline sits 80% of the way down each row, leaving room above it for the
			// letter's height.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, rowHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Clearing the index on lift or cancel lets the next touch report the same letter
			// again.
			touchedIndex = -1;
			return true;
		}
		// With height 540, each of the 27 rows is 20 pixels high; y = 45 gives 2.25, so index 2,
		// "B". Drags above or below the view clamp to the first or last row.
		int index = Math.max(0, Math.min(LETTERS.length() - 1, (int) (event.getY() / getHeight() * LETTERS.length())));
		// Moves within the same letter report nothing; only a change of letter calls the listener.
		if (index != touchedIndex && listener != null) {
			listener.onItemClick(LETTERS.substring(index, index + 1));
		}
		touchedIndex = index;
		return true;
	}
}
