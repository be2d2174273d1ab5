/*
 * Builds a MapViewComponent in a Robolectric activity the way the app does, then feeds it scenes
 * and taps. Scenes show as plain markers on one MapItemizedOverlay or as cluster markers on
 * another. Taps reach the POI listener, and a GPS overlay tracks the user's position and bearing.
 * Tapping a cluster zooms in, and after a delay the clustering is redone for the new zoom. Helpers
 * convert degrees to GeoPoint microdegrees and to screen pixels through the map's projection.
 */
package com.selrifen.androidar.viewcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.data.IconSource;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.viewcomponents.map.view.ClusterMarker;
import com.selrifen.androidar.viewcomponents.map.view.GpsOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapItemizedOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapOverlayEvent;
import com.selrifen.androidar.viewcomponents.map.view.MapOverlayItem;
import com.selrifen.androidar.viewcomponents.map.view.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewComponentTest {
	/**
	 * The map centre; scenes are placed at small offsets from it.
	 */
	private static final double LAT = -43.533142, LON = 172.633726;

	private MapViewComponent map;
	private MapView mapView;
	/**
	 * Every event from the POI listener, including taps that hit no marker, whose item is null.
	 */
	private List<MapOverlayEvent> taps = new ArrayList<MapOverlayEvent>();

	@Before
	public void buildAsTheAppDoes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IconSource icons = new IconSource() {
			@Override
			public Drawable getIcon(String category) {
				// Each category gets its own colour from the hash of its name; OR-ing in
				// 0xFF000000 makes the alpha fully opaque so the icon is drawn.
				return new ColorDrawable(category.hashCode() | 0xFF000000);
			}
		};
		// As ARMapViewActivity builds it; framework drawables stand for the app's border and compass.
		map = new MapViewComponent(activity, "key", icons, false, android.R.drawable.editbox_background_normal,
				android.R.drawable.ic_menu_compass);
		mapView = map.getMapView();
		// With cluster zoom on, tapping a cluster marker zooms the map in on it.
		map.setClusterZoomEnabled(true);
		map.setPOITappedListener(new MapItemizedOverlay.OverlayTouchListener() {
			@Override
			public void overlayHasChanged(MapOverlayEvent event) {
				taps.add(event);
			}
		});
		// The view is attached and the looper idled so the map is laid out and has a size before
		// projections and drawing use it.
		activity.setContentView(map);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SceneData scene(int id, String category, double lat, double lon) {
		SceneData scene = new SceneData();
		scene.id = id;
		scene.name = "Scene " + id;
		scene.category = category;
		scene.location.setLatitude(lat);
		scene.location.setLongitude(lon);
		return scene;
	}

	/**
	 * MapItemizedOverlays are picked in list order, so index 0 is the cluster overlay and index 1
	 * the marker overlay, following the order MapViewComponent adds them.
	 */
	private MapItemizedOverlay overlay(int index) {
		List<MapItemizedOverlay> overlays = new ArrayList<MapItemizedOverlay>();
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof MapItemizedOverlay) {
				overlays.add((MapItemizedOverlay) overlay);
			}
		}
		return overlays.get(index);
	}

	private MapItemizedOverlay clusters() {
		return overlay(0);
	}

	private MapItemizedOverlay markers() {
		return overlay(1);
	}

	private void tap(int x, int y) {
		// A down and an up at the same point 50 ms apart make a tap.
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private Point pixels(double lat, double lon) {
		// GeoPoint holds integer microdegrees; the cast truncates the scaled degrees toward zero.
		return mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
	}

	@Test
	public void showsAMarkerPerSceneAndTellsWhichWasTapped() {
		map.setCentre(LAT, LON, false);
		mapView.getController().setZoom(15);
		SceneData church = scene(1, "Church", LAT + 0.003, LON - 0.003);
		SceneData museum = scene(2, "Historic", LAT, LON);
		SceneData cafe = scene(3, "Business", LAT - 0.003, LON + 0.003);
		map.usePOIs(Arrays.asList(church, museum, cafe));

		// At zoom 15, scenes 0.003 degrees apart stay separate, so each gets its own marker and no
		// cluster forms.
		assertEquals(3, markers().size());
		assertEquals(0, clusters().size());

		// The marker stands on its point: just above it is the marker, just below is map.
		Point p = pixels(LAT, LON);
		// The marker is drawn above its point, so 4 px above hits the museum and 4 px below hits
		// only the map.
		tap(p.x, p.y - 4);
		assertEquals(1, taps.size());
		assertSame(museum, ((MapOverlayItem) taps.get(0).item).getPOI());
		// The marker's title is the scene id as text.
		assertEquals("2", taps.get(0).item.getTitle());
		tap(p.x, p.y + 4);
		assertEquals(2, taps.size());
		assertNull(taps.get(1).item);

		// The user's position and bearing marker follows the fixes.
		map.setUserPosition(LAT + 0.001, LON + 0.002);
		map.setUserBearing(90);
		// The GPS overlay is the last one in the list.
		GpsOverlay gps = (GpsOverlay) mapView.getOverlays().get(mapView.getOverlays().size() - 1);
		// Drawing lets the overlay place itself; getDirty(32) is then the 64 by 64 square centred
		// on the user's pixel.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		Point user = pixels(LAT + 0.001, LON + 0.002);
		assertEquals(new Rect(user.x - 32, user.y - 32, user.x + 32, user.y + 32), gps.getDirty(32));
		map.setUserPosition(LAT, LON);
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		// After the move back to the centre, the square is centred on the same pixel as the
		// museum.
		assertEquals(p.x, gps.getDirty(32).centerX());
		assertEquals(p.y, gps.getDirty(32).centerY());
	}

	@Test
	public void closeScenesClusterUntilTheMapZoomsIn() {
		map.setCentre(LAT, LON, false);
		// At zoom 11, a, b and c, 0.002 degrees apart, form one cluster, while far, 0.1 degrees
		// south, stays a single marker.
		mapView.getController().setZoom(11);
		SceneData a = scene(1, "Church", LAT, LON);
		SceneData b = scene(2, "Church", LAT + 0.002, LON + 0.002);
		SceneData c = scene(3, "Story", LAT - 0.002, LON + 0.002);
		SceneData far = scene(4, "Story", LAT - 0.1, LON);
		map.usePOIs(Arrays.asList(a, b, c, far));
		assertEquals(1, clusters().size());
		assertEquals(1, markers().size());
		assertSame(far, ((MapOverlayItem) markers().getItem(0)).getPOI());

		// A tap on the cluster zooms in on it; the watcher then clusters again.
		Point hit = mapView.getProjection().toPixels(clusters().getItem(0).getPoint(), null);
		tap(hit.x, hit.y);
		assertTrue(mapView.getZoomLevel() > 11);
		// Reclustering runs after a delay, so the looper is advanced a second; at the new zoom all
		// four scenes are separate markers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, clusters().size());
		assertEquals(4, markers().size());

		// Zooming back out to 11 forms the three-scene cluster again once the delay has passed.
		mapView.getController().setZoom(11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, clusters().size());
		assertEquals(3, ((ClusterMarker) clusters().getItem(0).getMarker(0)).getCluster().points.size());
	}

	@Test
	public void mapBoundsAreTheDegreesTheViewShows() {
		map.setCentre(LAT, LON, false);
		mapView.getController().setZoom(12);
		// The bounds are in degrees, with x as longitude and y as latitude.
		RectF bounds = Util.mapBounds(mapView);
		assertEquals(LON, bounds.centerX(), 1E-4);
		// The view's spans are in microdegrees, so dividing by 1E6 gives degrees.
		assertEquals(mapView.getLongitudeSpan() / 1E6, bounds.width(), 1E-4);
		assertEquals(mapView.getLatitudeSpan() / 1E6, bounds.height(), 1E-4);
		// top holds the lower latitude and bottom the higher, the opposite of screen order.
		assertTrue(bounds.top < LAT && LAT < bounds.bottom);
	}
}
