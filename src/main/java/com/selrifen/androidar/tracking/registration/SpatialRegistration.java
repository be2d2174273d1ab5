/*
 * Contract for mapping tracked position and orientation into rendering space and for supplying
 * camera matrices and fields of view.
 */
package com.selrifen.androidar.tracking.registration;

import com.selrifen.androidar.data.representation.matrix.Matrixf4x4;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * T is bound to the implementing class itself, as VRSpatialRegistration does.
 */
public interface SpatialRegistration<T extends SpatialRegistration<T>> {
	public Vector3f getModifiedPosition(Vector3f position);
	public Vector3f getModifiedOrientation(Vector3f orientation);
	public Matrixf4x4 getCameraIntrinsicProperties();
	public Matrixf4x4 getCameraExtrinsicProperties();
	
	public float getHorizontalFOV();
	public float getVerticalFOV();
}
