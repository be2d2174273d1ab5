package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.representation.vector.Vector3d;

/**
 * A geographic position in degrees: latitude in x, longitude in y and height in z (metres), so a
 * change shows in the Vector3d fields.
 */
public class GeoCoords extends Vector3d {

	private static final long serialVersionUID = 1L;

	public GeoCoords() {
	}

	public GeoCoords(double latitude, double longitude) {
		x = latitude;
		y = longitude;
	}

	public double getLatitude() {
		return x;
	}

	public double getLongitude() {
		return y;
	}

	public double getHeight() {
		return z;
	}

	public void setLatitude(double latitude) {
		x = latitude;
	}

	public void setLongitude(double longitude) {
		y = longitude;
	}
}
