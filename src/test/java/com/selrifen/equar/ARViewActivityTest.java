/*
 * Opens ARViewActivity through a Robolectric controller, with ShippedScenes loaded before each
 * test and unloaded after it. A listener added to the activity's sensorManager keeps the last
 * location it reports. The tests step a spoofed GPS route with the volume keys and toggle it with
 * the menu key, and check that the route survives a pause. They also wait for the scenes' models
 * to load, hide scenes through the category filter, and show a scene's text when its model is
 * touched.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The old AR view, as the instructions page opens it (the main screen's AR never opened). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ARViewActivityTest {

	private ActivityController<ARViewActivity> screen;
	private ARViewActivity old;
	/**
	 * Holds the last EVENT_SENSOR_LOCATION position; it is null until the first one arrives, so
	 * assertAt throws NullPointerException before any fix.
	 */
	private Location position;

	@Before
	public void open() throws Exception {
		ShippedScenes.load();
		// a fresh process: the model loader's own file name
		LoadingThread.setModelFileName("model.obj");
		screen = Robolectric.buildActivity(ARViewActivity.class).setup();
		old = screen.get();
		// The listener is added after setup, so any location reported during creation is not
		// recorded.
		old.sensorManager.addSensorListener(new TrackerListener() {
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
					position = event.getPosition();
				}
			}
		});
	}

	@After
	public void leave() {
		screen.pause();
		ShippedScenes.unload();
	}

	private void key(int code) {
		// Calls onKeyUp directly, then idles the main looper so posted work such as toasts and
		// location updates runs before the assertions.
		old.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertAt(double lat, double lon) {
		assertEquals(lat, position.getLatitude(), 1E-9);
		assertEquals(lon, position.getLongitude(), 1E-9);
	}

	@Test
	public void aSpoofedRouteStepsWithTheVolumeKeysAndTheMenuKeyTurnsItOff() {
		assertEquals("THIS IS OLD AR VIEW", ShadowToast.getTextOfLatestToast());
		// the route's first point stands for every fix
		Device.fix(LocationManager.GPS_PROVIDER, -43.5, 172.6, 5);
		assertAt(-43.533216, 172.632771);
		// Starting at route index 0, volume up moves to index 1. One volume down returns to 0, and
		// the next wraps round to the last point, index 13, which the later toast "GPS spoof: 13"
		// confirms.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertAt(-43.533196, 172.632975);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertAt(-43.529790, 172.632142);

		key(KeyEvent.KEYCODE_MENU);
		assertEquals("GPS spoof DISABLED", ShadowToast.getTextOfLatestToast());
		// With spoofing off, the real fix given to Device.fix is reported.
		assertAt(-43.5, 172.6);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("GPS spoof: 13", ShadowToast.getTextOfLatestToast());
		assertAt(-43.529790, 172.632142);

		// held flat: the old map view
		for (int i = 0; i < 60 && shadowOf(old).peekNextStartedActivity() == null; i++) {
			Device.hold(MapViewActivityTest.FLAT, MapViewActivityTest.FLAT_FIELD);
			sleep(50);
		}
		assertEquals(MapViewActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theRouteStaysItsFourteenPointsAfterAPause() {
		// After pause and resume, one volume down from index 0 still wraps to 13. This shows the
		// route still holds its fourteen points.
		screen.pause().resume();
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("GPS spoof: 13", ShadowToast.getTextOfLatestToast());
	}

	private static void sleep(long millis) {
		// An interruption is ignored, so the wait can end early.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns true only when every LOD node of the scene is enabled; a LOD with no nodes counts as
	 * shown. A scene with no LOD throws NullPointerException.
	 */
	private static boolean shown(int sceneId) {
		LOD lod = DataManager.getInstance().findSceneDataWithId(sceneId).getAssociatedLOD();
		for (LODNode node : lod.getAssociatedLODNodes()) {
			if (!node.isEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void everySceneIsLoadedTheFilterShowsItsCategoriesAndATouchedModelItsScene() {
		// the display creates the surface and draws until the models are in
		Data3DRenderer renderer = Device.showSurface(old.getWindow().getDecorView());
		DataManager scenes = DataManager.getInstance();
		// Draws frames in batches of 100 for up to 20 s until scenes 1001, 1002 and 1005 all have
		// models.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !(models(1001) && models(1002) && models(1005))) {
			Device.drawFrames(renderer, 100);
		}
		assertTrue(models(1001) && models(1002) && models(1005));
		// Scene 1004 is only checked for having a LOD, not for its model.
		assertTrue(scenes.findSceneDataWithId(1004).getAssociatedLOD() != null);

		key(KeyEvent.KEYCODE_MENU);
		old.findViewById(R.id.filtering).performClick();
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView categories = (ListView) filter.getContentView().findViewById(R.id.list);
		// Choosing list position 4 and saving leaves only scene 1005 shown.
		categories.performItemClick(null, 4, 4);
		filter.getContentView().findViewById(R.id.savebutton).performClick();
		assertTrue(shown(1005));
		assertFalse(shown(1001));
		assertFalse(shown(1002));
		old.findViewById(R.id.filtering).performClick();
		// Cancelling the filter makes all three scenes shown again.
		filter.getContentView().findViewById(R.id.cancelbutton).performClick();
		assertTrue(shown(1001) && shown(1002) && shown(1005));

		// A touch reads the touched model back from GL, which the host answers with nothing: the
		// activity's listener is told of the church, as a hit would.
		SceneGraph world = Device.find(old.getWindow().getDecorView(), ARVRViewComponent.class).getSceneGraph();
		// Reads the first element of the scene graph's private tNode array, and then that node's
		// listeners list, by reflection.
		List<TouchListener> listeners = ReflectionHelpers.getField(
				((Object[]) ReflectionHelpers.getField(world, "tNode"))[0], "listeners");
		listeners.get(0).touched(new TouchEvent(this, scenes.findSceneDataWithId(1005), 1005));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screen.texts(old).contains("Stone Church"));
		// A touch event with no scene and id -1 makes the church's text go away.
		listeners.get(0).touched(new TouchEvent(this, null, -1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Screen.texts(old).contains("Stone Church"));
	}

	/**
	 * True only when the scene has a LOD holding exactly one model with at least one vertex.
	 */
	private static boolean models(int sceneId) {
		LOD lod = DataManager.getInstance().findSceneDataWithId(sceneId).getAssociatedLOD();
		return lod != null && lod.getModels().size() == 1 && lod.getModels().get(0).getNumVertices() > 0;
	}
}
