/*
 * Shows one location on a Baidu map and can hand that location to an external map app. onCreate
 * initializes the map SDK, reads the "lat", "lng" and "address" extras into fields, and then calls
 * setupMap. setupMap adds a marker, wires the listeners and centers the camera. Tapping the marker
 * pops up an info window with the address, and tapping the window, the map or a POI hides it. The
 * MapView's lifecycle is forwarded from onPause, onResume and onDestroy.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

/**
 * 地图
 *
 */
public class DrabeTroActionMapShow extends Activity implements View.OnClickListener {

	/**
	 * Set to this in onCreate and used for finishing and screen transitions.
	 */
	private Activity activity;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Zero means the extra was absent or was zero, since onCreate copies only non-zero values.
	 */
	private double latitude, longitude;
	/**
	 * Stays empty when the "address" extra is missing or empty, so the popup then shows blank
	 * text.
	 */
	private String address = "";
	private InfoWindow infoWindow;


	@SuppressLint("ResourceAsColor")
	private void setupMap() {
		LatLng point = new LatLng(latitude,longitude);
		MarkerOptions optionA = new MarkerOptions().position(point).icon(markerIcon).zIndex(9).draggable(true);
		// The reference is kept so the click listener can match the tapped marker by identity.
		addressMarker = baiduMap.addOverlay(optionA);
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				Button button = new Button(getApplicationContext());  
				button.setBackgroundResource(R.color.white);
				// Only this marker opens a popup, but returning true below still consumes taps on
				// any other marker.
				if (arg0==addressMarker) {
					button.setText(address);
					button.setBackgroundResource(R.color.black);
                    button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					InfoWindow.OnInfoWindowClickListener listener = null;  
		            LatLng ll = arg0.getPosition();  
		            listener = new InfoWindow.OnInfoWindowClickListener() {  
		                @Override
		                public void onInfoWindowClick() {  
		                	baiduMap.hideInfoWindow();  
		                }  
		            };  
		            // The Button is rendered to a bitmap, and the y offset of -120 lifts the
		            // window above the marker point.
		            infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -120, listener);  
		            baiduMap.showInfoWindow(infoWindow);  
				}
				return true;
			}
		});
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener(){

			@Override
			public void onTouch(MotionEvent arg0) {
				// touches on the map are ignored
			}
			
		});
		// Taps on empty map or on a POI both close any open popup.
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				baiduMap.hideInfoWindow();  
				return true;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				baiduMap.hideInfoWindow();
				
			}
		});
		LatLng latLng = new LatLng(latitude,longitude);
		// Centers on the same point as the marker at zoom 14.
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(14.0f).build());
        baiduMap.setMapStatus(msu);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel_btn:
				activity.finish();
				// Transition 1 is passed both here and on Back, so leaving the screen always uses
				// the same transition.
				ShareHelper.applyTransition(activity, 1);
				break;
			
			case R.id.send_btn:
				Uri uri = null;
				// Both coordinates must be non-zero. For example, lat 31.2 with lng 0 falls
				// through to the fixed fallback coordinate.
				if (latitude != 0 && longitude != 0) {
					// Builds a string such as "geo:31.2,121.5" by concatenating the doubles.
					uri = Uri.parse("geo:" + latitude + "," + longitude);
				} else {
					uri = Uri.parse("geo:40.0358048182,116.3008403778");
				}
				try {
					// ACTION_VIEW with a geo URI lets any installed map app open the point.
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					ShareHelper.applyTransition(activity, 0);
				} catch (ActivityNotFoundException e) {
					// No installed app handles map links; stay on this screen.
				}
				break;
		
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK must be initialized before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.action_map_show);
        ActivityRegistry.addActivity(this);

		activity=this;
		
		ThemeUtils.setTitleBarColor(activity);

		Button send_btn = (Button) findViewById(R.id.send_btn);
		TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, cancel_btn, R.string.txicon_goback_btn);
		send_btn.setText(getString(R.string.map_daohang));
		
		send_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		TextView title_tv= (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.ActionAddressShow));
		
		
		Intent intent = getIntent();
		// Each extra is read with a default of 0, so a missing extra leaves its field at 0.
		if(intent.getDoubleExtra("lat", 0.00)!=0){
			latitude=intent.getDoubleExtra("lat", 0.00);
		}
		if(intent.getDoubleExtra("lng", 0.00)!=0){
			longitude=intent.getDoubleExtra("lng", 0.00);
		}
		if(!AppUtils.isEmptyString(intent.getStringExtra("address"))){
			address=intent.getStringExtra("address");
		}
		
		mapView = (MapView) findViewById(R.id.map_show);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setMyLocationEnabled(true);
		setupMap();
	}


	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// markerIcon is created at instance initialization, so it is non-null here.
		markerIcon.recycle();
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back does the same thing as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		// Only Back is consumed here; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	/**
	 * As a field initializer this runs before onCreate, so setupMap can use the icon right away.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.tip);
	private Marker addressMarker;
}
