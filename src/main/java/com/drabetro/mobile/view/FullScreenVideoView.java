/*
 * A VideoView sized from the dimensions given through setVideoSize; after setLand(true) it ignores
 * the parent's limits and takes the swapped video size.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

	private int videoWidth;
	private int videoHeight;
	private boolean landscape = false;

	public FullScreenVideoView(Context context) {
		super(context);

	}

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setVideoSize(int width, int height) {
		videoHeight = height;
		videoWidth = width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the video size only when the spec is UNSPECIFIED, otherwise the
		// spec's own size.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		// Both sizes stay 0 until setVideoSize runs; in landscape a 1280x720 video measures 720
		// wide and 1280 tall.
		if (landscape) {
			// 横屏时直接使用交换后的视频尺寸
			width = videoHeight;
			height = videoWidth;
		}
		setMeasuredDimension(width, height);
	}

	public void setLand(boolean value) {
		landscape = value;
	}
}
