/*
 * Holds one model normal as three floats, set once by the constructor and only read afterwards.
 */
package com.selrifen.androidar.data.representation.model;

import java.io.Serializable;

/**
 * A vertex normal of a model.
 */
public class Normal implements Serializable {

	private static final long serialVersionUID = 1L;

	private float xNormal;
	private float yNormal;
	private float zNormal;

	/**
	 * Components are kept as given and are not normalised; Quad's four corners all share one
	 * normal, (0, 0, 1).
	 */
	public Normal(float xNormal, float yNormal, float zNormal) {
		this.xNormal = xNormal;
		this.yNormal = yNormal;
		this.zNormal = zNormal;
	}

	public float getxNormal() {
		return xNormal;
	}

	public float getyNormal() {
		return yNormal;
	}

	public float getzNormal() {
		return zNormal;
	}
}
