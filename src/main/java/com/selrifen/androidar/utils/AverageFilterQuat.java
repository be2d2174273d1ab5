/*
 * Smooths a stream of quaternions by keeping the most recent size values and returning their
 * normalised component-wise mean.
 */
package com.selrifen.androidar.utils;

import com.selrifen.androidar.data.representation.vector.Quaternion;

public class AverageFilterQuat
{
		private int size = 0;
		private int numAdded = 0;
		private Quaternion bufferQuat;
	 
		/** The values. */
		private Quaternion[] values;
		
		public AverageFilterQuat(int size)
		{
			this.size = size;
			this.bufferQuat = new Quaternion();
			this.values = new Quaternion[size];
		}
		
		public void addValue(Quaternion quat)
		{
			// Storage grows by one slot per call until size slots exist; after that the shift
			// drops the oldest value.
			if(this.numAdded < this.size)
			{
				this.values[numAdded] = new Quaternion();
				this.numAdded++;
			}
			
			// Components are copied instead of storing references, so the caller may reuse its
			// quaternion. With size 3, after adding a, b, c and d, values holds d, c, b.
			for(int i = this.numAdded-1; i > 0; --i)
			{
				this.values[i].setX(this.values[i - 1].getX());
				this.values[i].setY(this.values[i - 1].getY());
				this.values[i].setZ(this.values[i - 1].getZ());
				this.values[i].setW(this.values[i - 1].getW());
			}
			this.values[0].setX(quat.getX());
			this.values[0].setY(quat.getY());
			this.values[0].setZ(quat.getZ());
			this.values[0].setW(quat.getW());
		}
		
		public Quaternion calculateAverage()
		{
			float x = 0.0f;
			float y = 0.0f;
			float z = 0.0f;
			float w = 0.0f;
			
			for(int i = 0; i<this.numAdded; ++i)
			{
				x = x + this.values[i].getX();
				y = y + this.values[i].getY();
				z = z + this.values[i].getZ();
				w = w + this.values[i].getW();
			}
			
			x = x / this.numAdded;
			y = y / this.numAdded;
			z = z / this.numAdded;
			w = w / this.numAdded;
			
			// The same bufferQuat is returned by every call, so the next call overwrites results
			// that callers still hold.
			bufferQuat.setX(x);
			bufferQuat.setY(y);
			bufferQuat.setZ(z);
			bufferQuat.setW(w);
			bufferQuat.normalise();
			
			return bufferQuat;
		}
}
