package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * @class LODNode
 *        Uses the model view and projection matrices to calculate
 *        screen space positions
 */

public class LODNode extends Node<LOD> {
	private Vector3f screenSpacePosition;
	private Vector2f viewCoordinatePosition;

	private float[] tempVecIn;
	private float[] tempVecOut;
	private float[] tempMat;

	/** Reference to the LOD that is contained */
	private LOD lod;

	private Camera camera;

	public LODNode(LOD lod, int numRanges, Camera camera) {
		this.screenSpacePosition = new Vector3f();
		this.viewCoordinatePosition = new Vector2f();
		this.tempVecIn = new float[4];
		this.tempVecOut = new float[4];
		this.tempMat = new float[16];
		this.lod = lod;
		this.object = lod;
		this.camera = camera;
	}

	/**
	 * Overridden with an empty body, so the base preExecution does not run for LOD nodes.
	 */
	public void preExecution() {
	}

	public void prePass(MatrixTrackingCPU glCPU) {
		// tryLock means this pass skips the LOD update instead of blocking while another thread
		// holds the lock.
		if (lod.getLock().tryLock()) {
			try {
				// Child state follows the enabled flag only when the LOD is dirty. setClean stops
				// that from repeating on every pass.
				if (lod.dirty()) {
					if (lod.isEnabled()) {
						this.setChildState(true);
					} else {
						this.setChildState(false);
					}
					lod.setClean();
				}

				if (lod.isEnabled()) {
					this.updateScreenSpaceAndViewCoordinatePositions(glCPU);
					this.cullTest(glCPU);
				}
			} finally {
				lod.getLock().unlock();
			}
		}
	}

	void updateScreenSpaceAndViewCoordinatePositions(MatrixTrackingCPU glCPU) {

		// With no camera, neither position is updated and the LOD keeps its previous values.
		if (this.camera != null) {

			matGrabber.getCurrentProjection(glCPU);
			matGrabber.getCurrentModelView(glCPU);

			// Update screen space LOD value
			Vector3f position = lod.getPosition();

			tempVecIn[0] = position.x();
			tempVecIn[1] = position.y();
			tempVecIn[2] = position.z();
			tempVecIn[3] = 1f; // W of the draw position vector

			// Just use the model view matrix
			Matrix.multiplyMV(tempVecOut, matGrabber.mModelView, tempVecIn);

			// Setup for use in Screenspace
			this.screenSpacePosition.setX(tempVecOut[0] / tempVecOut[3]);
			// Each component is divided by w. A w of zero gives infinities or NaN here.
			this.screenSpacePosition.setY(tempVecOut[1] / tempVecOut[3]);
			this.screenSpacePosition.setZ(tempVecOut[2] / tempVecOut[3]);

			lod.setScreenSpacePosition(this.screenSpacePosition);

			// Update the view coordinate LOD metric.
			Matrix.multiplyMM(this.tempMat, matGrabber.mProjection, matGrabber.mModelView);
			// tempMat is projection times model view, so this is the clip-space position. Dividing
			// x and y by w gives normalized device coordinates.
			Matrix.multiplyMV(tempVecOut, this.tempMat, tempVecIn);

			// Setup for use in viewcoordinates
			this.viewCoordinatePosition.x = tempVecOut[0] / tempVecOut[3];
			this.viewCoordinatePosition.y = tempVecOut[1] / tempVecOut[3];

			// Pass the view coordinate position to the LOD
			lod.setViewCoordPosition(this.viewCoordinatePosition);
		}
	}

	/**
	 * Tests if a given LOD is visible given the camera properties at the point in the scenegraph
	 */
	private void cullTest(MatrixTrackingCPU glCPU) {

		if (this.camera != null) {
			Vector3f position = lod.getPosition();

			if (lod.getAutoCull()) {
				// With auto cull on, the frustum test overrides the child state that was set from
				// the enabled flag.
				this.setChildState(cullNode.PointInFrustum(position));
			}
		}
	}

	@Override
	public String toString() {
		// Characters listed below are replaced with underscores for the DOT node name. A null name
		// throws here.
		String name = lod.getName();

		// Replace illegal chars with under scores:
		name = name.replace(" ", "_");
		name = name.replace(".", "_");
		name = name.replace("(", "_");
		name = name.replace(")", "_");
		name = name.replace("-", "_");
		name = name.replace("[", "_");
		name = name.replace("]", "_");
		name = name.replace("@", "_");
		name = name.replace("/", "_");
		name = name.replace("\\", "_");
		name = name.replace("&", "_");

		return "LODNode" + getID() + "_" + name;
	}

	@Override
	protected String prefixStringDOT() {
		String state, lodState;

		if (childrenAreEnabled()) {
			state = "Node State : ENABLED \\n";
		} else {
			state = "Node State : DISABLED \\n";
		}

		if (lod.isEnabled()) {
			lodState = "LOD State : ENABLED \\n";
		} else {
			lodState = "LOD State : DISABLED \\n";
		}

		return this.toString() + " [shape=box label=\"" + this.toString() + "\\n" + state + lodState + "\"]\n";
	}

	@Override
	public void destroyTree() {
		// Marking the LOD dirty makes its enabled state get reapplied the next time a prePass sees
		// it. The null check allows destroyTree to be called twice.
		if (lod != null) {
			lod.setDirty();
			this.lod = null;
		}
		super.destroyTree();
	}

	public Vector3f getScreenSpacePosition() {
		return this.screenSpacePosition;
	}

	public Vector2f getViewCooridnatePosition() {
		return this.viewCoordinatePosition;
	}

	public LOD getLod() {
		return getObject();
	}
}
