/*
 * Tests the outdoor AR API on its own: the data manager, the sensor manager and the world and
 * compass views. Before each test, accelerometer and magnetometer shadows are registered, GPS is
 * enabled, two scenes are added at the same point, and an OASensorManager is created and resumed.
 * fix() feeds GPS locations and hold() feeds repeated sensor readings through Robolectric's
 * shadows. draw() calls the renderer's onDrawFrame on the test thread, so frames advance only when
 * a test asks. Each view a test builds reads location and orientation from the shared
 * sensorManager, so a fix or hold moves the view's camera.
 */
package com.selrifen.outdoorar.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.SceneLocation;
import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.loader.MTLOBJLoader;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.sensors.gps.filters.GPSFilterSpoofed;
import com.selrifen.androidar.sensors.inertial.filters.OrientationFilter;
import com.selrifen.androidar.viewcomponents.ARViewComponent;
import com.selrifen.outdoorar.data.OADataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The API as the app joins it: a data manager with a scene that has the test box model
 * (src/test/assets/models/box) 100 m north of the user and one without a model, the sensor
 * manager fed through the shadows, and the world view drawn as the GL surface drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class OutdoorARTest {
	/**
	 * NORTH_100M is LAT plus 0.0009 degrees; at about 111 km per degree that is 100 m north.
	 */
	private static final double LAT = -43.5331, LON = 172.6337, NORTH_100M = -43.5322;
	// Device upright in portrait, screen to the user; world field 22 north, 42 down.
	private static final float[] UPRIGHT = { 0, 9.81f, 0 };
	/**
	 * Facing north with the screen to the user, the device's z axis points south, so the north
	 * component is on -z and down is -y.
	 */
	private static final float[] FACING_NORTH = { 0, -42, -22 };
	/**
	 * Facing east, north is to the device's left, on -x.
	 */
	private static final float[] FACING_EAST = { -22, -42, 0 };
	// Held in landscape, the way the AR view is held: the device's right edge up.
	private static final float[] LANDSCAPE = { 9.81f, 0, 0 };
	/**
	 * With the right edge up, the x axis points up, so gravity reads +x and down is -x; facing
	 * north puts north on -z, facing south on +z.
	 */
	private static final float[] LANDSCAPE_NORTH = { -42, 0, -22 };
	private static final float[] LANDSCAPE_SOUTH = { -42, 0, 22 };

	private Context context = RuntimeEnvironment.getApplication();
	private SensorManager sensors;
	private LocationManager locations;
	private Sensor accel, mag;
	private OADataManager dataManager = new OADataManager("models");
	private OASensorManager sensorManager;

	@Before
	public void startAsTheAppDoes() {
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The sensors are added before OASensorManager is created and resumed; the gyro test
		// likewise adds its gyroscope before making a second manager.
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(mag);
		locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		SceneLocation at = new SceneLocation();
		at.setLatitude(NORTH_100M);
		at.setLongitude(LON);
		// Scene 1 carries the box model; scene 2, at the same point, has none.
		SceneData withModel = new SceneData(at, 1, "boxscene", "", "");
		ModelData model = new ModelData();
		model.id = "box";
		withModel.models.add(model);
		dataManager.addScene(new OAScene(withModel));
		dataManager.addScene(new OAScene(new SceneData(at, 2, "plain", "", "")));

		sensorManager = new OASensorManager(context, true);
		sensorManager.resume();
	}

	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix is stamped with the current time; idling the looper delivers the listener
		// callbacks.
		l.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the device still long enough for the low-pass filters to settle. */
	private void hold(float[] gravity, float[] field) {
		// Sixty magnetometer and accelerometer pairs, enough for the filters to settle at the held
		// pose.
		for (int n = 0; n < 60; n++) {
			send(mag, field);
			send(accel, gravity);
		}
	}

	private void send(Sensor sensor, float[] values) {
		// Each event gets a copy of the array, so a listener that changes its values leaves the
		// constants intact.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).setTimestamp(1).build(),
				sensor);
	}

	private static float declination() {
		// Declination in degrees, east positive, for the test point today; it changes over the
		// years, so the expected values are worked out at run time.
		return new GeomagneticField((float) LAT, (float) LON, 0, System.currentTimeMillis()).getDeclination();
	}

	private static void draw(Data3DRenderer renderer, int frames) {
		for (int i = 0; i < frames; i++) {
			renderer.onDrawFrame(null);
		}
	}

	@Test
	public void worldViewShowsTheAddedSceneTurnsWithTheDeviceAndHandsOnATouch() {
		// Assets and the model file name are set before any view starts loading.
		MTLOBJLoader.loadFromLocalAssets(context);
		LoadingThread.setModelFileName("model.msh");
		OAARVRViewComponent view = new OAARVRViewComponent(context, dataManager, sensorManager);
		SceneGraph graph = view.getSceneGraph();
		graph.addLight(new Light(0, 100, 0, 1));
		view.setGridVisible(true);
		final List<TouchEvent> touches = new ArrayList<TouchEvent>();
		view.addTouchListener(new TouchListener() {
			@Override
			public void touched(TouchEvent e) {
				touches.add(e);
			}
		});
		// The field of view comes from the device camera.
		android.hardware.Camera deviceCamera = android.hardware.Camera.open();
		android.hardware.Camera.Parameters p = deviceCamera.getParameters();
		p.set("horizontal-view-angle", "54.8");
		p.set("vertical-view-angle", "42.5");
		deviceCamera.setParameters(p);
		deviceCamera.release();
		new ARViewComponent(context).setSceneView(view);
		assertEquals(54.8f, graph.getCamera().getHorizontalFovAngle(), 0);
		assertEquals(42.5f, graph.getCamera().getVerticalFovAngle(), 0);

		Data3DRenderer renderer = view.getRenderingSurface();
		// The surface is created and sized to 640 x 480 before the first frame.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 640, 480);
		draw(renderer, 1);
		// A frame alone does not initialise the view; after startLoading the next frame does.
		assertFalse(view.initialised());
		view.startLoading();
		draw(renderer, 1);
		assertTrue(view.initialised());

		fix(LAT, LON);
		hold(LANDSCAPE, LANDSCAPE_NORTH);
		assertEquals(LAT, graph.getCamera().getGeoLocation().getLatitude(), 1e-9);
		OAScene scene = dataManager.getScenes().get(0);
		graph.addSceneToNodeTree(scene);
		// The scene's node may take many frames to appear; the 20 s wall-clock limit ends the loop
		// if it never does.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !graph.getSceneGraphAsDOT().contains("boxscene")) {
			draw(renderer, 1);
		}
		draw(renderer, 4);
		String dot = graph.getSceneGraphAsDOT();
		// In the regex, \\\\ in the Java source matches a literal backslash in the DOT text, so
		// \\n here is the two characters backslash and n between the node name and its state.
		assertTrue(dot, dot.matches("(?s).*LODNode\\d+_boxscene\\\\nNode State : ENABLED.*"));
		assertTrue(dot, dot.contains("_grid"));
		// Facing magnetic north, the box (true north) is ahead, off to the left by the declination
		// (eye space looks along -z); turned south it is behind.
		double declination = Math.toRadians(declination());
		Vector3f seen = scene.getAssociatedLOD().getScreenSpacePosition();
		assertEquals(-100 * Math.sin(declination), seen.getX(), 2);
		assertEquals(-100 * Math.cos(declination), seen.getZ(), 2);
		// The same seen vector is read again without refetching, so this relies on the LOD
		// updating that object in place; facing south, z turns positive and the box is behind.
		hold(LANDSCAPE, LANDSCAPE_SOUTH);
		draw(renderer, 4);
		assertEquals(100 * Math.cos(declination), seen.getZ(), 2);

		// A touch reaches the scene graph; the pixel read back (none on this host) says no scene.
		view.layout(0, 0, 640, 480);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 100, 0));
		draw(renderer, 3);
		assertEquals(1, touches.size());
		assertNull(touches.get(0).getScene());

		// Turning the grid off removes its _grid node from the graph.
		view.setGridVisible(false);
		assertFalse(graph.getSceneGraphAsDOT().contains("_grid"));
	}

	@Test
	public void compassListsTheScenesWithModelsAndFollowsLocationAndBearing() {
		OACompassHelperViewComponent compass = new OACompassHelperViewComponent(sensorManager, dataManager, context,
				18, true, true, 800, 480, 0, -110, false);
		// Scenes are chosen by id string; scene 2 has no model, so the compass cannot select it.
		assertFalse(compass.selectScene("2"));
		assertTrue(compass.selectScene("1"));
		fix(LAT, LON);
		assertEquals(100, compass.getObjectCurrentlyDisplayed_InInformationBar().getDistanceFromUser(), 2);
		// Moving the user 0.0009 degrees south doubles the distance to the box, from 100 m to 200
		// m.
		fix(LAT - 0.0009, LON);
		assertEquals(200, compass.getObjectCurrentlyDisplayed_InInformationBar().getDistanceFromUser(), 2);
		hold(UPRIGHT, FACING_EAST);
		// Facing magnetic east, the true bearing is 90 plus the declination, within 1 degree.
		assertEquals(90 + declination(), compass.getBearing(), 1);
	}

	@Test
	public void sceneListIsSharedAndFiltersPassThroughToTheWorldView() {
		List<OAScene> scenes = dataManager.getScenes();
		dataManager.addScene(new OAScene(new SceneData()));
		// The same list object comes back after an add, and the cast relies on it being an
		// ArrayList; 3 is the two scenes from setup plus this one.
		assertSame(scenes, dataManager.getScenes());
		assertEquals(3, ((ArrayList<OAScene>) scenes).size());

		OAARVRViewComponent view = new OAARVRViewComponent(context, dataManager, sensorManager);
		Location spoofAt = new Location("SPOOF_FILTER");
		spoofAt.setLatitude(-43.5);
		spoofAt.setLongitude(172.6);
		GPSFilterSpoofed spoof = new GPSFilterSpoofed(spoofAt);
		fix(LAT, LON);
		// While the spoofed filter is added, the camera sits at its location; removing it returns
		// the camera to the last real fix.
		sensorManager.addGPSFilter(spoof);
		assertEquals(-43.5, view.getSceneGraph().getCamera().getGeoLocation().getLatitude(), 1e-9);
		sensorManager.removeGPSFilter(spoof);
		assertEquals(LAT, view.getSceneGraph().getCamera().getGeoLocation().getLatitude(), 1e-9);

		// An inertial filter turns the camera only once the accurate accelerometer is in use.
		final Quaternion turned = new Quaternion();
		// (0, 0, 0.6, 0.8) is a unit quaternion, since 0.36 + 0.64 = 1, turning about z by 2 acos
		// 0.8, about 73.7 degrees.
		turned.setZ(0.6f);
		turned.setW(0.8f);
		sensorManager.addInertialFilter(new Fixed(turned));
		hold(UPRIGHT, FACING_NORTH);
		// Before useAccurateAccelerometer the camera's z is not -0.6, so the filter has no effect
		// yet.
		assertTrue(Math.abs(view.getSceneGraph().getCamera().getRotationQuat().getZ() + 0.6f) > 0.01);
		sensorManager.useAccurateAccelerometer();
		hold(UPRIGHT, FACING_NORTH);
		// Afterwards z comes out negated and w unchanged, the conjugate of the filter's
		// quaternion.
		assertEquals(-0.6f, view.getSceneGraph().getCamera().getRotationQuat().getZ(), 1e-6);
		assertEquals(0.8f, view.getSceneGraph().getCamera().getRotationQuat().getW(), 1e-6);
	}

	@Test
	public void gyroTurnsTheCameraTheWayTheAccelerometerDoes() {
		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).addSensor(gyro);
		// A new manager is made after the gyroscope is added, so this one uses it.
		OASensorManager withGyro = new OASensorManager(context, true);
		withGyro.resume();
		OAARVRViewComponent view = new OAARVRViewComponent(context, dataManager, withGyro);
		// Lying flat, screen up: gravity reads +z, north lies along +y, and down is -z.
		hold(new float[] { 0, 0, 9.81f }, new float[] { 0, 22, -42 });
		// Lying flat, top to the north, the top edge is lifted 90 degrees in 1 s about the device's
		// x axis: upright facing north, where the accelerometer path gives the camera x -0.71 (each
		// gyro step is pulled back towards the last accelerometer pose, lying flat).
		for (int n = 0; n <= 100; n++) {
			// 101 readings 10,000,000 ns (10 ms) apart span 1 s at pi/2 rad/s, a 90 degree turn;
			// -0.71 is -sin 45 degrees, but the test only asks for x below -0.2.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
					.setValues(new float[] { (float) (Math.PI / 2), 0, 0 }).setTimestamp(1 + n * 10000000L).build(), gyro);
		}
		assertTrue(view.getSceneGraph().getCamera().getRotationQuat().getX() < -0.2);
	}

	/**
	 * Returns the same quaternion whatever it is given, so any camera turn seen comes from this
	 * filter alone.
	 */
	private static class Fixed implements OrientationFilter<Fixed> {
		private final Quaternion q;

		Fixed(Quaternion q) {
			this.q = q;
		}

		@Override
		public Quaternion filterOrientationValues(Quaternion values) {
			return q;
		}
	}
}
