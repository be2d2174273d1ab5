package com.selrifen.equar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.outdoorar.api.OAARVRViewComponent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part of a phone under Robolectric: Wifi and GPS switched on or off, a back camera
 * reporting its view angles (the shadow camera has none), an accelerometer and a compass, GPS
 * fixes, and the display driving the GL renderer's frames.
 */
public class Device {

	/** Held upright in portrait, facing north (a field of 22 north, 42 down). */
	public static final float[] UPRIGHT = {0, 9.81f, 0};
	public static final float[] FACING_NORTH = {0, -42, -22};
	/** Held up on its side in landscape, right edge up, as the AR views are held; facing north. */
	public static final float[] ON_ITS_SIDE = {9.81f, 0, 0};
	public static final float[] ON_ITS_SIDE_FACING_NORTH = {-42, 0, -22};

	private static Sensor accelerometer, compass;

	public static void set(boolean wifi, boolean gps) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);

		// Every later open of camera 0 shares these parameters.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("horizontal-view-angle", "54.8");
		parameters.set("vertical-view-angle", "42.5");
		camera.setParameters(parameters);
		camera.release();

		SensorManager sensors = sensors();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(compass);
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	public static void fix(String provider, double lat, double lon, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		shadowOf(locations()).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the phone still long enough for the sensors' filters to settle. */
	public static void hold(float[] gravity, float[] field) {
		for (int n = 0; n < 60; n++) {
			send(compass, field);
			send(accelerometer, gravity);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(Sensor sensor, float[] values) {
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).setTimestamp(1).build(), sensor);
	}

	/** The window's GL surface, as the display creates it. */
	public static Data3DRenderer showSurface(View root) {
		OAARVRViewComponent world = find(root, OAARVRViewComponent.class);
		Data3DRenderer renderer = world.getRenderingSurface();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, root.getWidth(), root.getHeight());
		return renderer;
	}

	/** A (non-GL) surface, as the display creates it: its holder's callbacks hear of it. */
	public static void createSurface(SurfaceView surface) {
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
	}

	/** Frames, as the display asks for them, for a while. */
	public static void drawFrames(GLSurfaceView.Renderer renderer, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
