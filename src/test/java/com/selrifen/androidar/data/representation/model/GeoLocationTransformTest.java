/*
 * Checks that GeoLocationTransform turns a scene's latitude and longitude offset from the camera
 * into metres, with north along -Z and east along +X. It reads the camera's GeoCoords each time a
 * translation is asked for.
 */
package com.selrifen.androidar.data.representation.model;

import static org.junit.Assert.assertEquals;

import com.selrifen.androidar.data.SceneLocation;
import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoLocationTransformTest {

	@Test
	public void sceneNorthEastOfTheCameraLiesAtMinusZPlusXAndFollowsTheCamera() {
		Camera camera = new Camera();
		GeoCoords here = camera.getGeoLocation();
		here.setLatitude(-43.533142);
		here.setLongitude(172.633726);
		SceneLocation scene = new SceneLocation();
		scene.setLatitude(-43.532142);
		scene.setLongitude(172.634726);

		GeoLocationTransform transform = new GeoLocationTransform(camera, scene);
		Vector3f t = transform.getTranslation();
		// 0.001 degrees of latitude north is about 111.1 m, shown as -Z.
		assertEquals(-111.1, t.getZ(), 0.5);
		// 0.001 degrees of longitude is about 111.3 m × cos 43.53° ≈ 80.7 m east.
		assertEquals(80.7, t.getX(), 0.5);

		// Moving the camera's GeoCoords is seen through its fields.
		here.setLatitude(-43.532142);
		// The latitudes now match, so Z drops to 0 without building a new transform.
		t = transform.getTranslation();
		assertEquals(0, t.getZ(), 0.01);
		assertEquals(80.7, t.getX(), 0.5);
	}
}
