/*
 * Fuses accelerometer, magnetometer and gyroscope readings into a device orientation, kept as a
 * quaternion and as azimuth, pitch and roll in degrees, and passes each update to registered
 * InertialListener objects. The constructor scans the sensor list and works out the display's
 * natural orientation. registerListener must be called before any events arrive, and
 * unRegisterListener stops them. The accelerometer listener smooths acceleration and magnetic
 * samples, builds a rotation matrix and quaternion, then applies axis reordering, declination and
 * optional filters to produce accelQuatFinal. With a gyroscope in use, that result seeds the
 * orientation once, and gyro events then integrate rotation and blend toward it; without one, each
 * accelerometer result becomes the orientation directly.
 */
package com.selrifen.androidar.sensors.inertial;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.sensors.inertial.filters.OrientationFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InertialManager {

	private Display display;
	private boolean _showcomment;
	private SensorManager _mSensorManager;
	/**
	 * Converts sensor timestamps, which are in nanoseconds, to seconds; a gap of 20,000,000 ns
	 * becomes 0.02 s.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	private float[] gyro;
	private float[] accels;
	private float[] mags;
	private float[] orients;
	/**
	 * 4x4 rotation matrix in device axes from getRotationMatrix; outR holds the same matrix
	 * remapped for the current screen rotation, and only outR feeds azimuth, pitch and roll.
	 */
	private float[] inR = new float[16];
	private float[] I = new float[9];
	private float[] outR = new float[16];
	private float[] outRAccelQuat = new float[16];
	private float[] val = new float[3];
	/**
	 * Timestamp of the last gyro event, zero until the first one; while it is zero no rotation is
	 * integrated, because there is no time step.
	 */
	private long currentOrientationTimeStamp;
	private Quaternion geomagneticDeclinationQuat;

	/**
	 * Weight kept from the previous smoothed value in the exponential low-pass filters; each new
	 * sample contributes the remaining 0.25.
	 */
	private float accels_filter_factor = 0.75f;
	private float mags_filter_factor = 0.75f;
	private float[] currentHprOrientation = new float[3];



	/**
	 * Fused orientation shared by both listeners and sent to InertialListener objects; it starts
	 * with only z set to -1, then normalised.
	 */
	private Quaternion currentQuatOrientation;

	private Quaternion accelQuat;
	private Quaternion accelQuatLast;
	/**
	 * Result of the accelerometer path after reordering, declination and optional filters; gyro
	 * updates are blended with it.
	 */
	private Quaternion accelQuatFinal;
	private Quaternion gyroQuat;
	private Quaternion gyroAccelQuat;
	private Quaternion vecQuat;
	/**
	 * Set through its y and w setters to -0.7071 and 0.7071, a quarter turn when w is the scalar
	 * part; it is premultiplied onto accelQuat on natural-landscape devices with SDK 11 or later.
	 */
	private Quaternion minus90z;

	private float accels_filtered[];
	private float mags_filtered[];

	/**
	 * Starts at 1 and is shrunk in the constructor; gyro rates whose magnitude is at or below it
	 * are not normalised.
	 */
	private float EPSILON = 1.000000000f;

	/**
	 * Set by the first magnetometer event; while the compass is in use, the accelerometer path
	 * does nothing until this is set.
	 */
	boolean magIsReady = false;

	/**
	 * Becomes true once the accelerometer path has seeded currentQuatOrientation; gyro events are
	 * dropped until then, so integration never starts from the constructor's starting value.
	 */
	private boolean accelMagOrientationInitialized = false;

	private boolean useCorrectGeomagneticDeclination = true;
	private float geomagneticDeclination = 0f;

	private boolean hasGyro = false;
	private boolean hasAccel = false;
	private boolean hasMagnetometer = false;

	private boolean useCompass = true;
	private boolean useGyro = true;
	private boolean useAccel = true;

	private boolean filterAccel = false;

	/**
	 * True on SDK 11 and later; together with a natural-landscape display it selects the alternate
	 * gyro axis mapping and the minus90z rotation.
	 */
	private boolean tilt90Degrees = false;

	private int i = 0;


	public InertialManager(Context context, Display display, boolean showcomment, boolean useCompass) {
		_showcomment = showcomment;
		int sdk = Build.VERSION.SDK_INT;
		_mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		if(sdk >= 11)
		{
			tilt90Degrees = true;
		}
		currentQuatOrientation = new Quaternion();
		currentQuatOrientation.setZ(-1);
		currentQuatOrientation.normalise();
		accelQuatFinal = new Quaternion();
		gyroQuat = new Quaternion();
		gyroAccelQuat = new Quaternion();

		minus90z = new Quaternion();
		minus90z.setY(-0.7071f);
		minus90z.setW(0.7071f);
		minus90z.normalise();

		//Halve EPSILON until it no longer changes 1 when subtracted (float precision limit)
		{
			boolean done = false;
			while(!done)
			{

				// The test looks at half of EPSILON, so the loop stops at the smallest power of
				// two that still changes 1 when subtracted.
				if(1-EPSILON/2 == 1)
				{
					done = true;
				}
				else
				{
					EPSILON = EPSILON/2;
				}
			}
		}

		// setDisplay also computes naturalScreenOrientation, which both listeners read.
		this.setDisplay(display);
		// Records which sensor types exist; registerListener and unRegisterListener touch the
		// gyroscope and magnetometer only when they were found here.
		List<Sensor> sensors = _mSensorManager.getSensorList(Sensor.TYPE_ALL);
		Iterator<Sensor> i = sensors.iterator();
		while(i.hasNext()){
			Sensor s = i.next();
			if(s.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				hasAccel = true;
			}
			if(s.getType() == Sensor.TYPE_GYROSCOPE)
			{
				hasGyro = true;
			}
			if(s.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				hasMagnetometer = true;
			}
		}

		this.useCompass = useCompass;

		accels_filtered = new float[3];
		accels_filtered[0] = 0;
		accels_filtered[1] = 0;
		// Seeds z near gravity for a device lying flat, so the first rotation matrix has a usable
		// gravity vector; a first sample of 9.81 gives 9*0.75 + 9.81*0.25 = 9.2025.
		accels_filtered[2] = 9;

		mags_filtered = new float[3];
		mags_filtered[0] = 0;
		mags_filtered[1] = 0;
		// Starts at zero, so early readings are damped: a steady 40 reads 10 after one sample and
		// 17.5 after two.
		mags_filtered[2] = 0;
	}

	/**
	 * Fills currentHprOrientation in degrees from SensorManager.getOrientation applied to outR,
	 * the remapped matrix last written by the accelerometer listener.
	 */
	private void setCurrentHprOrientation(Quaternion quat)
	{
		float val[] = new float[3];
		SensorManager.getOrientation(outR, val);

		if(useCompass && useCorrectGeomagneticDeclination)
		{
			//Correct for geomagnetic declination
			azimuth = (float) Math.toDegrees(val[0]) + geomagneticDeclination;

			// Adding declination can push the azimuth outside -180..180, and one wrap brings it
			// back; for example, 175 + 10 = 185 becomes -175.
			if(azimuth > 180)
				azimuth -= 360.0f;
			else if(azimuth < -180)
				azimuth += 360.0f;
		}
		else
		{
			azimuth = (float) Math.toDegrees(val[0]);
		}
		pitch = (float) Math.toDegrees(val[1]);
		roll = (float) Math.toDegrees(val[2]);

		currentHprOrientation[0] = azimuth;
		currentHprOrientation[1] = pitch;
		currentHprOrientation[2] = roll;
	}

	/**
	 * Last computed angles in degrees, also copied into currentHprOrientation.
	 */
	float azimuth, pitch, roll;

	public void setDisplay(Display display)
	{
		this.display = display;
		setDefaultOrientation();
	}
	// 0 = natural landscape, 1 = natural portrait
	private int naturalScreenOrientation = -1;
	/**
	 * At rotation 0 or 180 a display wider than tall is natural landscape; at 90 or 270 a taller
	 * one is, because the reported size follows the current rotation. Any other rotation value is
	 * treated as portrait.
	 */
	private void setDefaultOrientation() 
	{
		int rotation = display.getRotation();
		switch(rotation)
		{
		case Surface.ROTATION_0: 
		case Surface.ROTATION_180:
			Log.i("inertialManager","Rotation is: 0 or 180");
			if(display.getWidth() > display.getHeight())
			{
				naturalScreenOrientation = ORIENTATION_PHONE_LANDSCAPE;
			}
			else
			{
				naturalScreenOrientation = 1;
			}
			break;

		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			Log.i("inertialManager","Rotation is: 90 or 270");
			if(display.getHeight() > display.getWidth())
			{
				naturalScreenOrientation = ORIENTATION_PHONE_LANDSCAPE;
			}
			else
			{
				naturalScreenOrientation = 1;
			}
			break;

		default:
			naturalScreenOrientation = 1;
			break;
		}

		switch(naturalScreenOrientation)
		{
		case ORIENTATION_PHONE_LANDSCAPE:
			Log.i("intertialManager","Natural Orientation is landscape");
			break;
		case 1:
			Log.i("inertialManager","Natural Orientation is portrait");
			break;
		}

	}

	public void init()
	{
	}

	public void registerListener() {
		// The accelerometer is registered without checking hasAccel; the gyroscope and
		// magnetometer only when present, all at game rate.
		this._mSensorManager.registerListener(accelListener, 
				_mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_GAME );	


		if(hasGyro)
		{
			this._mSensorManager.registerListener(gyroListener, 
					_mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 
					SensorManager.SENSOR_DELAY_GAME );
		}

		if(hasMagnetometer)
		{
			this._mSensorManager.registerListener(magListener,
					_mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_GAME );
		}
	}

	public void unRegisterListener() 
	{
		if(hasGyro)
		{
			_mSensorManager.unregisterListener(gyroListener);
		}
		if(hasMagnetometer)
		{
			_mSensorManager.unregisterListener(magListener);
		}
		_mSensorManager.unregisterListener(accelListener);
	}


	/**
	 * Integrates gyroscope rates into currentQuatOrientation once the accelerometer path has
	 * initialised it.
	 */
	private SensorEventListener gyroListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }
		public void onSensorChanged(SensorEvent event) {
			//Ignore gyro events if the compass hasn't been used to initialize orientation yet
			if(accelMagOrientationInitialized)
			{
				if(useGyro)
				{
					Quaternion deltaRotationQuat = new Quaternion();
					float omegaMagnitude;
					//Compute new orientation
					if( currentOrientationTimeStamp != 0 )
					{
						final float TimeStep = (event.timestamp - currentOrientationTimeStamp) * NS2S;
						float axisX = 0, axisY = 0, axisZ = 0;
						// Maps device-axis rates into the frame used for accelQuat; the default
						// mapping (-x, -z, y) is the same reordering applied to accelQuat's
						// components.
						if(tilt90Degrees && naturalScreenOrientation == ORIENTATION_PHONE_LANDSCAPE)
						{
							axisX = -event.values[1];
							axisY = -event.values[2];
							axisZ = -event.values[0];
						}
						else
						{
							axisX = -event.values[0];
							axisY = -event.values[2];
							axisZ = event.values[1];
						}
						omegaMagnitude = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);

						// Normalising only above EPSILON avoids dividing by a zero magnitude; at
						// zero the angle is zero too, so the delta is the identity.
						if(omegaMagnitude > EPSILON)
						{
							axisX /= omegaMagnitude;
							axisY /= omegaMagnitude;
							axisZ /= omegaMagnitude;
						}

						// This is the half-angle form of the rotation quaternion. For example, 1
						// rad/s over 0.02 s gives theta/2 = 0.01, so sin ≈ 0.01 and cos ≈ 0.99995.
						// The axes above point the opposite way to the accelerometer path's, so the
						// angle is negated to turn the same way as the device.
						float thetaOverTwo = -omegaMagnitude * TimeStep / 2.0f;
						float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
						float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);

						deltaRotationQuat.setX(sinThetaOverTwo * axisX);
						deltaRotationQuat.setY(sinThetaOverTwo * axisY);
						deltaRotationQuat.setZ(sinThetaOverTwo * axisZ);
						deltaRotationQuat.setW(cosThetaOverTwo);

						// With the accelerometer in use, each step applies the delta, then slerps
						// with accelQuatFinal at factor 0.02; otherwise the gyro alone drives the
						// orientation.
						if(useAccel)
						{
							currentQuatOrientation.multiplyByQuat(deltaRotationQuat);
							//Apply accelMag correction
							currentQuatOrientation.slerp(accelQuatFinal, currentQuatOrientation, 0.02f);
						}
						else
						{
							currentQuatOrientation.multiplyByQuat(deltaRotationQuat);
						}
						currentQuatOrientation.normalise();
						setCurrentHprOrientation(currentQuatOrientation);
						fireOrientationUpdateListener();
					}
					// Stored on every event, including the first, so that the next event has a
					// time step.
					currentOrientationTimeStamp = event.timestamp;
				}
			}
		}
	};

	/**
	 * Smooths magnetometer samples only while the compass is in use; otherwise samples are ignored
	 * and mags_filtered keeps its last values.
	 */
	private SensorEventListener magListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }
		public void onSensorChanged(SensorEvent event) {
			if(useCompass)
			{
				mags = event.values.clone();

				mags_filtered[0] = mags_filtered[0] * mags_filter_factor + mags[0] * (1-mags_filter_factor);
				mags_filtered[1] = mags_filtered[1] * mags_filter_factor + mags[1] * (1-mags_filter_factor);
				mags_filtered[2] = mags_filtered[2] * mags_filter_factor + mags[2] * (1-mags_filter_factor);
				magIsReady = true;
			}
		}	
	};


	private SensorEventListener accelListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }
		public void onSensorChanged(SensorEvent event) {
			accels = event.values.clone();

			accels_filtered[0] = accels_filtered[0] * accels_filter_factor + accels[0] * (1-accels_filter_factor);
			accels_filtered[1] = accels_filtered[1] * accels_filter_factor + accels[1] * (1-accels_filter_factor);
			accels_filtered[2] = accels_filtered[2] * accels_filter_factor + accels[2] * (1-accels_filter_factor);

			// With the compass on, this waits for at least one magnetometer sample; with it off,
			// the matrix is built from whatever mags_filtered holds.
			if(!useCompass || (mags != null  && magIsReady))
			{
				if(accels != null) {
					SensorManager.getRotationMatrix(inR, null, accels_filtered, mags_filtered);

					// Each rotation and natural orientation selects an axis pair for remapping
					// into outR; inR is left as it is and still feeds accelQuat below.
					if(display != null)
					{
						int rotation = display.getRotation();
						switch(rotation)
						{
						case Surface.ROTATION_0: 
							if(naturalScreenOrientation == ORIENTATION_PHONE_LANDSCAPE)
							{
								SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);
							}
							else
							{
								SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
							}
							break;

						case Surface.ROTATION_180:
							if(naturalScreenOrientation == ORIENTATION_PHONE_LANDSCAPE)
							{
								SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_MINUS_X, outR);
							}
							else
							{
								SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z, outR);
							}
							break;


						case Surface.ROTATION_90:
							if(naturalScreenOrientation == 1)
							{
								SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);
							}
							else
							{
								SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
							}
							break;

						case Surface.ROTATION_270:
							if(naturalScreenOrientation == 1)
							{
								SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X, outR);
							}
							else
							{
								SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z, outR);
							}
							break;
						}
					}

					if(accelQuat == null)
					{
						accelQuat = new Quaternion();
					}

					// The quaternion comes from inR, not outR, and its axes are then reordered to
					// (-x, -z, y).
					accelQuat.setColumnMajor(inR);
					float tempX = accelQuat.getX(); 
					float tempY = accelQuat.getY();
					float tempZ = accelQuat.getZ(); 
					accelQuat.setX(-tempX);
					accelQuat.setY(-tempZ);
					accelQuat.setZ(tempY);
					if(tilt90Degrees && naturalScreenOrientation == ORIENTATION_PHONE_LANDSCAPE)
					{
						// Applied only in the case where the gyro listener uses its alternate axis
						// mapping.
						minus90z.multiplyByQuat(accelQuat, accelQuat);
					}

					if(useCompass && useCorrectGeomagneticDeclination && geomagneticDeclinationQuat != null)
					{
						geomagneticDeclinationQuat.multiplyByQuat(accelQuat, accelQuat);
					}

					
					// Filters run in insertion order, each receiving the previous result; without
					// them accelQuatFinal is the same object as accelQuat, so the next sample
					// overwrites it in place.
					if(filterAccel)
					{
						if(filters.size() > 0)
						{
							accelQuatFinal = accelQuat;
							for( OrientationFilter<?> filter : filters) {
								accelQuatFinal = filter.filterOrientationValues(accelQuatFinal);
							}
						}
						else
						{
							accelQuatFinal = accelQuat;
						}
					}
					else
					{
						accelQuatFinal = accelQuat;
					}


					// With a gyro in use, only the first accepted sample sets the orientation, and
					// it fires no update, leaving later updates to the gyro listener. Otherwise
					// each sample becomes the orientation and is sent to listeners.
					if(hasGyro && useGyro)
					{
						if(!accelMagOrientationInitialized)
						{
							currentQuatOrientation.set(accelQuatFinal);
							currentQuatOrientation.normalise();
							setCurrentHprOrientation(currentQuatOrientation);
							accelMagOrientationInitialized = true;
						}
					}
					else
					{
						currentQuatOrientation.set(accelQuatFinal);
						currentQuatOrientation.normalise();
						setCurrentHprOrientation(currentQuatOrientation);
						fireOrientationUpdateListener();
					}
				}

			}
		}
	};


	/**
	 * Listeners in the order added; listenersOrienList is an array snapshot rebuilt on every add
	 * and remove, and firing reads from it.
	 */
	private ArrayList<InertialListener> listenersOrientation = new ArrayList<InertialListener>();
	private Object[] listenersOrienList;

	public void filterAcceleromter(boolean state)
	{
		filterAccel = state;
	}

	/**
	 * Turning the compass off also stops declination from being applied, both to the azimuth and
	 * to accelQuat.
	 */
	public void useCompass(boolean state)
	{
		useCompass = state;
	}

	public void useGyro(boolean state) 
	{
		this.useGyro = state;
	}

	public void useAccel(boolean state) 
	{
		this.useAccel = state;
	}

	public void useCorrectGeomagneticDeclination(boolean state) {
		this.useCorrectGeomagneticDeclination = state;
	}

	/**
	 * Duplicates are kept, so a listener added twice is notified twice; remove drops one
	 * occurrence.
	 */
	public void addOrientationListener(InertialListener l) 
	{
		listenersOrientation.add(l);
		listenersOrienList = listenersOrientation.toArray();
	}

	public void removeOrientationListener(InertialListener l) {
		listenersOrientation.remove(l);
		listenersOrienList = listenersOrientation.toArray();
	}

	/**
	 * Builds one event holding currentQuatOrientation and currentHprOrientation and passes it to
	 * each listener in the snapshot; the loop counter is the field i.
	 */
	private void fireOrientationUpdateListener()
	{
		InertialEvent orientationEvent = new InertialEvent(this);
		orientationEvent.setQuaternion(currentQuatOrientation);
		orientationEvent.setOrientation(currentHprOrientation);
		for( i = 0 ; i < listenersOrientation.size() ; i++ ) {
			((InertialListener)listenersOrienList[ i ]).updateOrientation(orientationEvent);
		}
	}

	@SuppressWarnings("unused")
	private void fireScreenPositionUpdateListener(int screenPosition)
	{
		ScreenPosition screenPositionEvent = new ScreenPosition(this, screenPosition);
		for( i = 0 ; i < listenersOrientation.size() ; i++ ) {
			((InertialListener)listenersOrienList[ i ]).updateScreenPosition(screenPositionEvent);
		}
	}

	public void updateGeomagneticDeclination(double latitude, double longitude, double altitude)
	{
		// Uses the current time for the field model; coordinates are narrowed to float, and
		// GeomagneticField expects the altitude in metres.
		GeomagneticField geomagneticField = new GeomagneticField((float)latitude, (float)longitude, (float)altitude, System.currentTimeMillis());
		if(geomagneticField != null)
		{
			geomagneticDeclination = geomagneticField.getDeclination();
			geomagneticDeclinationQuat = new Quaternion();
			// The same declination drives both the azimuth offset in setCurrentHprOrientation and
			// this quaternion used in the accelerometer path. The declination is east (clockwise)
			// positive and setEulerAngle turns the other way about the vertical, hence the minus.
			geomagneticDeclinationQuat.setEulerAngle(-geomagneticDeclination, 0f, 0f);
		}
	}

	/**
	 * Applied in the order added to the accelerometer quaternion, once filterAcceleromter(true)
	 * has been called.
	 */
	private ArrayList<OrientationFilter<?>> filters = new ArrayList<OrientationFilter<?>>();

	public void addOrientationFilter(OrientationFilter<?> filter)
	{
		filters.add(filter);
	}

	public void removeOrientationFilter(OrientationFilter<?> filter)
	{
		filters.remove(filter);
	}

	/**
	 * naturalScreenOrientation is compared only with ORIENTATION_PHONE_LANDSCAPE and with the
	 * literal 1, which stands for portrait.
	 */
	public static final int ORIENTATION_PHONE_LANDSCAPE = 0;
	public static final int ORIENTATION_PHONE_LANDSCAPE_TURNED_BACK = 1;
	public static final int ORIENTATION_PHONE_PORTRAIT = 2;
	public static final int ORIENTATION_PHONE_PORTRAIT_TURNED_BACK = 3;

	/**
	 * Reports the requested setting, not whether a gyroscope exists, which hasGyro tracks
	 * separately.
	 */
	public boolean usesGyro() 
	{
		return useGyro;
	}

	public boolean usesAccelerometer()
	{
		return useAccel;
	}

	public boolean usesCorrectGeomagneticDeclination() 
	{
		return useCorrectGeomagneticDeclination;
	}
}
