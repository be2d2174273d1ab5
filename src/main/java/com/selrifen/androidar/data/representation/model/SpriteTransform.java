/*
 * Gives a sprite a transform that turns it about the vertical axis to face a camera and scales it
 * with distance to that camera.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.vector.Vector3f;

public class SpriteTransform extends Transform
{
	private static final long serialVersionUID = 1L;
	
	private Camera camera;
	private Vector3f position;
	private Vector3f rotationVector;
	
	public SpriteTransform(Camera camera, Vector3f position)
	{
		this.camera = camera;
		this.position = position;
		this.rotationVector = new Vector3f(0.0f, 1.0f, 0.0f);
		setScale(new Vector3f(1.0f, 1.0f, 1.0f));
		isStatic = false;
	}

	/**
	 * Always the y axis, so the sprite only turns around the vertical.
	 */
	@Override
	public Vector3f getRotation()
	{
		return rotationVector;
	}
	
	/**
	 * Also sets the scale, so each call updates size as well as angle. Scale is the full 3D
	 * distance divided by 30: 30 units away gives 1 and 60 gives 2. The angle uses only the x and
	 * z offsets. A sprite 10 units along +z from the camera gives atan2(10, 0) = 90 degrees, which
	 * is returned as -90, or -180 with the orientation fix.
	 */
	@Override
	public float getRotationAngle()
	{
		Vector3f cameraPosition = camera.getPosition();
		
		double xDistance = position.getX() - cameraPosition.getX();
		double yDistance = position.getY() - cameraPosition.getY();
		double zDistance = position.getZ() - cameraPosition.getZ();
		double horDistance = Math.sqrt((xDistance * xDistance) + (zDistance * zDistance));
		
		double distance = Math.sqrt((yDistance * yDistance) + (horDistance * horDistance));

		float scaleFactor = ((float)distance) / 30.0f;
		scale.setX(scaleFactor);
		scale.setY(scaleFactor);
		scale.setZ(scaleFactor);
		
		float deltaX = position.getX() - cameraPosition.getX();
		float deltaZ = position.getZ() - cameraPosition.getZ();
	    float spriteRotationAngle = (float) -(Math.toDegrees(Math.atan2(deltaZ, deltaX)) + ((LoadingThread.OLD_MODEL_ORIENTATION_FIX) ? 90.0f : 0.0f));
	    
		return spriteRotationAngle;
	}
	
	@Override
	public boolean isRotation()
	{
		return true;
	}
	
	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}
	
	public void setPosition(Vector3f position)
	{
		this.position = position;
	}
}
