package com.selrifen.androidar.data.representation.matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * Copies the current modelview or projection matrix out of a MatrixTrackingCPU, leaving its
 * matrix mode as it was.
 */
public class MatrixGrabber {

	public float[] mModelView = new float[16];
	public float[] mProjection = new float[16];
	public int glVersion;

	public void getCurrentModelView(MatrixTrackingCPU gl) {
		gl.getMatrix(GL10.GL_MODELVIEW, mModelView, 0);
	}

	public void getCurrentProjection(MatrixTrackingCPU gl) {
		gl.getMatrix(GL10.GL_PROJECTION, mProjection, 0);
	}
}
