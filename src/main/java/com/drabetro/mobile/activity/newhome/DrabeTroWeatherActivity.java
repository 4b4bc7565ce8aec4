/*
 * Shows the weather of the saved city. Each resume loads the city, sets its label and shows a
 * spinner, then a worker thread either asks the server or parses the saved weather JSON. The
 * result, or null on any failure, goes to the main-thread handler, which hides the spinner and
 * shows either the no-response title or the background image. The send button opens the city
 * chooser and the cancel button closes the screen.
 */
package com.drabetro.mobile.activity.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.activity.DrabeTroChooseCity;
import com.drabetro.mobile.model.CityGroup;
import com.drabetro.mobile.model.Weather;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import org.json.JSONObject;

/**
 * Weather of the saved city: fetched from the server when online, otherwise the last weather
 * saved by ApiClient.getWeather. The city can be changed from the title bar.
 */
public class DrabeTroWeatherActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private TextView titleView;
	private ImageView backgroundView;
	private ProgressBar progressBar;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; the message's what is ignored and only obj, a Weather or null, is used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			Weather weather = (Weather) msg.obj;
			if (weather == null) {
				AppUtils.setPageName(activity, getString(R.string.net_isnot_response));
			} else if (!AppUtils.isEmptyString(weather.getBackground())) {
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weather.getBackground(), backgroundView,
						AppUtils.buildExactDisplayOptions(R.drawable.loadfail_default_bg));
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weather;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		TextView backView = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, backView, R.string.txicon_goback_btn);
		backView.setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_tv);
		backgroundView = (ImageView) findViewById(R.id.weather_background);
		progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
	}

	/**
	 * Reloads on every resume, so a city picked in DrabeTroChooseCity shows when coming back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final CityGroup.City city = AppUtils.loadWeatherCity(activity);
		// CityGroup.City keeps the city's name in weatherId and its weather id in name.
		titleView.setText(city.getWeatherId());
		progressBar.setVisibility(View.VISIBLE);
		// Network and parsing run off the main thread. Any exception leaves weather null, and a
		// message is sent either way, so the handler hides the spinner.
		new Thread() {
			public void run() {
				Weather weather = null;
				try {
					if (AppUtils.isNetworkConnected(activity)) {
						weather = DrabeTro.getApiClient().getWeather(activity, city.getName(), city.getWeatherId());
					} else {
						// Reads the JSON saved by an earlier online fetch and takes its data
						// object. A save that does not parse or lacks data throws, and the screen
						// then shows the no-response title.
						JSONObject cached = new JSONObject(AppUtils.loadWeatherInfo(activity));
						weather = new Weather(cached.getJSONObject("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppUtils.sendMessageWithObject(handler, 0, weather);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_btn) {
			startActivity(new Intent(activity, DrabeTroChooseCity.class));
			ShareHelper.applyTransition(activity, 0);
		} else if (v.getId() == R.id.cancel_btn) {
			finish();
			ShareHelper.applyTransition(activity, 1);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing with the addActivity call in onCreate.
		ActivityRegistry.removeActivity(this);
		super.onDestroy();
	}
}
