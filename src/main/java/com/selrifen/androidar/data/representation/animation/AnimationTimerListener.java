package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;

/**
 * Told of each tick of an AnimationTimer. Serializable, as the timer that holds it is.
 */
public interface AnimationTimerListener extends Serializable {

	public void tick();
}
