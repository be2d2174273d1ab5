/*
 * Stand-in for MapController of the Google Maps v1 add-on (com.google.android.maps), which no
 * registry serves: moves a MapView's centre and zoom level. Moves happen at once, unanimated.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCentre(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCentre(point);
	}

	/**
	 * @return the zoom level set, kept within the map's range
	 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/**
	 * @return false when already at the closest zoom level
	 */
	public boolean zoomIn() {
		int zoom = mapView.getZoomLevel();
		return mapView.setZoom(zoom + 1) != zoom;
	}

	/**
	 * @return false when already at the farthest zoom level
	 */
	public boolean zoomOut() {
		int zoom = mapView.getZoomLevel();
		return mapView.setZoom(zoom - 1) != zoom;
	}

	/**
	 * Sets the closest zoom level at which the view shows both spans (microdegrees) around the
	 * current centre, or the farthest level when none does.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM
				&& (mapView.latitudeSpanAt(zoom) < latSpanE6 || mapView.longitudeSpanAt(zoom) < lonSpanE6)) {
			zoom--;
		}
		mapView.setZoom(zoom);
	}
}
