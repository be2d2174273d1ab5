package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Turns a billboard about the Y axis to face the camera, as SpriteTransform does, but leaves its
 * scale at 1, so a billboard keeps its size in the world.
 */
public class BillboardTransform extends Transform
{
	private static final long serialVersionUID = 1L;

	private Camera camera;
	private Vector3f position;
	private Vector3f rotationVector;

	public BillboardTransform(Camera camera, Vector3f position)
	{
		this.camera = camera;
		this.position = position;
		this.rotationVector = new Vector3f(0.0f, 1.0f, 0.0f);
		setScale(new Vector3f(1.0f, 1.0f, 1.0f));
		// The angle follows the camera, so the transform is read on every pass.
		isStatic = false;
	}

	@Override
	public Vector3f getRotation()
	{
		return rotationVector;
	}

	/**
	 * Yaw about the Y axis from the camera-to-billboard direction in the XZ plane.
	 */
	@Override
	public float getRotationAngle()
	{
		Vector3f cameraPosition = camera.getPosition();

		float deltaX = position.getX() - cameraPosition.getX();
		float deltaZ = position.getZ() - cameraPosition.getZ();

		return (float) -(Math.toDegrees(Math.atan2(deltaZ, deltaX)) + ((LoadingThread.OLD_MODEL_ORIENTATION_FIX) ? 90.0f : 0.0f));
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
}
