package com.selrifen.androidar.utils;

public class AverageFilterAngularFloat extends AverageFilterFloat
{
	/**
	 * Parts of the direction.
	 */
	private float[] xValues;
    private float[] yValues;

    /**
     * Instantiates a new average filter.
     * @param size the size of the filter
     */
    public AverageFilterAngularFloat(int size)
    {
    	super(size);
        // we need two arrays (because there are two directons)
        xValues = new float[size];
        yValues = new float[size];
    }

    /**
     * Adds the value to the history.
     * @param newValue the new value
     */
    public void addValue(float newValue)
    {
    	float x =(float) Math.cos(Math.toRadians((double) newValue));
        float y =(float) Math.sin(Math.toRadians((double) newValue));

        for (int i = size - 1; i > 0; --i)
        {
            xValues[i] = xValues[i - 1];
            yValues[i] = yValues[i - 1];
        }

        xValues[0] = x;
        yValues[0] = y;
    }

    /**
     * Calculates the average of the values of the filter.
     * @return the angle
     */
    public float calculateAverage()
    {
        // the sums of both directon parts
        float sumX = 0;
        float sumY = 0;

        for (int i = 0; i < size; ++i)
        {
            sumX += xValues[i];
            sumY += yValues[i];
        }

        // the average of both direction parts
        sumX /= size;

        float angle = (float)Math.toDegrees(Math.atan2((double)(sumY / size), (double)sumX));
        return (360 + angle) % 360;
    }
}
