package com.selrifen.equar;

import android.location.Location;

import com.selrifen.androidar.sensors.gps.filters.GPSFilter;

import java.util.List;

/**
 * 
 * Filters GPS Location signals to snap a location's coordinates
 * to the nearest snap location if the location is near one
 * 
 *
 */
public class GPSFilterSnap implements GPSFilter<GPSFilterSnap>{

	public static final String GPS_SNAP_PROVIDER = "GPS_SNAP_FILTER";
	
	private List<Location> snapLocations = null;
	private Location lastSnappedLocation = null;
	
	/**
	 * Default snap radius in metres. filterGPSValues may shrink it per fix.
	 */
	private float snapDistance = 15.0f;
	
	private boolean enabled = true;

	/** 
	 * Instantiates a GPSFilterSnap instance and uses the provided locations
	 * as the snapping target locations
	 * 
	 * @param snapLocations The locations to which the original GPS location gets snapped
	 */
	GPSFilterSnap(List<Location> snapLocations) {
		this.snapLocations = snapLocations;
	}
	
	/**
	 * Sets the locations to snap the original GPS location to
	 * @param snapLocations
	 */
	void setSnapLocations(List<Location> snapLocations)
	{
		this.snapLocations = snapLocations;
		// The previous snapped point may not be in the new list, so the stickiness is dropped.
		lastSnappedLocation = null;
	}

	/**
	 * Sets the distance in m of how much the original GPS location needs to be
	 * away from the snapping target location in order not to get snapped
	 * @param distance Distance in meters
	 */
	void setSnapDistance(float distance) {
		this.snapDistance = distance;
	}
	
	/**
	 * Returns how many meters the original GPS location needs to be
	 * away from the snapping target location in order not to get snapped
	 * @return Distance in meters
	 */
	float getSnapDistance() {
		return this.snapDistance;
	}
	
	/**
	 * Tries to snap the location to the nearest snap location if it is nearer than a certain
	 * distance
	 * @param location
	 * @return New location with (possibly) changed coordinates
	 */
	@Override
	public Location filterGPSValues(Location location) {
		
		// If filter is enabled and we have snap locations (and are near one)
		// use the nearest snap location as the new location
		Location currentLocation = location;
		// When disabled or without snap locations, the input location is returned unchanged.
		if(enabled && this.snapLocations != null) {
			// The snap distance is limited by the reported accuracy
			float snapD = this.snapDistance;
			if(location.hasAccuracy())
			{
				// Radius is 70% of the reported accuracy, at least 5 m and at most snapDistance.
				// Accuracy 10 m gives 7 m, 4 m gives 5 m, and 40 m gives 28 m, capped to 15 m.
				float temp = location.getAccuracy() * 0.7f;
				if(temp < 5.0f) {
					temp = 5.0f;
				}
				
				if(snapD > temp) {
					snapD = temp;
				}
			}
			
			/*
			 * If we are still near the last snapped Location
			 * keep using the last Location
			 */
			if(lastSnappedLocation != null && lastSnappedLocation.distanceTo(location) < snapD) {
				currentLocation = this.lastSnappedLocation;
			} else {
				// Only points strictly closer than the radius qualify. On equal distances the
				// first in the list wins.
				float minDistance = snapD;
				Location minDistanceLocation = null;
				for(Location snapLocation : this.snapLocations) {
					float distance = snapLocation.distanceTo(currentLocation);
					if(distance < minDistance) {
						minDistance = distance;
						minDistanceLocation = snapLocation;
					}
				}
				
				if(minDistanceLocation != null) {
					currentLocation = minDistanceLocation;
					
					this.lastSnappedLocation = currentLocation;
				} else {
					this.lastSnappedLocation = null;
				}
			}
		}

		
		
		// Either the input object or a snap Location object from the list itself, not a new one.
		return currentLocation;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public void enable() {
		this.enabled = true;
	}

	public void disable() {
		this.enabled = false;
		
	}

}
