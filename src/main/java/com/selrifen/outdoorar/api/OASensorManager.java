package com.selrifen.outdoorar.api;

import android.content.Context;

import com.selrifen.androidar.sensors.gps.filters.GPSFilter;
import com.selrifen.androidar.sensors.inertial.filters.OrientationFilter;
import com.selrifen.androidar.tracking.GPSInertialTracker;

/**
 * The sensors of the outdoor AR API: the GPS and inertial tracker, with its location and
 * orientation filters.
 */
public class OASensorManager extends GPSInertialTracker {

	public OASensorManager(Context context, boolean useCompass) {
		super(context, useCompass);
	}

	public void addGPSFilter(GPSFilter<?> filter) {
		gpsManager.addGPSFilter(filter);
	}

	public void removeGPSFilter(GPSFilter<?> filter) {
		gpsManager.removeGPSFilter(filter);
	}

	/**
	 * The filter applies once useAccurateAccelerometer has been called.
	 */
	public void addInertialFilter(OrientationFilter<?> filter) {
		inertialManager.addOrientationFilter(filter);
	}

	/**
	 * The orientation from accelerometer and compass goes through the inertial filters.
	 */
	public void useAccurateAccelerometer() {
		inertialManager.filterAcceleromter(true);
	}
}
