package com.selrifen.androidar.utils;

import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Tool to load icons in a uniform way from path
 * Ensures that BitmapDrawables that are displayed several time are only loaded once.
 */
public class IconLoader {

	private static Map<String, BitmapDrawable> icons = new HashMap<String, BitmapDrawable>();
	
	/**
	 * Get icon BitmapDrawable from filename/path 
	 * @param filename of iconfile
	 * @return BitmapDrawable of file
	 */
	public static BitmapDrawable getIcon(String filename) {
		BitmapDrawable icon;
		if (icons.containsKey(filename)) {
			icon = (BitmapDrawable) icons.get(filename).getConstantState().newDrawable().mutate();
		} else {
			icon = new BitmapDrawable(filename);
			icons.put(filename, icon);
			icon = (BitmapDrawable) icon.getConstantState().newDrawable().mutate();
		}
		return icon;
	}
}
