/*
 * Holds two views, shows the high one first, and swaps them once the device stays tilted past a
 * threshold long enough. A tracker listener writes the scaled tilt into angle. A background
 * TiltWatcher polls it every 100 ms, advancing a two-stage state in isHigh, isChanging and
 * changeProgress, and its onProgressUpdate swaps the views on the UI thread once changeProgress
 * passes switchTime. The watcher starts in the constructor.
 */
package com.selrifen.outdoorar.preliminary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.androidar.viewcomponents.ViewComponent;
import com.selrifen.outdoorar.api.OASensorManager;

public class OATiltViewComponent extends ViewComponent {

	private View highView;
	private View lowView = null;

	private OASensorManager sensorManager = null;

	private boolean isHigh = true;
	private TiltWatcher tiltWatcher;
	private boolean isChanging = false;
	private OATiltViewProgressComponent progressDisplay;
	private float changeProgress = 0;
	/**
	 * Second orientation value divided by 90, so 81 gives 0.9; written by the sensor listener and
	 * read by the watcher thread.
	 */
	private double angle = 0;
	/**
	 * Progress a held tilt must exceed to swap; each 100 ms tick adds 0.1, so 1.0 takes about ten
	 * ticks.
	 */
	private double switchTime;

	public OATiltViewComponent(Context context, View highView, View lowView,
			Drawable highIcon, Drawable lowIcon, double switchTime,
			OASensorManager sensorManager) {
		super(context);
		this.highView = highView;
		this.lowView = lowView;
		this.switchTime = switchTime;
		this.sensorManager = sensorManager;

		sensorManager.addSensorListener(new TiltTrackerListener());

		this.addView(this.highView);
		this.addView(this.lowView);

		this.lowView.setVisibility(View.INVISIBLE);

		tiltWatcher = new TiltWatcher();
		tiltWatcher.resume();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void instantSwitch(float angle) {
		if (angle > 0.3) {
			highView.setVisibility(View.VISIBLE);
			lowView.setVisibility(View.INVISIBLE);
		} else {
			highView.setVisibility(View.INVISIBLE);
			lowView.setVisibility(View.VISIBLE);
		}
	}

	private void switchViews() {
		isHigh = !isHigh;

		if (isHigh) {
			highView.setVisibility(View.VISIBLE);
			lowView.setVisibility(View.INVISIBLE);
		} else {
			highView.setVisibility(View.INVISIBLE);
			lowView.setVisibility(View.VISIBLE);
		}
		Log.d("Map", "CHANGE");
	}

	public void pause() {
		if (tiltWatcher != null)
		{
			tiltWatcher.stop();
			tiltWatcher = null;
		}
	}

	public void resume() {
		// An AsyncTask can only be executed once, so a stopped watcher is replaced
		if (tiltWatcher == null)
			tiltWatcher = new TiltWatcher();
		tiltWatcher.resume();
	}

	private class TiltTrackerListener implements TrackerListener {
		private GeoCoords bufferCoords = new GeoCoords();

		private GeoCoords origin = new GeoCoords();

		@Override
		public void updatePose(TrackerEvent event) {

			if (event.getEventType() == TrackerEvent.EVENT_SENSOR_ORIENTATION) {
				float[] orientation = event.getOrientation();
				OATiltViewComponent.this.angle = orientation[1] / 90.0;
			}
		}
	}

	private class TiltWatcher extends AsyncTask<Void, Void, Void> {

		boolean run;

		@Override
		protected Void doInBackground(Void... arg0) {

			while (run) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// While high, a value above 0.9 arms a change, and each later tick above 0.7 adds
				// 0.1; dropping to 0.7 or below disarms and clears the progress. The gap between
				// the two thresholds keeps small wobbles from resetting a held tilt.
				if (isHigh) {
					if (isChanging) {
						if (angle > 0.7) {
							changeProgress += 0.1;
						} else {
							isChanging = false;
							changeProgress = 0;
						}
					} else {
						if (angle > 0.9) {
							isChanging = true;
						}
					}
				} else {
					// Mirror of the high case: below 0.1 arms, and below 0.3 keeps accumulating.
					if (isChanging) {
						if (angle < 0.3) {
							changeProgress += 0.1;
						} else {
							isChanging = false;
							changeProgress = 0;
						}
					} else {
						if (angle < 0.1) {
							isChanging = true;
						}
					}
				}

				this.publishProgress();
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Void... params) {
			// Runs on the UI thread, so the visibility change happens there; clearing progress and
			// the armed flag makes the next direction start from its arming threshold.
			if (changeProgress > switchTime) {
				changeProgress = 0;
				isChanging = false;
				switchViews();
			}
		}

		public void stop() {
			this.run = false;
		}

		public void resume() {
			if (!run) {
				// set before the task starts, so a resume or stop that comes while it waits holds;
				// the endless loop gets a pool thread, leaving the app's serial queue free
				run = true;
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

}
