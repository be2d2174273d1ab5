/*
 * Draws a tour on the map: gray lines join consecutive points, and each point gets a circle whose
 * radius is its metre radius converted to pixels, red for the current point and gray for the rest.
 */
package com.selrifen.outdoorar.preliminary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class OATourOverlay extends Overlay {

	private OATour tour;
	
	private Point point = new Point();
	private Point lastPoint = new Point();
	
	private Paint paint = new Paint(); 
	
	public OATourOverlay(OATour tour)
	{
		this.tour = tour;
		
		paint.setColor(Color.RED);
		paint.setStrokeWidth(5);
		paint.setStyle(Style.STROKE);
	}
	
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		List<OATourPoint> tourPoints = tour.getTourPoints();
		
		OATourPoint last = null;
		
		for(OATourPoint tourPoint : tourPoints)
		{
			// Reset to gray so the connecting line stays gray even after the previous point drew a
			// red circle.
			paint.setColor(Color.GRAY);
			
			mapView.getProjection().toPixels(tourPoint.getLocation(), point);
			
			if(last != null)
			{
				canvas.drawLine(point.x, point.y, lastPoint.x, lastPoint.y, paint);
			}
			
			if(tour.getCurrentPoint() == tourPoint)
			{
				paint.setColor(Color.RED);
			}
			else
			{
				paint.setColor(Color.GRAY);
			}
			
			canvas.drawCircle(point.x, point.y, 
					mapView.getProjection().metersToEquatorPixels(tourPoint.getRadius()), 
					paint);
			
			last = tourPoint;
			// Copies the coordinates because point is reused for the next projection.
			lastPoint.set(point.x, point.y);
		}
	}

	
}
