/*
 * A serializable holder of three public double components, left at zero by the no-argument
 * constructor.
 */
package com.selrifen.androidar.data.representation.vector;

import java.io.Serializable;

/**
 * A three component double vector.
 */
public class Vector3d implements Serializable {

	private static final long serialVersionUID = 1L;

	public double x;
	public double y;
	public double z;

	public Vector3d() {
	}
}
