/*
 * Drives drawing on Android's GL thread: each frame runs the registered listeners, then draws the
 * scene graph, or builds the node tree if the graph is not ready. A render flag can pause frames
 * entirely, and an optional counter logs frames per second. Surface size changes go to the scene
 * graph, and the GL handle from surface creation is kept for callers.
 */
package com.selrifen.androidar.data.renderer;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.graph.Node;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Data3DRenderer implements GLSurfaceView.Renderer{

	private boolean translucentBackground = true;
	private boolean render =true;
	private SceneGraph sceneGraph;
	/**
	 * i is the field used as the listener loop index in each frame.
	 */
	private int i=0,frameCounter =0;
	private ArrayList<DataRenderListener> listeners = new ArrayList<DataRenderListener>();
	private boolean measureFPS = false;
	private long time;
	/**
	 * Array snapshot of listeners, rebuilt on each add; it stays null until the first add.
	 */
	private Object[] listenersList;
	private GL10 glContext;

	public Data3DRenderer(boolean trans,SceneGraph graph) {
		super();
		this.translucentBackground = trans;
		this.sceneGraph = graph;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// While render is false the frame does nothing, not even initialising the node tree.
		if(render) 
		{
			if(sceneGraph.isInitialised())
			{
				// Bounded by listeners.size(), so a null snapshot is never read when no listener
				// was added.
				for (i = 0; i < listeners.size(); i++) 
					{
						((DataRenderListener)listenersList[i]).renderEvent();
					}
				sceneGraph.render();
				if(measureFPS)
				{
					
					frameCounter++;
					long now = System.currentTimeMillis();
					// time starts at 0, so the first counted frame logs at once (for example,
					// 1fps); after that the count covers about one second per log line.
					if(now>time+1000){
						Log.i("renderer", "Framerate : "+frameCounter+"fps");
						time = now;
						frameCounter=0;
					}
				}
			}else sceneGraph.initNodeTree();			
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		sceneGraph.updateViewSize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.glContext = gl;
		final int glv = Node.glVersion;
	}
	
	public GL10 getGLContext()
	{
		return this.glContext;
	}

	public void stopRendering() {
		this.render = false;
	}
	public void startRendering() {
		this.render = true;
	}
	
	public void addRenderListener(DataRenderListener listener)
	{
		listeners.add(listener);
		listenersList = listeners.toArray();
	}

	
	
	/**
	 * Translucent mode requests 5/6/5 colour, 8 alpha and 16 depth bits; otherwise only 16 depth
	 * bits are requested.
	 */
	public int[] getConfigSpec() {
	       int[] configSpec;
	       if(translucentBackground){
	    	   configSpec = new int[]{
                       EGL10.EGL_RED_SIZE, 5,
                       EGL10.EGL_GREEN_SIZE, 6,
                       EGL10.EGL_BLUE_SIZE, 5,
                       EGL10.EGL_ALPHA_SIZE, 8,
                       EGL10.EGL_DEPTH_SIZE, 16,
                       EGL10.EGL_NONE
	               };
	       }else{
	           configSpec = new int[] {
	                   EGL10.EGL_DEPTH_SIZE, 16,
	                   EGL10.EGL_NONE
	           };
	       }
	       return configSpec;
	   }
	
	 public SceneGraph getSceneGraph()
	 {
		 return this.sceneGraph;
	 }
	public void setFPSMeter(boolean b) {
		this.measureFPS = b;
		
	}
}
