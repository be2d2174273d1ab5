/*
 * Scene graph node for a list of lights. During prePass it snapshots the model-view matrix at its
 * place in the graph. Before execution it hands itself to the shader manager, with the first light
 * as currentLight. The list is held by reference, so addLight and destroyTree also change the
 * caller's list.
 */
package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;

public class LightNode extends Node<Light> {

	private ArrayList<Light> lights;

	public Light currentLight;
	public Vector4f lightPosition;
	public float[] lightMatrixState;

	int i = 0;

	public LightNode(ArrayList<Light> lights) {
		this.type = NODE_LIGHT;

		this.lights = lights;

		lightPosition = new Vector4f();

		lightMatrixState = new float[16];
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);

		// With an empty list nothing is captured, and lightMatrixState keeps its earlier contents.
		if (lights.size() > 0) {
			// Get the current model view matrix
			matGrabber.getCurrentModelView(glCPU);

			// Store a copy of it as the light matrix state
			for (i = 0; i < 16; i++) {
				// Copying element by element keeps this snapshot separate from matGrabber's array,
				// which later nodes overwrite.
				lightMatrixState[i] = matGrabber.mModelView[i];
			}
		}
	}

	@Override
	public void postExecution() {
		super.postExecution();

	}

	@Override
	public void preExecution() {
		super.preExecution();

		if (lights.size() > 0) {
			// Only the first light becomes currentLight; later entries are not selected here.
			currentLight = lights.get(0);

			// Get shader manager and tell it to update the light properties
			shaderManager.setLightNode(this);
		}

	}

	public void addLight(Light light) {
		lights.add(light);
	}

	@Override
	public String toString() {
		return "\"LightNode" + getID() + "\"";
	}

	@Override
	public void destroyTree() {
		lights.clear();
		super.destroyTree();
	}

}
