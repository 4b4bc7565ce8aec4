/*
 * Measures its height from its width in the ratio of the image size it is given, so rows keep the
 * image's proportions at any width; until both sizes are positive, the default ImageView measuring
 * applies.
 */
package com.drabetro.mobile.picture.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView whose height follows its width in the ratio of the image size it is given. */
public class ScaleImageView extends ImageView {
	private int imageWidth, imageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		requestLayout();
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth > 0 && imageHeight > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Width 300 with a 400x200 image gives 300*200/400 = 150; integer division truncates
			// any fraction.
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
