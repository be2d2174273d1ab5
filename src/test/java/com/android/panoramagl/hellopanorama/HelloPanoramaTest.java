/*
 * Starts the HelloPanorama activity under Robolectric and checks, through PLView's private fields,
 * that it set up a spherical panorama with one texture. The main looper is idled before anything
 * is read, so work posted during start-up has already run.
 */
package com.android.panoramagl.hellopanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.android.panoramagl.PLTexture;
import com.android.panoramagl.PLView;
import com.android.panoramagl.enumeration.PLViewType;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelloPanoramaTest {

	/**
	 * Reads a field declared on the given class, which may be a superclass of the object's own
	 * class; here the activity is read through PLView's declared fields.
	 */
	private static Object field(Class<?> type, Object of, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	@Test
	public void thePanoramaIsShownSphericalFromItsPicture() throws Exception {
		HelloPanorama pano = Robolectric.buildActivity(HelloPanorama.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Start-up must leave no log entries under this tag.
		assertTrue(ShadowLog.getLogsForTag("HelloPanorama::onGLContextCreated").isEmpty());
		// what the panorama view (a stand-in) was given
		assertEquals(PLViewType.PLViewTypeSpherical, field(PLView.class, pano, "type"));
		List<?> textures = (List<?>) field(PLView.class, pano, "textures");
		assertEquals(1, textures.size());
		assertEquals(64, ((Bitmap) field(PLTexture.class, textures.get(0), "image")).getWidth());
	}
}
