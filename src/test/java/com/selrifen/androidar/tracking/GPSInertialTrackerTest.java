/*
 * Drives GPSInertialTracker through Robolectric's SensorManager and LocationManager shadows.
 * Simulated GPS fixes and repeated accelerometer and magnetometer readings reach one
 * TrackerListener, which sorts location events from orientation events. Setup follows app start:
 * register both sensors, enable GPS, build the tracker, add the listener, then resume. The tests
 * cover azimuth with and without magnetic declination, a spoof filter replacing fixes, and pause
 * and resume dropping and restoring registrations.
 */
package com.selrifen.androidar.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.selrifen.androidar.sensors.gps.filters.GPSFilterSpoofed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GPSInertialTrackerTest {
	/**
	 * The fixed test position; declination() is computed for the same point.
	 */
	private static final double LAT = -43.533142, LON = 172.633726;
	// Device upright in portrait, screen to the user; world field 22 north, 42 down.
	private static final float[] UPRIGHT = {0, 9.81f, 0};
	/**
	 * Field vectors in device axes: down is -y for the 42, and the 22 northward part lies along -z
	 * when the back faces north, -x when facing east and +z when facing south.
	 */
	private static final float[] FACING_NORTH = {0, -42, -22};
	private static final float[] FACING_EAST = {-22, -42, 0};
	private static final float[] FACING_SOUTH = {0, -42, 22};

	private SensorManager sensors;
	private LocationManager locations;
	private Sensor accel, mag;
	private GPSInertialTracker tracker;
	/**
	 * State written by the listener: every location event, plus the count, azimuth and position of
	 * the latest orientation event.
	 */
	private List<Location> fixes = new ArrayList<Location>();
	private int orientations;
	private float azimuth;
	private Location orientationLocation;

	@Before
	public void startAsTheAppDoes() {
		Context context = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(mag);
		locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		tracker = new GPSInertialTracker(context, true);
		tracker.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent e) {
				// Any event type other than a location is counted as an orientation update.
				if (e.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
					fixes.add(e.getPosition());
				} else {
					orientations++;
					azimuth = e.getOrientation()[0];
					orientationLocation = e.getPosition();
				}
			}
		});
		tracker.resume();
	}

	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(Sensor sensor, float[] values) {
		// Values are cloned so nothing that keeps or alters the event array can change the shared
		// constant arrays.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).setTimestamp(1).build(), sensor);
	}

	/** Holds the device still long enough for the low-pass filters to settle. */
	private void hold(float[] gravity, float[] field) {
		// Each round sends the magnetometer reading before the accelerometer reading; 60 rounds is
		// the settling time the filters get.
		for (int n = 0; n < 60; n++) {
			send(mag, field);
			send(accel, gravity);
		}
	}

	private static float declination() {
		// Declination is computed at sea level for the current time, in degrees, the same units as
		// the azimuth.
		return new GeomagneticField((float) LAT, (float) LON, 0, System.currentTimeMillis()).getDeclination();
	}

	@Test
	public void fixAndOrientationReachTheListenersAndASpoofReplacesTheFix() {
		fix(LAT, LON);
		assertEquals(1, fixes.size());
		assertEquals(LAT, fixes.get(0).getLatitude(), 1e-9);
		assertEquals(LON, fixes.get(0).getLongitude(), 1e-9);

		hold(UPRIGHT, FACING_NORTH);
		// With a fix known, facing north reads as the declination and facing east as 90 plus it,
		// within one degree.
		assertEquals(declination(), azimuth, 1);
		assertEquals(LAT, orientationLocation.getLatitude(), 1e-9);
		hold(UPRIGHT, FACING_EAST);
		assertEquals(90 + declination(), azimuth, 1);

		Location spoofAt = new Location("SPOOF_FILTER");
		spoofAt.setLatitude(-43.5);
		spoofAt.setLongitude(172.6);
		// Adding the filter replays the last fix as the second event, and the new fix is the
		// third; both come back spoofed.
		tracker.gpsManager.addGPSFilter(new GPSFilterSpoofed(spoofAt));
		fix(LAT + 0.01, LON);
		assertEquals(3, fixes.size());
		for (Location l : fixes.subList(1, 3)) {
			assertEquals(-43.5, l.getLatitude(), 1e-9);
			assertEquals(172.6, l.getLongitude(), 1e-9);
			assertEquals("GPS_SPOOF_FILTER", l.getProvider());
		}
	}

	@Test
	public void orientationWaitsForTheMagnetometerAndAddsDeclinationOnlyOnceAFixIsKnown() {
		// Accelerometer readings alone produce no orientation event.
		for (int n = 0; n < 5; n++)
			send(accel, UPRIGHT);
		assertEquals(0, orientations);

		hold(UPRIGHT, FACING_NORTH);
		// With no fix yet, no declination is added, so north reads 0.
		assertEquals(0, azimuth, 1);

		// South plus an eastern declination wraps into -180..180.
		fix(LAT, LON);
		hold(UPRIGHT, FACING_SOUTH);
		// South is 180; an eastern declination pushes it past 180, so 360 is taken off: a
		// declination of 20 would give 200, reported as -160.
		assertEquals(180 + declination() - 360, azimuth, 1);
	}

	@Test
	public void pauseUnregistersAndResumeRegistersAgain() {
		tracker.pause();
		// Pausing leaves no sensor or location listeners, so the fix and readings below reach
		// nobody.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		fix(LAT, LON);
		hold(UPRIGHT, FACING_NORTH);
		assertEquals(0, fixes.size());
		assertEquals(0, orientations);

		tracker.resume();
		// Resuming registers two sensor listeners again, and fixes and orientations flow once
		// more.
		assertEquals(2, shadowOf(sensors).getListeners().size());
		fix(LAT, LON);
		hold(UPRIGHT, FACING_NORTH);
		assertEquals(1, fixes.size());
		assertTrue(orientations > 0);
	}
}
