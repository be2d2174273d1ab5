/*
 * Drives the main map screen under Robolectric. A splash activity is built and its Start button
 * pressed, and ARMapViewActivity is opened from the intent that press records. Its map view is
 * found in the placeholder and checked through its overlays, projection and buttons. Each
 * controller opened through open() is kept in a static list, so the @After hook can pause every
 * one and then empty the list. Helpers turn degrees into microdegree GeoPoints, send taps, and
 * read drawable resource names through Screen, so the assertions compare marker counts, centres,
 * zoom levels and icon names.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.viewcomponents.map.view.GpsOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapItemizedOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapOverlayItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The main screen's map, as the splash screen's Start button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMapTest {
	/**
	 * Degrees the main screen's map should be centred on when it opens; centres are compared
	 * against these to within 1E-5 degrees.
	 */
	static final double LAT = -43.533142, LON = 172.633726;

	/**
	 * Static, so the static helpers can record screens here; it is shared by all tests in the
	 * class and emptied after each one.
	 */
	private static List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	static Equar2011Activity splash() {
		// Runs before setup(), so the splash's create and resume steps already see the device as
		// set.
		Device.set(true, true);
		return Robolectric.buildActivity(Equar2011Activity.class).setup().get();
	}

	static ARMapViewActivity fromSplash() {
		Equar2011Activity splash = splash();
		Screen.press(splash, "Start");
		// The Start press only records an intent on the splash's shadow; the main screen is built
		// from that intent, so it gets whatever extras Start put on it.
		return open(Screen.next(splash));
	}

	static ARMapViewActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume; recording the controller
		// lets leave() pause it later.
		ActivityController<ARMapViewActivity> main = Robolectric.buildActivity(ARMapViewActivity.class, intent).setup();
		opened.add(main);
		return main.get();
	}

	/** The user leaves: the main screen pauses (its tilt watcher stops, freeing the app's background tasks). */
	static void leave() {
		// Each screen is paused in the order it was opened; clearing afterwards stops a screen
		// from being paused again after a later test.
		for (ActivityController<?> main : opened) {
			main.pause();
		}
		opened.clear();
	}

	@After
	public void leaveTheApp() {
		leave();
	}

	static EquarMapViewComponent map(ARMapViewActivity main) {
		// Returns the first EquarMapViewComponent child of the placeholder, or null if there is
		// none; callers use the result straight away.
		ViewGroup holder = (ViewGroup) main.findViewById(R.id.mapview_mapPlaceHolder);
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof EquarMapViewComponent) {
				return (EquarMapViewComponent) holder.getChildAt(i);
			}
		}
		return null;
	}

	/** The cluster overlay (0) and the marker overlay (1). */
	static MapItemizedOverlay overlay(MapView map, int index) {
		// Only MapItemizedOverlay instances are collected, in the map's order, so the index counts
		// only those and other overlays are skipped; an index past the count throws
		// IndexOutOfBoundsException.
		List<MapItemizedOverlay> overlays = new ArrayList<MapItemizedOverlay>();
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof MapItemizedOverlay) {
				overlays.add((MapItemizedOverlay) overlay);
			}
		}
		return overlays.get(index);
	}

	static Point pixels(MapView map, double lat, double lon) {
		// GeoPoint takes microdegrees: LAT -43.533142 becomes -43533142, and the int cast cuts
		// toward zero. With null, the projection creates the Point it returns.
		return map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
	}

	static void tap(MapView map, Point p) {
		// Both events share one down time, and the up comes 50 ms after it; idling the main looper
		// afterwards runs any work the tap posted before the caller asserts.
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String image(ARMapViewActivity main, int id) {
		// The view must be an ImageView or the cast throws; the result is null when the drawable
		// was not made from a resource.
		return Screen.drawableName(((ImageView) main.findViewById(id)).getDrawable());
	}

	/** The centre of a drawn marker shows the colour of the icon resource. */
	private static void assertShowsIcon(Drawable marker, int icon) {
		// The bounds are copied because setBounds below changes them; they are put back after
		// drawing so the marker stays where its overlay placed it.
		Rect bounds = new Rect(marker.getBounds());
		Bitmap drawn = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		// Drawn from the origin so the whole marker falls inside a bitmap of exactly its size,
		// even if its own bounds sit away from the origin.
		marker.setBounds(0, 0, bounds.width(), bounds.height());
		marker.draw(new Canvas(drawn));
		marker.setBounds(bounds);
		Bitmap expected = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), icon);
		// Only the centre pixel of each is compared, so marker and icon need not be the same size.
		assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2), drawn.getPixel(bounds.width() / 2, bounds.height() / 2));
	}

	@Test
	public void markersControlsAndTheUsersFix() {
		ARMapViewActivity main = fromSplash();
		MapView map = map(main).getMapView();
		// The screen opens at zoom 20; five zoom-out clicks below should reach 15.
		assertEquals(20, map.getZoomLevel());
		assertEquals(LAT, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);

		MapItemizedOverlay markers = overlay(map, 1);
		assertEquals(9, markers.size());
		assertEquals(0, overlay(map, 0).size());
		for (int i = 0; i < markers.size(); i++) {
			// Only the item with id 1005 has its icon checked; if no marker has that id, the loop
			// asserts nothing.
			if (((MapOverlayItem) markers.getItem(i)).getPOI().id == 1005) {
				assertShowsIcon(markers.getItem(i).getMarker(0), R.drawable.z_church);
			}
		}

		// The zoom buttons; zoomed out, the scenes around Cashel St. gather in clusters.
		for (int i = 0; i < 5; i++) {
			main.findViewById(R.id.img_zoom_out).performClick();
		}
		// A second of looper time lets work posted after the zoom change run before the clusters
		// are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(15, map.getZoomLevel());
		assertTrue(overlay(map, 0).size() > 0);
		// Markers that joined clusters leave the marker overlay, so it falls below the nine shown
		// at zoom 20.
		assertTrue(overlay(map, 1).size() < 9);
		main.findViewById(R.id.img_zoom_in).performClick();
		// One zoom-in goes from 15 to 16, with no idling needed.
		assertEquals(16, map.getZoomLevel());

		// Satellite at the start; the map-type button toggles it, showing the other type.
		assertEquals("z_mapview", Screen.drawableName(main.findViewById(R.id.imgMapType).getBackground()));
		main.findViewById(R.id.imgMapType).performClick();
		assertEquals("z_satellite", Screen.drawableName(main.findViewById(R.id.imgMapType).getBackground()));

		// Follow-me before any fix leaves the map where it is.
		main.findViewById(R.id.center).performClick();
		assertEquals(LAT, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		// The second click turns follow-me off again, so the click after the fix starts from the
		// off state.
		main.findViewById(R.id.center).performClick();

		// A fix: the GPS icon shows its accuracy and the user's marker stands on it.
		assertEquals("z_gps_off", image(main, R.id.gps_strenth));
		// A 10 m GPS accuracy falls in the band below 15 that shows z_gps_high.
		Device.fix(LocationManager.GPS_PROVIDER, LAT + 0.001, LON, 10);
		assertEquals("z_gps_high", image(main, R.id.gps_strenth));
		// The user's marker is taken as the last overlay, so this relies on the GpsOverlay coming
		// after the itemized overlays.
		GpsOverlay user = (GpsOverlay) map.getOverlays().get(map.getOverlays().size() - 1);
		// The map is drawn once into an offscreen bitmap, so the overlays make a draw pass before
		// the user marker's area is read.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		Point at = pixels(map, LAT + 0.001, LON);
		// The centre of the area getDirty(32) returns should be the fix's projected pixel.
		assertEquals(at.x, user.getDirty(32).centerX());
		assertEquals(at.y, user.getDirty(32).centerY());

		// Follow-me: the map centres on the user and keeps to each new fix.
		main.findViewById(R.id.center).performClick();
		assertEquals("z_center_active", image(main, R.id.center));
		assertEquals(LAT + 0.001, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		Device.fix(LocationManager.GPS_PROVIDER, LAT + 0.002, LON + 0.001, 10);
		assertEquals(LAT + 0.002, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(LON + 0.001, map.getMapCenter().getLongitudeE6() / 1E6, 1E-5);
		main.findViewById(R.id.center).performClick();
		assertEquals("z_center", image(main, R.id.center));
		// With follow-me off, a fix back at LAT leaves the centre on the last followed fix, LAT +
		// 0.002.
		Device.fix(LocationManager.GPS_PROVIDER, LAT, LON, 10);
		assertEquals(LAT + 0.002, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);

		// No fix for two minutes: the location counts as lost, and stays lost at the next check.
		((EquarAppContext) main.getApplication()).lastUserLocation.setTime(System.currentTimeMillis() - 2 * 60 * 1000);
		map(main).checkUserLocation();
		map(main).checkUserLocation();
		assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof OfflineGpsOverlay));
	}

	@Test
	public void aTapOnAMarkerShowsItsSceneInTheStripAndATapOnEmptyMapHidesIt() {
		ARMapViewActivity main = fromSplash();
		MapView map = map(main).getMapView();
		// The bank: two pictures, a sound and a video.
		Point bank = pixels(map, -43.53305, 172.63400);
		// The tap lands 4 px above the bank's projected point, not right on it.
		tap(map, new Point(bank.x, bank.y - 4));
		List<String> shown = Screen.texts(main);
		// Passing the whole list as the message means a failure prints everything shown.
		assertTrue(shown.toString(), shown.contains("Old Bank Chambers"));
		assertTrue(shown.contains("[gallery_imgview: z_gallery]"));
		assertTrue(shown.contains("[audio: z_audio]"));
		assertTrue(shown.contains("[video: z_video]"));
		assertFalse(shown.contains("[panorama_imgview: z_panorama_map_icon]"));

		// A point 150 px right of and below the bank is used as empty map.
		tap(map, new Point(bank.x + 150, bank.y + 150));
		assertFalse(Screen.texts(main).contains("Old Bank Chambers"));
	}

	@Test
	public void startedWithASceneItCentresThatSceneAfterAWhile() {
		// As the detail screen opens it.
		Intent intent = new Intent(splash(), ARMapViewActivity.class);
		intent.putExtra("sceneId", 1006);
		ARMapViewActivity main = open(intent);
		MapView map = map(main).getMapView();
		// The toast shows as soon as the screen opens; the map is only centred after two seconds
		// of looper time.
		assertEquals("Locating selected scene.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Scene 1006's position; centring on it also sets the zoom to 20.
		assertEquals(-43.53325, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(172.63470, map.getMapCenter().getLongitudeE6() / 1E6, 1E-5);
		assertEquals(20, map.getZoomLevel());
		assertTrue(Screen.texts(main).contains("The Great Fire"));

		// An id that names no scene leaves the map as it was.
		main = open(new Intent(splash(), ARMapViewActivity.class).putExtra("sceneId", 4242));
		map = map(main).getMapView();
		// The centre is read before the delay and compared after it, so only a move during the
		// wait would fail the test.
		int centre = map.getMapCenter().getLatitudeE6();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(centre, map.getMapCenter().getLatitudeE6());
	}

	@Test
	public void theGpsIconFollowsTheFixesAccuracyAndOnlyForGps() {
		ARMapViewActivity main = fromSplash();
		// The bands as traced: 14.9 shows high, 15 and 30 both show mid (so mid includes both
		// ends), 30.1 shows low, and 0 shows off.
		float[] accuracies = {14.9f, 15, 30, 30.1f, 0};
		String[] icons = {"z_gps_high", "z_gps_mid", "z_gps_mid", "z_gps_low", "z_gps_off"};
		for (int i = 0; i < icons.length; i++) {
			Device.fix(LocationManager.GPS_PROVIDER, LAT, LON, accuracies[i]);
			assertEquals(icons[i], image(main, R.id.gps_strenth));
			// The map's GPS icon and the AR view's GPS icon must match at every step.
			assertEquals(icons[i], image(main, R.id.gps_strenth_ar));
		}
		Device.fix(LocationManager.GPS_PROVIDER, LAT, LON, 5);
		// A good GPS fix followed by a network fix leaves the icon off, so it tracks GPS fixes
		// only.
		Device.fix(LocationManager.NETWORK_PROVIDER, LAT, LON, 5);
		assertEquals("z_gps_off", image(main, R.id.gps_strenth));
	}
}
