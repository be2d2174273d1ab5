package com.selrifen.androidar.sensors.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.selrifen.androidar.sensors.gps.filters.GPSFilter;

import java.util.ArrayList;

/**
 * Receives location fixes from the GPS and network providers, runs each fix through
 * the GPS filters in the order they were added and hands the result on as a GPSEvent
 */
public class GPSManager {

	private LocationManager locationManager;
	private ArrayList<GPSListener> listenersPosition = new ArrayList<GPSListener>();
	private ArrayList<GPSFilter<?>> filters = new ArrayList<GPSFilter<?>>();

	/**
	 * Last fix as the provider gave it, before the filters
	 */
	private Location lastLocation;

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			lastLocation = location;
			firePositionUpdateListener(location);
		}
		public void onProviderDisabled(String provider) { }
		public void onProviderEnabled(String provider) { }
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};

	public GPSManager(Context context) {
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start()
	{
		String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (String provider : providers) {
			if (locationManager.getAllProviders().contains(provider))
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
		}
	}

	public void stop()
	{
		locationManager.removeUpdates(locationListener);
	}

	public void addPositionListener(GPSListener l)
	{
		listenersPosition.add(l);
	}

	/**
	 * Adding or removing a filter hands the last fix on again, filtered the new way
	 */
	public void addGPSFilter(GPSFilter<?> filter)
	{
		filters.add(filter);
		if (lastLocation != null)
			firePositionUpdateListener(lastLocation);
	}

	public void removeGPSFilter(GPSFilter<?> filter)
	{
		filters.remove(filter);
		if (lastLocation != null)
			firePositionUpdateListener(lastLocation);
	}

	private void firePositionUpdateListener(Location location)
	{
		for (GPSFilter<?> filter : filters) {
			location = filter.filterGPSValues(location);
		}
		GPSEvent positionEvent = new GPSEvent(this, location);
		for (GPSListener l : listenersPosition) {
			l.updatePosition(positionEvent);
		}
	}
}
