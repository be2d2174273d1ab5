package com.selrifen.androidar.data.representation.matrix;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps OpenGL's modelview and projection matrix stacks on the CPU, with the GL10/GLU meaning of
 * each call but gluPerspective's (see there): every operation multiplies the top of the current
 * stack on the right. Both stacks start as the identity, in modelview mode.
 */
public class MatrixTrackingCPU {

	private ArrayList<float[]> modelView = new ArrayList<float[]>();
	private ArrayList<float[]> projection = new ArrayList<float[]>();
	private ArrayList<float[]> current;
	private float[] temp = new float[16];

	public MatrixTrackingCPU() {
		modelView.add(identity());
		projection.add(identity());
		current = modelView;
	}

	private static float[] identity() {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		return m;
	}

	private float[] top() {
		return current.get(current.size() - 1);
	}

	/**
	 * GL_MODELVIEW or GL_PROJECTION; any other mode is ignored.
	 */
	public void glMatrixMode(int mode) {
		if (mode == GL10.GL_MODELVIEW) {
			current = modelView;
		} else if (mode == GL10.GL_PROJECTION) {
			current = projection;
		}
	}

	public void glLoadIdentity() {
		Matrix.setIdentityM(top(), 0);
	}

	public void glPushMatrix() {
		current.add(top().clone());
	}

	/**
	 * The last matrix of a stack is never popped.
	 */
	public void glPopMatrix() {
		if (current.size() > 1) {
			current.remove(current.size() - 1);
		}
	}

	public void glMultMatrixf(float[] m, int offset) {
		Matrix.multiplyMM(top(), 0, top(), 0, m, offset);
	}

	public void glTranslatef(float x, float y, float z) {
		Matrix.translateM(top(), 0, x, y, z);
	}

	public void glScalef(float x, float y, float z) {
		Matrix.scaleM(top(), 0, x, y, z);
	}

	public void glRotatef(float angle, float x, float y, float z) {
		Matrix.rotateM(top(), 0, angle, x, y, z);
	}

	/**
	 * As ProjectionNode passes them: fov is the angle the view's width spans, and aspect the
	 * width over the height (tan(h/2) / tan(v/2)).
	 */
	public void gluPerspective(float fov, float aspect, float zNear, float zFar) {
		float f = (float) (1 / Math.tan(Math.toRadians(fov) / 2));
		float[] m = temp;
		Arrays.fill(m, 0);
		m[0] = f;
		m[5] = f * aspect;
		m[10] = (zFar + zNear) / (zNear - zFar);
		m[11] = -1;
		m[14] = 2 * zFar * zNear / (zNear - zFar);
		glMultMatrixf(m, 0);
	}

	public void gluLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
			float centerZ, float upX, float upY, float upZ) {
		float fx = centerX - eyeX, fy = centerY - eyeY, fz = centerZ - eyeZ;
		float length = (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
		if (length != 0) {
			fx /= length;
			fy /= length;
			fz /= length;
		}

		// s = f × up, u = s × f
		float sx = fy * upZ - fz * upY, sy = fz * upX - fx * upZ, sz = fx * upY - fy * upX;
		length = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
		if (length != 0) {
			sx /= length;
			sy /= length;
			sz /= length;
		}
		float ux = sy * fz - sz * fy, uy = sz * fx - sx * fz, uz = sx * fy - sy * fx;

		float[] m = temp;
		Matrix.setIdentityM(m, 0);
		m[0] = sx;
		m[4] = sy;
		m[8] = sz;
		m[1] = ux;
		m[5] = uy;
		m[9] = uz;
		m[2] = -fx;
		m[6] = -fy;
		m[10] = -fz;
		glMultMatrixf(m, 0);
		glTranslatef(-eyeX, -eyeY, -eyeZ);
	}

	/**
	 * Copies the top of the given stack into out.
	 */
	void getMatrix(int mode, float[] out, int offset) {
		ArrayList<float[]> stack = (mode == GL10.GL_PROJECTION) ? projection : modelView;
		System.arraycopy(stack.get(stack.size() - 1), 0, out, offset, 16);
	}
}
