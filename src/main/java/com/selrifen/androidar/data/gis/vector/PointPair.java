/*
 * Pairs two GeoPoints with the distance between them, ordered so that sorting puts the closest
 * pair first.
 */
package com.selrifen.androidar.data.gis.vector;

import com.google.android.maps.GeoPoint;

class PointPair implements Comparable<PointPair> {
	double distance;
	GeoPoint a;
	GeoPoint b;

	public PointPair(GeoPoint a, GeoPoint b) {
		// Latitude and longitude microdegrees are treated as flat x and y, so the distance is in
		// microdegrees.
		distance = Math.hypot(a.getLatitudeE6() - b.getLatitudeE6(),
				a.getLongitudeE6() - b.getLongitudeE6());
		this.a = a;
		this.b = b;
	}

	@Override
	public int compareTo(PointPair another) {
		int ret = 0;
		if (another.distance == this.distance) {
			ret = 0;
		} else if (another.distance > this.distance) {
			ret = -1;
		} else if (another.distance < this.distance) {
			ret = 1;
		}
		return ret;
	}

}
