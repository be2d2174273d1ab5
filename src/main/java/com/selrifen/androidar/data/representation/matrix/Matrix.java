package com.selrifen.androidar.data.representation.matrix;

/**
 * The android.opengl.Matrix operations in plain Java, so they also run off Android. Matrices are
 * column-major float[16] (element row r, column c at offset + c * 4 + r) and angles are in
 * degrees. The products may write into one of their inputs.
 */
public class Matrix {

	private Matrix() {
	}

	public static void setIdentityM(float[] sm, int smOffset) {
		for (int i = 0; i < 16; i++) {
			sm[smOffset + i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	/**
	 * m = m · T(x, y, z)
	 */
	public static void translateM(float[] m, int mOffset, float x, float y, float z) {
		for (int i = 0; i < 4; i++) {
			m[mOffset + 12 + i] += m[mOffset + i] * x + m[mOffset + 4 + i] * y + m[mOffset + 8 + i] * z;
		}
	}

	/**
	 * m = m · S(x, y, z)
	 */
	public static void scaleM(float[] m, int mOffset, float x, float y, float z) {
		for (int i = 0; i < 4; i++) {
			m[mOffset + i] *= x;
			m[mOffset + 4 + i] *= y;
			m[mOffset + 8 + i] *= z;
		}
	}

	/**
	 * m = m · R(a degrees about the axis x, y, z)
	 */
	public static void rotateM(float[] m, int mOffset, float a, float x, float y, float z) {
		float[] r = new float[16];
		setRotateM(r, 0, a, x, y, z);
		multiplyMM(m, mOffset, m, mOffset, r, 0);
	}

	/**
	 * rm = R(a degrees about the axis x, y, z); the axis need not be of unit length.
	 */
	static void setRotateM(float[] rm, int rmOffset, float a, float x, float y, float z) {
		setIdentityM(rm, rmOffset);
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length == 0) {
			return;
		}
		x /= length;
		y /= length;
		z /= length;
		double radians = Math.toRadians(a);
		float s = (float) Math.sin(radians);
		float c = (float) Math.cos(radians);
		float nc = 1 - c;
		rm[rmOffset] = x * x * nc + c;
		rm[rmOffset + 1] = x * y * nc + z * s;
		rm[rmOffset + 2] = z * x * nc - y * s;
		rm[rmOffset + 4] = x * y * nc - z * s;
		rm[rmOffset + 5] = y * y * nc + c;
		rm[rmOffset + 6] = y * z * nc + x * s;
		rm[rmOffset + 8] = z * x * nc + y * s;
		rm[rmOffset + 9] = y * z * nc - x * s;
		rm[rmOffset + 10] = z * z * nc + c;
	}

	public static void transposeM(float[] mTrans, int mTransOffset, float[] m, int mOffset) {
		float[] t = new float[16];
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				t[c * 4 + r] = m[mOffset + r * 4 + c];
			}
		}
		System.arraycopy(t, 0, mTrans, mTransOffset, 16);
	}

	/**
	 * result = lhs · rhs
	 */
	public static void multiplyMM(float[] result, int resultOffset, float[] lhs, int lhsOffset,
			float[] rhs, int rhsOffset) {
		float[] t = new float[16];
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += lhs[lhsOffset + k * 4 + r] * rhs[rhsOffset + c * 4 + k];
				}
				t[c * 4 + r] = sum;
			}
		}
		System.arraycopy(t, 0, result, resultOffset, 16);
	}

	public static void multiplyMM(float[] result, float[] lhs, float[] rhs) {
		multiplyMM(result, 0, lhs, 0, rhs, 0);
	}

	/**
	 * resultVec = lhsMat · rhsVec
	 */
	public static void multiplyMV(float[] resultVec, int resultVecOffset, float[] lhsMat,
			int lhsMatOffset, float[] rhsVec, int rhsVecOffset) {
		float[] t = new float[4];
		for (int r = 0; r < 4; r++) {
			float sum = 0;
			for (int k = 0; k < 4; k++) {
				sum += lhsMat[lhsMatOffset + k * 4 + r] * rhsVec[rhsVecOffset + k];
			}
			t[r] = sum;
		}
		System.arraycopy(t, 0, resultVec, resultVecOffset, 4);
	}

	public static void multiplyMV(float[] resultVec, float[] lhsMat, float[] rhsVec) {
		multiplyMV(resultVec, 0, lhsMat, 0, rhsVec, 0);
	}
}
