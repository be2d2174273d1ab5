package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Frustum of the branch below it. prePass keeps projection times the current model view (the
 * camera's view, as this node sits under the CameraNode) and makes this node the one the LOD nodes
 * below test their positions against.
 */
public class CullingNode extends Node<Renderable> {

	private float[] viewProjection;
	private float[] pointIn;
	private float[] pointOut;

	public CullingNode() {
		super();
		type = NODE_CULLING;

		viewProjection = new float[16];
		pointIn = new float[4];
		pointOut = new float[4];
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);

		matGrabber.getCurrentProjection(glCPU);
		matGrabber.getCurrentModelView(glCPU);

		Matrix.multiplyMM(viewProjection, matGrabber.mProjection, matGrabber.mModelView);

		cullNode = this;
	}

	/**
	 * A world position is inside when its clip coordinates satisfy -w <= x, y, z <= w; a point
	 * behind the camera (w <= 0) never is.
	 */
	public boolean PointInFrustum(Vector3f point) {
		pointIn[0] = point.getX();
		pointIn[1] = point.getY();
		pointIn[2] = point.getZ();
		pointIn[3] = 1f;

		Matrix.multiplyMV(pointOut, viewProjection, pointIn);

		float w = pointOut[3];

		return w > 0 && Math.abs(pointOut[0]) <= w && Math.abs(pointOut[1]) <= w
				&& Math.abs(pointOut[2]) <= w;
	}

	@Override
	public String toString() {
		return "CullingNode" + getID();
	}
}
