package com.selrifen.equar;

import android.graphics.drawable.Drawable;

import com.selrifen.androidar.viewcomponents.map.view.GpsOverlay;

/**
 * Passes the same marker as both drawables of the base overlay.
 */
public class OfflineGpsOverlay extends GpsOverlay {
	
	/**
	 * Constructor
	 * 
	 * @param drawable The marker passed as both drawables of the overlay.
	 */
	public OfflineGpsOverlay(Drawable drawable) {
		super(drawable, drawable); 
	}
}
