package com.drabetro.mobile.activity.pic;

import android.graphics.Bitmap;

import com.drabetro.mobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Image loader options by picture kind: 1 = small thumbnails (several per row), 2 = large
 * pictures, 3 = a single picture per row. Each kind shows its own fail placeholder.
 */
public class DisplayOptions {

	public static DisplayImageOptions buildOptions(int type) {
		int failRes;
		switch (type) {
			case 1:
				failRes = R.drawable.loadfail_more_default_bg;
				break;
			case 3:
				failRes = R.drawable.loadfail_single_default_bg;
				break;
			// Any type other than 1 or 3, including 2, gets the default placeholder.
			default:
				failRes = R.drawable.loadfail_default_bg;
				break;
		}
		// EXACTLY decodes to the target size, and RGB_565 stores 2 bytes per pixel with no alpha,
		// which is half of ARGB_8888.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(failRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}
}
