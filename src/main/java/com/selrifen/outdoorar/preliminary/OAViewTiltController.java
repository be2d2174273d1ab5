/*
 * Turns tilt readings into HIGH and LOW events for registered listeners. A tracker listener stores
 * the scaled tilt, and a TiltWatcher task polls it about every 100 ms. It arms a change past an
 * outer threshold and adds 0.1 per tick while the tilt stays past an inner one. Once the total
 * passes switchTime, onProgressUpdate flips isHigh on the UI thread and fires the new orientation.
 * The watcher is created in the constructor but runs only after resume is called.
 */
package com.selrifen.outdoorar.preliminary;

import android.os.AsyncTask;
import android.util.Log;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.outdoorar.api.OASensorManager;

import java.util.ArrayList;
import java.util.List;

public class OAViewTiltController {

	private boolean isHigh = true;
	private boolean isChanging = false;
	private float changeProgress = 0;
	/**
	 * Scaled tilt written by the sensor listener and read by the watcher thread.
	 */
	private double angle = 0;
	private double switchTime;
	private TiltWatcher tiltWatcher;
	private List<ViewTiltListener> tiltListeners;
	
	public OAViewTiltController(double switchTime, OASensorManager sensorManager)
	{
		tiltListeners = new ArrayList<OAViewTiltController.ViewTiltListener>();
		
		this.switchTime = switchTime;
		
		sensorManager.addSensorListener(new TiltTrackerListener());
		
		tiltWatcher = new TiltWatcher();
		
		
	}
	
	private void instantSwitch(float angle) {
		if (angle > 0.3) {
			fireTiltEvent(ViewTiltListener.Orientation.HIGH);
		} else {
			fireTiltEvent(ViewTiltListener.Orientation.LOW);
		}
	}

	private void switchViews() {
		isHigh = !isHigh;

		if (isHigh) {
			fireTiltEvent(ViewTiltListener.Orientation.HIGH);
		} else {
			fireTiltEvent(ViewTiltListener.Orientation.LOW);
		}
		Log.d("Map", "CHANGE");
	}

	/**
	 * Stopping lets the loop end after its current sleep. The reference is dropped because a
	 * finished task cannot run again, so resume builds a new one.
	 */
	public void pause() {
		if (tiltWatcher != null)
		{
			tiltWatcher.stop();
			tiltWatcher = null;
		}
	}

	public void resume() {
		if (tiltWatcher == null)
		{
			tiltWatcher = new TiltWatcher();
		}
		tiltWatcher.resume();
	}

	private class TiltTrackerListener implements TrackerListener {
		private GeoCoords bufferCoords = new GeoCoords();

		private GeoCoords origin = new GeoCoords();

		@Override
		public void updatePose(TrackerEvent event) {

			if (event.getEventType() == TrackerEvent.EVENT_SENSOR_ORIENTATION) {
				float[] orientation = event.getOrientation();
				OAViewTiltController.this.angle = orientation[1] / 90.0;
			}
		}
	}

	private class TiltWatcher extends AsyncTask<Void, Void, Void> {

		boolean run = false;

		@Override
		protected Void doInBackground(Void... arg0) {

			while (run) {
				// High: above 0.9 arms, and above 0.7 adds 0.1 per tick; low: below 0.1 arms, and
				// below 0.3 adds. Leaving the inner band disarms and clears progress; from high, a
				// tilt held at 0.8 keeps counting while 0.6 resets.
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
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Void... params) {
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
				// set before the task starts, so a stop that comes while it waits on the executor holds;
				// the endless loop gets a pool thread, leaving the app's serial queue free
				run = true;
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
 
	public void addListener(ViewTiltListener listener)
	{
		tiltListeners.add(listener);
	}
	
	public void removeListener(ViewTiltListener listener)
	{
		tiltListeners.remove(listener);
	}
	
	public void fireTiltEvent(ViewTiltListener.Orientation orientation)
	{
		// Listeners run on the UI thread when fired from onProgressUpdate; adding or removing one
		// inside onTiltUpdate would make this iteration throw ConcurrentModificationException.
		for(ViewTiltListener listener : tiltListeners)
		{
			listener.onTiltUpdate(orientation);
		}
	}
	
	public static interface ViewTiltListener
	{
		public void onTiltUpdate(Orientation orientation);
		
		public static enum Orientation
		{
			HIGH,
			LOW
		}
	}

}
