package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.model.LOD;

/**
 * Stands for a scene while its models load; the loading thread disables it when it has finished.
 */
public class LoadingIndicator extends LOD
{
	private static final long serialVersionUID = 1L;

	public LoadingIndicator(String pathToModels, SceneData scene)
	{
		setName(scene.name);
	}
}
