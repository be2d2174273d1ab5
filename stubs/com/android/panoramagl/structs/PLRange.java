/*
 * Stand-in for PLRange of the PanoramaGL panorama renderer (com.android.panoramagl), which no
 * registry serves: a range from min to max.
 */
package com.android.panoramagl.structs;

public class PLRange {

	public float min;
	public float max;

	public static PLRange PLRangeMake(float min, float max) {
		PLRange range = new PLRange();
		range.min = min;
		range.max = max;
		return range;
	}
}
