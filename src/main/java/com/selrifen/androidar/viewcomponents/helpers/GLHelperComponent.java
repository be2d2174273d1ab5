package com.selrifen.androidar.viewcomponents.helpers;

import com.selrifen.androidar.data.representation.model.LOD;

/**
 * Base of the helpers drawn in the 3D scene (a box, a grid): an LOD that a subclass fills with its
 * models and transforms.
 */
public abstract class GLHelperComponent extends LOD {

	private static final long serialVersionUID = 1L;
}
