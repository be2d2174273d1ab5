package com.selrifen.androidar.utils;

/**
 * A point on a plane, for clustering map positions (x latitude, y longitude, in degrees).
 */
public class Point {

	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(double x, double y) {
		this((float) x, (float) y);
	}

	/**
	 * Straight-line distance to another point.
	 */
	public double distance(Point other) {
		double dx = other.x - x;
		double dy = other.y - y;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
