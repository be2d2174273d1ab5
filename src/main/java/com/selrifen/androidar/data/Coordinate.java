package com.selrifen.androidar.data;

import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * A scene model's translation (metres), rotation (degrees) or scale on the three axes.
 */
public class Coordinate extends Vector3f {

	private static final long serialVersionUID = 1L;

	public Coordinate() {
	}

	public Coordinate(float x, float y, float z) {
		super(x, y, z);
	}
}
