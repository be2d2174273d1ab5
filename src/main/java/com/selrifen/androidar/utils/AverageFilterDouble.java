package com.selrifen.androidar.utils;

public class AverageFilterDouble
{
	/** The number of values. */
    protected int size;
    
    /** The values. */
    protected double[] valueStorage;
        
    /**
     * Instantiates a new average filter.
     * @param size the size of the filter (number of values to interpolate)
     */
    public AverageFilterDouble(int size)
    {
        this.size = size;
        valueStorage = new double[size];
        this.init();
    }
    
	/**
     * Init.
     */
    private void init()
    {
        for(int i = 0; i < size; ++i)
        {
            valueStorage[i] = 0;
        }
    }
   
    /**
     * Adds a new value to the filter.
     * @param newValue The value  to add.
     */
    public void addValue(double newValue)
    {
        double[] newValueStorage = new double[size];
        
        newValueStorage[0] = newValue;
        for(int i = 0; i < size - 1; ++i)
        {
            newValueStorage[i + 1] = valueStorage[i];
        }
        
        // old storage can be deleted
        valueStorage = null;
        valueStorage = newValueStorage;
    }
    
    /**
     * Calculates the the average of the values.
     * @return the average of all values
     */
    public double calculateAverage()
    {
        double average = 0;
        for(int i = 0; i < size; ++i)
        {
            average += valueStorage[i];
        }
        
        return average / size;
    }
    
    public int getSize()
    {
    	return this.size;
    }
}
