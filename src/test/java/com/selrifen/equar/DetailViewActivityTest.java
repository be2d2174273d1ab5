/*
 * Drives DetailViewActivity under Robolectric for three shipped scenes: 1001 has one audio clip, a
 * video and a gallery, 1008 has no media, and 1006 has two clips. Before each test the scenes are
 * loaded and every media source is given a 5000 ms length. Each test then goes through open, which
 * starts the activity with an int "sceneId" extra and raises its surface callbacks. Buttons are
 * clicked, and the test checks the next started intent, the latest popup or dialog, and
 * audio_singleton's player, whose mPlayer field is null once the strip is closed or the chooser is
 * cancelled.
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
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

/** A scene in detail, as a list row or the notification strip opens it, and its audio strip. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewActivityTest {

	/**
	 * Runs before every test, so each one starts from freshly loaded scenes and the same clip
	 * length. The 2500 ms seek check below depends on this 5000 ms duration.
	 */
	@Before
	public void load() throws Exception {
		ShippedScenes.load();
		// the host's player: every clip lasts 5 s
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// The first argument is the duration in ms and the second is the preparation
				// delay, here none.
				return new ShadowMediaPlayer.MediaInfo(5000, 0);
			}
		});
	}

	/**
	 * setup() takes the activity through create, start and resume. The surface callbacks are then
	 * raised by hand, because Robolectric's SurfaceView never creates a surface on its own.
	 */
	private DetailViewActivity open(int sceneId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailViewActivity.class).putExtra("sceneId", sceneId);
		DetailViewActivity detail = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
		// the host creates the surface
		Device.createSurface((SurfaceView) detail.findViewById(R.id.listviewholder));
		return detail;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSceneAndOpensItsMedia() {
		DetailViewActivity detail = open(1001);
		assertEquals("Old Bank Chambers", text(detail, R.id.txtName));
		assertEquals("Historic", text(detail, R.id.txtCategory));
		// No location is known yet, so the placeholder shows. Device.fix idles the main looper, so
		// the new distance is in place when it is read on the next line.
		assertEquals("Updating distance...", text(detail, R.id.txtDistance));
		Device.fix(LocationManager.GPS_PROVIDER, -43.5, 172.6, 5);
		// The distance is truncated to a tenth, not rounded: 4.585 km shows as "4.5km".
		assertEquals("4.5km", text(detail, R.id.txtDistance));
		// The description page is a local asset whose path is built from the scene id.
		assertEquals("file:///android_asset/scene/media/1001/index.html",
				shadowOf((WebView) detail.findViewById(R.id.webDescription)).getLastLoadedUrl());

		// getNextStartedActivity consumes the intent, so each check sees only the activity started
		// by the click just made. Video and gallery both carry the same int scene id.
		detail.findViewById(R.id.imgVideo).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(Video.class.getName(), video.getComponent().getClassName());
		assertEquals(1001, video.getIntExtra("sceneId", 0));
		detail.findViewById(R.id.imgGallery).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(Gallery_win.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1001, gallery.getIntExtra("sceneId", 0));

		// Its one clip plays at once in the strip; play/pause, then close stops it.
		detail.findViewById(R.id.imgAudio).performClick();
		PopupWindow strip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(strip.isShowing());
		assertTrue(audio_singleton.getInstance().mPlayer.isPlaying());
		ImageView play = (ImageView) strip.getContentView().findViewById(R.id.play);
		// The play button's state is read from the resource id its drawable was created from:
		// pause while playing, play while paused.
		assertEquals(R.drawable.z_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertFalse(audio_singleton.getInstance().mPlayer.isPlaying());
		assertEquals(R.drawable.z_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(audio_singleton.getInstance().mPlayer.isPlaying());
		// seek half way; the volume bar to its top
		shadowOf(Looper.getMainLooper()).idle();
		View bar = strip.getContentView().findViewById(R.id.progress_bar);
		VideoTest.drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
		assertEquals(2500, audio_singleton.getInstance().mPlayer.getCurrentPosition(), 200);
		// The volume button opens a second popup, which becomes the latest one. Dragging from
		// three quarters down to y = -30, above the bar's top, should set the music stream to its
		// maximum.
		strip.getContentView().findViewById(R.id.volume).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View volume = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.volume_bar);
		VideoTest.drag(volume, volume.getWidth() / 2f, volume.getHeight() * 0.75f, volume.getWidth() / 2f, -30);
		AudioManager sound = (AudioManager) detail.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(sound.getStreamMaxVolume(AudioManager.STREAM_MUSIC), sound.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The close button belongs to the first strip. After the click, the singleton's player
		// field is null, not just paused.
		strip.getContentView().findViewById(R.id.closing_audio).performClick();
		assertFalse(strip.isShowing());
		assertEquals(null, audio_singleton.getInstance().mPlayer);

		// The map button also finishes the detail screen, as the isFinishing check shows.
		detail.findViewById(R.id.imgMap).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(ARMapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1001, map.getIntExtra("sceneId", 0));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aSceneWithoutMediaShowsNoMediaButtons() {
		// Scene 1008 has the Panorama category. All three media buttons are GONE, while the map
		// button stays VISIBLE.
		DetailViewActivity detail = open(1008);
		assertEquals("Panorama", text(detail, R.id.txtCategory));
		assertEquals(View.GONE, detail.findViewById(R.id.imgAudio).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.imgVideo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.imgGallery).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgMap).getVisibility());
		// its close button's handler
		detail.onClick_Close(null);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void severalClipsAreChosenFromAndCancelStopsTheStrip() {
		// Scene 1006 has two clips, so the audio button shows a chooser dialog instead of playing
		// at once. Its items are the clip file names, and position 1 is "2.wav".
		DetailViewActivity detail = open(1006);
		detail.findViewById(R.id.imgAudio).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView clips = chooser.getListView();
		assertEquals(2, clips.getCount());
		assertEquals("2.wav", clips.getItemAtPosition(1));
		// Choosing an item dismisses the chooser, starts playback and shows the strip.
		shadowOf(chooser).clickOnItem(1);
		assertFalse(chooser.isShowing());
		assertTrue(audio_singleton.getInstance().mPlayer.isPlaying());
		PopupWindow strip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(strip.isShowing());

		// A second press while the strip is showing opens the chooser again. After the main looper
		// runs, its negative button leaves the player null and hides the strip opened earlier.
		detail.findViewById(R.id.imgAudio).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, audio_singleton.getInstance().mPlayer);
		assertFalse(strip.isShowing());
	}
}
