/*
 * Stand-in for MapView of the Google Maps v1 add-on (com.google.android.maps), which no registry
 * serves. It keeps a centre, a zoom level, the satellite flag and the overlays, and projects with
 * Web-Mercator arithmetic (see Projection). There is no tile service: the map is a plain
 * background (another colour in satellite mode) with the overlays drawn over it. A tap (a touch
 * released without a drag) is offered to the overlays from the top one down.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private static final int MAP_COLOUR = 0xFFEDE8DC;
	private static final int SATELLITE_COLOUR = 0xFF2F3F2A;

	private GeoPoint centre = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private boolean satellite = false;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	private int touchSlop;
	private float downX;
	private float downY;
	private boolean dragged;

	/**
	 * @param apiKey not used: this stand-in fetches no tiles
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * This stand-in has no zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * This stand-in has no zoom buttons.
	 */
	public void displayZoomControls(boolean takeFocus) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	/**
	 * @return the latitude between the view's top and bottom edges, in microdegrees
	 */
	public int getLatitudeSpan() {
		return latitudeSpanAt(zoom);
	}

	/**
	 * @return the longitude between the view's left and right edges, in microdegrees
	 */
	public int getLongitudeSpan() {
		return longitudeSpanAt(zoom);
	}

	int latitudeSpanAt(int zoomLevel) {
		double y = Projection.worldY(centre.getLatitudeE6(), zoomLevel);
		return Projection.latitudeE6(y - getHeight() / 2.0, zoomLevel)
				- Projection.latitudeE6(y + getHeight() / 2.0, zoomLevel);
	}

	int longitudeSpanAt(int zoomLevel) {
		return (int) Math.round(getWidth() * 360E6 / Projection.worldSize(zoomLevel));
	}

	void setCentre(GeoPoint point) {
		centre = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This stand-in holds no child views.
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOUR : MAP_COLOUR);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				offerTap((int) event.getX(), (int) event.getY());
			}
			break;
		}
		return true;
	}

	private void offerTap(int x, int y) {
		GeoPoint point = projection.fromPixels(x, y);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(point, this)) {
				invalidate();
				return;
			}
		}
	}
}
