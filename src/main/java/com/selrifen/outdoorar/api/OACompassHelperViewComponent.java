/*
 * Wires a compass view to the scenes and the sensor manager: the scenes' GPS positions are loaded
 * once, then each orientation event turns the compass and every other event moves the user's
 * position used for distances and bearings, redrawing either way.
 */
package com.selrifen.outdoorar.api;

import android.content.Context;

import com.selrifen.androidar.data.PointsOfInterest;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.androidar.viewcomponents.helpers.CompassHelperViewComponent;
import com.selrifen.outdoorar.data.OADataManager;

/**
 * The compass of the AR view over the data manager's scenes, turned by the sensor manager's
 * orientation; each location fix updates the scenes' distances and bearings from the user.
 */
public class OACompassHelperViewComponent extends CompassHelperViewComponent {

	private PointsOfInterest pointsOfInterest = new PointsOfInterest();

	public OACompassHelperViewComponent(OASensorManager sensorManager, OADataManager dataManager, Context context,
			int sizeCompassPercentageWidthScreen, boolean showTextSceneSelected, boolean showIcon3DSceneSelected,
			int widthScreenPhoneLandscapeMode, int heightScreenPhoneLandscapeMode, int changePositionX,
			int changePositionY, boolean arrowsTop) {
		super(context, sizeCompassPercentageWidthScreen, showTextSceneSelected, showIcon3DSceneSelected,
				widthScreenPhoneLandscapeMode, heightScreenPhoneLandscapeMode, changePositionX, changePositionY,
				arrowsTop);

		pointsOfInterest.loadGPSPositionObjects(dataManager.getScenes());
		// Hands the loaded scenes to the compass before this listener can deliver any fix.
		updatePostionObject(pointsOfInterest);

		sensorManager.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_ORIENTATION) {
					setOrientation(event.getOrientation());
				} else {
					// Any event type other than orientation is treated as a location fix.
					pointsOfInterest.updatePostionObjects(event.getPosition().getLatitude(),
							event.getPosition().getLongitude());
				}
				// postInvalidate queues the redraw, so it works off the UI thread as well.
				postInvalidate();
			}
		});
	}
}
