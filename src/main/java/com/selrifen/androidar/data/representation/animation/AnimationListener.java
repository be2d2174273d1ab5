package com.selrifen.androidar.data.representation.animation;

/**
 * Told when an animation starts, stops or pauses.
 */
public interface AnimationListener {

	public void AnimationStateChanged(AnimationEvent e);
}
