/*
 * An address page for an event. It sets the title, a navigation-labelled button and a back icon,
 * and it reads the "lat", "lng" and "address" extras from the launching intent. The cancel icon
 * and the Back key both close the page with transition 1. The activity joins ActivityRegistry in
 * onCreate and leaves it in onDestroy.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.AppUtils;

/**
 * 活动地址地图页
 */
public class DrabeTroActionMapShow extends Activity implements View.OnClickListener {

	private Activity activity;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_map_show);
		ActivityRegistry.add(this);
		
		activity = this;
		IconFontUtil.init(activity);
	
		Button okBtn = (Button) this.findViewById(R.id.send_btn);
		/* 取消 */
		TextView cancelBtn = (TextView) this.findViewById(R.id.cancel_btn);
		IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);

		okBtn.setText(getString(R.string.map_daohang));
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.ActionAddressShow));

		String addressName;

		double lat = 0, lng = 0;
		Intent intent = this.getIntent();
		
		// A zero extra counts the same as a missing one, so lat and lng stay 0 when the caller
		// sends 0 or nothing.
		if (intent.getDoubleExtra("lat", 0) != 0) {
			lat = intent.getDoubleExtra("lat", 0);
		}
		if (intent.getDoubleExtra("lng", 0) != 0) {
			lng = intent.getDoubleExtra("lng", 0);
		}
		if (!AppUtils.isEmpty(intent.getStringExtra("address"))) {
			addressName = intent.getStringExtra("address");
		}

		
	}

	

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}

	

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			this.finish();
			// Back-key handling repeats this finish-then-transition pair, so the two ways out look
			// the same.
			ActivityTransition.apply(activity, 1);
			break;
		
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			ActivityTransition.apply(activity, 1);
			
			break;

		}
		// Every key returns true, so keys other than Back are consumed here and reach no default
		// handling.
		return true;
	}

	

}
