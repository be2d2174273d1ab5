package com.selrifen.outdoorar.listeners;

import android.location.Location;

import com.selrifen.androidar.tracking.TrackerEvent;

/**
 * A change of position or orientation told to an OASensorListener.
 */
public class OASensorEvent extends TrackerEvent {

	private static final long serialVersionUID = 1L;

	public OASensorEvent(Object source, float[] orientation, Location location, int screenOrientation, int eventType) {
		super(source, orientation, location, screenOrientation, eventType);
	}
}
