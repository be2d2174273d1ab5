/*
 * Map overlay that draws a position and heading: two black lines from either side of the centre
 * meet at a tip 20 px out along the bearing, and a thicker black point marks the centre.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class PosMarker extends Overlay {

	GeoPoint pos;
	private float bearing;
	private Paint paint;
	
	public void setBearing(float _bearing) {
		bearing = _bearing;
	}
	
	public float getBearing() {
		return bearing;
	}
	
	public void setPosition(GeoPoint  _pos) {
		pos = _pos;
	}
	
	public GeoPoint getPosition() {
		return pos;
	}
	
	private void setup() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.CYAN);
	}
	
	/**
	 * The position stays null until setPosition is called.
	 */
	public PosMarker() {
		bearing = 0.0f;
		setup();
	}
	
	PosMarker(GeoPoint _pos) {
		bearing = 0.0f;
		pos = _pos;
		setup();
	}
	
	PosMarker(GeoPoint _pos, float _bearing) {
		pos = _pos;
		bearing = _bearing;
		setup();
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		// Black
		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		Point centre = new Point();
		mapView.getProjection().toPixels(pos,centre);
		// The angle is minus the bearing minus 90 degrees. At bearing 0 the tip is 20 px above the
		// centre and the line starts are 10 px to the left and right. At bearing 90 the tip is 20
		// px to the left of the centre.
		float bcos = (float)Math.cos((-this.bearing-90)*Math.PI/180.0);
		float bsin = (float)Math.sin((-this.bearing-90)*Math.PI/180.0);
		paint.setStrokeWidth(1.0f);
		canvas.drawLine(centre.x+10*bsin, centre.y+10*bcos, centre.x+20*bcos,
				centre.y+20*bsin, paint);
		canvas.drawLine(centre.x-10*bsin, centre.y-10*bcos, centre.x+20*bcos,
				centre.y+20*bsin, paint);
		// This 3 px width sizes the centre point. The next draw resets it to 1 px for the lines.
		paint.setStrokeWidth(3.0f);
		
		// Draw point
		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawPoint(centre.x,centre.y,paint);
		
	}
	
}
