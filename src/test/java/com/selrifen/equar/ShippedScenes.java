package com.selrifen.equar;

import android.content.Context;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app's shipped scenes, loaded as the splash loads them, on a phone with Wifi and GPS on. */
final class ShippedScenes {

	private ShippedScenes() {
	}

	/** The database made and the scenes read afresh, nothing playing. */
	static DataManager load() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		new DataBaseHelper(app).createDataBase(true);
		DataManager.setApplicationContext(app);
		unload();
		audio_singleton.getInstance().onDestroy();
		audio_singleton.getInstance().clipStarted = false;
		Device.set(true, true);
		return DataManager.getInstance();
	}

	/** Leaves no changed scene order or filter to the next test: a new DataManager is read. */
	static void unload() {
		ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
	}
}
