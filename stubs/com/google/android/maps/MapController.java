/*
 * Stand-in for the Google Maps add-on's MapController, which no registry serves: it moves the
 * centre and sets the zoom of its MapView, without animation.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.requestLayout();
		return mapView.zoom;
	}
}
