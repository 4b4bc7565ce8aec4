// Stand-in for the Baidu map SDK's image factory. Without a renderer the images are not loaded.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
