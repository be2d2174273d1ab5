package com.selrifen.androidar.data.representation.vector;

import com.selrifen.androidar.data.representation.matrix.Matrixf4x4;

/**
 * A rotation quaternion: x, y and z hold the vector part and w the scalar part. A new quaternion
 * is the identity. Products are Hamilton products; angles are in degrees.
 */
public class Quaternion extends Vector4f {

	private static final long serialVersionUID = 1L;

	public Quaternion() {
		super(0, 0, 0, 1);
	}

	public void set(Quaternion q) {
		setX(q.getX());
		setY(q.getY());
		setZ(q.getZ());
		setW(q.getW());
	}

	public void normalise() {
		normalize();
	}

	/**
	 * this = this ⊗ in
	 */
	public void multiplyByQuat(Quaternion in) {
		multiplyByQuat(in, this);
	}

	/**
	 * out = this ⊗ in. out may be this or in.
	 */
	public void multiplyByQuat(Quaternion in, Quaternion out) {
		float ax = getX(), ay = getY(), az = getZ(), aw = getW();
		float bx = in.getX(), by = in.getY(), bz = in.getZ(), bw = in.getW();

		out.setX(aw * bx + ax * bw + ay * bz - az * by);
		out.setY(aw * by - ax * bz + ay * bw + az * bx);
		out.setZ(aw * bz + ax * by - ay * bx + az * bw);
		out.setW(aw * bw - ax * bx - ay * by - az * bz);
	}

	/**
	 * out = slerp(this, target, t) along the shorter arc: t = 0 gives this and t = 1 gives
	 * target. Nearly equal rotations are blended linearly. out may be this or target.
	 */
	public void slerp(Quaternion target, Quaternion out, float t) {
		float ax = getX(), ay = getY(), az = getZ(), aw = getW();
		float bx = target.getX(), by = target.getY(), bz = target.getZ(), bw = target.getW();

		float cosHalfTheta = ax * bx + ay * by + az * bz + aw * bw;
		if (cosHalfTheta < 0) {
			bx = -bx;
			by = -by;
			bz = -bz;
			bw = -bw;
			cosHalfTheta = -cosHalfTheta;
		}

		float ratioA = 1 - t;
		float ratioB = t;
		if (cosHalfTheta < 0.999f) {
			double halfTheta = Math.acos(cosHalfTheta);
			double sinHalfTheta = Math.sin(halfTheta);
			ratioA = (float) (Math.sin((1 - t) * halfTheta) / sinHalfTheta);
			ratioB = (float) (Math.sin(t * halfTheta) / sinHalfTheta);
		}

		out.setX(ax * ratioA + bx * ratioB);
		out.setY(ay * ratioA + by * ratioB);
		out.setZ(az * ratioA + bz * ratioB);
		out.setW(aw * ratioA + bw * ratioB);
		if (cosHalfTheta >= 0.999f) {
			out.normalise();
		}
	}

	/**
	 * Sets this from the rotation part of a 4x4 matrix read column-major: element (row r, column
	 * c) is m[c * 4 + r].
	 */
	public void setColumnMajor(float[] m) {
		setFromRotation(m[0], m[4], m[8], m[1], m[5], m[9], m[2], m[6], m[10]);
	}

	/**
	 * Sets this from the rotation part of a 4x4 matrix read row-major: element (row r, column c)
	 * is m[r * 4 + c].
	 */
	public void setRowMajor(float[] m) {
		setFromRotation(m[0], m[1], m[2], m[4], m[5], m[6], m[8], m[9], m[10]);
	}

	private void setFromRotation(float m00, float m01, float m02, float m10, float m11, float m12,
			float m20, float m21, float m22) {
		float trace = m00 + m11 + m22;
		if (trace > 0) {
			float s = (float) Math.sqrt(trace + 1) * 2;
			setW(0.25f * s);
			setX((m21 - m12) / s);
			setY((m02 - m20) / s);
			setZ((m10 - m01) / s);
		} else if (m00 > m11 && m00 > m22) {
			float s = (float) Math.sqrt(1 + m00 - m11 - m22) * 2;
			setW((m21 - m12) / s);
			setX(0.25f * s);
			setY((m01 + m10) / s);
			setZ((m02 + m20) / s);
		} else if (m11 > m22) {
			float s = (float) Math.sqrt(1 + m11 - m00 - m22) * 2;
			setW((m02 - m20) / s);
			setX((m01 + m10) / s);
			setY(0.25f * s);
			setZ((m12 + m21) / s);
		} else {
			float s = (float) Math.sqrt(1 + m22 - m00 - m11) * 2;
			setW((m10 - m01) / s);
			setX((m02 + m20) / s);
			setY((m12 + m21) / s);
			setZ(0.25f * s);
		}
	}

	/**
	 * Sets this from Euler angles in degrees: heading about Y, then pitch about Z, then roll about
	 * X, as in R = Ry(azimuth) · Rz(pitch) · Rx(roll).
	 */
	public void setEulerAngle(float azimuth, float pitch, float roll) {
		double h = Math.toRadians(azimuth) / 2;
		double p = Math.toRadians(pitch) / 2;
		double r = Math.toRadians(roll) / 2;
		double ch = Math.cos(h), sh = Math.sin(h);
		double cp = Math.cos(p), sp = Math.sin(p);
		double cr = Math.cos(r), sr = Math.sin(r);

		setW((float) (ch * cp * cr - sh * sp * sr));
		setX((float) (ch * cp * sr + sh * sp * cr));
		setY((float) (sh * cp * cr + ch * sp * sr));
		setZ((float) (ch * sp * cr - sh * cp * sr));
	}

	/**
	 * The rotation as a column-major 4x4 matrix, ready for glMultMatrixf.
	 */
	public Matrixf4x4 getMatrix4x4() {
		float x = getX(), y = getY(), z = getZ(), w = getW();
		Matrixf4x4 matrix = new Matrixf4x4();
		float[] m = matrix.getMatrix();

		m[0] = 1 - 2 * (y * y + z * z);
		m[1] = 2 * (x * y + z * w);
		m[2] = 2 * (x * z - y * w);
		m[4] = 2 * (x * y - z * w);
		m[5] = 1 - 2 * (x * x + z * z);
		m[6] = 2 * (y * z + x * w);
		m[8] = 2 * (x * z + y * w);
		m[9] = 2 * (y * z - x * w);
		m[10] = 1 - 2 * (x * x + y * y);
		return matrix;
	}
}
