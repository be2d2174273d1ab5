package com.selrifen.androidar.viewcomponents.map.view;

import com.google.android.maps.OverlayItem;

/**
 * A tap on a MapItemizedOverlay: the tapped item, or null for a tap on no marker.
 */
public class MapOverlayEvent {
	public OverlayItem item;

	public MapOverlayEvent(OverlayItem item) {
		this.item = item;
	}
}
