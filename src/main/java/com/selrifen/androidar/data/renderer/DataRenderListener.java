package com.selrifen.androidar.data.renderer;

/**
 * Told after each frame the renderer draws.
 */
public interface DataRenderListener {

	public void renderEvent();
}
