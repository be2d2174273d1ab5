package com.selrifen.outdoorar.api;

import android.content.Context;
import android.location.Location;

import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.androidar.viewcomponents.MapViewComponent;
import com.selrifen.outdoorar.data.OADataManager;

/**
 * The map of the data manager's scenes, with the user's position, accuracy and bearing from the
 * sensor manager (the platform's compass icon marks the user).
 */
public class OAMapViewComponent extends MapViewComponent {

	public OAMapViewComponent(Context context, String mapApiKey, OADataManager dataManager,
			OASensorManager sensorManager, OAIconSource iconSource) {
		super(context, mapApiKey, iconSource, false, 0, android.R.drawable.ic_menu_compass);

		usePOIs(dataManager.getScenes());

		sensorManager.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_ORIENTATION) {
					setUserBearing(event.getOrientation()[0]);
				} else {
					Location location = event.getPosition();
					setUserPosition(location.getLatitude(), location.getLongitude());
					setUserAccuracy(location.getAccuracy());
				}
			}
		});
	}
}
