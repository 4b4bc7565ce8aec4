package com.drabetro.mobile.picture;

import android.app.Activity;

import com.drabetro.mobile.util.AppUtils;

/**
 * Base of the picture list screens.
 */
public class ActivityBase extends Activity {

	/**
	 * Pages are fetched from the server, so they may be loaded only while a network is connected.
	 */
	public boolean canLoadData() {
		return AppUtils.isNetworkConnected(this);
	}
}
