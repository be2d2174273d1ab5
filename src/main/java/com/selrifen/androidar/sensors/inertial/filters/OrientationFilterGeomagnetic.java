package com.selrifen.androidar.sensors.inertial.filters;

import android.location.Location;

import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.sensors.gps.GPSEvent;
import com.selrifen.androidar.sensors.gps.GPSListener;

/**
 * Orientation filter that keeps track of the user's GPS location;
 * orientation values are passed through unchanged.
 */
public class OrientationFilterGeomagnetic implements OrientationFilter<OrientationFilterGeomagnetic>{

	private float declinationMagnetic;
	private Location userLocation;

	
	/**
	 * Each GPS update replaces the stored location, so only the latest fix is kept.
	 */
	private GPSListener gpsListener = new GPSListener() {

		@Override
		public void updatePosition(GPSEvent gpsevent) {
			
			//update user position
			userLocation = gpsevent.getLocation();
			
		}

	};


	//NOT YET IMPLEMENTED
	@Override
	public Quaternion filterOrientationValues(Quaternion values) {
		// Returns the same quaternion that was passed in, so callers see no change.
		return values;
	}
}
