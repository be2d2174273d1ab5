/*
 * Camera whose fields of view come from a spatial registration, and which is steered by angle
 * arrays that are turned into a look-at point and by absolute positions.
 */
package com.selrifen.androidar.data.representation.cameras;

import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.tracking.registration.SpatialRegistration;

public class ARCamera extends Camera{
	
	private SpatialRegistration<?> cameraProperties;
	
	public ARCamera(SpatialRegistration<?> cameraProperties){
		
		this.cameraProperties = cameraProperties;
	
		setHorizontalFov(cameraProperties.getHorizontalFOV());
		
		setVerticalFov(cameraProperties.getVerticalFOV());
		
	}
	
	public SpatialRegistration<?> getCameraRegistration(){
		
		return cameraProperties;
		
	}
	
	/**
	 * Places a point 10 units from the position using the first two angles in degrees, then aims
	 * at it. Example: angles 0 and 0 give an offset of (10, 0, 0); angles 90 and 0 give (0, 0,
	 * 10).
	 */
	public void rotate(float[] rotation){
		
		float deltaAngleZ = rotation[0];
		float deltaAngleX = rotation[1];
		float rollAngle = rotation[2];
		
		float DistanceCamToLook = 10.0f;
		
		Vector3f lookAt = new Vector3f();
		
		Vector3f position = getPosition();
		
		lookAt.setX((float) (position.getX() + (DistanceCamToLook) * Math.cos(Math.toRadians(deltaAngleZ)) * (float) Math.cos(Math.toRadians(deltaAngleX))));
		lookAt.setY((float) (position.getY()  - (DistanceCamToLook) * Math.sin(Math.toRadians(deltaAngleX))));
		lookAt.setZ((float) (position.getZ() + (DistanceCamToLook) * Math.sin(Math.toRadians(deltaAngleZ)) * (float) Math.cos(Math.toRadians(deltaAngleX))));
		
		lookAt(lookAt);
		
	}
	
	/**
	 * Sets the absolute position, not an offset from the current one.
	 */
	public void translate(float x, float y, float z){
		
		setPosition(x, y, z);
		
	}

}
