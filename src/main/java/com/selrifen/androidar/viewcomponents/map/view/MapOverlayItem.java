/*
 * Wraps a POI as a map overlay item, titled with its id and with its name as snippet, and keeps
 * the POI for getPOI.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.selrifen.androidar.data.SceneData;

public class MapOverlayItem extends OverlayItem {
	private SceneData poi;

	public MapOverlayItem(SceneData poi) {
		// Degrees become truncated microdegrees, so latitude 51.5 gives 51500000.
		super(new GeoPoint((int) (poi.location.getLatitude() * 1E6),
				(int) (poi.location.getLongitude() * 1E6)), "" + poi.id,
				poi.name);
		this.poi = poi;
	}

	public SceneData getPOI() {
		return poi;
	}
}
