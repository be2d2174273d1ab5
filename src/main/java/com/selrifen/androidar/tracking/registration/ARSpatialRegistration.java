package com.selrifen.androidar.tracking.registration;

import com.selrifen.androidar.data.representation.matrix.Matrixf4x4;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Registration of the augmented view: the virtual camera sits where the device camera is
 * and sees with the device camera's field of view (degrees)
 */
public class ARSpatialRegistration implements SpatialRegistration<ARSpatialRegistration> {
	private float horizontalFOV;
	private float verticalFOV;

	public ARSpatialRegistration(float horizontalFOV, float verticalFOV) {
		this.horizontalFOV = horizontalFOV;
		this.verticalFOV = verticalFOV;
	}

	public Vector3f getModifiedPosition(Vector3f position) {
		return position;
	}

	public Vector3f getModifiedOrientation(Vector3f orientation) {
		return orientation;
	}

	@Override
	public Matrixf4x4 getCameraIntrinsicProperties() {
		return null;
	}

	@Override
	public Matrixf4x4 getCameraExtrinsicProperties() {
		return null;
	}

	@Override
	public float getHorizontalFOV() {
		return horizontalFOV;
	}

	@Override
	public float getVerticalFOV() {
		return verticalFOV;
	}

}
