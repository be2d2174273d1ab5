/*
 * Carries a ColourRGBA in the scene graph, tagged NODE_COLOUR; its execution hooks only defer to
 * Node.
 */
package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.model.ColourRGBA;

public class ColourNode extends Node<ColourRGBA> {

	public ColourNode(ColourRGBA colour) {
		this.type = NODE_COLOUR;

		this.object = colour;
	}

	@Override
	public void postExecution() {

		super.postExecution();
	}

	@Override
	public void preExecution() {
		super.preExecution();
	}

	@Override
	public String toString() {
		return "ColourNode" + getID();
	}

	@Override
	public void destroyTree() {
		// Drops the colour reference before the base teardown runs.
		this.object = null;
		super.destroyTree();
	}

}
