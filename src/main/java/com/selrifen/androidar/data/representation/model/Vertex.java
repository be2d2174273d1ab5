/*
 * Holds one model-space position, fixed at construction; faces reach it through an Indice's vertex
 * index, so corners may share it.
 */
package com.selrifen.androidar.data.representation.model;

import java.io.Serializable;

/**
 * A vertex position of a model.
 */
public class Vertex implements Serializable {

	private static final long serialVersionUID = 1L;

	private float x;
	private float y;
	private float z;

	/**
	 * Quad builds its four corners here with z = 0.
	 */
	public Vertex(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}
}
