/*
 * Builds a screen with a satellite map stacked over an AR scene view in one RelativeLayout, both
 * fed by one sensor manager and one data manager. An OAViewTiltController on the same sensor
 * manager flips which view is visible as the device is raised or lowered. Pause and resume forward
 * to the sensors, the controller and the AR views, and the controller's watcher only starts once
 * onResume calls its resume.
 */
package com.selrifen.outdoorar.preliminary;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.selrifen.androidar.components.MapComponent;
import com.selrifen.androidar.viewcomponents.ARViewComponent;
import com.selrifen.androidar.viewcomponents.MapViewComponent;
import com.selrifen.outdoorar.api.OAARVRViewComponent;
import com.selrifen.outdoorar.api.OAIconSource;
import com.selrifen.outdoorar.api.OAMapViewComponent;
import com.selrifen.outdoorar.api.OASensorManager;
import com.selrifen.outdoorar.data.OADataManager;

public class OATiltComponent extends MapComponent {

	MapViewComponent mapView;
	OAARVRViewComponent VWVRView;
	OATiltViewComponent tiltView;
	private ARViewComponent arViewComponent;

	private OASensorManager sensorManager;
	private OADataManager dataManager;
	private OAViewTiltController tiltController;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sensorManager = new OASensorManager(this, true);
		dataManager = new OADataManager();

		// Looks the key up by resource name at run time; if no string named map_api_key exists,
		// getIdentifier yields 0 and getString throws Resources.NotFoundException.
		String apiKey = getResources().getString(
				getResources().getIdentifier("map_api_key", "string",
						this.getPackageName()));

		mapView = new OAMapViewComponent(this, apiKey, dataManager,
				sensorManager, new OAIconSource(dataManager));
		mapView.setSatellite(true);

		VWVRView = new OAARVRViewComponent(this, dataManager, sensorManager);
		VWVRView.setGridVisible(true);

		arViewComponent = new ARViewComponent(this);
		arViewComponent.setSceneView(VWVRView);

		RelativeLayout displayLayout = new RelativeLayout(this);

		displayLayout.addView(arViewComponent);
		displayLayout.addView(mapView);
		// The tilt controller starts held up: the AR view shows first
		mapView.setVisibility(View.INVISIBLE);

		// Holding the phone up shows the AR view, tilting it down shows the map
		tiltController = new OAViewTiltController(1.0,
				sensorManager);
		tiltController
				.addListener(new OAViewTiltController.ViewTiltListener() {
					@Override
					public void onTiltUpdate(
							OAViewTiltController.ViewTiltListener.Orientation orientation) {
						// HIGH shows the AR view and LOW shows the map. The controller is built
						// with switchTime 1.0, so a tilt has to be held for about ten 100 ms
						// ticks, roughly a second, before this fires.
						if (orientation == OAViewTiltController.ViewTiltListener.Orientation.HIGH) {
							mapView.setVisibility(View.INVISIBLE);
							arViewComponent.setVisibility(View.VISIBLE);
						} else if (orientation == OAViewTiltController.ViewTiltListener.Orientation.LOW) {
							mapView.setVisibility(View.VISIBLE);
							arViewComponent.setVisibility(View.INVISIBLE);
						}
					}
				});

		this.setContentView(displayLayout);
	}

	@Override
	protected void onPause() {
		super.onPause();

		sensorManager.pause();
		tiltController.pause();
		VWVRView.onPause();
		arViewComponent.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		sensorManager.resume();
		tiltController.resume();
		VWVRView.onResume();
		arViewComponent.onResume();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

}
