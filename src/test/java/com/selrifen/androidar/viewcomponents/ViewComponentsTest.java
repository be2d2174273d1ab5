package com.selrifen.androidar.viewcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.PointOfInterest;
import com.selrifen.androidar.data.PointsOfInterest;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.media.MediaPlayerManager;
import com.selrifen.androidar.viewcomponents.helpers.CompassHelperViewComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The view components a caller hosts, showing a scene (the user 500 m south of a castle, 1 km west of a bench). */
@RunWith(RobolectricTestRunner.class)
public class ViewComponentsTest {

	private Activity host;
	private PointsOfInterest pois;

	/** Records what is drawn: texts, bitmaps with their size, circles with their colour, rotations. */
	private static class Recorder extends Canvas {
		final List<String> drawn = new ArrayList<String>();

		Recorder() {
			super(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
			drawn.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + Math.round(x) + "," + Math.round(y));
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			drawn.add(String.format("circle %08X at %d,%d", paint.getColor(), Math.round(x), Math.round(y)));
		}

		@Override
		public void rotate(float degrees) {
			drawn.add("rotate " + Math.round(degrees));
		}
	}

	@Before
	public void scenes() {
		host = Robolectric.setupActivity(Activity.class);
		pois = new PointsOfInterest();
		pois.getScenesAndDistancesFromUserAvailable().add(new PointOfInterest(55.95, -3.2, "Castle", "1", "castle01", false, 0, false, 0, "", "alice"));
		pois.getScenesAndDistancesFromUserAvailable().add(new PointOfInterest(55.9455, -3.184, "Bench", "2", "bench01", false, 0, false, 0, "", "alice"));
		pois.updatePostionObjects(55.9455, -3.2);
		pois.selectScene("1");
	}

	@Test
	public void theListFiltersItsScenesAndTellsWhichWasChosen() {
		final List<SceneData> chosen = new ArrayList<SceneData>();
		ListViewComponent list = new ListViewComponent(host);
		list.addListViewListener(new ListViewComponentListener() {
			public void onListEvent(SceneData scene) {
				chosen.add(scene);
			}
		});
		for (String name : new String[] {"Castle", "Bench", "Museum"}) {
			SceneData scene = new SceneData();
			scene.name = name;
			scene.category = "History";
			list.addItem(scene);
		}
		host.setContentView(list);
		LinearLayout group = (LinearLayout) list.getChildAt(0);
		EditText filter = (EditText) group.getChildAt(0);
		ListView view = (ListView) group.getChildAt(1);

		filter.setText("mu");
		filter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_U));
		for (int i = 0; i < 100 && view.getCount() != 1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, view.getCount());
		assertEquals("Museum - History", ((TextView) view.getAdapter().getView(0, null, view)).getText().toString());
		view.performItemClick(null, 0, 0);
		assertEquals("Museum", chosen.get(0).name);

		// a touch on the box clears it
		filter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("", filter.getText().toString());
	}

	@Test
	public void theCommentOverlayNamesTheSelectedSceneAndJoinsItsBoxToIt() {
		Display display = host.getWindowManager().getDefaultDisplay();
		int w = display.getWidth(), h = display.getHeight();
		CommentViewComponent comment = new CommentViewComponent(host, 40, true);
		comment.updatePostionObject(pois);
		comment.setOrientation(new float[] {0, 0, 0});
		Recorder canvas = new Recorder();
		comment.draw(canvas);
		assertTrue(canvas.drawn.contains("Dist from Obj:500.0m"));
		assertTrue(canvas.drawn.contains("Obj selected:Castle"));
		// the castle straight ahead at mid-screen, above and left of the box: connectors there and at the box's top left
		assertTrue(canvas.drawn.contains("bitmap 30x30 at " + (w / 2 - 15) + "," + (h / 2 - 15)));
		assertTrue(canvas.drawn.contains("bitmap 30x30 at " + ((int) (0.6f * w) - 15) + "," + (h - 110 - 15)));
	}

	@Test
	public void theCompassShowsTheScenesAroundTheUser() {
		CompassHelperViewComponent compass = new CompassHelperViewComponent(host, 15, true, true, 800, 480);
		compass.updatePostionObject(pois);
		compass.setOrientation(new float[] {30, 0, 0});
		Recorder canvas = new Recorder();
		compass.draw(canvas);
		// radius 60; the castle, selected, is blue and north; the bench white and east, at the rim (the farthest; y truncated)
		int castle = (int) (60 - 60 * Math.log10(6) / Math.log10(pois.getScenesAndDistancesFromUserAvailable().get(1).distanceFromUser / 100 + 1));
		assertTrue(canvas.drawn.toString(), canvas.drawn.contains(String.format("circle %08X at 60,%d", Color.BLUE, castle)));
		assertTrue(canvas.drawn.toString(), canvas.drawn.contains(String.format("circle %08X at 120,59", Color.WHITE)));
		assertTrue(canvas.drawn.contains("rotate -30"));
		// the castle, 30 degrees to the left, is off screen: the left arrow at the top
		assertEquals("bitmap 30x20 at 0,0", canvas.drawn.get(0));
		// facing 10 degrees west of north, the castle is in view, right of the centre
		compass.setOrientation(new float[] {350, 0, 0});
		canvas = new Recorder();
		compass.draw(canvas);
		assertEquals("bitmap 20x30 at 533,0", canvas.drawn.get(0));

		// back from the bench to the castle, then round to the bench; with the bench hidden and
		// nothing selected, back to the castle
		pois.selectScene("2");
		assertEquals("Castle", compass.selectPreviousScene().name);
		assertEquals("Bench", compass.selectPreviousScene().name);
		compass.deselectScene();
		pois.hideScene("2");
		assertEquals("Castle", compass.selectPreviousScene().name);
	}

	@Test
	public void theIntroFigureTurnsWithTheTilt() {
		IntroViewComponent intro = new IntroViewComponent(host, 480, 300);
		intro.updateTilting(20);
		Recorder canvas = new Recorder();
		intro.draw(canvas);
		// background, shadow, then the figure turned against the tilt
		assertEquals("bitmap 480x300 at 0,0", canvas.drawn.get(0));
		assertEquals("[bitmap 100x150 at 0,0, rotate -20, bitmap 100x150 at 0,0]", canvas.drawn.subList(1, 4).toString());
		intro.stopTiltTo();
		canvas = new Recorder();
		intro.draw(canvas);
		assertEquals(3, canvas.drawn.size());
	}

	@Test
	public void theMediaPlayerPansTheSoundTowardTheSelectedScene() {
		MediaPlayerManager media = new MediaPlayerManager(host);
		assertTrue(media.view.findViewById(R.id.VideoView01) instanceof VideoView);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/castle.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
		media.playAudio("/sdcard/castle.mp3");
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		// facing north-east, the castle (north) is on the left; facing north-west, on the right
		media.updateCompass(new float[] {45, 0, 0}, pois);
		assertEquals(0.75f, shadowOf(player).getLeftVolume(), 1e-6);
		assertEquals(0.25f, shadowOf(player).getRightVolume(), 1e-6);
		media.updateCompass(new float[] {270, 0, 0}, pois);
		assertEquals(0f, shadowOf(player).getLeftVolume(), 1e-6);
		assertEquals(1f, shadowOf(player).getRightVolume(), 1e-6);
	}
}
