package com.drabetro.mobile.photoview;

import android.view.View;

/** Listener types of PhotoView. */
public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/** x and y are the tap position as fractions (0..1) of the shown image's width and height. */
		void onPhotoTap(View view, float x, float y);
	}
}
