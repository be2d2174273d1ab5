/*
 * Runs the data2 web-service classes against a local scenes server, started before each test from
 * stubs/server/data on the port named in the web path strings and stopped after it. Users log in
 * through PreferencesAndroidAR with the key "key-" plus their name, and the authenticated URLs
 * carry both as path segments. Row views send their level changes asynchronously, so waitFor keeps
 * idling the main looper and re-checking the server. send posts comments and rates directly. Each
 * test also checks how its classes handle the server's error replies.
 */
package com.selrifen.androidar.data.data2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.Coordinate;
import com.selrifen.androidar.data.PointOfInterest;
import com.selrifen.androidar.data.PointsOfInterest;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.utils.PreferencesAndroidAR;
import com.selrifen.androidar.utils.SceneXMLReader;
import com.selrifen.stubs.ScenesServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The data2 web-service classes against the scenes web service stand-in, started here on the port the strings name. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/**
	 * The activity is the Context for every call and the host for the row views under test.
	 */
	private Activity c;
	private ScenesServer server;

	@Before
	public void startServer() throws Exception {
		c = Robolectric.setupActivity(Activity.class);
		// The port comes from the create-list URL, so the other web paths reach this server only
		// if they name the same port.
		server = ScenesServer.start(URI.create(c.getString(R.string.web_path_createlist_auth)).getPort(), new File("stubs/server/data"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void logIn(String user) {
		PreferencesAndroidAR.logIn(user, "key-" + user, c);
	}

	@Test
	public void aCreatedListIsAmongTheUsersLists() throws Exception {
		logIn("alice");
		// createList replies with XML whose id attribute matches the id of the list read back
		// afterwards.
		String reply = new List("Walks", null, "protected", List.LEVEL_ADMIN).createList(c, "alice");
		Mylists mine = new Mylists(c, "alice", false);
		assertEquals(1, mine.myLists.size());
		List walks = mine.myLists.get(0);
		assertEquals("Walks", walks.getName());
		assertTrue(reply.contains("id=\"" + walks.getId() + "\""));
		// The row shows "protected" as "private" and LEVEL_ADMIN as "admin".
		ListView row = new ListView(c, walks.getName(), walks.getId(), walks.getLevelOfEdit(), walks.getLevelofright(), null);
		assertEquals("private", ((TextView) row.view.findViewById(R.id.TextViewLevelOfRight)).getText().toString());
		assertEquals("admin", ((TextView) row.view.findViewById(R.id.TextViewLevelOfEdit)).getText().toString());

		// an unknown list has no organisations; a wrong key gets the server's error, read as no lists
		assertTrue(new MyOrganizations(c, "alice", "999").organization.isEmpty());
		// Logging in again replaces the stored key, so the next request carries "wrong".
		PreferencesAndroidAR.logIn("alice", "wrong", c);
		assertTrue(new Mylists(c, "alice", false).myLists.isEmpty());
	}

	@Test
	public void anOrganisationGetsAMemberAndLevelsChange() throws Exception {
		logIn("bob");
		new Mylists(c, "bob", true);
		logIn("alice");
		new List("Walks", null, "public", List.LEVEL_ADMIN).createList(c, "alice");
		List walks = new Mylists(c, "alice", false).myLists.get(0);
		final Organization walkers = new Organization("Walkers", null, Organization.LEVEL_ADMIN);
		assertTrue(walkers.createOrganization(c, "alice").contains("name=\"Walkers\""));
		User bob = new User("bob");
		bob.setLevelOfEdit(User.LEVEL_VIEW);
		// The level set on the User before the call is the one bob gets in the organisation.
		bob.addUserNameToOrganization(c, "Walkers");
		assertTrue(walkers.getMembers(c));
		// Member 0 is alice, who created the organisation; bob, added after her, is member 1.
		assertEquals("bob", walkers.members.get(1).getUser_name());
		assertEquals(User.LEVEL_VIEW, walkers.members.get(1).getLevelOfEdit());

		// bob's level, chosen on his row
		UserView member = new UserView(c, walkers.members.get(1), walkers, null);
		c.setContentView(member.view);
		((Spinner) member.view.findViewById(R.id.SpinnerLevelOfEditOnMyList)).setSelection(User.LEVEL_EDIT);
		waitFor(() -> walkers.getMembers(c) && walkers.members.get(1).getLevelOfEdit() == User.LEVEL_EDIT);

		// the list's level for the organisation, chosen on the organisation's row
		Organization shared = new MyOrganizations(c, "alice", walks.getId()).organization.get(0);
		// A list not yet shared with the organisation starts at LEVEL_EXCLUDED.
		assertEquals(Organization.LEVEL_EXCLUDED, shared.getLevelofeditlistonorganization());
		OrganizationView row = new OrganizationView(c, shared, walks, null);
		c.setContentView(row.view);
		((Spinner) row.view.findViewById(R.id.SpinnerLevelOfEditOnMyList)).setSelection(Organization.LEVEL_VIEW);
		waitFor(() -> new MyOrganizations(c, "alice", walks.getId()).organization.get(0).getLevelofeditlistonorganization() == Organization.LEVEL_VIEW);
		logIn("bob");
		// With false, Mylists leaves the organisations' lists empty; with true it fetches them,
		// and bob sees Walks at LEVEL_VIEW.
		assertTrue(new Mylists(c, "bob", false).otherLists.get(0).lists.isEmpty());
		assertEquals(List.LEVEL_VIEW, new Mylists(c, "bob", true).otherLists.get(0).lists.get(0).getLevelOfEdit());

		// bob is neither the organisation's admin nor the list's owner: the server refuses his
		// changes and the rows show the levels again
		assertTrue(walkers.getMembers(c));
		UserView alice = new UserView(c, walkers.members.get(0), walkers, null);
		c.setContentView(alice.view);
		final Spinner aliceLevel = (Spinner) alice.view.findViewById(R.id.SpinnerLevelOfEditOnMyList);
		aliceLevel.setSelection(User.LEVEL_VIEW);
		// The refused change puts the spinner back on alice's stored level, LEVEL_ADMIN.
		waitFor(() -> aliceLevel.getSelectedItemPosition() == User.LEVEL_ADMIN);
		assertEquals(User.LEVEL_ADMIN, walkers.members.get(0).getLevelOfEdit());
		// This organisation row is fetched under bob's key, so his change to the list's level is
		// refused and the spinner returns to LEVEL_VIEW.
		OrganizationView notHis = new OrganizationView(c, new MyOrganizations(c, "bob", walks.getId()).organization.get(0), walks, null);
		c.setContentView(notHis.view);
		final Spinner listLevel = (Spinner) notHis.view.findViewById(R.id.SpinnerLevelOfEditOnMyList);
		listLevel.setSelection(Organization.LEVEL_ADMIN);
		waitFor(() -> listLevel.getSelectedItemPosition() == Organization.LEVEL_VIEW);

		// an unknown user or list gets the server's error
		logIn("alice");
		assertTrue(new User("carol").addUserNameToOrganization(c, "Walkers").startsWith("<error>"));
		assertTrue(walkers.updateLevelOfEditListOnOrganization(c, "alice", Organization.LEVEL_EDIT, "999").startsWith("<error>"));
	}

	@Test
	public void aScenesCommentsComePageByPage() throws Exception {
		logIn("alice");
		// addNewScene replies with the new id inside XML tags, and stripping every tag leaves the
		// bare id.
		String id = new Scene(c, "Castle", "55.95", "-3.2", "0", "castle01", "alice").addNewScene().replaceAll("<[^>]*>", "");
		// posted as InformationBox.addNewComment sends them, the third rated by its author
		for (int i = 1; i <= 3; i++) {
			// The third comment is posted by bob. The "&" in each body is sent raw and must come
			// back unchanged as the comment's text.
			send("PUT", c.getString(R.string.web_path_addcomment_auth) + (i == 3 ? "bob/key-bob/" : "alice/key-alice/") + id + "/", "note & " + i);
		}
		// bob rates the scene 4, which marks his comment as rated by its author; alice's comments
		// stay unrated.
		send("GET", c.getString(R.string.web_path_setrate_auth) + "bob/key-bob/" + id + "/4/", null);

		Comments comments = new Comments(c, c.getString(R.string.web_path_getcomments_auth) + "alice/key-alice/");
		// With two comments per page, page 1 holds comments 3 and 2, newest first, and page 2
		// holds comment 1.
		assertTrue(comments.getCommentsFromServer(id, 1, 2));
		assertEquals(2, comments.getMycomments().size());
		Comment newest = comments.getMycomments().get(0);
		assertEquals("note & 3", newest.comment);
		assertEquals("bob", newest.userName);
		assertTrue(newest.comment_has_been_rated_by_same_user);
		assertEquals(4, newest.comment_rate);
		assertFalse(comments.getMycomments().get(1).comment_has_been_rated_by_same_user);
		assertTrue(comments.getCommentsFromServer(id, 2, 2));
		assertEquals("note & 1", comments.getMycomments().get(0).comment);
		assertTrue(comments.getMycomments().get(0).date_comment_posted.length() >= 10);

		// an unknown scene gets the server's error
		assertFalse(comments.getCommentsFromServer("999", 1, 2));
	}

	@Test
	public void categoriesAroundAPointCountItsScenes() throws Exception {
		logIn("alice");
		new Scene(c, "Castle", "55.95", "-3.2", "0", "castle01", "alice").addNewScene();
		// 0.1° of longitude at latitude 55.95 is about 111.3 km × cos 55.95° ≈ 6.2 km, so with
		// radius 1f around the castle only the castle's category is counted.
		new Scene(c, "Bench", "55.95", "-3.3", "0", "bench01", "alice").addNewScene();   // 6 km west
		Category categories = new Category(c);
		assertTrue(categories.getCategoriesAndNumberOfscene(55.95, -3.2, 1f));
		assertArrayEquals(new String[] {"History (1)"}, categories.toTableString());
		// Without a position, every scene is counted, which adds Parks for the bench.
		assertTrue(categories.getCategoriesAndNumberOfscene());
		assertArrayEquals(new String[] {"History (1)", "Parks (1)"}, categories.toTableString());

		// logged out, the server answers an error and the lists stay as they were
		PreferencesAndroidAR.logOut(c);
		assertFalse(categories.getCategoriesAndNumberOfscene(55.95, -3.2, 1f));
		// The failed call leaves name_category with the two entries from the last successful one.
		assertEquals(2, categories.name_category.size());
	}

	@Test
	public void aScenesPlacementIsSentAndReadBack() throws Exception {
		logIn("alice");
		String id = new Scene(c, "Castle", "55.95", "-3.2", "0", "castle01", "alice").addNewScene().replaceAll("<[^>]*>", "");
		String scenes = c.getString(R.string.web_path_getscenes_v2_auth) + "alice/key-alice/";
		// The reader is given the categories to fetch, here only History, which holds the castle.
		ArrayList<String> history = new ArrayList<String>(Arrays.asList("1 History"));
		PointsOfInterest pois = new PointsOfInterest();
		// The reader sends its request when it is constructed, which is why building one throws
		// once the server is stopped.
		pois.loadGPSPositionObjects(new SceneXMLReader(scenes, history, false, 0));
		assertTrue(pois.selectScene(id));
		// as InformationBox's Save button sets them
		PointOfInterest castle = pois.getSceneSelected();
		castle._rotation = new Coordinate(0, 90, 0);
		castle._translation = new Coordinate(1, 2, 3);
		castle._scale = new Coordinate(2, 2, 2);
		assertEquals("<id_scene>" + id + "</id_scene>", castle.UpdateSceneOnServer(c, "alice"));
		// A fresh reader shows the placement as the server stored it, in the first transform of
		// the scene's first model.
		Transform placed = new SceneXMLReader(scenes, history, false, 0).readManifest().get(0).models.get(0).getTransforms().get(0);
		assertEquals(90f, placed.getRotation().getY(), 0f);
		assertEquals(3f, placed.getTranslation().getZ(), 0f);
		assertEquals(2f, placed.getScale().getX(), 0f);

		// an unknown scene gets the server's error and the placement stays
		castle.id_scene = "999";
		// The local rotation goes back to 0 while the server should keep 90.
		castle._rotation = new Coordinate(0, 0, 0);
		assertTrue(castle.UpdateSceneOnServer(c, "alice").startsWith("<error>"));
		placed = new SceneXMLReader(scenes, history, false, 0).readManifest().get(0).models.get(0).getTransforms().get(0);
		assertEquals(90f, placed.getRotation().getY(), 0f);
		// a server that can't be reached: the placement isn't sent and the reader's request fails
		server.stop();
		// With no server, the call returns the plain string "error" instead of an XML error reply.
		assertEquals("error", castle.UpdateSceneOnServer(c, "alice"));
		try {
			new SceneXMLReader(scenes, history, false, 0);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void theScenesMissingModelsAreDownloadedIntoTheModelsFolder() throws Exception {
		assertTrue(InitSystem.setup(c));
		File models = new File(Environment.getExternalStorageDirectory() + c.getString(R.string.sdcard_path_models));
		Models mine = new Models(c);
		assertTrue(mine.getMyModels(new ArrayList<String>(Arrays.asList("History", "2"))));
		// These are the models for the two categories given, in the server's order.
		assertArrayEquals(new String[] {"castle01", "bench01"}, mine.toTableString());
		// bench01 is here already, fetched file by file and changed since
		assertTrue(new Model(c, "bench01").downloadModel());
		assertTrue(new File(models, "bench01/model.mtl").isFile());
		Files.write(new File(models, "bench01/model.obj").toPath(), "local".getBytes());

		logIn("alice");
		new Scene(c, "Castle", "55.95", "-3.2", "0", "castle01", "alice").addNewScene();
		new Scene(c, "Bench", "55.95", "-3.3", "0", "bench01", "alice").addNewScene();
		// Only models with no local folder are fetched. castle01 arrives equal to the server's
		// copy, bench01 keeps "local", and castle01's zip is gone after unpacking.
		assertTrue(mine.uploadMissingModelsInLocal(new SceneXMLReader(c.getString(R.string.web_path_getscenes_v2_auth) + "alice/key-alice/",
				new ArrayList<String>(Arrays.asList("1 History", "2 Parks")), false, 0)));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/models/castle01/model.obj").toPath()),
				Files.readAllBytes(new File(models, "castle01/model.obj").toPath()));
		assertEquals("local", new String(Files.readAllBytes(new File(models, "bench01/model.obj").toPath())));
		assertFalse(new File(Environment.getExternalStorageDirectory() + c.getString(R.string.sdcard_path_zip), "castle01.zip").exists());

		// a model the server does not hold fails and leaves nothing behind
		assertFalse(mine.uploadMissingModelsInLocal(new ArrayList<String>(Arrays.asList("nosuch"))));
		assertFalse(new File(models, "nosuch").exists());
		assertFalse(new Model(c, "nosuch").unZIPModel());
	}

	/**
	 * Sends one request and requires a 200 reply. A body is written only when given, so the rate
	 * request sends none.
	 */
	private static void send(String method, String url, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setRequestMethod(method);
		if (body != null) {
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.getBytes("ISO-8859-1"));
			}
		}
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}

	/**
	 * Tries up to 200 rounds 25 ms apart, about five seconds in all. Each round first runs the
	 * work posted to the main looper, then checks the condition, and the method throws if it never
	 * holds.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("the change did not reach the server");
	}
}
