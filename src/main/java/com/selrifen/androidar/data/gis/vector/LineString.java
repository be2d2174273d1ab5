/*
 * Holds one polyline as an ordered GeoPoint list with a colour, and can thin that list.
 */
package com.selrifen.androidar.data.gis.vector;

import android.graphics.Color;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LineString {
	public List<GeoPoint> points = new ArrayList<GeoPoint>();
	public int colour = Color.WHITE;

	public LineString() {
	}

	public LineString(List<GeoPoint> points, int colour) {
		this.points = points;
		this.colour = colour;
	}

	/**
	 * Keeps every k-th point, with k = max(1, size / count), then drops the first kept point: 10
	 * points with count 3 give k = 3, keep indices 0, 3, 6 and 9, and leave 3 points.
	 */
	public void trim(int count) {
		if (points == null || count <= 0)
			return;
		List<GeoPoint> newPoints = new ArrayList<GeoPoint>();

		for (int i = 0; i < points.size(); i++) {
			if (i % Math.max(1, (points.size() / count)) == 0) {
				newPoints.add(points.get(i));
			}
		}

		if (!newPoints.isEmpty())
			newPoints.remove(newPoints.get(0));

		this.points = newPoints;

		System.out.println(points.size());
	}
}
