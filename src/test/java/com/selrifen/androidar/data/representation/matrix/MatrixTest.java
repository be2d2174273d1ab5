/*
 * Compares the project's Matrix helpers with android.opengl.Matrix on two fixed matrices,
 * including array offsets and products written into an input. It also checks that RotationMatrix
 * normalises its axis and writes a·b into its argument. Finally it checks MatrixTrackingCPU's
 * projection and modelview stacks, as read back by MatrixGrabber, against the matching Android and
 * GLU matrices.
 */
package com.selrifen.androidar.data.representation.matrix;

import static org.junit.Assert.assertArrayEquals;

import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest {

	/**
	 * Matrices are column-major, so M's last column (4, -2, 7, 1) is its translation.
	 */
	private static final float[] M = {2, 1, 0, 0, -1, 3, 1, 0, 0.5f, 0, 1, 0, 4, -2, 7, 1};
	private static final float[] N = {1, 0, 2, 1, 0, 2, 0, 3, 1, 1, 1, 0, -3, 0, 5, 2};

	@Test
	public void givesAndroidMatrixResults() {
		// The same translate, scale and rotate sequence is applied to both copies, so any
		// difference accumulates into the one comparison.
		float[] ours = M.clone(), theirs = M.clone();
		Matrix.translateM(ours, 0, 1, -2, 3);
		android.opengl.Matrix.translateM(theirs, 0, 1, -2, 3);
		Matrix.scaleM(ours, 0, 2, 0.5f, -1);
		android.opengl.Matrix.scaleM(theirs, 0, 2, 0.5f, -1);
		Matrix.rotateM(ours, 0, 33, 1, 2, -2);
		android.opengl.Matrix.rotateM(theirs, 0, 33, 1, 2, -2);
		assertArrayEquals(theirs, ours, 1e-4f);

		// Offsets into longer arrays, as the callers' buffers may be.
		float[] out = new float[20], expected = new float[20], in = new float[20];
		System.arraycopy(M, 0, in, 4, 16);
		// The destination offset 2 and the source offset 4 must each be honoured independently.
		Matrix.transposeM(out, 2, in, 4);
		android.opengl.Matrix.transposeM(expected, 2, in, 4);
		assertArrayEquals(expected, out, 0);
		Matrix.setIdentityM(out, 4);
		android.opengl.Matrix.setIdentityM(expected, 4);
		assertArrayEquals(expected, out, 0);

		float[] mm = new float[16], mmExpected = new float[16];
		// The overload without offsets must give the same result as offsets of 0.
		Matrix.multiplyMM(mm, M, N);
		android.opengl.Matrix.multiplyMM(mmExpected, 0, M, 0, N, 0);
		assertArrayEquals(mmExpected, mm, 1e-5f);
		float[] v = {1, -2, 0.5f, 1}, mv = new float[4], mvExpected = new float[4];
		Matrix.multiplyMV(mv, M, v);
		android.opengl.Matrix.multiplyMV(mvExpected, 0, M, 0, v, 0);
		assertArrayEquals(mvExpected, mv, 1e-5f);

		// The products may write into an input.
		float[] lhs = M.clone();
		// lhs is both output and input, so the product must read all of lhs before writing into
		// it.
		Matrix.multiplyMM(lhs, 0, lhs, 0, N, 0);
		assertArrayEquals(mmExpected, lhs, 1e-5f);
		Matrix.multiplyMV(v, 0, M, 0, v, 0);
		assertArrayEquals(mvExpected, v, 1e-5f);
	}

	@Test
	public void rotationMatrixNormalisesItsAxisAndMultipliesIntoItsArgument() {
		// The axis (0, 0, 3) has length 3 and must be normalised to (0, 0, 1) to match setRotateM
		// about Z.
		RotationMatrix a = new RotationMatrix(new Vector3f(0, 0, 3), 90);
		RotationMatrix b = new RotationMatrix(new Vector3f(2, 0, 0), 90);
		float[] expected = new float[16];
		android.opengl.Matrix.setRotateM(expected, 0, 90, 0, 0, 1);
		assertArrayEquals(expected, a.getMatrix(), 1e-6f);

		// b = a · b, a unchanged: (0,1,0) turns to (0,0,1) about X and stays there about Z.
		a.multiplyMatrix4x4ByMatrix(b);
		assertArrayEquals(expected, a.getMatrix(), 1e-6f);
		Vector4f v = new Vector4f(0, 1, 0, 1);
		b.multiplyVector4fByMatrix(v);
		assertArrayEquals(new float[] {0, 0, 1, 1}, v.ToArray(), 1e-6f);
		v = new Vector4f(1, 0, 0, 0);
		// (1, 0, 0) is unmoved by b's turn about X, and a's 90 degrees about Z then carry it to
		// (0, 1, 0). W of 0 keeps it a direction.
		b.multiplyVector4fByMatrix(v);
		assertArrayEquals(new float[] {0, 1, 0, 0}, v.ToArray(), 1e-6f);
	}

	@Test
	public void trackerKeepsGLStacksWithGLUMeaning() {
		MatrixTrackingCPU gl = new MatrixTrackingCPU();
		MatrixGrabber grabber = new MatrixGrabber();
		float[] expected = new float[16];

		gl.glMatrixMode(GL10.GL_PROJECTION);
		// The width spans 60 degrees and is 4/3 of the height.
		gl.gluPerspective(60, 4 / 3f, 1.8f, 2000);
		// This is the matching vertical angle. Half-height is tan 30° / (4/3) ≈ 0.433, and 2 atan
		// 0.433 ≈ 46.8 degrees.
		android.opengl.Matrix.perspectiveM(expected, 0, (float) Math.toDegrees(2 * Math.atan(0.75 * Math.tan(Math.PI / 6))),
				4 / 3f, 1.8f, 2000);
		float[] perspective = expected.clone();
		grabber.getCurrentProjection(gl);
		assertArrayEquals(expected, grabber.mProjection, 1e-4f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The eye is at (1, 2, 3) looking toward (0, 2, -1) with Y up.
		gl.gluLookAt(1, 2, 3, 0, 2, -1, 0, 1, 0);
		android.opengl.Matrix.setLookAtM(expected, 0, 1, 2, 3, 0, 2, -1, 0, 1, 0);
		grabber.getCurrentModelView(gl);
		assertArrayEquals(expected, grabber.mModelView, 1e-5f);

		// Each call multiplies on the right; pop brings back what push saved.
		float[] saved = grabber.mModelView.clone();
		gl.glPushMatrix();
		gl.glTranslatef(1, 2, 3);
		gl.glRotatef(30, 0, 1, 0);
		gl.glScalef(2, 2, 2);
		// The Android calls below repeat the same steps in the same order, each multiplying on the
		// right.
		gl.glMultMatrixf(N, 0);
		android.opengl.Matrix.translateM(expected, 0, 1, 2, 3);
		android.opengl.Matrix.rotateM(expected, 0, 30, 0, 1, 0);
		android.opengl.Matrix.scaleM(expected, 0, 2, 2, 2);
		android.opengl.Matrix.multiplyMM(expected, 0, expected.clone(), 0, N, 0);
		grabber.getCurrentModelView(gl);
		assertArrayEquals(expected, grabber.mModelView, 1e-4f);
		gl.glPopMatrix();
		// The second pop, with nothing more pushed, still leaves the saved matrix current.
		gl.glPopMatrix();
		grabber.getCurrentModelView(gl);
		assertArrayEquals(saved, grabber.mModelView, 0);

		// Grabbing the projection left the tracker in modelview mode.
		grabber.getCurrentProjection(gl);
		// This load goes to the modelview matrix, so the perspective projection is still intact at
		// the last check.
		gl.glLoadIdentity();
		grabber.getCurrentModelView(gl);
		android.opengl.Matrix.setIdentityM(expected, 0);
		assertArrayEquals(expected, grabber.mModelView, 0);
		grabber.getCurrentProjection(gl);
		assertArrayEquals(perspective, grabber.mProjection, 1e-4f);
	}
}
