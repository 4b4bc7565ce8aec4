/*
 * Shows a city picker whose rows are grouped under pinned letter headers, with a side letter bar
 * for jumping to a section. City data comes from the cached JSON string when there is one and the
 * weather city has not changed; otherwise a CityListLoader thread fetches it through the API
 * client. Either way the data lands in cities and message 1 is posted, and handler then flattens
 * the groups into CityItem rows, works out the letter sections and where each starts, and installs
 * a SectionAdapter on the list. Message 2 hides the progress bar and reports a network problem.
 * The activity adds itself to ActivityRegistry in onCreate and removes itself in onDestroy.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.CityGroup;
import com.drabetro.mobile.special.BladeView;
import com.drabetro.mobile.special.CityItem;
import com.drabetro.mobile.special.PinnedHeaderListView;
import com.drabetro.mobile.special.SectionAdapter;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class DrabeTroChooseCity extends DrabeTroAbscractActivity implements View.OnClickListener {
	private PinnedHeaderListView listView;
	private BladeView letterBar;
	/**
	 * Section keys: a city name's first character, or "#" for names whose first character is not
	 * in the letter class; sorted before use.
	 */
	private List<String> letters;
	/**
	 * Maps each section key to the city names filed under it.
	 */
	private Map<String, List<String>> sectionItems;
	/**
	 * Start index of each section in the list, in the same order as letters.
	 */
	private List<Integer> sectionPositions;
	/**
	 * Maps a section key to its start index; the letter bar uses it to scroll.
	 */
	private Map<String, Integer> letterPositions;
	private ProgressBar progressBar;
	private ArrayList<CityGroup> cities;
	private Activity activity;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_choose_city;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.ChangeCity));
		TextView sendButton = (TextView) findViewById(R.id.send_btn);
		TextView backTextView = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, backTextView, R.string.txicon_goback_btn);
		sendButton.setVisibility(View.GONE);
		backTextView.setOnClickListener(this);
		/** 列表 */
		listView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
		Drawable divider = getResources().getDrawable(R.drawable.news_list_line);
		listView.setDivider(divider);
		letters = new ArrayList<String>();
		sectionItems = new HashMap<String, List<String>>();
		sectionPositions = new ArrayList<Integer>();
		letterPositions = new HashMap<String, Integer>();
		/** 选择字母栏 */
		letterBar = (BladeView) findViewById(R.id.friends_myletterlistview);
		letterBar.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters on the bar that have no cities are ignored.
				if (letterPositions.get(s) != null) {
					listView.setSelection(letterPositions.get(s));
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		String cityString = AppUtils.loadAllCity(activity); //读取缓存中的数据
		// The cache is used only when it is non-empty and isWeatherCityChanged is false; otherwise
		// a fresh load needs a network connection.
		if (AppUtils.isEmptyString(cityString) || AppUtils.isWeatherCityChanged(activity)) {
			if (AppUtils.isNetworkConnected(activity)) {
				new CityListLoader().start();
			} else {
				progressBar.setVisibility(View.GONE);
				AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
			}
		} else {
			try {
				JSONObject jsonObj = new JSONObject(cityString);
				cities = new ArrayList<CityGroup>();
				// When "state" is false, cities stays empty and the message still goes out, so
				// handler builds an empty list.
				Boolean resultBoolean = Boolean.valueOf(jsonObj.getBoolean("state"));
				if (resultBoolean) {
					JSONArray array = jsonObj.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						cities.add(new CityGroup(array.getJSONObject(i)));
					}
				}
				// Posted from the main thread, so the list is built after onCreate returns.
				AppUtils.sendMessage(handler, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DataException e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				List<CityItem> dataSource = new ArrayList<CityItem>();
				int cityCount = cities.size();
				for (int i = 0; i < cityCount; i++) {
					int num = cities.get(i).getCities().size();
					for (int j = 0; j < num; j++) {
						dataSource.add(new CityItem(cities.get(i).getCities().get(j), cities.get(i).getName()));
					}
				}
				for (int i = 0; i < dataSource.size(); i++) {
					// Names whose first character matches the class get a section keyed by that
					// character as written, so upper and lower case make separate keys; all other
					// names go under "#".
					String firstLetter = dataSource.get(i).name.substring(0, 1);
					if (firstLetter.matches("^[a-z,A-Z].*$")) {
						if (letters.contains(firstLetter)) {
							sectionItems.get(firstLetter).add(dataSource.get(i).name);
						} else {
							letters.add(firstLetter);
							List<String> item = new ArrayList<String>();
							item.add(dataSource.get(i).toString());
							sectionItems.put(firstLetter, item);
						}
					} else {
						if (letters.contains("#")) {
							sectionItems.get("#").add(dataSource.get(i).name);
						} else {
							letters.add("#");
							List<String> item = new ArrayList<String>();
							item.add(dataSource.get(i).toString());
							sectionItems.put("#", item);
						}
					}
				}
				// Plain string order, so "#" comes before upper-case letters and upper-case
				// letters come before lower-case ones.
				Collections.sort(letters);
				// Start indexes are running totals of section sizes: if "A" holds 3 cities and "B"
				// holds 2, "A" starts at 0 and "B" at 3.
				int position = 0;
				for (int i = 0; i < letters.size(); i++) {
					letterPositions.put(letters.get(i), position);
					sectionPositions.add(position);
					position += sectionItems.get(letters.get(i)).size();
				}
				progressBar.setVisibility(View.GONE);
				// SectionAdapter wraps the row adapter and also serves as the scroll listener, so
				// the pinned header can follow scrolling.
				CityAdapter adapter = new CityAdapter(activity, R.id.city_item, dataSource);
				SectionAdapter sectionAdapter = new SectionAdapter(getLayoutInflater(), adapter, activity);
				listView.setAdapter(sectionAdapter);
				listView.setOnScrollListener(sectionAdapter);
				listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.special_list_section, listView, false));
			} else if (msg.what == 2) {
				progressBar.setVisibility(View.GONE);
				AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
			}
		}
	};

	public class CityAdapter extends ArrayAdapter<CityItem> {
		/**
		 * Keeps a reference to the same list given to the ArrayAdapter.
		 */
		public final List<CityItem> items;

		public CityAdapter(Context context, int viewId, List<CityItem> objects) {
			super(context, viewId, objects);
			items = objects;
		}
	}

	/**
	 * 拉取城市数据
	 */
	public class CityListLoader extends Thread {
		public void run() {
			try {
				// Any failure is logged and the handler hides the progress bar and shows a message.
				// When this succeeds, cities is written from this thread and then read by the
				// handler after the message is sent.
				cities = DrabeTro.getApiClient().getWeatherList(activity);
				AppUtils.sendMessage(handler, 1);
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 2);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/** 捕捉返回事件按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen with transition 1, the same as the cancel button.
			this.finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		// Only back is consumed; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}
}
