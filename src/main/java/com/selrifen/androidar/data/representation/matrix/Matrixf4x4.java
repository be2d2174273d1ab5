package com.selrifen.androidar.data.representation.matrix;

import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * A 4x4 float matrix, column-major as OpenGL takes it. A new one is the identity.
 */
public class Matrixf4x4 {

	protected float[] matrix = new float[16];

	public Matrixf4x4() {
		Matrix.setIdentityM(matrix, 0);
	}

	public float[] getMatrix() {
		return matrix;
	}

	/**
	 * m = this · m; this is left unchanged.
	 */
	public void multiplyMatrix4x4ByMatrix(Matrixf4x4 m) {
		Matrix.multiplyMM(m.matrix, 0, matrix, 0, m.matrix, 0);
	}

	/**
	 * v = this · v
	 */
	public void multiplyVector4fByMatrix(Vector4f v) {
		Matrix.multiplyMV(v.ToArray(), 0, matrix, 0, v.ToArray(), 0);
	}
}
