/*
 * Tests the AR mode of ARMapViewActivity, reached through MainMapTest.fromSplash on a 640x360 dp
 * landscape screen. enterAR gives a GPS fix, holds the phone on its side facing north, presses AR,
 * creates the GL surface and draws one frame. Tests then draw frames until the model loader has
 * put the named scenes into the scene graph, which is checked through its DOT dump. The tests
 * cover which scenes load by range, where a model lands against the camera's view angles, the
 * panorama button's radius, location faking, saved orientation calibration, and Home and Back.
 * Each test ends with MainMapTest.leave.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.viewcomponents.ARViewComponent;
import com.selrifen.equar.panorama.PanoramaActivity;
import com.selrifen.outdoorar.api.OAARVRViewComponent;
import com.selrifen.outdoorar.api.OACompassHelperViewComponent;
import com.selrifen.outdoorar.api.OAScene;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's AR view, entered from the map with its AR button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class MainARTest {
	/**
	 * The same starting fix as the map tests, so both suites begin from one location.
	 */
	private static final double LAT = MainMapTest.LAT, LON = MainMapTest.LON;

	private ARMapViewActivity main;
	private Data3DRenderer renderer;

	/** From the splash to the map, a fix at Cashel St. and the phone held up; then AR. */
	private void enterAR() {
		main = MainMapTest.fromSplash();
		enterAR(LAT, LON);
	}

	/**
	 * The fix and the sensor readings come before the AR press, and the surface after it.
	 * showSurface looks up the OAARVRViewComponent in the decor view and throws a
	 * NullPointerException if none is there.
	 */
	private void enterAR(double lat, double lon) {
		Device.fix(LocationManager.GPS_PROVIDER, lat, lon, 8);
		Device.hold(Device.ON_ITS_SIDE, Device.ON_ITS_SIDE_FACING_NORTH);
		Screen.press(main, "AR");
		renderer = Device.showSurface(main.getWindow().getDecorView());
		// The first frame builds the tree the model loader waits for.
		renderer.onDrawFrame(null);
	}

	@After
	public void leaveTheApp() {
		MainMapTest.leave();
	}

	private SceneGraph world() {
		// The scene graph of the first OAARVRViewComponent found in the window.
		return Device.find(main.getWindow().getDecorView(), OAARVRViewComponent.class).getSceneGraph();
	}

	private boolean loaded(String name) {
		// A scene counts as loaded when the DOT text holds its node: an underscore, then the name
		// with spaces turned into underscores, then " [". For example, "Old Bank Chambers" becomes
		// "_Old_Bank_Chambers [".
		return world().getSceneGraphAsDOT().contains("_" + name.replace(' ', '_') + " [");
	}

	@Test
	public void arShowsTheCameraTheScenesInRangeAndTheCompassAndATouchedModelsScene() {
		enterAR();
		View root = main.getWindow().getDecorView();
		ARViewComponent camera = Device.find(root, ARViewComponent.class);
		assertTrue(camera.isShown());
		// Advances the main looper by 600 ms so that delayed posts, such as the loading toast,
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The camera's preview surface is under the 3D world.
		assertEquals(1, ((ViewGroup) camera.getChildAt(0)).getChildCount());
		assertTrue(Screen.toasts().contains("Please wait while loading 3D models..."));

		// Frames until the loader has added the scenes within range and they are drawn.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !(loaded("Old Bank Chambers") && loaded("Cashel Arcade"))) {
			Device.drawFrames(renderer, 100);
		}
		Device.drawFrames(renderer, 200);
		assertTrue(loaded("Old Bank Chambers"));
		assertTrue(loaded("Cashel Arcade"));
		// From this fix Stone Church is out of range and is not loaded. The bank's LOD holds
		// exactly one model.
		assertFalse(loaded("Stone Church"));
		assertEquals(1, DataManager.getInstance().findSceneDataWithId(1001).getAssociatedLOD().getModels().size());

		OACompassHelperViewComponent compass = Device.find(root, OACompassHelperViewComponent.class);
		assertTrue(compass.isShown());

		// A touch on the world reads the touched model back from GL, which the host answers with
		// nothing: the activity's touch listener is then told of the bank, as a hit would.
		List<TouchListener> listeners = ReflectionHelpers.getField(
				((Object[]) ReflectionHelpers.getField(world(), "tNode"))[0], "listeners");
		listeners.get(0).touched(new TouchEvent(this, DataManager.getInstance().findSceneDataWithId(1001), 1001));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screen.texts(main).contains("Old Bank Chambers"));
		listeners.get(0).touched(new TouchEvent(this, null, -1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Screen.texts(main).contains("Old Bank Chambers"));

		// Back to the map.
		Screen.press(main, "Map");
		assertTrue(main.findViewById(R.id.mapview_rootLayout).isShown());
	}

	@Test
	public void modelsLandWhereTheCameraSeesThemAndMoveSidewaysWhenThePhoneTurns() {
		main = MainMapTest.fromSplash();
		OAScene bank = DataManager.getInstance().findSceneDataWithId(1001);
		// 50 m short of the bank, facing it: the phone faces magnetic north, the declination east of true north
		Location user = new Location("user"), at = new Location("bank");
		// The declination at sea level and at the current time, in degrees east of true north.
		float declination = new GeomagneticField((float) LAT, (float) LON, 0, System.currentTimeMillis()).getDeclination();
		at.setLatitude(bank.location.getLatitude());
		at.setLongitude(bank.location.getLongitude());
		// Steps back 50 m along the declination bearing, at 111130 m per degree of latitude and
		// 111320 m times cos(latitude) per degree of longitude. From the user's point the bank
		// then lies at magnetic north, where the phone faces.
		user.setLatitude(at.getLatitude() - 50 * Math.cos(Math.toRadians(declination)) / 111130);
		user.setLongitude(at.getLongitude() - 50 * Math.sin(Math.toRadians(declination)) / (111320 * Math.cos(Math.toRadians(LAT))));
		enterAR(user.getLatitude(), user.getLongitude());
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !loaded("Old Bank Chambers")) {
			Device.drawFrames(renderer, 100);
		}
		Device.drawFrames(renderer, 100);
		LOD lod = bank.getAssociatedLOD();
		// ahead is the bank's angle off magnetic north, near 0. across is tan(27.4°), about 0.518,
		// half the horizontal view angle. The view x is tan(ahead)/across; for instance, 1° off
		// would give 0.0175 / 0.518 ≈ 0.034.
		double ahead = Math.toRadians(user.bearingTo(at) - declination), across = Math.tan(Math.toRadians(54.8 / 2));
		assertEquals(Math.tan(ahead) / across, lod.getViewCoordPosition().x, 0.01);
		assertEquals(0, lod.getViewCoordPosition().x, 0.05);
		assertEquals(0, lod.getViewCoordPosition().y, 0.01);

		// Raised 15 m, it is above the centre by the camera's vertical angle.
		Transform raise = new Transform();
		raise.setTranslation(new Vector3f(0, 15, 0));
		lod.addTransform(raise);
		Device.drawFrames(renderer, 100);
		// The height over the forward distance, scaled by tan(21.25°), about 0.389, half the
		// vertical angle. At about 50 m straight ahead: 15 / 50 = 0.3, and 0.3 / 0.389 ≈ 0.77.
		double up = 15 / (user.distanceTo(at) * Math.cos(ahead)) / Math.tan(Math.toRadians(42.5 / 2));
		assertEquals(up, lod.getViewCoordPosition().y, 0.02);
		assertEquals(Math.tan(ahead) / across, lod.getViewCoordPosition().x, 0.01);

		// Turned 15 degrees west, the bank is east of the view: right of the centre, as high as before.
		double turn = Math.toRadians(15);
		// The x field value, -42, is kept, and the y and z parts of the north-facing field are
		// rotated by 15°. With a turn of 0 this gives ON_ITS_SIDE_FACING_NORTH again.
		Device.hold(Device.ON_ITS_SIDE, new float[] {-42, (float) (-22 * Math.sin(turn)), (float) (-22 * Math.cos(turn))});
		Device.drawFrames(renderer, 100);
		// x becomes tan(ahead + 15°)/across, about 0.268 / 0.518 ≈ 0.52 when ahead is 0. The
		// forward distance shrinks by cos(ahead + 15°), so y grows to about 0.77 / 0.966 ≈ 0.80.
		assertEquals(Math.tan(ahead + turn) / across, lod.getViewCoordPosition().x, 0.01);
		assertEquals(up / Math.cos(ahead + turn) * Math.cos(ahead), lod.getViewCoordPosition().y, 0.02);
	}

	@Test
	public void thePanoramaButtonAppearsNearAPanoramaAndOpensIt() {
		enterAR();
		View button = main.findViewById(R.id.panorama_ar);
		// The button is hidden at the starting fix and shows at a fix next to scene 1008's
		// panorama. It opens the panorama viewer with that scene's asset path.
		assertFalse(button.isShown());
		Device.fix(LocationManager.GPS_PROVIDER, -43.53330, 172.63292, 5);
		assertTrue(button.isShown());
		button.performClick();
		Intent panorama = Screen.next(main);
		assertEquals(PanoramaActivity.class.getName(), panorama.getComponent().getClassName());
		assertEquals("scene/media/1008/panorama", panorama.getStringExtra("imageResourceId"));
		// Within max(10, accuracy) m only, up to 15 m.
		Device.fix(LocationManager.GPS_PROVIDER, -43.53330 + 0.00012, 172.63290, 5);
		assertFalse(button.isShown());
		Device.fix(LocationManager.GPS_PROVIDER, -43.53330 + 0.00012, 172.63290, 14);
		assertTrue(button.isShown());
		Device.fix(LocationManager.GPS_PROVIDER, -43.53330 + 0.00016, 172.63290, 40);
		assertFalse(button.isShown());
	}

	@Test
	public void theGpsIconFakesTheLocationAndFakedFixesLeaveTheViewpointsAlone() {
		enterAR();
		Location user;
		// Near the viewpoint a real fix tells of it; faking then puts the user on it.
		Device.fix(LocationManager.GPS_PROVIDER, -43.53300, 172.63252, 5);
		assertEquals("You can fake your location to this nearby viewpoint.", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.gps_strenth_ar).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to fake your location?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fake location turned ON.", ShadowToast.getTextOfLatestToast());

		// The toast count is taken so that the next check proves no viewpoint toast appeared.
		int toasts = ShadowToast.shownToastCount();
		// With faking on, a real fix far away is replaced by the viewpoint's position, with the
		// provider GPS_SPOOF_FILTER.
		Device.fix(LocationManager.GPS_PROVIDER, -36.85, 174.76, 5);
		user = ((EquarAppContext) RuntimeEnvironment.getApplication()).lastUserLocation;
		assertEquals("GPS_SPOOF_FILTER", user.getProvider());
		assertEquals(-43.53300, user.getLatitude(), 1e-6);
		assertEquals(172.63250, user.getLongitude(), 1e-6);
		// A faked fix on a viewpoint does not tell of it.
		assertEquals(toasts, ShadowToast.shownToastCount());

		// A second tap on the GPS icon turns faking off without a dialog. Fixes then pass through
		// unchanged.
		main.findViewById(R.id.gps_strenth_ar).performClick();
		assertEquals("Fake location turned OFF.", ShadowToast.getTextOfLatestToast());
		Device.fix(LocationManager.GPS_PROVIDER, -36.85, 174.76, 5);
		user = ((EquarAppContext) RuntimeEnvironment.getApplication()).lastUserLocation;
		assertEquals(-36.85, user.getLatitude(), 1e-6);
	}

	@Test
	public void farFromCashelStTheMapSuggestsFakingTheLocation() {
		ARMapViewActivity map = MainMapTest.fromSplash();
		Device.fix(LocationManager.GPS_PROVIDER, -36.85, 174.76, 5);
		// The far fix, after 2 s of looper time, brings up the dialog. Accepting it makes later
		// fixes land at LAT/LON.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("Your location seems not in Cashel St., Christchurch", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Device.fix(LocationManager.GPS_PROVIDER, -36.85, 174.76, 5);
		Location user = ((EquarAppContext) RuntimeEnvironment.getApplication()).lastUserLocation;
		assertEquals(LAT, user.getLatitude(), 1e-6);
		assertEquals(LON, user.getLongitude(), 1e-6);
	}

	@Test
	public void menuCalibratesTheOrientationAndSavesIt() {
		enterAR();
		// The menu key opens the calibration chooser; item 1 and then the positive button start
		// calibrating. Three volume-up presses follow, and a second menu press asks whether to
		// save.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to calibrate the orientation sensor?", shadowOf(choose).getTitle().toString());
		shadowOf(choose).clickOnItem(1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; i++) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save Calibration?", shadowOf(save).getTitle().toString());
		shadowOf(save).clickOnItem(0);
		// Saving gives OC_PITCH 0.3, 0.1 per press, and leaves OC_HEADING at 0. The fallback
		// values, 0 and 1, differ from what is expected, so a key that was never written fails the
		// check.
		assertEquals(0.3f, main.getPreferences(Context.MODE_PRIVATE).getFloat("OC_PITCH", 0), 1e-5);
		assertEquals(0f, main.getPreferences(Context.MODE_PRIVATE).getFloat("OC_HEADING", 1), 0);
	}

	@Test
	public void homeAndBackReturnToTheSplash() {
		enterAR();
		// Both the Home button and the Back key start the splash and kill the process. The kill
		// record is cleared in between, so the second check proves that Back kills the process
		// itself.
		Screen.press(main, "Home");
		assertEquals(Equar2011Activity.class.getName(), Screen.next(main).getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Equar2011Activity.class.getName(), Screen.next(main).getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
