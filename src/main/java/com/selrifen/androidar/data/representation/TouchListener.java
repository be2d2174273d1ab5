package com.selrifen.androidar.data.representation;

/**
 * Told of each touch on the 3D view.
 */
public interface TouchListener {

	public void touched(TouchEvent e);
}
