/*
 * Checks under Robolectric that OATiltComponent shows its map when the phone lies flat and its AR
 * view when it is held up, using fake accelerometer and magnetic sensors. The test registers the
 * sensors, builds the activity and takes both views from its layout. A separate
 * OATiltViewComponent, fed by its own OASensorManager, must switch its two plain views with the
 * same poses. holdUntil repeats one pose until the views match.
 */
package com.selrifen.outdoorar.preliminary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.androidar.viewcomponents.ARViewComponent;
import com.selrifen.androidar.viewcomponents.MapViewComponent;
import com.selrifen.outdoorar.api.OASensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class OATiltComponentTest {
	// the pitch is 0 held up on its side (right edge up, the screen's landscape), 90 lying flat;
	// the world's field 22 north, 42 down
	private static final float[] UPRIGHT = {9.81f, 0, 0}, UPRIGHT_FIELD = {-42, 0, -22};
	/**
	 * Each pose pairs a gravity reading with a field reading in the device's x, y, z axes; flat
	 * puts all of gravity on z.
	 */
	private static final float[] FLAT = {0, 0, 9.81f}, FLAT_FIELD = {0, 22, -42};

	private SensorManager sensors;
	private Sensor accel, mag;

	private void send(Sensor sensor, float[] values) {
		// Each event gets a copy of the values, so no listener is handed the shared constant
		// arrays.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).setTimestamp(1).build(), sensor);
	}

	/** Holds the phone so until the shown view is the one wanted (the switch takes a second held). */
	private void holdUntil(float[] gravity, float[] field, View shown, View hidden) throws Exception {
		// At most 100 rounds of at least 50 ms each; the loop stops early once both visibilities
		// are as wanted.
		for (int i = 0; i < 100 && !(shown.getVisibility() == View.VISIBLE && hidden.getVisibility() == View.INVISIBLE); i++) {
			for (int n = 0; n < 10; n++) {
				send(mag, field);
				send(accel, gravity);
			}
			// Real time must pass for the pose to count as held; idling the main looper then runs
			// any work posted to it.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Asserting after the loop makes a timeout fail with the visibility actually reached.
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(View.INVISIBLE, hidden.getVisibility());
	}

	@Test
	public void theMapShowsWithThePhoneDownAndTheARViewWithItUp() throws Exception {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(mag);

		// the view angles a device's camera reports
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("horizontal-view-angle", "60");
		parameters.set("vertical-view-angle", "40");
		camera.setParameters(parameters);
		camera.release();

		ActivityController<OATiltComponent> controller = Robolectric.buildActivity(OATiltComponent.class).setup();
		ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		ARViewComponent ar = (ARViewComponent) layout.getChildAt(0);
		MapViewComponent map = (MapViewComponent) layout.getChildAt(1);
		// the tilt controller starts held up: the AR view shows
		assertEquals(View.VISIBLE, ar.getVisibility());
		assertEquals(View.INVISIBLE, map.getVisibility());
		// a tilt view beside it, resumed as soon as it is made, switches along with it
		OASensorManager tiltSensors = new OASensorManager(controller.get(), true);
		tiltSensors.resume();
		View high = new View(controller.get()), low = new View(controller.get());
		OATiltViewComponent tilt = new OATiltViewComponent(controller.get(), high, low, null, null, 1.0, tiltSensors);
		try {
			tilt.resume();
			holdUntil(FLAT, FLAT_FIELD, map, ar);
			// The plain views are checked after the map, with the phone still held flat.
			holdUntil(FLAT, FLAT_FIELD, low, high);
			holdUntil(UPRIGHT, UPRIGHT_FIELD, ar, map);
		} finally {
			// Pauses in the reverse order of resuming, even when an assertion fails.
			tilt.pause();
			tiltSensors.pause();
			controller.pause();
		}
	}
}
