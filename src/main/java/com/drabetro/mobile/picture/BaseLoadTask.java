/*
 * Adapts the untyped AsyncTask to two typed hooks. doInBackground casts its parameters to a String
 * array and calls loadData off the main thread, and onPostExecute casts the result back to a list
 * of maps for handleResult.
 */
package com.drabetro.mobile.picture;

import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

public class BaseLoadTask extends AsyncTask {

	/**
	 * The default yields null, and that null reaches handleResult unchanged.
	 */
	protected List<Map<String, Object>> loadData(String... args) {
		return null;
	}

	protected void handleResult(List<Map<String, Object>> items) {

		super.onPostExecute(items);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadData((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {

		handleResult((List<Map<String, Object>>) result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

}
