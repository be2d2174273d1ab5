/*
 * Tests MapViewActivity under Robolectric, opened straight from an intent, with the shipped scenes
 * loaded before each test and unloaded after it. Screens are opened through open(), which records
 * each controller so leave() can pause them. The map is taken from the MapViewComponent inside the
 * activity's map container. Markers are counted at zoom 20 through MainMapTest's overlay helper,
 * and centres are read in degrees to within 2E-6. The menu, tours dialog, filter popup and tilt
 * readings are driven as a user would drive them, and each test checks which activity the screen
 * starts next.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.viewcomponents.MapViewComponent;
import com.selrifen.outdoorar.preliminary.OATourOverlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The old map view, as the instructions page opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapViewActivityTest {

	// lying flat: the pitch 90, the world's field 22 north, 42 down
	static final float[] FLAT = {0, 0, 9.81f}, FLAT_FIELD = {0, 22, -42};

	/**
	 * Held per instance, unlike MainMapTest's static list, because JUnit makes a new instance for
	 * each test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void load() throws Exception {
		// Runs before each test, so every screen opened sees the shipped scenes; leave() unloads
		// them again.
		ShippedScenes.load();
	}

	/** The user leaves (each screen's tilt watcher stops). */
	@After
	public void leave() {
		for (ActivityController<?> screen : opened) {
			screen.pause();
		}
		// Unloaded only after every screen has been paused.
		ShippedScenes.unload();
	}

	private MapViewActivity open(Intent intent) {
		ActivityController<MapViewActivity> screen = Robolectric.buildActivity(MapViewActivity.class, intent).setup();
		opened.add(screen);
		return screen.get();
	}

	private static MapView map(MapViewActivity old) {
		ViewGroup container = (ViewGroup) old.findViewById(R.id.relativeMapContainer);
		return Device.find(container, MapViewComponent.class).getMapView();
	}

	/** The scene markers shown, zoomed in far enough that none cluster. */
	private static int markers(MapView map) {
		// Zoom 20 plus a second of looper time lets the overlays settle; requiring an empty
		// cluster overlay makes the count one of single markers, and the call fails instead of
		// undercounting if any marker clusters.
		map.getController().setZoom(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, MainMapTest.overlay(map, 0).size());
		return MainMapTest.overlay(map, 1).size();
	}

	private static double[] centre(MapView map) {
		// Microdegrees divided by 1E6: -43532000 reads back as -43.532.
		return new double[] { map.getMapCenter().getLatitudeE6() / 1E6, map.getMapCenter().getLongitudeE6() / 1E6 };
	}

	private static void assertCentre(MapView map, double lat, double lon) {
		// A tolerance of 2E-6 degrees covers the cut to whole microdegrees.
		assertEquals(lat, centre(map)[0], 2E-6);
		assertEquals(lon, centre(map)[1], 2E-6);
	}

	private static void menuKey(MapViewActivity old) {
		// Calls onKeyUp directly rather than dispatching the key, so only the activity's own
		// handler sees it.
		old.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	private static AlertDialog tours(MapViewActivity old) {
		old.findViewById(R.id.tours).performClick();
		// Takes the latest dialog shown, which the Tours click should have just opened, and casts
		// it to AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theMapItsControlsAndTheMenu() throws Exception {
		MapViewActivity old = open(new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class));
		assertEquals("THIS IS OLD MAP VIEW", ShadowToast.getTextOfLatestToast());
		MapView map = map(old);
		assertEquals(9, markers(map));

		map.getController().setZoom(17);
		int zoom = 17;
		ViewGroup zoomControls = (ViewGroup) old.findViewById(R.id.zoomcontrols);
		// The zoom starts at 17 so one step each way stays in range; child 1 of the zoom controls
		// zooms in and child 0 zooms out.
		zoomControls.getChildAt(1).performClick();
		assertEquals(zoom + 1, map.getZoomLevel());
		zoomControls.getChildAt(0).performClick();
		assertEquals(zoom, map.getZoomLevel());

		// the map-type button names the type it switches to
		TextView type = (TextView) old.findViewById(R.id.txtMapType);
		assertEquals("Satellite", type.getText().toString());
		old.findViewById(R.id.imgMapType).performClick();
		// Reads the map's private satellite field by reflection to check the button's effect on
		// the map itself.
		assertTrue(ReflectionHelpers.<Boolean>getField(map, "satellite"));
		assertEquals("Map", type.getText().toString());
		assertEquals("z_mapview", Screen.drawableName(old.findViewById(R.id.imgMapType).getBackground()));

		// follow-me: centred on the user, and on each fix after
		Device.fix(LocationManager.GPS_PROVIDER, -43.5320, 172.6330, 5);
		// The fix comes before follow-me is switched on, so the click centres on it straight away.
		old.findViewById(R.id.center).performClick();
		assertEquals("z_center_active", Screen.drawableName(((ImageView) old.findViewById(R.id.center)).getDrawable()));
		assertCentre(map, -43.5320, 172.6330);
		Device.fix(LocationManager.GPS_PROVIDER, -43.5310, 172.6340, 5);
		assertCentre(map, -43.5310, 172.6340);

		// the menu key opens the menu; its List button opens the list
		assertEquals(View.GONE, old.findViewById(R.id.popup_window).getVisibility());
		menuKey(old);
		assertEquals(View.VISIBLE, old.findViewById(R.id.popup_window).getVisibility());
		old.findViewById(R.id.listview).performClick();
		// getNextStartedActivity removes the intent it returns, so the peek in the loop below only
		// sees activities started later.
		assertEquals(Listview.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());

		// held flat, then up: the old AR view
		for (int i = 0; i < 100 && shadowOf(old).peekNextStartedActivity() == null; i++) {
			// Thirty readings flat, then upright facing north, 50 ms apart in real time; the loop
			// stops once an activity has started, or after 100 readings (about 5 s).
			Device.hold(i < 30 ? FLAT : Device.UPRIGHT, i < 30 ? FLAT_FIELD : Device.FACING_NORTH);
			Thread.sleep(50);
		}
		// If no activity started within the 100 readings, this lookup finds nothing.
		assertEquals(ARViewActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTourShowsItsScenesAndStepsAlongThem() {
		MapViewActivity old = open(new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class));
		MapView map = map(old);
		View next = old.findViewById(R.id.btnNext);
		View prev = old.findViewById(R.id.btnPrev);
		assertEquals(View.GONE, next.getVisibility());
		menuKey(old);

		AlertDialog chooser = tours(old);
		ListView names = chooser.getListView();
		assertEquals(Arrays.asList("Mall Walk", "Heritage Walk", "Street Stories"),
				Arrays.asList(names.getItemAtPosition(0), names.getItemAtPosition(1), names.getItemAtPosition(2)));
		// Item 1 is Heritage Walk: four scenes on the map and one tour overlay.
		shadowOf(chooser).clickOnItem(1);
		assertEquals(4, markers(map));
		assertEquals(1, tourOverlays(map));
		assertEquals(View.VISIBLE, next.getVisibility());
		// Picking a tour centres the map on its first scene; the Prev clicks below return here.
		assertCentre(map, -43.53305, 172.63400);

		// along the tour, stopping at its ends
		next.performClick();
		assertCentre(map, -43.53345, 172.63420);
		for (int i = 0; i < 4; i++) {
			next.performClick();
		}
		// After five Next clicks in all, the centre should rest on the tour's last scene.
		assertCentre(map, -43.53090, 172.63720);
		for (int i = 0; i < 5; i++) {
			prev.performClick();
		}
		assertCentre(map, -43.53305, 172.63400);

		// another tour replaces its line; Reset shows every scene again
		shadowOf(tours(old)).clickOnItem(2);
		assertEquals(3, markers(map));
		assertEquals(1, tourOverlays(map));
		tours(old).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the Reset button run before the markers are counted again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, markers(map));
		assertEquals(0, tourOverlays(map));
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.GONE, prev.getVisibility());
	}

	private static int tourOverlays(MapView map) {
		// Counts OATourOverlay instances only; in these tests the count is 0 or 1.
		int count = 0;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof OATourOverlay) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void startedWithASceneItIsCentredAndFilteringShowsTheChosenCategories() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class).putExtra("sceneId", 1005);
		MapViewActivity old = open(intent);
		MapView map = map(old);
		// With a sceneId, this screen is centred on scene 1005 as soon as it opens, with no
		// waiting.
		assertCentre(map, -43.53090, 172.63720);

		menuKey(old);
		old.findViewById(R.id.filtering).performClick();
		// Robolectric records the latest popup window on the application shadow; the Filtering
		// click should have shown it.
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(filter.isShowing());
		View content = filter.getContentView();
		assertEquals(View.GONE, content.findViewById(R.id.linearLayoutDistance).getVisibility());
		ListView categories = (ListView) content.findViewById(R.id.list);
		assertEquals(8, categories.getCount());
		// Rows 4 and 0 are chosen with a null view, so the list's click handling must work without
		// the row view.
		categories.performItemClick(null, 4, 4);
		categories.performItemClick(null, 0, 0);
		assertEquals("Category: Historic, Church", ((TextView) content.findViewById(R.id.category)).getText().toString());
		content.findViewById(R.id.savebutton).performClick();
		assertFalse(filter.isShowing());
		// After saving, only the two markers in the chosen categories remain.
		assertEquals(2, markers(map));

		old.findViewById(R.id.filtering).performClick();
		// content still comes from the first popup, so the second Filtering click should show that
		// same popup; Cancel brings back all nine markers and empties the label.
		content.findViewById(R.id.cancelbutton).performClick();
		assertEquals(9, markers(map));
		assertEquals("Category: ", ((TextView) content.findViewById(R.id.category)).getText().toString());
	}
}
