/*
 * Sets up and tears down the GL state for a pass that draws the child renderables into the current
 * buffer, on either the Android or the desktop GLES 2.0 path chosen by glVersion. preExecution
 * loads the clear colour, enables depth testing and back-face culling and clears colour and depth
 * before the children draw. postExecution turns depth testing and culling off again, so later
 * passes start without them.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.SceneGraphOperations;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Renderable;

import javax.media.opengl.GL2ES2;

/**
 * The Normal Render Pass Node.
 * This is the Node where all renderables are
 * rendered to the buffer. Some child classes 
 * of Renderable may do something different than 
 * just render to the buffer but this is the main
 * use of this class.
 */
public class NormalRenderPassNode extends Node<Renderable>{

	/**
	 * Starts with every channel at zero. The float setter edits this object in place, so after
	 * setClearColour(ColourRGBA) it edits the caller's own instance.
	 */
	ColourRGBA clearColour;
	
	public NormalRenderPassNode(){
		super();
		type = NODE_NORMAL_RENDER_PASS;
		clearColour = new ColourRGBA(0,0,0,0);
	}
	
	@Override
	public void postExecution() {
		super.postExecution();
		switch(glVersion)
		{
			case NODE_ANDROID_GLES20:
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				GLES20.glDisable(GLES20.GL_CULL_FACE);
				break;
			case NODE_DESKTOP_GLES20:
				GL2ES2 gl2es2 = (GL2ES2)glContext;
				gl2es2.glDisable(GL2ES2.GL_DEPTH_TEST);
				gl2es2.glDisable(GL2ES2.GL_CULL_FACE);
				break;
		}
	}

	@Override
	public void preExecution() {
		super.preExecution();
		switch(glVersion)
		{
			case NODE_ANDROID_GLES20:
				// The clear colour is loaded on every pass, so a change made between frames shows
				// up on the next clear.
				GLES20.glClearColor(clearColour.redAsFloat(),clearColour.greenAsFloat(),
						clearColour.blueAsFloat(),
						clearColour.alphaAsFloat());
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				GLES20.glDisable(GLES20.GL_DITHER);
				GLES20.glEnable(GLES20.GL_CULL_FACE);
				GLES20.glCullFace(GLES20.GL_BACK);
				// Skipped while bounding boxes are being debugged or for a touch-only pass, so
				// whatever is already in the buffer is kept.
				if (!SceneGraphOperations.debugBoundingBoxes && !viewTouchPassOnly){
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				}
				break;
			case NODE_DESKTOP_GLES20:
				GL2ES2 gl2es2 = (GL2ES2)glContext;
				gl2es2.glClearColor(clearColour.redAsFloat(),clearColour.greenAsFloat(),
						clearColour.blueAsFloat(),
						clearColour.alphaAsFloat());
				gl2es2.glEnable(GL2ES2.GL_DEPTH_TEST);
				gl2es2.glDisable(GL2ES2.GL_DITHER);
				gl2es2.glEnable(GL2ES2.GL_CULL_FACE);
				gl2es2.glCullFace(GL2ES2.GL_BACK);
				if (!SceneGraphOperations.debugBoundingBoxes && !viewTouchPassOnly){
					gl2es2.glClear(GL2ES2.GL_COLOR_BUFFER_BIT | GL2ES2.GL_DEPTH_BUFFER_BIT);
				}
				break;
		}
	}

	public void setClearColour(ColourRGBA clearColour) {
		this.clearColour = clearColour;
	}
	
	public void setClearColour(float r, float g, float b, float a){
		clearColour.setA(a);
		clearColour.setB(b);
		clearColour.setG(g);
		clearColour.setR(r);
	}
	
	

	@Override
	public String toString() {
		return "NormalPassNode"+getID();
	}

	
		
	
}
