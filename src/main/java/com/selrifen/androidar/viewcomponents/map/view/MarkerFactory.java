package com.selrifen.androidar.viewcomponents.map.view;

import android.graphics.drawable.Drawable;

import com.selrifen.androidar.data.SceneData;

/**
 * Makes the map marker of a scene, and the one shown while it is selected.
 */
public interface MarkerFactory {
	Drawable createMarker(SceneData poi);

	Drawable createSelectedMarker(SceneData poi);
}
