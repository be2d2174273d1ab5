package com.selrifen.androidar.viewcomponents;

import com.selrifen.androidar.data.SceneData;

/**
 * Told of the scene chosen in a ListViewComponent.
 */
public interface ListViewComponentListener {
	void onListEvent(SceneData scene);
}
