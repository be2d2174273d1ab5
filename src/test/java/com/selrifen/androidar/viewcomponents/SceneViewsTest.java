/*
 * Runs the scene view components (InformationBox, SceneViewInList and CategoryViewComponent)
 * against a ScenesServer that each setup starts and each teardown stops. Setup logs alice in and
 * registers a castle scene on that server. It then builds a PointsOfInterest that holds the
 * castle, puts the user south of it and selects it by the id the server returned. Server calls
 * finish off the main thread, so the tests poll with waitFor, which runs the main looper's queued
 * tasks between checks. The tests read widgets by resource id and, in places, the components'
 * fields directly.
 */
package com.selrifen.androidar.viewcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.Coordinate;
import com.selrifen.androidar.data.PointOfInterest;
import com.selrifen.androidar.data.PointsOfInterest;
import com.selrifen.androidar.data.data2.InitSystem;
import com.selrifen.androidar.data.data2.Scene;
import com.selrifen.androidar.data.representation.loader.MTLOBJLoader;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.utils.PreferencesAndroidAR;
import com.selrifen.androidar.utils.SceneXMLReader;
import com.selrifen.androidar.viewcomponents.tag.InformationBox;
import com.selrifen.androidar.viewcomponents.tag.InformationEvent;
import com.selrifen.stubs.ScenesServer;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The view components that show a scene and talk to the scenes web service, against its stand-in started here. */
@RunWith(RobolectricTestRunner.class)
public class SceneViewsTest {

	private Activity host;
	/**
	 * Each test starts its own server on the same port, so stopping it in teardown frees that port
	 * for the next test.
	 */
	private ScenesServer server;
	private PointsOfInterest pois;
	private PointOfInterest castle;

	@Before
	public void sceneOnTheServer() throws Exception {
		host = Robolectric.setupActivity(Activity.class);
		// The port is taken from the URL in R.string.web_path_addcomment_auth, so the server
		// listens where the app's web paths point. The data folder is resolved against the
		// directory the tests run in.
		server = ScenesServer.start(URI.create(host.getString(R.string.web_path_addcomment_auth)).getPort(), new File("stubs/server/data"));
		// Asserting the result stops the test here if setup fails, instead of letting the failure
		// show up later in a server call.
		assertTrue(InitSystem.setup(host));
		PreferencesAndroidAR.logIn("alice", "key-alice", host);
		// addNewScene returns the server's reply, and the regex strips every tag from it. A reply
		// such as "<id>7</id>" would leave "7" as the scene id.
		String id = new Scene(host, "Castle", "55.95", "-3.2", "0", "castle01", "alice").addNewScene().replaceAll("<[^>]*>", "");
		// as a caller builds its points of interest, the user 500 m south of the castle
		pois = new PointsOfInterest();
		// The point carries the same position, name, id, model and creator as the scene just
		// stored on the server.
		castle = new PointOfInterest(55.95, -3.2, "Castle", id, "castle01", false, 0, false, 0, "On the rock", "alice");
		castle.setAdress("Castlehill");
		castle.setPhone("");
		castle.setWebsite("http://castle.example");
		// This rotation is what UpdateSceneOnServer later sends, and the reload in the third test
		// expects its Y of 90 back.
		castle.setRotation(new Coordinate(0, 90, 0));
		castle.setTranslation(new Coordinate());
		castle.setScale(new Coordinate(1, 1, 1));
		// The castle goes straight into the available list rather than being loaded from the
		// server.
		pois.getScenesAndDistancesFromUserAvailable().add(castle);
		// The user is placed 0.0045 degrees of latitude south of the castle, about 0.0045 × 111 km
		// ≈ 500 m. That gives the "500 meters" and "500.0 m" the views show.
		pois.updatePostionObjects(55.9455, -3.2);
		// Selecting by the server's id makes the castle the selected scene for the components
		// below.
		pois.selectScene(id);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls up to 400 times, 25 ms apart, for about 10 s in all. Each round first runs what is
	 * queued on the main looper, so results posted back from background server calls are applied
	 * before the condition is read. If the condition never holds, it throws AssertionError.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no answer from the server");
	}

