// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status the app sets. There is no renderer
// here, so markers, map type, info windows and tap/touch listeners have nothing to act on.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private MapStatus mapStatus;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public Marker addOverlay(MarkerOptions options) {
		return new Marker(options.position);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.mapStatus;
	}

	/**
	 * Null until setMapStatus is called, where the Baidu map always reports its current status.
	 */
	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void showInfoWindow(InfoWindow window) {
	}

	public void hideInfoWindow() {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
	}
}
