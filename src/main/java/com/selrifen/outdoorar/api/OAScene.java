package com.selrifen.outdoorar.api;

import com.selrifen.androidar.data.SceneData;

/**
 * A scene of the outdoor AR API: the library's SceneData under the API's name.
 */
public class OAScene extends SceneData {

	private static final long serialVersionUID = 1L;

	public OAScene(SceneData sceneData) {
		super(sceneData);
	}
}
