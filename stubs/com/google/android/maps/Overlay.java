/*
 * Stand-in for Overlay of the Google Maps v1 add-on (com.google.android.maps), which no registry
 * serves: something a MapView draws over the map and offers taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class Overlay {

	/**
	 * Called twice per frame by the MapView: first with shadow true, then with shadow false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * @return true if the tap was handled, which stops it being offered to the overlays below
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/**
	 * Draws the drawable with its bounds taken relative to the screen point (x, y). This stand-in
	 * draws no shadows, so the shadow pass draws nothing.
	 */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		if (shadow) {
			return;
		}
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}
}
