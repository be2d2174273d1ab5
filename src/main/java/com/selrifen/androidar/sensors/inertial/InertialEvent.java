package com.selrifen.androidar.sensors.inertial;

import com.selrifen.androidar.data.representation.vector.Quaternion;

import java.util.EventObject;

/**
 * Inertial Event carries the device orientation as a quaternion and as
 * azimuth, pitch and roll in degrees
 */
public class InertialEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private Quaternion quaternion;
	private float[] orientation;

	public InertialEvent(Object source) {
		super(source);
	}

	public void setQuaternion(Quaternion quat)
	{
		quaternion = quat;
	}

	public Quaternion getQuaternion()
	{
		return quaternion;
	}

	public void setOrientation(float[] orientation)
	{
		this.orientation = orientation;
	}

	public float[] getOrientation()
	{
		return orientation;
	}
}
