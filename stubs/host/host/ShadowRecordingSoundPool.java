/*
 * Stand-in under Robolectric for the device's SoundPool streams. Robolectric's own SoundPool shadow,
 * which this extends, answers every play with stream 1 and keeps no later volume change; here each
 * play starts a stream of its own (ids from 100, apart from the sample ids) and the left and right
 * levels of the streams playing are kept, changed by setVolume and dropped by stop. Tests register
 * it with @Config(shadows = ShadowRecordingSoundPool.class); last is the pool made last.
 */
package host;

import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowRecordingSoundPool extends ShadowSoundPool {

	public static ShadowRecordingSoundPool last;

	/** Stream id to its left and right levels. */
	public final Map<Integer, float[]> streams = new HashMap<Integer, float[]>();

	private int nextStream = 100;

	public ShadowRecordingSoundPool() {
		last = this;
	}

	@Implementation(minSdk = 34)
	@Override
	protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate,
			int playerIId) {
		super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
		streams.put(nextStream, new float[] {leftVolume, rightVolume});
		return nextStream++;
	}

	@Implementation
	protected void _setVolume(int streamID, float leftVolume, float rightVolume) {
		if (streams.containsKey(streamID)) {
			streams.put(streamID, new float[] {leftVolume, rightVolume});
		}
	}

	@Implementation
	protected void stop(int streamID) {
		streams.remove(streamID);
	}
}
