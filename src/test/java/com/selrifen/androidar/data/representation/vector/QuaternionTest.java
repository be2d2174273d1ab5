package com.selrifen.androidar.data.representation.vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuaternionTest {

	private static Quaternion quat(float x, float y, float z, float w) {
		Quaternion q = new Quaternion();
		q.setX(x);
		q.setY(y);
		q.setZ(z);
		q.setW(w);
		q.normalise();
		return q;
	}

	/** Equal as rotations: q and -q are the same rotation. */
	private static void assertSameRotation(Quaternion expected, Quaternion actual) {
		float dot = expected.getX() * actual.getX() + expected.getY() * actual.getY()
				+ expected.getZ() * actual.getZ() + expected.getW() * actual.getW();
		assertEquals(1f, Math.abs(dot), 1e-5);
	}

	@Test
	public void eulerAnglesMatrixAndQuaternionAgree() {
		Quaternion q = new Quaternion();
		q.setEulerAngle(30, 20, 10);

		// heading about Y, then pitch about Z, then roll about X
		float[] expected = new float[16];
		android.opengl.Matrix.setRotateM(expected, 0, 30, 0, 1, 0);
		android.opengl.Matrix.rotateM(expected, 0, 20, 0, 0, 1);
		android.opengl.Matrix.rotateM(expected, 0, 10, 1, 0, 0);
		assertArrayEquals(expected, q.getMatrix4x4().getMatrix(), 1e-5f);

		Quaternion back = new Quaternion();
		back.setColumnMajor(q.getMatrix4x4().getMatrix());
		assertSameRotation(q, back);

		// A row-major read of the same array is the inverse rotation.
		back.setRowMajor(q.getMatrix4x4().getMatrix());
		assertSameRotation(quat(-q.getX(), -q.getY(), -q.getZ(), q.getW()), back);

		// A turn of 180° (trace -1) comes back too.
		Quaternion half = quat(0, 1, 0, 0);
		back.setColumnMajor(half.getMatrix4x4().getMatrix());
		assertSameRotation(half, back);

		// The identity is the default.
		assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1},
				new Quaternion().getMatrix4x4().getMatrix(), 0);
	}

	@Test
	public void productComposesRotationsAndMayWriteIntoItsInput() {
		Quaternion a = quat(0.1f, 0.5f, -0.2f, 0.8f);
		Quaternion b = quat(-0.3f, 0.2f, 0.6f, 0.4f);

		Quaternion ab = new Quaternion();
		a.multiplyByQuat(b, ab);
		float[] expected = new float[16];
		android.opengl.Matrix.multiplyMM(expected, 0, a.getMatrix4x4().getMatrix(), 0,
				b.getMatrix4x4().getMatrix(), 0);
		assertArrayEquals(expected, ab.getMatrix4x4().getMatrix(), 1e-5f);

		Quaternion aliased = quat(-0.3f, 0.2f, 0.6f, 0.4f);
		a.multiplyByQuat(aliased, aliased);
		assertArrayEquals(ab.ToArray(), aliased.ToArray(), 1e-6f);

		Quaternion inPlace = quat(0.1f, 0.5f, -0.2f, 0.8f);
		inPlace.multiplyByQuat(b);
		assertArrayEquals(ab.ToArray(), inPlace.ToArray(), 1e-6f);
	}

	@Test
	public void slerpRunsFromThisToTargetAlongTheShortArc() {
		Quaternion from = new Quaternion();
		Quaternion to = new Quaternion();
		to.setEulerAngle(90, 0, 0);
		Quaternion out = new Quaternion();

		from.slerp(to, out, 0);
		assertSameRotation(from, out);
		from.slerp(to, out, 1);
		assertSameRotation(to, out);
		Quaternion halfway = new Quaternion();
		halfway.setEulerAngle(45, 0, 0);
		from.slerp(to, out, 0.5f);
		assertSameRotation(halfway, out);

		// The target given as -q takes the same short way.
		Quaternion negated = quat(-to.getX(), -to.getY(), -to.getZ(), -to.getW());
		from.slerp(negated, out, 0.5f);
		assertSameRotation(halfway, out);

		// Written into this, as the gyro filter does.
		from.slerp(to, from, 0.5f);
		assertSameRotation(halfway, from);

		// Nearly equal rotations still give a unit quaternion.
		Quaternion near = new Quaternion();
		near.setEulerAngle(0.01f, 0, 0);
		new Quaternion().slerp(near, out, 0.5f);
		assertEquals(1f, out.getX() * out.getX() + out.getY() * out.getY() + out.getZ() * out.getZ()
				+ out.getW() * out.getW(), 1e-5);
	}
}
