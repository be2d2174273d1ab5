/*
 * Callback through which sensor readings are delivered as OASensorEvent objects.
 */
package com.selrifen.outdoorar.listeners;

public interface OASensorListener {

	public void sensorUpdate(OASensorEvent event);
	
}
