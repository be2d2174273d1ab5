/*
 * Plays two sounds through SoundManagerFMOD under Robolectric, with ShadowSoundManagerFMOD keeping
 * per-channel state the test can read. It checks the count of playing channels, pausing one
 * channel, setting a 3D position and stopping one channel while the other plays on.
 */
package com.selrifen.androidar.data.representation.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrifen.androidar.data.representation.vector.Vector3f;

import host.ShadowSoundManagerFMOD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** The FMOD sound manager over the stand-in for its native layer (host.ShadowSoundManagerFMOD). */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerFMODTest {

	@Test
	public void twoSoundsPlayAndOneIsPausedPositionedAndStopped() {
		SoundManagerFMOD manager = new SoundManagerFMOD();
		manager.start();
		SoundHandle<Integer> rain = new Sound(manager, true, "audio/rain.mp3").playSound();
		SoundHandle<Integer> bell = new Sound(manager, false, "audio/bell.mp3").playSound();
		// update runs before the playing checks so the manager's state reflects both new channels.
		manager.update();
		assertTrue(rain.isPlaying());
		assertTrue(bell.isPlaying());
		assertEquals(2, manager.numChannelsPlaying());

		manager.pauseChannel(bell.getSoundChannelID(), true);
		assertTrue(manager.getPauseChannel(bell.getSoundChannelID()));
		assertFalse(manager.getPauseChannel(rain.getSoundChannelID()));
		bell.positionSound(new Vector3f(1, 2, 3), new Vector3f());
		// Shadow.extract returns the shadow object, whose channel map holds the position
		// positionSound passed down.
		ShadowSoundManagerFMOD fmod = Shadow.extract(manager);
		assertArrayEquals(new float[] {1, 2, 3}, fmod.channels.get(bell.getSoundChannelID()).position, 0f);

		// Stopping bell leaves rain playing, so the manager still reports playing and lists only
		// rain's channel.
		manager.stopChannel(bell.getSoundChannelID());
		assertFalse(bell.isPlaying());
		assertTrue(manager.isPlaying());
		assertArrayEquals(new int[] {rain.getSoundChannelID()}, manager.getChannelIndices());
		manager.stop();
	}
}
