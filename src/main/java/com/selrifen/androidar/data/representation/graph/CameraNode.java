/*
 * Wraps a Camera as a scene graph node that turns the camera's state into the viewing transform.
 * In prePass it reads the camera's position, heading and up vector and applies them to the
 * CPU-side matrix stack. Before execution it passes itself to the shader manager. After the pass
 * it advances the camera's interpolation using the wall-clock time.
 */
package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.vector.Vector3f;

public class CameraNode extends Node<Camera> {

	private float[] mat;
	private boolean prePosition;

	private Vector3f pos;
	private Vector3f look;
	private Vector3f up;

	public CameraNode(Camera camera) {
		type = NODE_CAMERA;

		this.object = camera;

		mat = new float[16];
		pos = new Vector3f();
		look = new Vector3f();
		up = new Vector3f();
	}

	@Override
	public void postExecution() {
		super.postExecution();

	}

	@Override
	public void preExecution() {
		super.preExecution();

		// Get shader manager and tell it to update the camera position and other properties
		shaderManager.setCamera(this);

	}

	public Vector3f getPosition() {
		return pos;
	}

	public float[] getTransformMatrix() {
		return mat;
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);

		// pos, look and up are refreshed on every pass, so getPosition and the DOT label both show
		// the state from the most recent prePass.
		pos = object.getPosition();
		look = object.getHeadingDirection();

		up = object.getUpVector();

		// The view looks from the origin along the heading. The inverse translation and the
		// rotation quaternion then follow in an order set by translateFirst: true translates
		// before the rotation, false translates after it.
		glCPU.gluLookAt(0, 0, 0, look.getX(), look.getY(), look.getZ(), up.getX(), up.getY(), up.getZ());

		if (object.translateFirst()) {
			glCPU.glTranslatef(-pos.getX(), -pos.getY(), -pos.getZ());
		}

		glCPU.glMultMatrixf(object.getRotationQuat().getMatrix4x4().getMatrix(), 0);

		if (!object.translateFirst()) {
			glCPU.glTranslatef(-pos.getX(), -pos.getY(), -pos.getZ());
		}
	}

	/**
	 * Interpolation is advanced only after the subtree has been drawn, so the new camera state
	 * first takes effect on the next pass.
	 */
	@Override
	public void postPass(MatrixTrackingCPU glCPU) {

		super.postPass(glCPU);

		// Update the camera lerping, if needed.
		object.lerpCamera(System.currentTimeMillis());
	}

	public void setCamera(Camera camera) {
		object = camera;
	}

	public Camera getCamera() {
		return getObject();
	}

	@Override
	public String toString() {
		return "CameraNode" + getID();
	}

	@Override
	protected String prefixStringDOT() {
		return this.toString() + " [shape=box,label = \"" + this.toString() + "\\n" + "Pos: X" + pos.getX() + " Y"
				+ pos.getY() + " Z" + pos.getZ() + "\\n" + "Up: X" + up.getX() + " Y" + up.getY() + " Z"
				+ up.getZ() + "\"]\n";
	}

	@Override
	public void destroyTree() {
		super.destroyTree();
	}
}
