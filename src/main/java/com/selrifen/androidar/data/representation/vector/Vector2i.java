package com.selrifen.androidar.data.representation.vector;

import java.io.Serializable;

/**
 * A pair of ints, such as a range.
 */
public class Vector2i implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public Vector2i(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
