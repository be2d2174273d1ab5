/*
 * Tests Listview over the nine shipped scenes, which are loaded before each test and unloaded
 * after it. Rows come from the list's adapter, or from its laid-out children when they must be
 * touched. Row and icon clicks are checked through the intents they start. The search box filters
 * by name and reports the count in a toast, and the sort popup reorders the rows. The controller
 * is kept so that a test can pause and resume the screen.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrifen.equar.panorama.PanoramaActivity;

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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The scene list, opened from the menu's List button. */
@RunWith(RobolectricTestRunner.class)
public class ListviewTest {

	/**
	 * Kept beyond setup so that theSortPopupOrdersTheListAndTheOrderStays can pause and resume the
	 * same activity.
	 */
	private ActivityController<Listview> controller;
	private Listview list;

	@Before
	public void open() throws Exception {
		ShippedScenes.load();
		controller = Robolectric.buildActivity(Listview.class).setup();
		list = controller.get();
	}

	@After
	public void leave() {
		// Unloading after every test keeps a search or sort from carrying over to the next.
		ShippedScenes.unload();
	}

	/** The rows as the list's adapter makes them. */
	private List<View> rows() {
		// Each row is made afresh by getView with a null convertView, so it is not attached to the
		// ListView. Clicks on it still reach the handlers the adapter sets.
		ListView listView = (ListView) list.findViewById(R.id.listofPOI);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			rows.add(listView.getAdapter().getView(i, null, listView));
		}
		return rows;
	}

	private View row(String sceneId) {
		// Matches the row's sceneId text exactly and returns null if no row has it, so a missing
		// id shows up as a NullPointerException in the caller.
		for (View row : rows()) {
			if (text(row, R.id.sceneId).equals(sceneId)) {
				return row;
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (View row : rows()) {
			names.add(text(row, R.id.name));
		}
		return names;
	}

	private Intent next() {
		// Consumes the next started intent, so each call returns the activity started since the
		// last one.
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void listsTheScenesAndOpensTheOneTouched() {
		// All nine scenes are listed before any search or sort.
		assertEquals(9, rows().size());
		// 4.585 km from this fix, shown truncated to a tenth
		Device.fix(LocationManager.GPS_PROVIDER, -43.5, 172.6, 5);
		View bank = row("1001");
		assertEquals("Old Bank Chambers", text(bank, R.id.name));
		assertEquals("4.5km", text(bank, R.id.distance));

		// A tap on the row opens the detail screen. The row's gallery icon opens Gallery_win, and
		// row 1002's map icon opens ARMapViewActivity. Each intent carries the int sceneId.
		bank.performClick();
		Intent detail = next();
		assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1001, detail.getIntExtra("sceneId", 0));

		bank.findViewById(R.id.gallery).performClick();
		Intent gallery = next();
		assertEquals(Gallery_win.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1001, gallery.getIntExtra("sceneId", 0));

		row("1002").findViewById(R.id.map).performClick();
		Intent map = next();
		assertEquals(ARMapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1002, map.getIntExtra("sceneId", 0));

		// A panorama has no gallery, and opens in the panorama viewer.
		View panorama = row("1008");
		assertEquals(View.GONE, panorama.findViewById(R.id.gallery).getVisibility());
		// Scene 1007's gallery icon is hidden as well.
		assertEquals(View.GONE, row("1007").findViewById(R.id.gallery).getVisibility());
		panorama.performClick();
		Intent viewer = next();
		assertEquals(PanoramaActivity.class.getName(), viewer.getComponent().getClassName());
		// Unlike the other screens, the panorama viewer gets a string asset path built from the
		// scene id in "imageResourceId", not an int sceneId. A toast announces the load.
		assertEquals("scene/media/1008/panorama", viewer.getStringExtra("imageResourceId"));
		assertEquals("Loading panorama...", ShadowToast.getTextOfLatestToast());

		// Back starts the splash and kills the process. ShadowProcess only records the kill, so
		// the test keeps running.
		list.onBackPressed();
		assertEquals(Equar2011Activity.class.getName(), next().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void everyRowsIconsCanBeTouchedAndEachGalleryOfferedShowsAPicture() {
		// Unlike rows(), this uses the ListView's own laid-out children, so Screen.touch hits
		// views with real positions. setSelection followed by idling scrolls the row into view,
		// and the child index is its position minus the first visible position.
		ListView listView = (ListView) list.findViewById(R.id.listofPOI);
		for (int i = 0; i < listView.getCount(); i++) {
			// scrolled as far as the row goes (the last rows to the list's bottom)
			listView.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			View row = listView.getChildAt(i - listView.getFirstVisiblePosition());
			int sceneId = Integer.parseInt(text(row, R.id.sceneId));
			// Every row's map icon must carry that row's scene id. The gallery is checked only
			// where its icon is shown, and the Gallery_win it opens must show a drawable.
			Screen.touch(row.findViewById(R.id.map));
			assertEquals(sceneId, next().getIntExtra("sceneId", 0));
			if (row.findViewById(R.id.gallery).isShown()) {
				Screen.touch(row.findViewById(R.id.gallery));
				Gallery_win gallery = Robolectric.buildActivity(Gallery_win.class, next()).setup().get();
				assertNotNull(((ImageView) gallery.findViewById(R.id.ImageView01)).getDrawable());
			}
		}
	}

	private void search(String term) {
		EditText box = (EditText) list.findViewById(R.id.searchText);
		box.setText(term);
		// IME_ACTION_SEARCH runs the same editor action as the keyboard's search key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchMatchesNamesAndAnEmptySearchShowsAll() {
		// Matching is on any part of the name, ignoring case. "ARCADE" finds "Cashel Arcade", and
		// "st" finds "Stone Church" and "Tram Stories". The toast reports one match, several
		// matches or none, and an empty term brings back all nine rows.
		search("ARCADE");
		assertEquals(Arrays.asList("Cashel Arcade"), names());
		assertEquals("Found one match.", ShadowToast.getTextOfLatestToast());
		search("st");
		assertEquals(Arrays.asList("Stone Church", "Tram Stories"), names());
		assertEquals("Found 2 matches.", ShadowToast.getTextOfLatestToast());
		search("tower");
		assertEquals(0, names().size());
		assertEquals("No match found.", ShadowToast.getTextOfLatestToast());
		search("");
		assertEquals(9, names().size());
		assertEquals("Reset search result.", ShadowToast.getTextOfLatestToast());
	}

	private void sort(int position, int button) {
		// Opens the popup from the sorting button, picks the order at the given position, then
		// presses either Apply or Cancel. The popup must close in both cases.
		list.findViewById(R.id.sorting).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView orders = (ListView) popup.getContentView().findViewById(R.id.listOrderBy);
		orders.performItemClick(null, position, position);
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void theSortPopupOrdersTheListAndTheOrderStays() {
		// Order 1 sorts alphabetically by name.
		sort(1, R.id.btnApply);
		assertEquals(Arrays.asList("Bridge Viewpoint", "Cashel Arcade", "City Night School", "Corner Hall",
				"Mall Panorama", "Old Bank Chambers", "Stone Church", "The Great Fire", "Tram Stories"), names());
		// Reapplied when the screen comes back.
		controller.pause().resume();
		assertEquals("Bridge Viewpoint", names().get(0));

		// Cancel leaves the order as it is.
		sort(3, R.id.btnCancel);
		assertEquals("Bridge Viewpoint", names().get(0));

		// Order 2 sorts by category. The rows do not show the category, so it is read from
		// DataManager through each row's scene id. The two Story scenes are not checked against
		// each other.
		sort(2, R.id.btnApply);
		List<String> categories = new ArrayList<String>();
		for (View row : rows()) {
			categories.add(DataManager.getInstance().getSceneCategory(Integer.parseInt(text(row, R.id.sceneId))));
		}
		assertEquals(Arrays.asList("Business", "Church", "Community", "Education", "Historic", "Panorama", "Story",
				"Story", "Viewpoint"), categories);

		// A new fix is taken before order 0, the distance order, so distances are measured from
		// this point.
		Device.fix(LocationManager.GPS_PROVIDER, -43.5309, 172.6372, 5);
		sort(0, R.id.btnApply);
		// Nearest first, by the tenths of a km shown
		assertEquals(Arrays.asList("Stone Church", "Tram Stories"), names().subList(0, 2));
		List<View> rows = rows();
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(text(rows.get(i - 1), R.id.distance).compareTo(text(rows.get(i), R.id.distance)) <= 0);
		}
		// The list is in ascending order, so the last row is the farthest. It shows "0.4km", so
		// all nine scenes lie within that truncated tenth.
		assertEquals("0.4km", text(rows.get(8), R.id.distance));
	}
}
