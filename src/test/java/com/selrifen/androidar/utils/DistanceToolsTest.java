/*
 * Checks DistanceTools' distance in kilometres against Android's Location.distanceBetween, both
 * from raw coordinates and from a GeoPoint with a SceneLocation. Also checks that
 * ClusterUtil.dbscan groups close points and leaves an isolated one as noise.
 */
package com.selrifen.androidar.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.data.SceneLocation;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistanceToolsTest {

	@Test
	public void distanceBetweenTwoCitiesIsInKilometres() {
		// Christchurch's Cathedral Square and Auckland's Sky Tower
		double km = DistanceTools.distanceBetweenCoordinates(-43.5310, 172.6366, -36.8485, 174.7622);
		float[] metres = new float[1];
		Location.distanceBetween(-43.5310, 172.6366, -36.8485, 174.7622, metres);
		// The tolerance is 0.5% of the Android distance, converted from metres to kilometres.
		assertEquals(metres[0] / 1000, km, metres[0] / 1000 * 0.005);
		assertEquals(0, DistanceTools.distanceBetweenCoordinates(10, 20, 10, 20), 0);

		SceneLocation tower = new SceneLocation();
		tower.setLatitude(-36.8485);
		tower.setLongitude(174.7622);
		// GeoPoint takes integer microdegrees: -43531000 is -43.531, the same start point as
		// above.
		assertEquals(km, DistanceTools.distanceBetweenCoordinates(new GeoPoint(-43531000, 172636600), tower), 1e-6);
	}

	@Test
	public void nearbyMarkersClusterAndALoneOneIsNoise() {
		// a, b and c lie within 0.0004 of each other, inside the 0.001 radius, and with a minimum
		// of 2 they form one cluster; "far" is about 0.07 away and joins none.
		ClusterUtil.ClusterData data = ClusterUtil.dbscan(Arrays.asList(
				new ClusterUtil.ObjectPoint(-43.5300, 172.6300, "a"),
				new ClusterUtil.ObjectPoint(-43.5301, 172.6302, "b"),
				new ClusterUtil.ObjectPoint(-43.5303, 172.6301, "c"),
				new ClusterUtil.ObjectPoint(-43.6000, 172.7000, "far")), 0.001, 2);

		assertEquals(1, data.clusters.size());
		assertEquals(3, data.clusters.get(0).points.size());
		// The centre's x is the mean latitude: (-43.5300 - 43.5301 - 43.5303) / 3 = -43.530133.
		assertEquals(-43.5301333, data.clusters.get(0).getCentre().x, 1e-4);
		assertEquals(1, data.noisePoints.size());
		assertEquals("far", data.noisePoints.get(0).object);
	}
}
