/*
 * Tests PanoramaActivity opened with scene 1008's panorama path as the imageResourceId extra.
 * After the main looper runs the posted start-up work, the activity's private view type and
 * texture list, read by reflection, must describe a cube of six faces, each with a loaded bitmap.
 */
package com.selrifen.equar.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.panoramagl.PLTexture;
import com.android.panoramagl.enumeration.PLViewType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A Panorama scene's cube, as the list, the notification strip or the AR view open it. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {

	@Test
	public void theSixFacesOfTheSceneAreTheCube() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)
				.putExtra("imageResourceId", "scene/media/1008/panorama");
		PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
		// the view's GL context comes up
		shadowOf(Looper.getMainLooper()).idle();

		// Private fields read by name; renaming type or textures breaks this.
		assertEquals(PLViewType.PLViewTypeCubeFaces, ReflectionHelpers.getField(panorama, "type"));
		List<PLTexture> faces = ReflectionHelpers.getField(panorama, "textures");
		// A cube has six faces, so six textures, one per face image.
		assertEquals(6, faces.size());
		for (PLTexture face : faces) {
			Bitmap image = ReflectionHelpers.getField(face, "image");
			assertNotNull(image);
		}
	}
}
