package com.selrifen.androidar.data.gis.vector;

import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the features built by the readers. The lists are public and filled in place.
 */
public class VectorLayer {
	public List<ColourPoint> colourPoints = new LinkedList<ColourPoint>();

	public List<LineString> lineStrings = new LinkedList<LineString>();

	public List<Polygon> polygons = new LinkedList<Polygon>();
	
	public RectF bounds = new RectF(0,0,0,0);
	
	/*
	 * Reduces the points of line strings and polygons to roughly count in total.
	 * trim(0) removes all features
	 * a negative count keeps all features
	 */
	public void trim(int count) {
		int total = 0;
		for (LineString lineString : this.lineStrings) {
			total += lineString.points.size();
		}
		for (Polygon polygon : this.polygons) {
			total += polygon.points.size();
		}
		
		// ratio stays 0 when count <= 0 or there are no points, so only 0 < ratio < 1 trims. With
		// 1000 points in total and count 250, a 40-point line is trimmed with count 10.
		double ratio = 0;
		
		if (count > 0 && total > 0) 
			ratio = (double)count/total;
		
		if (ratio < 1 && ratio > 0) {
			for (LineString lineString : this.lineStrings) {
				lineString.trim((int) (lineString.points.size() * ratio));
			}
			for (Polygon polygon : this.polygons) {
				polygon.trim((int) (polygon.points.size() * ratio));
			}
		}
		
		if (count == 0) {
			this.colourPoints.clear();
			this.lineStrings.clear();
			this.polygons.clear();
		}
	}
}
