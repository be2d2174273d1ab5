package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.SceneData;

import java.util.EventObject;

/**
 * A touch on the 3D view: the scene hit, or null when none was.
 */
public class TouchEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private SceneData scene;
	private int id;

	public TouchEvent(Object source, SceneData scene, int id) {
		super(source);
		this.scene = scene;
		this.id = id;
	}

	public SceneData getScene() {
		return scene;
	}
}
