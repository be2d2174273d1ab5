package com.selrifen.androidar.utils;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.data.SceneLocation;

/**
 * Great-circle distances between positions given in degrees.
 */
public class DistanceTools {

	/** Earth's radius in kilometres. */
	static final double RADIUS = 6371;

	/**
	 * The haversine distance in kilometres.
	 */
	public static double distanceBetweenCoordinates(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The distance in kilometres from a point in microdegrees to a scene.
	 */
	public static double distanceBetweenCoordinates(GeoPoint point, SceneLocation location) {
		return distanceBetweenCoordinates(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6,
				location.getLatitude(), location.getLongitude());
	}
}
