package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * A light source at a homogeneous position (w = 0 for a directional light), with its ambient,
 * specular and diffuse colours. getPosition returns the same stored vector on every call.
 */
public class Light extends Renderable {

	private static final long serialVersionUID = 1L;

	protected int lightModel;

	private Vector4f position;
	private Vector4f ambient;
	private Vector4f specular;
	private Vector4f diffuse;

	public Light(float x, float y, float z, float w) {
		position = new Vector4f(x, y, z, w);
	}

	public Light(float x, float y, float z, float w, Vector4f ambient, Vector4f specular,
			Vector4f diffuse) {
		this(x, y, z, w);
		this.ambient = ambient;
		this.specular = specular;
		this.diffuse = diffuse;
	}

	public Vector4f getPosition() {
		return position;
	}
}
