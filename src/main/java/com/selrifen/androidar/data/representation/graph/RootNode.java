/*
 * Roots the scene graph and wraps the DOT text of the whole tree: the prefix opens a digraph named
 * after this node and the suffix closes it after the inherited suffix.
 */
package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.model.Renderable;

import javax.media.opengl.GL2ES2;

/**
 *
 * The root node of the Scene Graph
 */
public class RootNode extends Node<Renderable>{
	
	@Override
	protected String prefixStringDOT() {
		return "digraph " + this.toString()+" {\n";
	}

	@Override
	protected String suffixStringDOT() {
		String DOT="";
		DOT +=  super.suffixStringDOT();
		DOT += "}\n";
		return DOT;
	}

	@Override
	public String toString() {
		return "RootNode"+getID();
	}

	@Override
	public void postExecution() {
		switch(glVersion)
		{
			case NODE_DESKTOP_GLES20:
				GL2ES2 gl2es2 = (GL2ES2)glContext;
				break;
		}
		super.postExecution();
	}

	
	
}
