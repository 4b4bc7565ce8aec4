/*
 * Shows a list of font-size choices, draws each row in its own size, marks the saved choice, and
 * on a tap saves the new choice and closes the page. onCreate sets the activity field and then
 * calls initViews, which posts message 0 to the handler; the handler then builds a FontSizeAdapter
 * and attaches it to the list. The adapter reads labels and sizes from ApiConstants by the same
 * position. It loads the saved IntPair through AppUtils.loadSettingConfig, where first is the
 * selected row index and second is the text size, and writes it back with saveSettingConfig when a
 * row is tapped.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.api.ApiConstants;
import com.drabetro.mobile.model.IntPair;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

/**
 * 
 * 功能:字体大小设置页面
 */
public class DrabeTroSettingText extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate before initViews runs; initViews, the adapter and onClick all read
	 * it, so that order must stay.
	 */
	private Activity activity;
	/** 标题 */
	private TextView titleView;
	private ListView listView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_textsize;
	}

	/**
	 * Hides the send button and gives it no listener, so only the cancel button reaches onClick.
	 * The adapter is attached later, when the handler receives message 0.
	 */
	public void initViews() {
		TextView send = (TextView) findViewById(R.id.send_btn);
		TextView cancel = (TextView) findViewById(R.id.cancel_btn);
		send.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.SettingTextSize));
		send.setText(getString(R.string.finish));
		ThemeUtils.setIconText(activity, cancel, R.string.txicon_goback_btn);
		send.setBackgroundResource(R.drawable.btn_blue_status);
		cancel.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.setting_textfont_listview);
		MyRelativeLayout myRelativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		myRelativeLayout.setActivity(activity);
		// 通过Handler设置列表适配器
		AppUtils.sendMessage(handler, 0);
	} 

	/**
	 * Row count comes from fontSizeLabels, and fontSizes is read at the same position, so the
	 * sizes array needs at least as many entries as the labels.
	 */
	class FontSizeAdapter extends BaseAdapter {

		/**
		 * Shared by every row: each getView call replaces both fields, and the click handler reads
		 * them as they stand when the row is tapped.
		 */
		private ImageView mImageViewSelectedIcon;
		private IntPair intPair;
		String[] title_setting = ApiConstants.fontSizeLabels;
		int[] size_setting = ApiConstants.fontSizes;

		public String getTitle(int position) {
			return title_setting[position];
		}
		@Override
		public int getCount() {
			return title_setting.length;
		}

		@Override
		public Object getItem(int position) {
			return getTitle(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_setting_item, null);
			TextView title = (TextView) convertView.findViewById(R.id.setting_selectd_text);
			mImageViewSelectedIcon = (ImageView) convertView.findViewById(R.id.setting_selectd_btn);
			title.setText(title_setting[position]);
			// 设置字体大小
			title.setTextSize(size_setting[position]);
			// Reloads the saved setting for each row. If the saved first value is 2, only row 2
			// shows the selected icon.
			intPair = AppUtils.loadSettingConfig(activity);
			mImageViewSelectedIcon.setVisibility(position == intPair.getFirst() ? View.VISIBLE : View.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saves the size and index together. Tapping row 1 stores second =
					// fontSizes[1] and first = 1.
					intPair.setSecond(size_setting[position]);
					intPair.setFirst(position);
					
					AppUtils.saveSettingConfig(activity,intPair);
					mImageViewSelectedIcon.setVisibility(View.VISIBLE);
					FontSizeAdapter.this.notifyDataSetChanged();
					activity.finish();
				}
			});
			return convertView;
		}
	}

	/**
	 * Only message 0 is handled, and it builds the adapter; any other value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				FontSizeAdapter adapter = new FontSizeAdapter();
				listView.setAdapter(adapter);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel and send both close the page with transition 1, the same as the back key.
		case R.id.cancel_btn:
		case R.id.send_btn:
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Registered here and removed again in onDestroy.
		ActivityRegistry.addActivity(this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		initViews();
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	//点击系统返回键响应方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		// Only back is consumed; other keys reach the default handling on this page.
		return super.onKeyDown(keyCode, event);
	}
}
