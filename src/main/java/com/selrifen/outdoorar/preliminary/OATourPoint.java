/*
 * One tour stop: title, scene id, centre and a metre radius that decides whether a user position
 * is inside it.
 */
package com.selrifen.outdoorar.preliminary;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.utils.DistanceTools;

public class OATourPoint {
	private GeoPoint position;
	private float radius;
	private String title;
	private String sceneId;
	public OATourPoint(String title, String sceneId, double latitude, double longitude, float radius)
	{
		// Stored as integer microdegrees; the cast truncates, so latitude 48.1234567 becomes
		// 48123456.
		position = new GeoPoint((int)(latitude * 1E6),(int)(longitude * 1E6));			
		this.radius = radius;
		this.title = title;
		this.sceneId = sceneId;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getSceneId()
	{
		return sceneId;
	}
	
	public boolean checkUserPosition(double lat, double lon)
	{
		double distMeters = 1000 * DistanceTools.distanceBetweenCoordinates(position.getLatitudeE6() / 1E6, position.getLongitudeE6() / 1E6, lat, lon);
		
		// Strictly less, so a position exactly at the radius counts as outside.
		return distMeters < radius;		
	}
	
	public GeoPoint getLocation()
	{
		return position;
	}
	
	public float getRadius()
	{
		return radius;
	}
}
