/*
 * Desktop counterpart of the Android renderer as a JOGL GLEventListener. init hands the drawable's
 * GL object to Node, display runs listeners then draws or initialises the scene graph, and reshape
 * forwards the new size. Frame rate is printed to standard output, on by default, with no setter
 * to turn it off.
 */
package com.selrifen.androidar.data.renderer;

import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.graph.Node;

import java.util.ArrayList;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

public class Data3DRendererJOGL implements GLEventListener{

	private boolean render =true;
	private SceneGraph sceneGraph;
	/**
	 * i is a field reused as the listener loop index on every display call.
	 */
	private int i=0,frameCounter =0;
	private ArrayList<DataRenderListener> listeners ;
	private boolean  measureFPS= true;
	private long time;
	/**
	 * Snapshot rebuilt on each add; display bounds its loop by listeners.size(), so the null
	 * initial value is never indexed.
	 */
	private Object[] listenersList;

	public Data3DRendererJOGL(SceneGraph graph) {
		super();
		this.sceneGraph = graph;
		listeners = new ArrayList<DataRenderListener>();
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		// Stores the GL object through a static setter on Node, so every Node shares the context
		// of the most recently initialised drawable.
		Node.setDesktopGLContext(drawable.getGL());
		
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		
		if(render) 
		{
			
			if(sceneGraph.isInitialised())
			{
				for (i = 0; i < listeners.size(); i++) 
					{
						((DataRenderListener)listenersList[i]).renderEvent();
					}
				sceneGraph.render();
				if(measureFPS)
				{
					
					frameCounter++;
					long now = System.currentTimeMillis();
					// time starts at 0, so the first counted frame prints immediately and later
					// lines come roughly once a second.
					if(now>time+1000){
						System.out.println("Framerate : "+frameCounter+"fps");
						time = now;
						frameCounter=0;
					}
				}
			}else sceneGraph.initNodeTree();			
		}
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int arg1, int arg2, int width,
			int height) {
		sceneGraph.updateViewSize(width, height);
		
	}

	public void addRenderListener(DataRenderListener listener)
	{
		listeners.add(listener);
		listenersList = listeners.toArray();
	}

}
