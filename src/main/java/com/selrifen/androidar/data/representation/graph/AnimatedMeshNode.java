package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.model.Mesh;

/**
 * @class AnimatedMeshNode
 * Scene graph node holding an animated mesh.
 */
public class AnimatedMeshNode extends Node<Mesh> {
	
	public AnimatedMeshNode()
	{
		// NODE_ANIMATED_MESH is what identifies this node as an AnimatedMeshNode.
		this.type = NODE_ANIMATED_MESH;
	}
	
	
	@Override
	public String toString()
	{
		// The node ID is appended, so each instance gets its own label.
		return "AnimatedMeshNode" + getID();
	}
}
