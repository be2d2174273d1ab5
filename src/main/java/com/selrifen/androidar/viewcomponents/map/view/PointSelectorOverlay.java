/*
 * Map overlay for picking a point with taps. The first tap places the crosshair there, centres the
 * map on it and turns on drawing. Each later tap nudges the point only part of the way toward the
 * tap. moveMarker steps the point by a fixed amount in one direction.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.components.R;

public class PointSelectorOverlay extends Overlay {

	private GeoPoint point;
	private Paint paint;
	/**
	 * The state only decides whether a tap is the first one, so it reuses the direction constants.
	 */
	private int state;
	private Context context;
	private BitmapDrawable marker;
	private boolean drawMarker;
	
	public static final int MOVENORTH = 0;
	public static final int MOVEEAST = 1;
	public static final int MOVESOUTH = 2;
	public static final int MOVEWEST = 3;
	
	public PointSelectorOverlay(Context _context) {
		point = new GeoPoint(0,0);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		state = MOVENORTH;
		context = _context;
		// The cast requires the crosshair resource to be a bitmap drawable.
		marker = (BitmapDrawable)context.getResources().getDrawable(R.drawable.map_crosshair);
		drawMarker = false;
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if(drawMarker) {
			Point p = new Point();
			mapView.getProjection().toPixels(point,p);
	        // The bitmap's top-left corner sits 16 px up and left of the point's pixel position.
	        canvas.drawBitmap(marker.getBitmap(), p.x-16, p.y-16, paint);
		}
	}
	
	@Override
	public boolean onTap(GeoPoint gp, MapView mapView) {
		
		// On tap, find the 'movement' of the tap and move the point by this amount
		if(state==MOVENORTH) {
			// Tap just sets the location
			point = gp;
			mapView.getController().animateTo(point);
			// Once the state is no longer MOVENORTH, every later tap takes the nudge branch below.
			state = MOVEEAST;
			drawMarker = true;
		} else {
			// Move point by delta of tap
			int dLat = gp.getLatitudeE6() - point.getLatitudeE6();
			int dLon = gp.getLongitudeE6() - point.getLongitudeE6();
			// The point moves 5% of the way to the tap. For example, with the point at latitude
			// 1000000 and a tap at 1000200, dLat is 200 and the new latitude is 1000010.
			point = new GeoPoint((int)(point.getLatitudeE6()+dLat*0.05),
					(int)(point.getLongitudeE6()+dLon*0.05));
		}
		
		return true;
	}

	public void moveMarker(int direction) {
		// Moves the marker by a certain amount in given direction
		int dLat=0;
		int dLon=0;
		// 100 here is the amount moved per direction
		if(direction==MOVENORTH) {
			dLat = 100;
		} else if(direction==MOVESOUTH) {
			dLat = -100;
		} else if(direction == MOVEEAST) {
			dLon = 100;
		} else if(direction == MOVEWEST) {
			dLon = -100;
		}
		// A step of 100 microdegrees is 0.0001 degrees. A direction outside 0 to 3 leaves the
		// point where it was.
		point = new GeoPoint(point.getLatitudeE6()+dLat,point.getLongitudeE6()+dLon);
	}
	
	public GeoPoint getPoint() {
		return point;
	}
}
