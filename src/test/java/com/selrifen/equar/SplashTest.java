/*
 * Tests the splash screen under Robolectric. Each test starts by setting the device's Wifi and GPS
 * state and building the launcher activity, then reads the alert dialogs it shows and finds its
 * buttons by their text. The first test checks the database file and the scene data that are
 * loaded, and the intents the two buttons start. The second checks the three warnings on a small
 * screen with Wifi and GPS off. The third checks when createDataBase keeps an existing file. All
 * tests share the database file at DataManager.DB_FULL_PATH.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selrifen.outdoorar.api.OAScene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashTest {

	/**
	 * Device state is set before the build because setup() runs the activity through onCreate to
	 * onResume, and the warnings checked later come from that pass.
	 */
	private static Equar2011Activity start(boolean wifi, boolean gps) {
		Device.set(wifi, gps);
		return Robolectric.buildActivity(Equar2011Activity.class).setup().get();
	}

	/**
	 * ShadowDialog keeps every dialog ever shown, including dismissed ones, so isShowing filters
	 * to those still up; the cast assumes each is an AlertDialog.
	 */
	private static List<String> dialogTitles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				titles.add(((ShadowAlertDialog) shadowOf(dialog)).getTitle().toString());
			}
		}
		return titles;
	}

	/**
	 * findViewsWithText matches views whose text contains the word, ignoring case; with no match,
	 * get(0) throws.
	 */
	private static Button button(Equar2011Activity splash, String text) {
		ViewGroup box = (ViewGroup) splash.findViewById(android.R.id.content);
		List<View> found = new ArrayList<View>();
		box.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	@Test
	public void databaseAndScenesLoadAndTheButtonsOpenTheMainScreenAndTheInstructions() {
		Equar2011Activity splash = start(true, true);

		assertTrue(new File(DataManager.DB_FULL_PATH).isFile());
		DataManager data = DataManager.getInstance();
		// Counts from the shipped data: 9 scenes in 8 categories.
		assertEquals(9, data.getScenes().size());
		assertEquals(8, data.getCategories().size());
		OAScene bank = data.findSceneDataWithId(1001);
		assertEquals("Historic", bank.category);
		assertEquals("bank", bank.models.get(0).id);
		assertEquals("scene/media/1001", data.getSceneMediaKey(1001));
		assertEquals(2, data.getSceneImageClipCount(1001));
		// Scene 1007's media key names a folder other than its own id.
		assertEquals("scene/media/70000", data.getSceneMediaKey(1007));
		assertEquals("scene/media/1008/panorama", data.getScenePanoramaImagePath(1008));
		assertTrue(dialogTitles().isEmpty());

		button(splash, "Start").performClick();
		// getNextStartedActivity removes the intent it returns, so the read after the Instructions
		// click sees only that click's intent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ARMapViewActivity.class.getName(), next.getComponent().getClassName());
		// The defaults are the opposite of the expected values, so each assert passes only if the
		// extra is present: START_WITH_AR set false, SUGGEST_FAKE_LOCATION set true.
		assertFalse(next.getBooleanExtra("START_WITH_AR", true));
		assertTrue(next.getBooleanExtra("SUGGEST_FAKE_LOCATION", false));

		button(splash, "Instructions").performClick();
		assertEquals(InstructionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void smallScreenNoWifiAndGpsOffEachWarn() {
		// The mdpi 320x480 qualifier is what brings the low-performance warning on top of the two
		// missing-service warnings.
		Equar2011Activity splash = start(false, false);
		List<String> titles = dialogTitles();
		assertEquals(3, titles.size());
		assertTrue(titles.contains("Warning: Low performance device"));
		assertTrue(titles.contains("Warning: No Wifi connection"));
		assertTrue(titles.contains("GPS is disabled or not available."));

		// The most recent alert dialog is taken as the GPS one, so this relies on it being shown
		// last.
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper delivers the work the click posted, which starts the settings
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
	}

	@Test
	public void anExistingDatabaseIsKeptUnlessRebuildIsAsked() throws Exception {
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		// A forced rebuild first gives a known database of 9 scenes.
		helper.createDataBase(true);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DataManager.DB_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DELETE FROM scene WHERE scene_id = ?", new Object[] {1001});
		db.close();

		// Without rebuild the edited file stays, with 8 scenes; with rebuild it is copied afresh
		// and scene 1001 is back.
		helper.createDataBase(false);
		assertEquals(8, sceneCount());
		helper.createDataBase(true);
		assertEquals(9, sceneCount());
	}

	private static int sceneCount() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DataManager.DB_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY);
		// Only rows whose scene_id is stored as an integer and latitude as a real are counted, so
		// the count also checks the column types.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM scene WHERE typeof(scene_id) = 'integer' AND typeof(latitude) = 'real'", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
