package com.selrifen.androidar.data.representation.model;

import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of everything a scene graph node can hold. dirty starts true, so a node builds what it
 * needs from a new object on first use; the node clears it once done. The lock guards the object
 * while a traversal reads it.
 */
public class Renderable implements Serializable {

	private static final long serialVersionUID = 1L;

	protected boolean dirty = true;

	private ReentrantLock lock = new ReentrantLock();

	public boolean dirty() {
		return dirty;
	}

	public void setDirty() {
		dirty = true;
	}

	public void setClean() {
		dirty = false;
	}

	public ReentrantLock getLock() {
		return lock;
	}
}
