package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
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
		Video video = Robolectric.buildActivity(Video.class, intent).setup().get();
		// the host creates the surface
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.surface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return video;
	}

	private static MediaPlayer player(Video video) {
		return ReflectionHelpers.getField(video, "mPlayer");
	}

	@Test
	public void oneClipPlaysAtOnce() {
		Video video = open(1001);
		assertTrue(player(video).isPlaying());
		assertEquals("00:00 / 01:05", ((TextView) video.findViewById(R.id.duration)).getText().toString());
		assertEquals(View.GONE, video.findViewById(R.id.choice).getVisibility());
		ImageButton play = (ImageButton) video.findViewById(R.id.play);
		assertEquals(R.drawable.z_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		video.mOnClick_play(play);
		assertFalse(player(video).isPlaying());
		assertEquals(R.drawable.z_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		video.mOnClick_close(null);
		assertTrue(video.isFinishing());
	}

	@Test
	public void severalClipsAreChosenFromAndCancelBeforeAnyPlayLeaves() {
		Video video = open(1009);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, chooser.getListView().getCount());
		assertEquals("1.mp4", chooser.getListView().getItemAtPosition(0));
		shadowOf(chooser).clickOnItem(1);
		assertTrue(player(video).isPlaying());
		// the choice icon opens the chooser again; its Cancel now keeps the clip playing
		assertEquals(View.VISIBLE, video.findViewById(R.id.choice).getVisibility());
		video.findViewById(R.id.choice).performClick();
		chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player(video).isPlaying());
		assertFalse(video.isFinishing());

		video = open(1009);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isFinishing());
	}
}
