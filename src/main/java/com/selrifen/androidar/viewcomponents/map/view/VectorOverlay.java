/*
 * Map overlay that draws vector geometry with a 2 px stroke, each shape in its own colour. Line
 * strings are drawn as joined segments, polygons as closed outlines, and colour points as crosses.
 * Layers draw in list order, so later layers paint over earlier ones. A default layer made in the
 * constructor receives every shape from the add methods, and clearVectorLayers puts it back after
 * clearing.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.data.gis.vector.ColourPoint;
import com.selrifen.androidar.data.gis.vector.LineString;
import com.selrifen.androidar.data.gis.vector.Polygon;
import com.selrifen.androidar.data.gis.vector.VectorLayer;

import java.util.LinkedList;
import java.util.List;

public class VectorOverlay extends Overlay {

	private List<VectorLayer> vectorLayers;
	private Paint paint;
	
	/**
	 * The add methods and clearGeometry act only on this layer, never on layers added with
	 * addVectorLayer.
	 */
	VectorLayer defaultLayer;
	
	public VectorOverlay() {
		super();
		vectorLayers = new LinkedList<VectorLayer>();
		defaultLayer = new VectorLayer();
		paint = new Paint();
		vectorLayers.add(defaultLayer);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		// The stroke width is set once per draw, and each shape sets its own colour.
		paint.setStrokeWidth(2.0f);
		
		for(VectorLayer vectorLayer : vectorLayers) {
	
			// Only line strings are skipped for layers outside the visible map. Polygons and
			// points below are drawn for every layer. A layer with no bounds set (an empty
			// rectangle, as GeoVec layers and the default layer have) counts as visible.
			if(vectorLayer.bounds.isEmpty() || RectF.intersects(vectorLayer.bounds, Util.mapBounds(mapView))) {
				// Draw lines
				for(LineString lineString : vectorLayer.lineStrings) {

					// Draw on lines
					paint.setColor(lineString.colour);
					// Each point is joined to the one before it, so a line string with fewer than
					// two points draws nothing.
					Point lastPoint = null;
					for (GeoPoint gp : lineString.points) {
						Point point = project(mapView, gp);
						if (lastPoint != null) {
							canvas.drawLine(point.x, point.y, lastPoint.x, lastPoint.y, paint);
						}
						lastPoint = point;
					}
				}
			}


			// Draw polygon outlines
			for(Polygon polygon : vectorLayer.polygons) {

				paint.setColor(polygon.colour);
				Point lastPoint = null;
				Point firstPoint = null;
				// The first projected point is kept so the outline can be closed after the loop.
				for(GeoPoint gp : polygon.points) {
					Point point = project(mapView,gp);
					if(lastPoint != null) {
						canvas.drawLine(point.x, point.y, lastPoint.x, lastPoint.y, paint);
					} else {
						firstPoint = point;
					}
					lastPoint = point;
				}

				// Close polygon
				if(lastPoint != null && firstPoint != null) {
					canvas.drawLine(firstPoint.x, firstPoint.y, 
							lastPoint.x, lastPoint.y, 
							paint);
				}
			}

			// Draw colour points as crosses
			for(ColourPoint colourPoint : vectorLayer.colourPoints) {
				paint.setColor(colourPoint.colour);
				Point point = project(mapView,colourPoint.point);
				
				// Two diagonals running from 5 px on either side form an X 10 px across, centred
				// on the point.
				canvas.drawLine(point.x-5, point.y-5, point.x+5, point.y+5, paint);
				canvas.drawLine(point.x-5, point.y+5, point.x+5, point.y-5, paint);
			}
		}
	}

	/**
	 * Converts the microdegree point to screen pixels for the map's current zoom and position,
	 * allocating a new Point for each vertex.
	 */
	private Point project(MapView mapView, GeoPoint gp) {
		Point point = new Point();
		mapView.getProjection().toPixels(gp, point);
		return point;
	}
	
	public void addPoint(ColourPoint point) {
		defaultLayer.colourPoints.add(point);
	}

	public void addPolygon(Polygon polygon) {
		defaultLayer.polygons.add(polygon);
	}
	
	public void addLineString(LineString lineString) {
		defaultLayer.lineStrings.add(lineString);
	}
	
	public void addVectorLayer(VectorLayer vectorLayer) {
		vectorLayers.add(vectorLayer);
	}
	
	public void removeVectorLayer(VectorLayer vectorLayer) {
		vectorLayers.remove(vectorLayer);
	}
	
	public void clearVectorLayers() {
		vectorLayers.clear();
		// Only the default layer is added back, with its geometry kept. clearGeometry is what
		// empties it.
		vectorLayers.add(defaultLayer);
	}
	
	/**
	 * Layers added with addVectorLayer keep their shapes.
	 */
	public void clearGeometry() {
		defaultLayer.polygons.clear();
		defaultLayer.lineStrings.clear();
		defaultLayer.colourPoints.clear();
	}
}
