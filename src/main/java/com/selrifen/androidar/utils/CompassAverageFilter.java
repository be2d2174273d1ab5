package com.selrifen.androidar.utils;

public class CompassAverageFilter extends AverageFilterDouble
{
	// Whether the magnetometer majors a correct geomagnetic declination using GPS coordinates
	private static boolean hasGeomagneticCompensation;
	
	double x = 0.0;
	double y = 0.0;
	
	//define a threshold for angle changes in degrees.
	private static double thresholdAveragingAngle = 1.0;
	
	private double previousAngle = 0.0;
	
	AverageFilterDouble xAverage = new AverageFilterDouble(this.size);
	AverageFilterDouble yAverage = new AverageFilterDouble(this.size);
	
	
	public CompassAverageFilter(int size, boolean hasGeomagneticCompensation)
	{
		super(size);
		this.hasGeomagneticCompensation = hasGeomagneticCompensation;
	}
	
	/**
	 * Adds a new value to the filter.
	 * @param angle The value  to add.
	 */
	public void addValue(double angle)
	{		
		//define positive x-axis as 0 as per the calculateAverage method.
		x = Math.cos(Math.toRadians(angle));
		y = Math.sin(Math.toRadians(angle));
		xAverage.addValue(x);
		yAverage.addValue(y);	
	}
	
	
	/**
	 * Calculates the the average of the values using sine and cosine of the angles rather than the
	 * angle itself. This is designed to account for the circular nature of a compass and resolve
	 * the problem that while 355 degrees is 10 degrees rotated from 5 degrees, their values are
	 * quite dissimilar.
	 * @return the average of all values
	 */
	public double calculateAverage()
	{
		//atan2 uses positive x-axis as 0 degrees, so returns range (-180, 180]
		double angle = Math.toDegrees(Math.atan2(y,x));
		
		//condition for whether angle is smaller or larger than previous angle +- threshold.
		if(angle < previousAngle+thresholdAveragingAngle && angle > previousAngle-thresholdAveragingAngle)
		{
			//Calculate our averaged angle in degrees.
			angle = Math.toDegrees(Math.atan2(yAverage.calculateAverage(),xAverage.calculateAverage()));
		}
		
		previousAngle = angle;
		
		// transform it to [0, 360)
		return (angle + 360) % 360;
	}
}
