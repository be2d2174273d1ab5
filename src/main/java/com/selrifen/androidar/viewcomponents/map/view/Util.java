package com.selrifen.androidar.viewcomponents.map.view;

import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

public class Util {

	/**
	 * @return the area the map view shows, in degrees: left and right are the smallest and
	 *         largest longitude, top and bottom the smallest and largest latitude
	 */
	public static RectF mapBounds(MapView mapView) {
		Projection projection = mapView.getProjection();
		GeoPoint topLeft = projection.fromPixels(0, 0);
		GeoPoint bottomRight = projection.fromPixels(mapView.getWidth(), mapView.getHeight());
		return new RectF(topLeft.getLongitudeE6() / 1E6f, bottomRight.getLatitudeE6() / 1E6f,
				bottomRight.getLongitudeE6() / 1E6f, topLeft.getLatitudeE6() / 1E6f);
	}
}
