/*
 * Checks that GPSManager runs each fix through its filters in the order they were added before
 * handing it to position listeners. It also checks that adding or removing a filter sends the last
 * fix through the new chain again. Fixes come from Robolectric's LocationManager shadow and reach
 * listeners only after the main looper is idled.
 */
package com.selrifen.androidar.sensors.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.selrifen.androidar.sensors.gps.filters.GPSFilter;
import com.selrifen.androidar.sensors.gps.filters.GPSFilterSpoofed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSManagerTest {

	/** Moves every fix 0.001 degrees north. */
	private static class North implements GPSFilter<North> {
		@Override
		public Location filterGPSValues(Location location) {
			// The fix is copied so the incoming Location keeps its latitude; only the copy moves
			// north.
			Location moved = new Location(location);
			moved.setLatitude(location.getLatitude() + 0.001);
			return moved;
		}
	}

	/**
	 * The provider name tells which filter produced a delivered fix; the longitude is fixed.
	 */
	private static Location at(String provider, double lat) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(172.6);
		return l;
	}

	@Test
	public void filtersRunInOrderAndAddingOrRemovingOneHandsTheLastFixOnAgain() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GPSManager gps = new GPSManager(context);
		final List<Location> got = new ArrayList<Location>();
		gps.addPositionListener(new GPSListener() {
			@Override
			public void updatePosition(GPSEvent event) {
				got.add(event.getLocation());
			}
		});
		gps.start();

		// Without a fix yet, adding a filter hands nothing on.
		GPSFilterSpoofed spoof = new GPSFilterSpoofed(at("SPOOF_FILTER", -43.5));
		// Order matters: the spoof runs first and North then shifts the spoofed position.
		gps.addGPSFilter(spoof);
		gps.addGPSFilter(new North());
		assertEquals(0, got.size());

		shadowOf(locations).simulateLocation(at(LocationManager.GPS_PROVIDER, -43.0));
		shadowOf(Looper.getMainLooper()).idle();
		// -43.0 is replaced by the spoof's -43.5, then North adds 0.001, giving -43.499.
		assertEquals(-43.499, got.get(0).getLatitude(), 1e-9);
		assertEquals("GPS_SPOOF_FILTER", got.get(0).getProvider());

		// Removing the spoof replays the raw -43.0 fix through North alone, giving -42.999 and the
		// plain GPS provider.
		gps.removeGPSFilter(spoof);
		assertEquals(-42.999, got.get(1).getLatitude(), 1e-9);
		assertEquals(LocationManager.GPS_PROVIDER, got.get(1).getProvider());

		// As the app moves the spoof: set the location, then add the filter again, now last.
		spoof.setLocation(at("SPOOF_FILTER", -44.0));
		// Re-added, the spoof now runs after North and overwrites its shift, so the replayed fix
		// is exactly -44.0 and is the third event.
		gps.addGPSFilter(spoof);
		assertEquals(3, got.size());
		assertEquals(-44.0, got.get(2).getLatitude(), 1e-9);
	}
}
