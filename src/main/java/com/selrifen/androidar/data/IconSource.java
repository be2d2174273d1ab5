package com.selrifen.androidar.data;

import android.graphics.drawable.Drawable;

/**
 * Gives the map marker icon of a scene category.
 */
public interface IconSource {

	public Drawable getIcon(String category);
}
