/*
 * Map component that adds an offline compass overlay, shown while the user's position is stale, in
 * place of the live compass. setUserPosition(Location) keeps the Location and stamps it with the
 * current time, while the constructor backdates the first one so the map starts in the Lost state.
 * A daemon timer runs checkUserLocation on the map's UI thread every 10 seconds; it compares the
 * fix's age with one minute and, only when the status flips, swaps compasses and, on Found,
 * recentres the map.
 */
package com.selrifen.equar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.selrifen.androidar.data.IconSource;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.viewcomponents.MapViewComponent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EquarMapViewComponent extends MapViewComponent {

	/**
	 * 10,000 ms between location checks.
	 */
	private static final long mUserLocationTimerPeriod = 10 * 1000; // Every 10 seconds

	/**
	 * 60,000 ms; a fix at least this old counts as Lost.
	 */
	private static final long mMaximumElapsedUserLocationUpdate = 1 * 60 * 1000; // One minute

	private static final String TAG = "EquarMap";
	
	private enum UserLocationStatus {
		Found,
		Lost
	}
	
	private Timer mUserLocationTimer;

	/**
	 * Starts as Lost, matching the backdated first fix and the offline compass added in the
	 * constructor.
	 */
	private UserLocationStatus mUserLocationStatus = UserLocationStatus.Lost;

	private MapView mapView;
	private OfflineGpsOverlay mOfflineGpsOverlay;
	private Context context;
	private Location lastUserLocation;

	public EquarMapViewComponent(Context context, String apiKey,
			IconSource iconSource, boolean showLabels,
			int borderId, int compassId,
			Location initialUserLocation) {
		super(context, apiKey, iconSource, showLabels, borderId,
				compassId);
		this.context = context;

		// Create the offline compass overlay
		Drawable compassImage = context.getResources().getDrawable(
				R.drawable.z_compass_offline);
		// Bounds from -32 to 32 centre the 64x64 image on the overlay's point.
		int xy = 32;
		compassImage.setBounds(new Rect(-xy, -xy, xy, xy));
		
		mOfflineGpsOverlay = new OfflineGpsOverlay(compassImage);
		mOfflineGpsOverlay.setHasBearing(true);

		this.mapView = this.getMapView();
		// The Location overload sets lastUserLocation, so initialUserLocation must not be null;
		// its time is changed on the caller's object.
		this.setUserPosition(initialUserLocation);
		// mark the initial location as outdated
		lastUserLocation.setTime(2 * 60 * 1000);

		// Must come after mapView is set, since the override adds the offline overlay to it.
		this.hideCompass();
	}
	
	@Override
	public void setUserPosition(GeoPoint pos) {
		// Keeps the offline overlay's point in step with the marker of the base component.
		mOfflineGpsOverlay.setPoint(pos);
		super.setUserPosition(pos);
	}
	/**
	 * Stores the given object itself and overwrites its time with now, so every call counts as a
	 * fresh fix.
	 */
	public void setUserPosition(Location location) {
		lastUserLocation = location;
		lastUserLocation.setTime(System.currentTimeMillis());
		this.setUserPosition(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void setUserBearing(float bearing) {
		mOfflineGpsOverlay.setBearing(bearing);
		super.setUserBearing(bearing);
	}
	
	@Override
	public void hideCompass() {
		this.showOfflineCompass();
		super.hideCompass();
	}
	
	@Override
	public void showCompass() {
		this.hideOfflineCompass();
		super.showCompass();
	}
	
	@Override
	public void usePOIs(List<? extends SceneData> pois) {
		super.usePOIs(pois);
	}

	public void showOfflineCompass() {
		// The contains check keeps the overlay from being added twice when hideCompass runs
		// repeatedly.
		if (!mapView.getOverlays().contains(mOfflineGpsOverlay)
				&& mOfflineGpsOverlay != null) {
			mapView.getOverlays().add(mOfflineGpsOverlay);
		}
	}

	public void hideOfflineCompass() {
		if (mapView.getOverlays().contains(mOfflineGpsOverlay)) {
			mapView.getOverlays().remove(mOfflineGpsOverlay);
		}
	}
		
	/**
	 * Lost swaps to the offline compass and moves the marker; Found swaps back to the live compass
	 * and centres the map on the fix.
	 */
	private void onUserLocationStatusChanged() {
		if (mUserLocationStatus == UserLocationStatus.Lost) {
			this.hideCompass();
			// Moves the marker without restamping the stale position's time.
			this.setUserPosition(lastUserLocation.getLatitude(), lastUserLocation.getLongitude());
		} else if (mUserLocationStatus == UserLocationStatus.Found) {
			double lat = lastUserLocation.getLatitude();
			double lon = lastUserLocation.getLongitude();
			this.showCompass();
			this.setCentre(lat, lon, true);
		} 
	}

	private UserLocationStatus getUserLocationStatus() {
		UserLocationStatus currentUserLocationStatus = UserLocationStatus.Lost;
		
		if (lastUserLocation != null) {

			// Example: a fix stamped 45,000 ms ago is Found, one stamped 70,000 ms ago is Lost;
			// the constructor's backdated time is always Lost.
			long elapsedTime = System.currentTimeMillis() - lastUserLocation.getTime();
			Log.d("timer", "elapsedTime:" + elapsedTime);
	
			if (elapsedTime < mMaximumElapsedUserLocationUpdate) {
				currentUserLocationStatus = UserLocationStatus.Found;
			} else {
				currentUserLocationStatus = UserLocationStatus.Lost;
			}
		}

		return currentUserLocationStatus;
	}

	public void checkUserLocation() {
		UserLocationStatus currentUserLocationStatus = getUserLocationStatus();

		// Acts only on a change, so repeated checks with the same status do nothing.
		if (currentUserLocationStatus != mUserLocationStatus) {
			mUserLocationStatus = currentUserLocationStatus;
			onUserLocationStatusChanged();
		}
	}

	public void initializeUserLocationMonitor() {
		Log.d("timer", "init user location monitor");
		// A daemon timer, so it does not keep the process alive. The first check runs at once,
		// each on the UI thread, since it changes the map's overlays.
		mUserLocationTimer = new Timer(true);

		// First run at delay 0, then at a fixed rate of every 10 seconds.
		mUserLocationTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mapView.post(new Runnable() {
					public void run() {
						checkUserLocation();
					}
				});
			}
		}, 0, mUserLocationTimerPeriod);

	}

	public void stopUserLocationMonitor() {
		// Needs initializeUserLocationMonitor to have run first, or the timer is null; a cancelled
		// Timer cannot be reused, so that method builds a new one each time.
		mUserLocationTimer.cancel();
	}
}
