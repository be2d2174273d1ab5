/*
 * Tests the Video activity as opened for a scene id. Before each test the shipped scenes are
 * loaded afresh, and Robolectric's MediaPlayer shadow is told every clip lasts 65 s. open() builds
 * the activity and then creates its video surface as the display would, and player() reads the
 * private MediaPlayer by reflection. One test covers a scene with one clip: autoplay, the time
 * label, seeking by dragging the bar, pausing, the volume popup and closing. The other covers a
 * scene with two clips, where a chooser decides which plays and its Cancel acts differently before
 * and after a clip has started.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A scene's video, as the detail screen or the notification strip opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * Runs before each test, so a DataManager changed by one test is not read by the next.
	 */
	@Before
	public void load() throws Exception {
		ShippedScenes.load();
		// the host's player: every clip lasts 65 s
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(65000, 0);
			}
		});
	}

	private Video open(int sceneId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video.class).putExtra("sceneId", sceneId);
		// setup() runs the lifecycle to onResume; the surface is created only after, as the
		// display does once the window is shown.
		Video video = Robolectric.buildActivity(Video.class, intent).setup().get();
		// the host creates the surface
		Device.createSurface((SurfaceView) video.findViewById(R.id.surface));
		return video;
	}

	private static MediaPlayer player(Video video) {
		// Reads the private field mPlayer by name, so renaming it breaks these tests.
		return ReflectionHelpers.getField(video, "mPlayer");
	}

	/** A finger put on a bar at (x0, y0) and lifted at (x1, y1). */
	static void drag(View bar, float x0, float y0, float x1, float y1) {
		// Down, move and up come 10 ms apart; idling the looper afterwards runs anything the bar's
		// handlers posted.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void oneClipPlaysAtOnce() {
		Video video = open(1001);
		assertTrue(player(video).isPlaying());
		assertEquals("00:00 / 01:05", ((TextView) video.findViewById(R.id.duration)).getText().toString());
		// One clip, so the icon that reopens the chooser stays hidden.
		assertEquals(View.GONE, video.findViewById(R.id.choice).getVisibility());
		ImageButton play = (ImageButton) video.findViewById(R.id.play);
		assertEquals(R.drawable.z_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		// a touch half way along the bar seeks there and plays on
		View bar = video.findViewById(R.id.progressBar);
		// A touch at half the bar's width seeks to half of 65000 ms, 32500, checked within 1000
		// ms.
		drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
		assertEquals(32500, player(video).getCurrentPosition(), 1000);
		assertTrue(player(video).isPlaying());
		// The play button toggles: while playing it pauses, and its icon changes from z_pause to
		// z_play.
		video.mOnClick_play(play);
		assertFalse(player(video).isPlaying());
		assertEquals(R.drawable.z_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		// the volume bar, dragged to its top: the music at its loudest
		video.findViewById(R.id.volume).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View volume = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.volume_bar);
		assertEquals(View.VISIBLE, volume.getVisibility());
		// Starting three quarters down and lifting at y = -30, above the bar, takes the volume to
		// its maximum.
		drag(volume, volume.getWidth() / 2f, volume.getHeight() * 0.75f, volume.getWidth() / 2f, -30);
		AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		video.mOnClick_close(null);
		assertTrue(video.isFinishing());
	}

	@Test
	public void severalClipsAreChosenFromAndCancelBeforeAnyPlayLeaves() {
		// Scene 1009 has two clips, so opening it shows the chooser first and nothing plays until
		// an item is picked.
		Video video = open(1009);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, chooser.getListView().getCount());
		assertEquals("1.mp4", chooser.getListView().getItemAtPosition(0));
		// Picking the second item starts that clip.
		shadowOf(chooser).clickOnItem(1);
		assertTrue(player(video).isPlaying());
		// the choice icon opens the chooser again; its Cancel now keeps the clip playing
		assertEquals(View.VISIBLE, video.findViewById(R.id.choice).getVisibility());
		video.findViewById(R.id.choice).performClick();
		// The reopened chooser is clicked through the same reference, so the activity shows the
		// same dialog object again.
		chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player(video).isPlaying());
		assertFalse(video.isFinishing());

		// A fresh screen: Cancel before any clip has played finishes the activity.
		video = open(1009);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isFinishing());
	}
}
