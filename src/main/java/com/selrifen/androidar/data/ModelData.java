package com.selrifen.androidar.data;

import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One model of a scene: the folder id it loads from, its name, its transforms and its type (0 a
 * mesh, 1 a sprite, 2 a billboard). A preloaded model, when set, is used instead of loading.
 */
public class ModelData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;

	private int modelType = 0;
	private ArrayList<Transform> transforms = new ArrayList<Transform>();
	private Model preloadedModel;
	private Material overrideMaterial;
	private ArrayList<AnimatedTransform> animations;
	private Transform boundingBox;

	public void addTransform(Transform transform) {
		transforms.add(transform);
	}

	public ArrayList<Transform> getTransforms() {
		return transforms;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public int getModelType() {
		return modelType;
	}

	public void setPreloadedModel(Model preloadedModel) {
		this.preloadedModel = preloadedModel;
	}

	public Model getPreloadedModel() {
		return preloadedModel;
	}

	public Material getOverrideMaterial() {
		return overrideMaterial;
	}

	public ArrayList<AnimatedTransform> getAnimations() {
		return animations;
	}

	public Transform getBoundingBox() {
		return boundingBox;
	}
}
