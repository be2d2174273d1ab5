/*
 * Stand-in for Projection of the Google Maps v1 add-on (com.google.android.maps), which no
 * registry serves: converts between GeoPoints and a MapView's pixels with Web-Mercator arithmetic
 * at the view's current centre, zoom level and size (the world is 256 * 2^zoom pixels wide).
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	/** Length of the equator in metres (WGS84). */
	private static final double EQUATOR_METRES = 40075016.686;
	/** Web-Mercator's latitude limit, where the square world ends. */
	private static final double MAX_LATITUDE = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	static double worldX(int longitudeE6, int zoom) {
		return (longitudeE6 / 1E6 / 360.0 + 0.5) * worldSize(zoom);
	}

	static double worldY(int latitudeE6, int zoom) {
		double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitudeE6 / 1E6));
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	static int longitudeE6(double worldX, int zoom) {
		return (int) Math.round((worldX / worldSize(zoom) - 0.5) * 360.0 * 1E6);
	}

	static int latitudeE6(double worldY, int zoom) {
		double n = Math.PI * (1 - 2 * worldY / worldSize(zoom));
		return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(n))) * 1E6);
	}

	/**
	 * @param out filled and returned; a new Point when null
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		int zoom = mapView.getZoomLevel();
		GeoPoint centre = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in.getLongitudeE6(), zoom)
				- worldX(centre.getLongitudeE6(), zoom) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6(), zoom)
				- worldY(centre.getLatitudeE6(), zoom) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int zoom = mapView.getZoomLevel();
		GeoPoint centre = mapView.getMapCenter();
		double worldX = worldX(centre.getLongitudeE6(), zoom) + x - mapView.getWidth() / 2.0;
		double worldY = worldY(centre.getLatitudeE6(), zoom) + y - mapView.getHeight() / 2.0;
		return new GeoPoint(latitudeE6(worldY, zoom), longitudeE6(worldX, zoom));
	}

	/**
	 * @return how many pixels the given distance on the equator covers at the current zoom level
	 */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize(mapView.getZoomLevel()) / EQUATOR_METRES);
	}
}
