/*
 * Stand-in for OverlayItem of the Google Maps v1 add-on (com.google.android.maps), which no
 * registry serves: a point on the map with a title, a snippet and an optional marker.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * @param marker null makes the overlay draw its default marker for this item
	 */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * This stand-in keeps one marker for every state, so stateBitset is not used.
	 */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}
