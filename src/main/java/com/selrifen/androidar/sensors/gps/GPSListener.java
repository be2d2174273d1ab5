/*
 * Callback that GPSManager invokes with every filtered fix it hands on.
 */
package com.selrifen.androidar.sensors.gps;

public interface GPSListener
{
	public void updatePosition(GPSEvent event);
}
