package com.selrifen.androidar.sensors.gps.filters;

import android.location.Location;

/**
 * Replaces every GPS fix with a fixed location. The fixes it hands on carry the provider
 * GPS_SPOOF_PROVIDER so listeners can tell them from real ones.
 */
public class GPSFilterSpoofed implements GPSFilter<GPSFilterSpoofed> {

	public static final String GPS_SPOOF_PROVIDER = "GPS_SPOOF_FILTER";

	private Location location;

	public GPSFilterSpoofed(Location location) {
		this.location = location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public Location filterGPSValues(Location values) {
		Location spoofed = new Location(location);
		spoofed.setProvider(GPS_SPOOF_PROVIDER);
		return spoofed;
	}
}
