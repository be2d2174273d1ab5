package com.selrifen.androidar.sensors.gps;

import android.location.Location;

import java.util.EventObject;

/**
 * GPS Event carries a location fix after it went through the GPS filters
 */
public class GPSEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private Location location;

	public GPSEvent(Object source, Location location) {
		super(source);
		this.location = location;
	}

	public Location getLocation()
	{
		return location;
	}
}
