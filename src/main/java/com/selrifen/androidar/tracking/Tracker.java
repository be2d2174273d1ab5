/*
 * Common contract for pose sources: pausing and resuming, plus registering and removing
 * TrackerListener callbacks.
 */
package com.selrifen.androidar.tracking;

public interface Tracker
{	
	public void pause();
	public void resume();
    public void addSensorListener(TrackerListener toAdd);
    public void removeSensorListener(TrackerListener toRem);
}
