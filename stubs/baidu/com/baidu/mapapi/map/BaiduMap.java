/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain holder of what the app's code calls,
 * not a renderer. The map keeps its markers, listeners, info window, status and my-location data
 * so that a caller can read them back.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private List<Marker> overlays = new ArrayList<Marker>();
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener mapStatusChangeListener;
	private float maxZoomLevel, minZoomLevel;
	private MapStatus mapStatus;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private InfoWindow infoWindow;

	BaiduMap(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	/** Only markers are drawn by the app, so every overlay is a Marker. */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		overlays.add(marker);
		return marker;
	}

	/** Removes the markers and the info window. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public List<Marker> getOverlays() {
		return overlays;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return mapClickListener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mapStatusChangeListener = listener;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoomLevel = max;
		minZoomLevel = min;
	}

	/** Moves the map's centre to the update's point; the zoom stays. */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target, mapStatus.zoom);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
}
