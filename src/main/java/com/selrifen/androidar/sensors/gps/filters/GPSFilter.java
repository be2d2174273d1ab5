package com.selrifen.androidar.sensors.gps.filters;

import android.location.Location;

public interface GPSFilter<T extends GPSFilter<T>> {
	/**
	 * @return the location to hand on, the given one or another
	 */
	public Location filterGPSValues(Location location);
}
