package com.selrifen.androidar.sensors.inertial;

import java.util.EventObject;

/**
 * Screen Position tells which way the screen is turned, one of InertialManager's
 * ORIENTATION_PHONE_* values
 */
public class ScreenPosition extends EventObject {
	private static final long serialVersionUID = 1L;
	private int position;

	public ScreenPosition(Object source, int position) {
		super(source);
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}
}
