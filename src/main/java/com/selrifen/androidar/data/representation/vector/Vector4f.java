package com.selrifen.androidar.data.representation.vector;

import java.io.Serializable;

/**
 * A four component float vector (a homogeneous position or an RGBA colour). The components live
 * in one array, and ToArray hands out that array itself, so writes into it change the vector.
 */
public class Vector4f implements Serializable {

	private static final long serialVersionUID = 1L;

	protected float[] points = new float[4];

	public Vector4f() {
	}

	public Vector4f(float x, float y, float z, float w) {
		points[0] = x;
		points[1] = y;
		points[2] = z;
		points[3] = w;
	}

	public float getX() {
		return points[0];
	}

	public float getY() {
		return points[1];
	}

	public float getZ() {
		return points[2];
	}

	public float getW() {
		return points[3];
	}

	public void setX(float x) {
		points[0] = x;
	}

	public void setY(float y) {
		points[1] = y;
	}

	public void setZ(float z) {
		points[2] = z;
	}

	public void setW(float w) {
		points[3] = w;
	}

	public float x() {
		return points[0];
	}

	public float y() {
		return points[1];
	}

	public float z() {
		return points[2];
	}

	public void x(float x) {
		points[0] = x;
	}

	public void y(float y) {
		points[1] = y;
	}

	public void z(float z) {
		points[2] = z;
	}

	/**
	 * Scales all four components to unit length. A zero vector stays zero.
	 */
	public void normalize() {
		float length = (float) Math.sqrt(points[0] * points[0] + points[1] * points[1]
				+ points[2] * points[2] + points[3] * points[3]);
		if (length != 0) {
			points[0] /= length;
			points[1] /= length;
			points[2] /= length;
			points[3] /= length;
		}
	}

	/**
	 * The live backing array x, y, z, w.
	 */
	public float[] ToArray() {
		return points;
	}
}
