/*
 * Keeps one zoom level, scale, shared by every gesture. Pinches and double taps go through zoom,
 * which clamps the level between 1 and MAX_SCALE and scales the image matrix around the gesture
 * point; drags move that matrix only while zoomed. At level 1 the view falls back to FIT_CENTER.
 * Touches always reach the scale detector, and reach the gesture detector only when no pinch is
 * running.
 */
package com.drabetro.mobile.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms: a double tap toggles 2x and back, a pinch scales up to 3x, a drag pans
 * the zoomed image; a single tap goes to the OnPhotoTapListener.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3;
	/**
	 * 1 means the unzoomed fit-centre layout, and each zoom step multiplies it.
	 */
	private float scale = 1;
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null && getDrawable() != null) {
					RectF shown = new RectF(getDrawable().getBounds());
					getImageMatrix().mapRect(shown);
					// With the image drawn from x=100 at width 400, a tap at x=300 gives
					// (300-100)/400 = 0.5.
					photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - shown.left) / shown.width(),
							(e.getY() - shown.top) / shown.height());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, the factor 1/scale brings the level back to 1; otherwise the image
				// is doubled around the tap.
				zoom(scale > 1 ? 1 / scale : 2, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1) {
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new drawable must not inherit the old zoom, so the level is reset to 1.
		if (scale > 1) zoom(1 / scale, 0, 0);
	}

	/** Scales by factor around (x, y), within 1x (fit centre) and MAX_SCALE. */
	private void zoom(float factor, float x, float y) {
		// At scale 2 a factor of 2 is cut to 3/2 = 1.5, so the level lands on MAX_SCALE exactly.
		factor = Math.max(1 / scale, Math.min(factor, MAX_SCALE / scale));
		scale *= factor;
		// Levels within 1% of 1 snap back to FIT_CENTER, which replaces the hand-built matrix with
		// the default fit.
		if (scale <= 1.01f) {
			scale = 1;
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		// The current matrix is copied before switching to MATRIX, so the first zoom starts from
		// the fit-centre placement.
		Matrix matrix = new Matrix(getImageMatrix());
		setScaleType(ScaleType.MATRIX);
		matrix.postScale(factor, factor, x, y);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Skipping the gesture detector during a pinch stops scrolls and taps from firing
		// mid-pinch.
		if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
		// while zoomed, drags pan the image instead of turning the pager's page
		getParent().requestDisallowInterceptTouchEvent(scale > 1 || event.getPointerCount() > 1);
		return true;
	}
}
