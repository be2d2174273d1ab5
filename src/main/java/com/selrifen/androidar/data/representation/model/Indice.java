package com.selrifen.androidar.data.representation.model;

import java.io.Serializable;

/**
 * One corner of a face: the indices of its vertex, normal and texture coordinate in the model's
 * lists (-1 when absent), and the index of the packed vertex it becomes in the mesh buffers.
 */
public class Indice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int verticeIndex;
	private int normalIndex;
	private int texCoordIndex;
	private short index;

	public Indice(int verticeIndex, int normalIndex, int texCoordIndex, short index) {
		this.verticeIndex = verticeIndex;
		this.normalIndex = normalIndex;
		this.texCoordIndex = texCoordIndex;
		this.index = index;
	}

	public short getIndex() {
		return index;
	}

	public int getVerticeIndex() {
		return verticeIndex;
	}

	public int getNormalIndex() {
		return normalIndex;
	}

	public int getTexCoordIndex() {
		return texCoordIndex;
	}

	/**
	 * True when both refer to the same vertex, normal and texture coordinate, whatever their
	 * packed index.
	 */
	public boolean compare(Indice other) {
		return verticeIndex == other.verticeIndex && normalIndex == other.normalIndex
				&& texCoordIndex == other.texCoordIndex;
	}
}
