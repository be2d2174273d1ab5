package com.selrifen.androidar.media.positionalaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.ShadowRecordingSoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Positional audio as a caller plays it, on a SoundPool that keeps its streams' levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingSoundPool.class)
public class AudioStageTest {

	@Test
	public void aPlayingSourceFollowsTheListener() {
		AudioStage stage = new AudioStage(4, 0);
		AudioSource bell = stage.loadSource("/sdcard/bell.ogg");
		ShadowRecordingSoundPool device = ShadowRecordingSoundPool.last;
		device.notifyPathLoaded("/sdcard/bell.ogg", true);
		// the listener faces north (y), the bell is 1 m east (x): right-heavy from its start
		stage.setListenerDirection((float) (Math.PI / 2));
		bell.setLocation(1, 0);
		assertTrue(bell.play());
		assertEquals(1, device.streams.size());
		int stream = device.streams.keySet().iterator().next();
		assertArrayEquals(new float[] {0, 0.5f}, device.streams.get(stream), 1e-6f);

		// turned to face south, the bell is on the left; stopped, the stream ends
		stage.setListenerDirection((float) (-Math.PI / 2));
		assertArrayEquals(new float[] {0.5f, 0}, device.streams.get(stream), 1e-6f);
		bell.stop();
		assertTrue(device.streams.isEmpty());
	}
}
