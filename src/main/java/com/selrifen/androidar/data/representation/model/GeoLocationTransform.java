/*
 * Computes a translation from the offset between a target geographic position and the camera's
 * geographic position. The target comes from a SceneLocation, whose latitude and longitude are
 * copied again whenever they change, or from a GeoCoords given directly. getTranslation measures
 * the north-south and east-west distances with Location.distanceBetween and writes them into the
 * inherited translation. It caches its inputs so it recalculates only when the target or the
 * camera has moved. External setTranslation calls are ignored.
 */
package com.selrifen.androidar.data.representation.model;

import android.location.Location;

import com.selrifen.androidar.data.Coordinate;
import com.selrifen.androidar.data.SceneLocation;
import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.vector.Vector3d;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * A Transform which calculates the 3D translation of the renderable object, based upon its current GeoLocation and the GeoLocation of the
 * Virtual Camera Centre.   
 *
 */
public class GeoLocationTransform extends Transform{

	private static final long serialVersionUID = 1L;
	/**
	 * Target position; its x, y and z are compared with cachedGeoCoord to detect movement.
	 */
	private GeoCoords geoCoord = new GeoCoords();
	private Camera camera;
	private SceneLocation sceneLocation;
	/**
	 * Inputs of the last calculation; a change in either one triggers a recalculation.
	 */
	private Vector3d cachedGeoCoord;
	private Vector3d cachedCameraLocation;
	
	/**
	 * Copies the scene location's latitude and longitude into a new GeoCoords and keeps the
	 * SceneLocation so later moves are picked up.
	 */
	public GeoLocationTransform(Camera camera, SceneLocation sceneLocation) {
		this.camera = camera;
		translation = new Coordinate();
		
		geoCoord = new GeoCoords(sceneLocation.getLatitude(), sceneLocation.getLongitude());
		this.sceneLocation = sceneLocation;
		
		cachedGeoCoord = new Vector3d();
		cachedCameraLocation = new Vector3d();
		
		isStatic = false;

	}
	
	/**
	 * With no SceneLocation, the given GeoCoords object itself is the target.
	 */
	public GeoLocationTransform(Camera camera, GeoCoords geoCoord) {
		
		this.camera = camera;
		translation = new Coordinate();
		
		this.geoCoord = geoCoord;
		sceneLocation = null;
		
		cachedGeoCoord = new Vector3d();
		cachedCameraLocation = new Vector3d();
		
		isStatic = false;
	}
	
	@Override
	public Vector3f getTranslation(){
		
		GeoCoords cameraLocation = camera.getGeoLocation();
		
		// Without a camera position, the previous translation is returned unchanged.
		if (cameraLocation != null) {
			
			// If the SceneLocation has moved, copy its position into the geo coordinate
			if (sceneLocation != null && (sceneLocation.getLatitude() != geoCoord.getLatitude() || sceneLocation.getLongitude() != geoCoord.getLongitude())){
				geoCoord.setLatitude(sceneLocation.getLatitude());
				geoCoord.setLongitude(sceneLocation.getLongitude());
			}
			
			boolean geoCoordUpdate = false;
			
			if (cachedGeoCoord.x != geoCoord.x || cachedGeoCoord.y != geoCoord.y || cachedGeoCoord.z != geoCoord.z) {
				geoCoordUpdate = true;
			}
			
			if (cachedCameraLocation.x != cameraLocation.x || cachedCameraLocation.y != cameraLocation.y || cachedCameraLocation.z != cameraLocation.z || geoCoordUpdate) {
			
				float[] results = new float[3];
				// Distance in metres along the target's meridian between the two latitudes. It is
				// negated when the target lies north of the camera, so north maps to negative Z.
				Location.distanceBetween(geoCoord.getLatitude(), geoCoord.getLongitude(), 
						cameraLocation.getLatitude(), geoCoord.getLongitude(), results);
				float dlat = results[0];
				if (geoCoord.getLatitude() > cameraLocation.getLatitude()){
					dlat = -dlat;
				}
				
				// Distance in metres along the target's latitude between the two longitudes. It is
				// negated when the target lies east and negated again for X, so east maps to
				// positive X.
				Location.distanceBetween(geoCoord.getLatitude(), geoCoord.getLongitude(), 
						geoCoord.getLatitude(), cameraLocation.getLongitude(), results);
				float dlon = results[0];
				if (geoCoord.getLongitude() > cameraLocation.getLongitude()){
					dlon = -dlon;
				}
				
				// 获得translation的结果为位置值
				translation.setX(-dlon);
				// Y is the negated camera height; the target's own height is not used.
				translation.setY(-(float)cameraLocation.getHeight());
				translation.setZ(dlat);
				
				// Store the inputs so the next call skips the distance calculation unless
				// something moved.
				cachedCameraLocation.x = cameraLocation.x;
				cachedCameraLocation.y = cameraLocation.y;
				cachedCameraLocation.z = cameraLocation.z;
				
				cachedGeoCoord.x = geoCoord.x;
				cachedGeoCoord.y = geoCoord.y;
				cachedGeoCoord.z = geoCoord.z;
			}
		}
		
		return super.getTranslation();
	}

	@Override
	public boolean isTranslation(){
		return true;
	}

	@Override
	public void setTranslation(Vector3f translation){
		// Translation is derived from the geo coordinates, so external values are ignored
	}

	/**
	 * Replaces the target. If a SceneLocation was given at construction, its coordinates are
	 * written into this object at the next getTranslation whenever they differ.
	 */
	public void setGeoCoordinate(GeoCoords geoCoord) {
		this.geoCoord = geoCoord;
	}
}
