/*
 * Spatial registration that changes only positions, by applying a settable camera offset, and
 * passes orientations through unchanged.
 */
package com.selrifen.androidar.tracking.registration;

import com.selrifen.androidar.data.representation.matrix.Matrixf4x4;
import com.selrifen.androidar.data.representation.vector.Vector3f;

public class VRSpatialRegistration implements SpatialRegistration<VRSpatialRegistration> {
	/**
	 * setCameraOffset stores the reference it is given without copying it, so later changes to
	 * that vector affect later position results.
	 */
	Vector3f cameraOffset = new Vector3f();
	public Vector3f getModifiedPosition(Vector3f position) {
		position.add(cameraOffset);
		return position;
	}

	public Vector3f getModifiedOrientation(Vector3f orientation) {
		return orientation;
	}
	
	public void setCameraOffset(Vector3f cameraOffset)
	{
		this.cameraOffset = cameraOffset;
	}

	@Override
	public Matrixf4x4 getCameraIntrinsicProperties() {
		return null;
	}

	public void updatePose(Vector3f position, Vector3f orientation) {
		
	}

	@Override
	public Matrixf4x4 getCameraExtrinsicProperties() {
		return null;
	}

	@Override
	public float getHorizontalFOV() {
		return 0.0f;
	}

	@Override
	public float getVerticalFOV() {
		return 0.0f;
	}

}
