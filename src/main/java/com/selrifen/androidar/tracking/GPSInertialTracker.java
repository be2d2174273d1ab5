package com.selrifen.androidar.tracking;

import android.content.Context;
import android.location.Location;
import android.view.WindowManager;

import com.selrifen.androidar.sensors.gps.GPSEvent;
import com.selrifen.androidar.sensors.gps.GPSListener;
import com.selrifen.androidar.sensors.gps.GPSManager;
import com.selrifen.androidar.sensors.inertial.InertialEvent;
import com.selrifen.androidar.sensors.inertial.InertialListener;
import com.selrifen.androidar.sensors.inertial.InertialManager;
import com.selrifen.androidar.sensors.inertial.ScreenPosition;

import java.util.ArrayList;

public class GPSInertialTracker implements Tracker
{
	/**
	 * Tracker specific listener object that is triggered when pose changes
	 */
	private InertialListener orientationListener;
	
	/**
	 * Tracker specific listener object that is triggred when location changes
	 */
	private GPSListener positionListener;
	
	/**
	 * GPS manager handling actual location updates
	 */
	protected GPSManager gpsManager;
	
	/**
	 * Intertial manager handling actual pose updates
	 */
	protected InertialManager inertialManager;
	
	/**
	 * List of listeners to this tracker
	 */
	private ArrayList<TrackerListener> sensorListeners;
	
	/**
	 * This list is a duplicate of sensorListeners used to fire events
	 * It is updated when updates are added to sensorListeners
	 */
	private Object[] sensorListenList;
	
	/**
	 * var represents index of for each loop
	 */
	private int i = 0;
	
	/**
	 * Var holds current screen orientation
	 */
	private int oldScreenOrientation = 0;
	
	/**
	 * Var holds current device orientation
	 */
	private float[] oldOrientation = {0.0f, 0.0f, 0.0f, 0.0f};
	
	/**
	 * Var holds current device location
	 */
	private Location oldLocation;

	
	public GPSInertialTracker(Context context, boolean useCompass) {
		setup(context, useCompass);
		this.sensorListeners = new ArrayList<TrackerListener>();
		this.oldLocation = new Location("");
	}

	private void setup(Context context, boolean useCompass) {
        orientationListener =new InertialListener(){

        	@Override
			public void updateOrientation(InertialEvent orientationE) {
        		TrackerEvent e = new TrackerEvent(this, orientationE.getOrientation(), oldLocation, oldScreenOrientation, TrackerEvent.EVENT_SENSOR_ORIENTATION);
        		e.setRotation(orientationE.getQuaternion());
        		fireSensorEvent(e);
        		oldOrientation = orientationE.getOrientation();
			}

			@Override
			public void updateScreenPosition(ScreenPosition screenPosition) {
				fireSensorEvent(new TrackerEvent(this, oldOrientation, oldLocation, screenPosition.getPosition(), TrackerEvent.EVENT_SENSOR_ORIENTATION));
				oldScreenOrientation = screenPosition.getPosition();	
			}
        };
        positionListener = new GPSListener(){

			@Override
			public void updatePosition(GPSEvent positionE) {
				fireSensorEvent(new TrackerEvent(this, oldOrientation, positionE.getLocation(), oldScreenOrientation, TrackerEvent.EVENT_SENSOR_LOCATION));
				oldLocation = positionE.getLocation();

				if(inertialManager != null)
				  inertialManager.updateGeomagneticDeclination(positionE.getLocation().getLatitude(), positionE.getLocation().getLongitude(), positionE.getLocation().getAltitude());
			}
        };
        
        gpsManager = new GPSManager(context);
        gpsManager.addPositionListener(positionListener);
        
        
        inertialManager = new InertialManager(context, ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), false, useCompass);
        inertialManager.addOrientationListener(orientationListener);
	}
	
	public void destroy()
	{
		this.gpsManager.stop();
		this.inertialManager.unRegisterListener();
	}
	
	/**
	 * Add a sensor listener to this GPSInertialTracker
	 */
	@Override
	public void addSensorListener(TrackerListener toAdd) {
		this.sensorListeners.add(toAdd);
		this.sensorListenList = this.sensorListeners.toArray();
	}
	
	/**
	 * Remove a sensor listener to this GPSInertialTracker
	 */
	@Override
	public void removeSensorListener(TrackerListener toRem) {
		this.sensorListeners.remove(toRem);
		this.sensorListenList = this.sensorListeners.toArray();
	}
	
	/**
	 * Fire a sensor event to all registered sensor listeners
	 * @param t tracker event
	 */
	private void fireSensorEvent(TrackerEvent t)
	{
		if (this.sensorListeners != null) {
			for (this.i = 0; this.i < sensorListeners.size(); this.i++) {
				((TrackerListener)this.sensorListenList[this.i]).updatePose(t);
			}
		}
	}

	@Deprecated
	public void init(Context context) {
	}

	@Override
	public void pause() {
		this.gpsManager.stop();
		this.inertialManager.unRegisterListener();
	}

	@Override
	public void resume() {
		this.gpsManager.start();
		this.inertialManager.registerListener();
	}
	
	public boolean usesGyro()
	{
		return inertialManager.usesGyro();
	}
	
	public boolean usesAccelerometer()
	{
		return inertialManager.usesAccelerometer();
	}

	/**
	 * Control usage of correct geomagnetic declination data depending on location
	 * @param state
	 */
	public void useCorrectGeomagneticDeclination(boolean state) {
		inertialManager.useCorrectGeomagneticDeclination(state);
	}
}
