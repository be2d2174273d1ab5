package com.selrifen.androidar.viewcomponents.map.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * The user's position on the map: a circle as wide as the fix's accuracy, and over it the
 * bearing marker turned to the bearing (or the plain marker when there is no bearing). Both
 * drawables' bounds are taken relative to the position.
 */
public class GpsOverlay extends Overlay {

	private Drawable bearingMarker;
	private Drawable marker;
	private boolean hasBearing = false;
	private GeoPoint point;
	private float accuracy;
	private float bearing;
	private Point screenPoint = new Point();
	private Paint accuracyFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint accuracyRim = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GpsOverlay(Drawable bearingMarker, Drawable marker) {
		this.bearingMarker = bearingMarker;
		this.marker = marker;
		accuracyFill.setColor(0x303D7FE6);
		accuracyRim.setColor(0xA03D7FE6);
		accuracyRim.setStyle(Paint.Style.STROKE);
		accuracyRim.setStrokeWidth(2);
	}

	public void setHasBearing(boolean hasBearing) {
		this.hasBearing = hasBearing;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	/**
	 * @param accuracy the fix's accuracy radius in metres
	 */
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * @param bearing in degrees clockwise from north
	 */
	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || point == null) {
			return;
		}
		mapView.getProjection().toPixels(point, screenPoint);
		if (accuracy > 0) {
			// A metre covers 1/cos(latitude) times more pixels away from the equator.
			float radius = (float) (mapView.getProjection().metersToEquatorPixels(accuracy)
					/ Math.cos(Math.toRadians(point.getLatitudeE6() / 1E6)));
			canvas.drawCircle(screenPoint.x, screenPoint.y, radius, accuracyFill);
			canvas.drawCircle(screenPoint.x, screenPoint.y, radius, accuracyRim);
		}
		canvas.save();
		canvas.translate(screenPoint.x, screenPoint.y);
		if (hasBearing) {
			canvas.rotate(bearing);
			bearingMarker.draw(canvas);
		} else {
			marker.draw(canvas);
		}
		canvas.restore();
	}

	/**
	 * @return the square of the given half size around the position where it was last drawn, to
	 *         redraw after a change of bearing
	 */
	public Rect getDirty(int halfSize) {
		return new Rect(screenPoint.x - halfSize, screenPoint.y - halfSize,
				screenPoint.x + halfSize, screenPoint.y + halfSize);
	}
}