	private static void touch(View view) {
		// Only an ACTION_UP is sent, with no ACTION_DOWN first; the buttons touched this way act
		// on release.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(View parent, int id) {
		// The id must name a TextView, or a subclass, inside parent; if it is missing,
		// findViewById gives null and the call throws NullPointerException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theInformationBoxShowsASceneAndPostsACommentAndARating() throws Exception {
		final List<InformationEvent> events = new ArrayList<InformationEvent>();
		final InformationBox box = new InformationBox(host, "alice", 40, host.getWindowManager().getDefaultDisplay());
		box.setInformationBoxListener(new InformationBox.ListenerInformartionBox() {
			public void informationBoxHasChanged(InformationEvent event) {
				events.add(event);
			}
		});
		// The box's view is attached to the activity so its children can be found and receive
		// touches.
		host.setContentView(box.view);
		box.displayScene(pois);
		assertEquals("Castle", text(box.view, R.id.TitleComment));
		assertEquals("Object: 500 meters", text(box.view, R.id.Comment));

		// more information: the scene's details, its comments (none yet) loaded from the server
		touch(box.view.findViewById(R.id.ImageButtonmore));
		// The first event recorded is the more-information button, and its data is the selected
		// scene's id.
		assertEquals(InformationEvent.BUTTON_MORE_INFORMATION, events.get(0).type);
		assertEquals(castle.id_scene, events.get(0).data);
		assertEquals(View.VISIBLE, box.mapInformationBox.getVisibility());
		// The title joins the name and the distance with "   -   " between them.
		assertEquals("Castle   -   500 meters", text(box.view, R.id.TitleText));
		assertEquals("Castlehill", text(box.view, R.id.TextViewAdress));
		// The castle's phone was set empty, and the phone row is expected hidden.
		assertEquals(View.GONE, box.view.findViewById(R.id.TextViewPhone).getVisibility());
		final View loading = box.view.findViewById(R.id.RelativeLayoutLoadingComments);
		// Comments load in the background, and the spinner turning GONE marks that the load has
		// finished.
		waitFor(() -> loading.getVisibility() == View.GONE);
		final TableLayout comments = (TableLayout) box.view.findViewById(R.id.TableLayoutComments);
		// A scene that was just created has no comments.
		assertEquals(0, comments.getChildCount());

		// a comment, with no picture attached: the comments are loaded again and show it
		touch(box.view.findViewById(R.id.ImageButtonAddACommentOnScene));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText01)).setText("Great view");
		dialog.findViewById(R.id.ButtonSend).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The negative button sends the comment with no picture; the comments are then fetched
		// again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> comments.getChildCount() == 1);
		View comment = comments.getChildAt(0);
		assertEquals("Great view", text(comment, R.id.TextViewContent));
		assertEquals("By alice", text(comment, R.id.TextViewusername));
		// The user's rating bar stays hidden until alice rates; the last wait in this test sees it
		// become visible.
		assertEquals(View.GONE, comment.findViewById(R.id.RatingBarUser).getVisibility());

		// a rating: the server's average is shown
		box.imageButtonRateScene.performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.RatingBar01)).setRating(4);
		// The rating dialog closes itself once the rating has been sent, so its closing marks the
		// server's answer.
		waitFor(() -> !rate.isShowing());
		// With a single rating of 4, the average is 4.
		assertEquals(4f, box.ratingBarAverage.getRating(), 0);
		assertEquals(View.VISIBLE, box.ratingBarAverage.getVisibility());
		waitFor(() -> comments.getChildCount() == 1 && comments.getChildAt(0).findViewById(R.id.RatingBarUser).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theBoxDownloadsTheScenesModelWhereTheLoaderFindsIt() throws Exception {
		InformationBox box = new InformationBox(host, "alice", 40, host.getWindowManager().getDefaultDisplay());
		host.setContentView(box.view);
		box.displayScene(pois);
		// The information window is opened by a direct call instead of a touch on the button.
		box.showMoreInformationWindow(pois);
		final View loading = box.view.findViewById(R.id.RelativeLayoutLoadingComments);
		waitFor(() -> loading.getVisibility() == View.GONE);
		// the model downloads and unpacks beside the comments
		waitFor(() -> ((Set<?>) ReflectionHelpers.getField(box, "modelsDownloading")).isEmpty());
		MTLOBJLoader.loadFromLocalFile();
		Model model = new Model("castle01");
		// The folder is external storage, then sdcard_path_models, then the model id castle01,
		// which is where the box unpacked the download.
		new MTLOBJLoader().getModel("model.obj", Environment.getExternalStorageDirectory() + host.getString(R.string.sdcard_path_models) + "castle01", model);
		// Checks that model.obj parsed into the served model's 8 vertices, not merely that the
		// file exists.
		assertEquals(8, model.getNumVertices());
	}

	@Test
	public void pointsOfInterestFromTheServersScenesCarryTheirOwnValues() throws Exception {
		// the castle placed as the box's Save sends it; a bench of bob's with its details
		castle.setTranslation(new Coordinate(1, 2, 3));
		castle.UpdateSceneOnServer(host, "alice");
		// bob is logged in from here, so the bench is created as his.
		PreferencesAndroidAR.logIn("bob", "key-bob", host);
		Scene bench = new Scene(host, "Bench", "55.95", "-3.3", "0", "bench01", "bob");
		bench.setAdress("Princes St");
		bench.setWebsite("http://bench.example");
		String benchId = bench.addNewScene().replaceAll("<[^>]*>", "");

		PointsOfInterest loaded = new PointsOfInterest();
		// The listing URL is the getscenes_v2 path followed by bob's name and key; two categories,
		// "1 History" and "2 Parks", are requested.
		loaded.loadGPSPositionObjects(new SceneXMLReader(host.getString(R.string.web_path_getscenes_v2_auth) + "bob/key-bob/",
				new ArrayList<String>(Arrays.asList("1 History", "2 Parks")), false, 0));
		// selectScene returns true only when a loaded scene has that id.
		assertTrue(loaded.selectScene(castle.id_scene));
		PointOfInterest placed = loaded.getSceneSelected();
		assertEquals("castle01", placed.id_model);
		assertEquals("alice", placed.creator);
		assertEquals(90f, placed._rotation.getY(), 0);
		// A Z of 3 shows the translation sent by UpdateSceneOnServer came back from the server.
		assertEquals(3f, placed._translation.getZ(), 0);
		assertEquals(1f, placed._scale.getX(), 0);

		// bob's box shows his bench, its details and his own modification button
		assertTrue(loaded.selectScene(benchId));
		InformationBox box = new InformationBox(host, "bob", 40, host.getWindowManager().getDefaultDisplay());
		host.setContentView(box.view);
		box.displayScene(loaded);
		assertEquals("Bench", text(box.view, R.id.TitleComment));
		// The modification button is visible because bob, the box's user, created the bench.
		assertEquals(View.VISIBLE, box.imageButtonmodificationMode.getVisibility());
		box.showMoreInformationWindow(loaded);
		assertEquals("Princes St", text(box.view, R.id.TextViewAdress));
		// No phone was set on the bench, so its phone row is hidden.
		assertEquals(View.GONE, box.view.findViewById(R.id.TextViewPhone).getVisibility());
		final View loading = box.view.findViewById(R.id.RelativeLayoutLoadingComments);
		waitFor(() -> loading.getVisibility() == View.GONE);
	}

	@Test
	public void aSceneRowExpandsAndRatesTheScene() throws Exception {
		// bob rates alice's castle here, so the rating is not the creator's own.
		PreferencesAndroidAR.logIn("bob", "key-bob", host);
		SceneViewInList row = new SceneViewInList(host, castle);
		host.setContentView(row.view);
		assertEquals("Castle", text(row.view, R.id.TextViewTitle));
		// The row formats the distance with one decimal, unlike the box's "500 meters".
		assertEquals("500.0 m", text(row.view, R.id.TextViewDistance));
		View more = row.view.findViewById(R.id.RelativeLayoutDescription);
		assertEquals(View.GONE, more.getVisibility());
		// A click expands the description, which starts out GONE.
		row.view.performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("On the rock", text(row.view, R.id.bodyText));
		assertEquals(View.GONE, row.view.findViewById(R.id.TextViewPhone).getVisibility());

		row.view.performLongClick();
		// A long click opens a list dialog, and its first item opens the rating dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.RatingBar01)).setRating(2);
		waitFor(() -> !rate.isShowing());
		RatingBar average = (RatingBar) row.view.findViewById(R.id.RatingBarAverage);
		assertEquals(View.VISIBLE, average.getVisibility());
		// One rating of 2 gives an average of 2.
		assertEquals(2f, average.getRating(), 0);
		// The flag is set on the same PointOfInterest object that was passed to the row.
		assertTrue(castle.user_has_rated);
	}

	@Test
	public void aCategoryRowShowsItsPictureFromTheServer() throws Exception {
		// The second argument is null and the map starts empty.
		final CategoryViewComponent row = new CategoryViewComponent(host, null, "History", "History", new HashMap<String, Boolean>());
		assertEquals("History", text(row.view, R.id.TextViewusername));
		final ImageView picture = (ImageView) row.view.findViewById(R.id.ImageViewPictureComment);
		// The picture is fetched in the background, so the test waits for a drawable to appear.
		waitFor(() -> picture.getDrawable() != null);
		// the server's 32-px icon, kept in the categories folder and scaled to 50 px
		assertEquals(50, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		// The downloaded icon is also saved as History.png under the categories folder.
		assertTrue(new File(Environment.getExternalStorageDirectory() + host.getString(R.string.sdcard_path_categories), "History.png").isFile());
	}
}
