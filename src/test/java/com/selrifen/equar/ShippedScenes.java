package com.selrifen.equar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app's shipped scenes, loaded as the splash loads them, and the host's GPS fixes. */
final class ShippedScenes {

	private ShippedScenes() {
	}

	/** The database made and the scenes read afresh, nothing playing. */
	static DataManager load() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		new DataBaseHelper(app).createDataBase(true);
		DataManager.setApplicationContext(app);
		ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
		audio_singleton.getInstance().onDestroy();
		audio_singleton.getInstance().isPlaying = false;
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return DataManager.getInstance();
	}

	static void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
