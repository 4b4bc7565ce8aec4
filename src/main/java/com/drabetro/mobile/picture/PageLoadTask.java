/*
 * Fetches one page of PictureItems from the API client in the background and stores it in the
 * activity's ContentHolder. On the main thread it hands that list to the adapter and to
 * InfosListLayout. Before and after the fetch it swaps the load-more text with the progress row
 * and sets the activity's load state to 1 and then back to 0.
 */
package com.drabetro.mobile.picture;

import android.view.View;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.HttpErrorException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.PictureItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 加载列表数据
 */
public class PageLoadTask extends BaseLoadTask {
	public ContentActivity activity;
	
	DrabeTro app;
	private ApiClient api;
	private List<PictureItem> items;

	public PageLoadTask(ContentActivity activity) {
		this.activity = activity;
		
		app = (DrabeTro) activity.getApplicationContext();
		api = DrabeTro.getApiClient();
	}

	@Override
	protected List<Map<String, Object>> loadData(String... args) {
		// The page number travels as a string, so a non-numeric value throws here; null is
		// returned because the data goes through the activity's holder instead.
		loadPage(Integer.valueOf(args[0]));
		return null;
	}

	public void loadPage(int pageNum) {
		
		if (activity.canLoadData()) {
			try {
				
				try {
					// If this call throws, items stays null, the loop below throws, and the outer
					// catch only logs it, so the holder is left unchanged.
					items = api.getPictureList(activity, pageNum, "");
				} catch (NoMoreDataException e) {
					
					e.printStackTrace();
				} catch (DrabeTroException e1) {
		
					e1.printStackTrace();
				}
				
				List<PictureItem> imagelist = new ArrayList<PictureItem>();

				for (int i = 0; i < items.size(); i++) {
					PictureItem item = items.get(i);
					imagelist.add(item);
				}

				activity.dataHolder.setItems(imagelist);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	protected void handleResult(List<Map<String, Object>> items) {
		// Data goes to the adapter only when the holder has items; the adapter is created on the
		// first page and reused after that.
		if (activity.dataHolder != null) {
			if (activity.dataHolder.getItems() != null) {
				if (activity.adapter == null) {
					activity.adapter = new PictureAdapter(activity, activity.dataHolder.getItems());
				}

				activity.adapter.setItems(activity.dataHolder.getItems());

				activity.adapter.notifyDataSetChanged();

				activity.listLayout.setAdapter(activity.adapter);
				
			}
		}
		
		// Runs whether or not data arrived, so the progress row is hidden and loadState reset
		// after every load.
		activity.buttonLayout.setVisibility(View.INVISIBLE);
		activity.loadMoreView.setVisibility(View.VISIBLE);
		activity.setLoadState(0);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((List<Map<String, Object>>) result);
	}

	@Override
	protected void onPreExecute() {
		activity.loadMoreView.setVisibility(View.INVISIBLE);
		activity.buttonLayout.setVisibility(View.VISIBLE);
		activity.setLoadState(1);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadData((String[]) params);
	}
	
}
