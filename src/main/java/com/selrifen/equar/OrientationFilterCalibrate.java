/*
 * Adds a fixed correction rotation to orientation readings. The heading, pitch and roll offsets
 * start at zero, and each setter rebuilds dq from all three, so dq matches the stored offsets once
 * any setter has run.
 */
package com.selrifen.equar;

import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.sensors.inertial.filters.OrientationFilter;

public class OrientationFilterCalibrate implements OrientationFilter<OrientationFilterCalibrate> {

	private float heading_d = 0.0f;
	private float pitch_d = 0.0f;
	private float roll_d = 0.0f;
	Quaternion dq = new Quaternion();
	
	public OrientationFilterCalibrate(){
		
	}
	
	public void setHeadingTweak(float d){
		heading_d = d;
		dq.setEulerAngle(heading_d, pitch_d, roll_d);
	}
	
	public float getHeadingTweak(){
		return heading_d;
	}
	
    public void setPitchTweak(float d){
    	pitch_d = d;
		dq.setEulerAngle(heading_d, pitch_d, roll_d);
	}
    
	public float getPitchTweak(){
		return pitch_d;
	}
	
	public void setRollTweak(float d){
		roll_d = d;
		dq.setEulerAngle(heading_d, pitch_d, roll_d);
	}
	
	public float getRollTweak(){
		return roll_d;
	}
	
	@Override
	public Quaternion filterOrientationValues(Quaternion values) {
		// The product is written back into values, so the caller's quaternion is changed in place
		// and the same object is returned.
		dq.multiplyByQuat(values, values);
		return values;
	}
}
