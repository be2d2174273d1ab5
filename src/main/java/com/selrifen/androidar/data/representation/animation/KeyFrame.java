package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;

/**
 * A value of type T placed at frameTime on the animation timeline.
 */
public class KeyFrame<T extends Serializable> implements Serializable{

	private static final long serialVersionUID = 1L;
	
	// Interpolation is linear between the two keyframes surrounding the interpolation point 
	public static int ANIM_LINEAR = 0;
	// Interpolation is logarithmic between the two keyframes surrounding the interpolation point
	public static int ANIM_LOG = 1;
	// Interpolation is exponential between the two keyframes surrounding the interpolation point
	public static int ANIM_EXP = 2;

	private float exponent = 1;

	private T keyFrame;

	private long frameTime;

	public KeyFrame(T keyFrame, long frameTime) {
		this.keyFrame = keyFrame;
		this.frameTime = frameTime;
	}

	public long getFrameTime(){
		return frameTime;
	}


	/**
	 * Changing frameTime after the frame was given to addKeyFrame does not re-sort Animation's
	 * list or move it in the tree, and does not update the animation length.
	 */
	public void setKeyFrameObject(T keyFrame, long frameTime){
		
		this.frameTime = frameTime;
		
		this.keyFrame = keyFrame;
		
	}

	public void setKeyFrameObject(T keyFrame){
		
		this.keyFrame = keyFrame;
		
}
	
	public T getKeyFrameObject(){
		
		return keyFrame;
		
	}
}
