/*
 * Carries one pose update from a tracker to its listeners: orientation angles, the last known
 * location and screen orientation, and an event type telling which of them changed.
 */
package com.selrifen.androidar.tracking;

import android.location.Location;

import com.selrifen.androidar.data.representation.vector.Quaternion;

import java.util.EventObject;

/**
 * Tracker Event represents change in position or orientation
 */
public class TrackerEvent extends EventObject  {
	private static final long serialVersionUID = 1L;
	private float[] orientation;
    private Quaternion rotationQuat;
    private Location location;
    private int screenOrientation;
    private int eventType;
    
    /**
     * GPSInertialTracker uses 0 when the location changed and 1 when the orientation or the screen
     * orientation changed.
     */
    public static int EVENT_SENSOR_LOCATION = 0;
    public static int EVENT_SENSOR_ORIENTATION = 1;
    
    public TrackerEvent(Object source, float[] orientation, Location location, int screenOrientation, int eventType) {
        super(source);
        this.orientation = orientation;
        this.location = location;
        this.screenOrientation = screenOrientation;
        this.eventType = eventType;
    }
    
    public float[] getOrientation()
    {
    	return orientation;
    }
    
    public Location getPosition()
    {
    	return location;
    }
    
    public int getScreenOrientation()
    {
    	return screenOrientation;
    }
    
    public int getEventType()
    {
    	return eventType;
    }
    
    /**
     * Set only after construction; GPSInertialTracker sets it for inertial orientation updates, so
     * location and screen-position events keep null here.
     */
    public void setRotation(Quaternion quat)
    {
    	rotationQuat = quat;
    }
    
    public Quaternion getQuaternion()
    {
    	return rotationQuat;
    }
}
