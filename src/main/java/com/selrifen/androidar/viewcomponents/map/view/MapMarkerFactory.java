package com.selrifen.androidar.viewcomponents.map.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selrifen.androidar.data.IconSource;
import com.selrifen.androidar.data.SceneData;

import java.util.HashMap;
import java.util.Map;

/**
 * Use this class for producing map symbols for POIs
 * 
 */
public class MapMarkerFactory implements MarkerFactory {

	private NinePatchDrawable border;
	private NinePatchDrawable selectedBorder;

	private IconSource iconSource;
	private Map<String,MapMarker> markerCache = new HashMap<String,MapMarker>();
	
	private boolean showLabels;
	
	/**
	 * Icon size
	 */
	private int iconSize;

	/**
	 * Construct the factory
	 * 
	 * @param context
	 *            Application context
	 */
	public MapMarkerFactory(Context context, NinePatchDrawable b, NinePatchDrawable selecb, IconSource is, boolean labels) {
		border = b;
		selectedBorder = selecb;
		iconSource = is;
		showLabels = labels;
		
		// Calculate icon size
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 32 dp converted to pixels, truncated. For example, density 1.5 gives 48 px and density
		// 0.75 gives 24 px.
		iconSize = (int) (32.0f * dm.density);

	}
	
	public MapMarkerFactory(Context context, NinePatchDrawable b, IconSource is, boolean labels) {
		// With no separate selected border, selected and unselected markers use the same border.
		this(context, b, b, is, labels);
	}

	@Override
	public MapMarker createMarker(SceneData poi) {
		return constructMarker(poi, border);
	}

	@Override
	public Drawable createSelectedMarker(SceneData poi) {
		Log.d("Map", "CREATE SELECTED MARKER");
		return constructMarker(poi, selectedBorder);
	}

	private MapMarker constructMarker(SceneData poi, NinePatchDrawable border) {
		MapMarker marker;
		// One marker is built per category, border and (with labels on) name, and reused from the
		// cache for every later POI that matches all of them.
		String key = (border == selectedBorder ? "selected\u0000" : "\u0000") + poi.category
				+ (showLabels ? "\u0000" + poi.name : "");
		if (markerCache.containsKey(key)) {
			marker = markerCache.get(key);
		} else {
			// Get the icon, falling back to an empty shape
			Drawable icon = iconSource.getIcon(poi.category);
			if (icon == null) {
				// A missing icon becomes an empty shape, so MapMarker always receives a non-null
				// icon.
				icon = new ShapeDrawable();
			}
			int textSize = 0;
			if (showLabels) {
				// Labels are a third of the icon size (48 px icon gives 16 px text). A size of 0
				// means labels are off.
				textSize = (int)(iconSize / 3.0);
			}
			marker = new MapMarker(border, icon, poi.name, textSize, iconSize, true);
			markerCache.put(key, marker);
		}
		return marker;
	}
}
