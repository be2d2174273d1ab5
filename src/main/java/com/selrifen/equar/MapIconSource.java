package com.selrifen.equar;

import android.graphics.drawable.Drawable;

import com.selrifen.androidar.data.IconSource;

import java.util.HashMap;
import java.util.Map;

/**
 * MapIconSource.java - Handles icon source for the map view.
 * 
 * 
 */
public class MapIconSource implements IconSource {
    
	@SuppressWarnings("unused")
	private static final String TAG = "IconSource";
	
	// The map storing a category name and a icon
	public Map<String,Drawable> mapCategoryIcon = new HashMap<String,Drawable>();
	// The default icon for all categories.
	public Drawable defaultIcon = null;
	
	MapIconSource() {}
	
	@Override
	public Drawable getIcon(String category) {
		
		// An unknown or null category falls back to defaultIcon, which is null until set. A
		// category mapped to null returns null, not the default.
		Drawable result = defaultIcon;
		
		boolean isCategoryFound = mapCategoryIcon.containsKey(category);
		
		if(isCategoryFound) {
			result = mapCategoryIcon.get(category);
		}
		return result;
		
	}
}
