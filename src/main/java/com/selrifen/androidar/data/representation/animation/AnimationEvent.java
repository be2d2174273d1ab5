package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;

/**
 * The new state of an animation: Animation.ACTION_STARTED, ACTION_STOPPED or ACTION_PAUSED.
 */
public class AnimationEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private int newAction;

	public AnimationEvent(int newAction) {
		this.newAction = newAction;
	}

	public void setNewAction(int newAction) {
		this.newAction = newAction;
	}

	public int getNewAction() {
		return newAction;
	}
}
