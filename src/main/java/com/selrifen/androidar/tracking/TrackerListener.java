/*
 * Callback interface with one method, updatePose, which is handed a TrackerEvent.
 */
package com.selrifen.androidar.tracking;

public interface TrackerListener
{
	public void updatePose(TrackerEvent event);
}
