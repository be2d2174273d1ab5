/*
 * Stand-in for ItemizedOverlay of the Google Maps v1 add-on (com.google.android.maps), which no
 * registry serves: an overlay of items that a subclass creates, each drawn as its marker (or the
 * default marker) at its point, and hit-tested against that marker's bounds on a tap.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	/**
	 * @param defaultMarker drawn for items without a marker of their own; may be null, and then
	 *        such items are not drawn
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Takes the items from createItem for every index below size().
	 */
	protected final void populate() {
		items.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		this.lastFocusedIndex = lastFocusedIndex;
	}

	/**
	 * Sets the bounds so that the drawable's bottom centre sits on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height, width - width / 2, 0);
		return drawable;
	}

	/**
	 * Sets the bounds so that the drawable's centre sits on the item's point.
	 */
	protected static Drawable boundCenter(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return drawable;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point = new Point();
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker != null) {
				mapView.getProjection().toPixels(item.getPoint(), point);
				drawAt(canvas, marker, point.x, point.y, shadow);
			}
		}
	}

	/**
	 * Offers the tap to the topmost item whose marker covers the tapped point.
	 *
	 * @return what onTap(index) returns for that item, or false when no marker is hit
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point point = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(items.get(i));
			if (marker != null) {
				mapView.getProjection().toPixels(items.get(i).getPoint(), point);
				if (marker.getBounds().contains(tap.x - point.x, tap.y - point.y)) {
					return onTap(i);
				}
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
