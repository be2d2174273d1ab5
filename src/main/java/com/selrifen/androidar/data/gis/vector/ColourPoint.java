package com.selrifen.androidar.data.gis.vector;

import com.google.android.maps.GeoPoint;

/**
 * A point feature with its colour (ARGB).
 */
public class ColourPoint {
	public GeoPoint point;
	public int colour;

	public ColourPoint(GeoPoint point, int colour) {
		this.point = point;
		this.colour = colour;
	}
}
