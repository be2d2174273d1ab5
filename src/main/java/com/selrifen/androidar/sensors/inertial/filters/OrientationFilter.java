package com.selrifen.androidar.sensors.inertial.filters;

import com.selrifen.androidar.data.representation.vector.Quaternion;

public interface OrientationFilter<T extends OrientationFilter<T>> {
	/**
	 * @return the orientation to hand on, the given one or another
	 */
	public Quaternion filterOrientationValues(Quaternion values);
}
