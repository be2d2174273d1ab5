package com.selrifen.androidar.utils;

public class AverageFilterFloat
{
	/** The number of values. */
    protected int size;
    
    /** The values. */
    protected float[] valueStorage;
    
    /** How many values have actually been stored
     * (Used when less values have been added than the maximum)*/
    protected int numValuesStored = 0;
        
    /**
     * Instantiates a new average filter.
     * @param size the size of the filter (number of values to interpolate)
     */
    public AverageFilterFloat(int size)
    {
        this.size = size;
        valueStorage = new float[size];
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
    public void addValue(float newValue)
    {
    	if(this.numValuesStored < this.size) // Only add 1 to numValuesStored if we're under the max
    		numValuesStored = numValuesStored + 1;
    	
        for(int i = size - 1; i > 0; --i)
        {
            valueStorage[i] = valueStorage[i-1];
        }
        valueStorage[0] = newValue;
        
    }
    
    /**
     * Calculates the the average of the values.
     * @return the average of all values
     */
    public float calculateAverage()
    {
        float average = 0.0f;
        for(int i = 0; i < this.numValuesStored; ++i)
        {
            average += valueStorage[i];
        }
        
        return average / this.numValuesStored;
    }
    
    public int getSize()
    {
    	return this.size;
    }
}
