/*
 * Callbacks for InertialManager's orientation events and screen position changes.
 */
package com.selrifen.androidar.sensors.inertial;

public interface InertialListener
{
	public void updateOrientation(InertialEvent event);
	public void updateScreenPosition(ScreenPosition screenPosition);
}
