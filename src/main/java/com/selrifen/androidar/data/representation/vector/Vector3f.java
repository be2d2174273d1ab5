package com.selrifen.androidar.data.representation.vector;

import java.io.Serializable;

/**
 * A three component float vector: a position, direction, rotation axis or scale. add and subtract
 * change this vector; crossProduct returns a new one.
 */
public class Vector3f implements Serializable {

	private static final long serialVersionUID = 1L;

	private float x;
	private float y;
	private float z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3f(Vector3f v) {
		this(v.x, v.y, v.z);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public float x() {
		return x;
	}

	public float y() {
		return y;
	}

	public float z() {
		return z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Scales to unit length. A zero vector stays zero.
	 */
	public void normalize() {
		float length = getLength();
		if (length != 0) {
			x /= length;
			y /= length;
			z /= length;
		}
	}

	/**
	 * Right-handed cross product this × b, as a new vector.
	 */
	public Vector3f crossProduct(Vector3f b) {
		return new Vector3f(y * b.z - z * b.y, z * b.x - x * b.z, x * b.y - y * b.x);
	}

	public void add(Vector3f v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void subtract(Vector3f v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public float[] ToArray() {
		return new float[] { x, y, z };
	}
}
