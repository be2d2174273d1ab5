package com.selrifen.androidar.data.representation.matrix;

import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * The rotation by an angle in degrees about an axis of any non-zero length.
 */
public class RotationMatrix extends Matrixf4x4 {

	public RotationMatrix(Vector3f axis, float angle) {
		Matrix.setRotateM(matrix, 0, angle, axis.getX(), axis.getY(), axis.getZ());
	}
}
