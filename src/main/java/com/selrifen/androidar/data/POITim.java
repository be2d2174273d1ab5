package com.selrifen.androidar.data;

import com.google.android.maps.GeoPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a point of interest with a map position, name, category, id and model name. The position
 * is stored as a GeoPoint in integer microdegrees: the double constructor converts degrees into
 * that form and the two getters divide back, so a position keeps only six decimal places.
 */
public class POITim {
	protected GeoPoint location;
	protected String name;
	protected String category;
	protected String id;
	protected String model;
	
	protected Map<String, String> extraAttribs;
	
	public POITim(GeoPoint location, String name, String category, String id, String model) {
		extraAttribs = new HashMap<String, String>();
	
		this.location = location;
		this.name = name;
		this.category = category;
		this.id = id;
		this.model = model;
	}
	
	public POITim(Double latitude, Double longitude, String name, String category, String id, String model) {
		// The cast truncates toward zero, so 45.1234567 becomes 45123456 microdegrees and reads
		// back as 45.123456.
		this(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)), name, category, id, model);
	}
	
	public double getLatitude() {
		return this.location.getLatitudeE6()/1e6;
	}
	
	public double getLongitude() {
		return this.location.getLongitudeE6()/1e6;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getCategory() {
		return this.category;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getModel() {
		return this.model;
	}
}
