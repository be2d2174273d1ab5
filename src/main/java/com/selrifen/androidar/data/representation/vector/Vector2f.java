package com.selrifen.androidar.data.representation.vector;

import java.io.Serializable;

/**
 * A pair of floats: a 2D position, or a min (x) and max (y) extent.
 */
public class Vector2f implements Serializable {

	private static final long serialVersionUID = 1L;

	public float x;
	public float y;

	public Vector2f() {
	}
}
