/*
 * Runs one pre-render step as a Callable: it advances the animation timer, then walks the current
 * buffer tree with a CPU-side matrix tracker and returns that same root. swapTrees changes which
 * tree the next call processes.
 */
package com.selrifen.androidar.data.representation;

import android.util.Log;

import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;

import java.util.concurrent.Callable;

public class PreRenderThread implements Callable<Node<?>>{

	private AnimationTimer animTimer;
	private Node<?> preRenderBuffer;
	/**
	 * Created once and reused for every traversal by this instance.
	 */
	private MatrixTrackingCPU glCPU;
	private boolean debug = false;
	
	public PreRenderThread(String name,AnimationTimer animationTimer,Node<?> rootNode)  {
		super();
		this.animTimer = animationTimer;
		this.preRenderBuffer = rootNode;
		glCPU = new MatrixTrackingCPU();
		
	}
	
	@Override
	public Node<?> call() throws Exception 
	{
		long time = 0;
		if(debug) time = System.currentTimeMillis();		
		// Ticks before traversing so the walk sees the updated animation time.
		animTimer.tick();
		preRenderBuffer.traversePreRender(glCPU);
		if(debug) Log.i("SceneGraph","Prerender thread took "+(System.currentTimeMillis()-time));
		return preRenderBuffer;
	}

	public void setDebug(boolean state)
	{
		debug = state;
	}

	/**
	 * Affects only the next call; a call already running keeps the tree it started with.
	 */
	public void swapTrees(Node<?> newPreRenderBuffer) {
		preRenderBuffer = newPreRenderBuffer;
	}

}
