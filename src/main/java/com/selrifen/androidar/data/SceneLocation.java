package com.selrifen.androidar.data;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

/**
 * Where a scene stands, in degrees and metres. A new SceneLocation has latitude and longitude 999,
 * which the loader reads as "no location".
 */
public class SceneLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude = 999;
	private double longitude = 999;
	private double altitude;

	public SceneLocation() {
	}

	public SceneLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.getAltitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * The position in microdegrees.
	 */
	public GeoPoint toGeoPoint() {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
}
