/*
 * Holds one polygon as a GeoPoint list with a colour and offers two ways to cut its point count:
 * trim keeps evenly spaced points, and smartTrim removes points from the shortest edges.
 */
package com.selrifen.androidar.data.gis.vector;

import android.graphics.Color;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Polygon {
	public List<GeoPoint> points = new ArrayList<GeoPoint>();
	public int colour = Color.WHITE;

	public Polygon() {
	}

	public Polygon(List<GeoPoint> points, int colour) {
		this.points = points;
		this.colour = colour;
	}

	/**
	 * Same stepping as LineString.trim: keeps indices divisible by max(1, size / count), then
	 * drops the first kept point.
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
	
	/**
	 * Edits the list in place, and that list is the one handed to the constructor. With 6 points
	 * there are 5 consecutive pairs; count 3 removes the first point of each of the 2 shortest
	 * pairs, leaving 4 points.
	 */
	public void smartTrim(int count) {
		if (points == null || count <= 0)
			return;
		
		System.out.println("ST Before: " + points.size());
		
		List<PointPair> closePoints = new LinkedList<PointPair>();
		
		for (int i = 1; i < points.size(); i++) {
			closePoints.add(new PointPair(points.get(i-1), points.get(i)));
		}
		
		System.out.println("Closepoints size: " + closePoints.size());
		
		Collections.sort(closePoints);
		
		System.out.println("Sorting complete");
		
		System.out.println("Removing " + Math.max(closePoints.size() - count, 0));
		
		for (int i = 0; i < Math.max(closePoints.size() - count, 0); i++) {
			points.remove(closePoints.get(i).a);
		}
		
		System.out.println("ST After: " + points.size());
	}
}
