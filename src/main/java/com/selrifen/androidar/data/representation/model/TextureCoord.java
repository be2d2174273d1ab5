/*
 * Holds one (u, v) pair, fixed at construction, that faces reach through an Indice's texture
 * coordinate index.
 */
package com.selrifen.androidar.data.representation.model;

import java.io.Serializable;

/**
 * A texture coordinate (u, v) of a model.
 */
public class TextureCoord implements Serializable {

	private static final long serialVersionUID = 1L;

	private float uPoint;
	private float vPoint;

	/**
	 * No range is enforced, so values outside 0 to 1 are kept as given.
	 */
	public TextureCoord(float uPoint, float vPoint) {
		this.uPoint = uPoint;
		this.vPoint = vPoint;
	}

	public float getuPoint() {
		return uPoint;
	}

	public float getvPoint() {
		return vPoint;
	}
}
