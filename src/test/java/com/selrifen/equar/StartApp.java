package com.selrifen.equar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.viewcomponents.map.view.MapItemizedOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapOverlayItem;
import com.selrifen.outdoorar.api.OAARVRViewComponent;
import com.selrifen.outdoorar.api.OAScene;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app: the manifest's launcher activity on Robolectric as the host, which plays only
 * the device's part (a phone of 1280 x 720 in landscape, Wifi and GPS on, a GPS fix at Cashel St.,
 * the phone held up on its side, right edge up, facing north, a camera, the display creating its
 * surfaces and drawing the 3D view's frames, the media player told the clips' lengths), and prints
 * what each screen shows.
 * -Dtaps=Start,AR taps, in turn, the views (dialog buttons, or map markers by scene name) showing
 * those words, or the images printed with that id (or its end: gallery for imgGallery).
 *
 *     mvn -q test -Dtest=StartApp [-Dtaps=...] [-Dwifi=false] [-Dgps=false] [-Dat=lat,lon]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class StartApp {

	private int toastsShown = 0;
	private final java.util.Set<View> surfaces = new java.util.HashSet<View>();

	@Test
	public void start() throws Exception {
		Device.set(!"false".equals(System.getProperty("wifi")), !"false".equals(System.getProperty("gps")));
		// the host's media player is told how long a clip lasts: each shipped one, a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context app = RuntimeEnvironment.getApplication();
		Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Deque<Activity> back = new ArrayDeque<Activity>();
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.trim().length() == 0) {
				continue;
			}
			System.out.println("> " + tap.trim());
			View view = Screen.withText(screen, tap.trim());
			if (view == null) {
				view = Screen.withId(screen, tap.trim());
			}
			if (view != null) {
				Screen.touch(view);
			} else if (!tapMarker(screen, tap.trim())) {
				System.out.println("  (nothing shows \"" + tap.trim() + "\")");
				break;
			}
			Intent next = Screen.next(screen);
			if (next != null && next.getComponent() != null) {
				System.out.println("  next screen: " + next.getComponent().getShortClassName() + " " + extras(next));
				back.push(screen);
				screen = start(next);
			} else if (screen.isFinishing() && !back.isEmpty()) {
				System.out.println("  (closed)");
				screen = back.pop();
				show(screen);
			} else {
				if (next != null) {
					System.out.println("  next screen: " + next.getAction());
				}
				show(screen);
			}
		}
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		String[] at = System.getProperty("at", MainMapTest.LAT + "," + MainMapTest.LON).split(",");
		Device.fix(LocationManager.GPS_PROVIDER, Double.parseDouble(at[0]), Double.parseDouble(at[1]), 8);
		Device.hold(Device.ON_ITS_SIDE, Device.ON_ITS_SIDE_FACING_NORTH);
		show(activity);
		return activity;
	}

	/** Draws the 3D view's frames for a while when it shows, then prints the screen. */
	private void show(Activity activity) {
		// A few seconds pass on the screen (the app shows some things after a delay).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View root = activity.getWindow().getDecorView();
		createSurfaces(root);
		OAARVRViewComponent world = Device.find(root, OAARVRViewComponent.class);
		if (world != null && world.isShown()) {
			Data3DRenderer renderer = world.getRenderingSurface();
			if (!world.initialised()) {
				renderer = Device.showSurface(root);
			}
			Device.drawFrames(renderer, 4000);
		}
		// (a new line first: the app logs some lines without one)
		System.out.println("\n== " + activity.getClass().getSimpleName());
		for (View window : Screen.windows(activity)) {
			int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
			String kind = type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "screen"
					: type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog" : "popup";
			List<String> texts = new java.util.ArrayList<String>();
			Screen.collectTexts(window, texts);
			System.out.println("  " + kind + ": " + texts);
		}
		if (world != null && world.isShown() && !loaded(world).isEmpty()) {
			System.out.println("  3D: " + loaded(world));
		}
		List<String> toasts = Screen.toasts();
		for (String toast : toasts.subList(toastsShown, toasts.size())) {
			System.out.println("  toast: " + toast);
		}
		toastsShown = toasts.size();
	}

	/** The display creates each surface shown (a video's, a camera preview's) once; the GL one is drawn apart. */
	private void createSurfaces(View view) {
		if (view instanceof SurfaceView && !(view instanceof GLSurfaceView) && view.isShown() && surfaces.add(view)) {
			Device.createSurface((SurfaceView) view);
			shadowOf(Looper.getMainLooper()).idle();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** A tap on the map marker of the scene of that name. */
	private static boolean tapMarker(Activity activity, String name) {
		EquarMapViewComponent map = Device.find(activity.getWindow().getDecorView(), EquarMapViewComponent.class);
		if (map == null || !map.isShown()) {
			return false;
		}
		MapItemizedOverlay markers = MainMapTest.overlay(map.getMapView(), 1);
		for (int i = 0; i < markers.size(); i++) {
			if (name.equals(((MapOverlayItem) markers.getItem(i)).getPOI().name)) {
				Point at = map.getMapView().getProjection().toPixels(markers.getItem(i).getPoint(), null);
				MainMapTest.tap(map.getMapView(), new Point(at.x, at.y - 4));
				return true;
			}
		}
		return false;
	}

	private static String extras(Intent intent) {
		return intent.getExtras() == null ? "" : intent.getExtras().toString().replace("Bundle", "");
	}

	/** The scenes whose models the 3D view holds, each where it lands (-1 to 1 across and up) or behind. */
	private static List<String> loaded(OAARVRViewComponent world) {
		List<String> names = new java.util.ArrayList<String>();
		String dot = world.getSceneGraph().getSceneGraphAsDOT();
		for (OAScene scene : DataManager.getInstance().getScenes()) {
			LOD lod = scene.getAssociatedLOD();
			if (lod != null && dot.contains("_" + scene.name.replace(' ', '_') + " [")) {
				Vector2f at = lod.getViewCoordPosition();
				names.add(scene.name + (lod.getScreenSpacePosition().getZ() < 0
						? String.format(" at (%.2f, %.2f)", at.x, at.y) : " behind"));
			}
		}
		return names;
	}
}
