/*
 * Stand-in under Robolectric for FMOD_jni, the JNI layer over the FMOD sound system that
 * SoundManagerFMOD loads on Android (with fmodex and fmodevent). The host has no such library.
 * Registering this shadow has Robolectric instrument SoundManagerFMOD, which turns its
 * System.loadLibrary calls into no-ops and sends its native c* methods here (those not written
 * here do nothing). It keeps the sounds added and the channels playing them, with each channel's
 * paused, muted, volume and position, and plays nothing. Registered in
 * src/test/resources/robolectric.properties.
 */
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.selrifen.androidar.data.representation.sound.SoundManagerFMOD", isInAndroidSdk = false)
public class ShadowSoundManagerFMOD {

	public static class Channel {
		public int sound;
		public boolean paused;
		public boolean muted;
		public float volume = 1;
		public float[] position = new float[3];
	}

	/** The files added, by sound index; a removed sound leaves null. */
	public final List<String> sounds = new ArrayList<String>();
	/** The channels playing, by channel index. */
	public final TreeMap<Integer, Channel> channels = new TreeMap<Integer, Channel>();

	/** The channel playing on index, or a loose one that no channel keeps. */
	private Channel channel(int index) {
		Channel c = channels.get(index);
		return c != null ? c : new Channel();
	}

	@Implementation
	protected int cAddSound(String sFile, boolean looping) {
		sounds.add(sFile);
		return sounds.size() - 1;
	}

	@Implementation
	protected void cRemoveSound(int index) {
		sounds.set(index, null);
	}

	@Implementation
	protected boolean cSoundIsAdded(int index) {
		return index >= 0 && index < sounds.size() && sounds.get(index) != null;
	}

	@Implementation
	protected int cPlaySound(int index) {
		// the lowest free channel index, so a stopped channel's index is used again
		int c = 0;
		while (channels.containsKey(c)) {
			c++;
		}
		Channel channel = new Channel();
		channel.sound = index;
		channels.put(c, channel);
		return c;
	}

	@Implementation
	protected void cStopChannel(int index) {
		channels.remove(index);
	}

	@Implementation
	protected void cPauseChannel(int index, boolean pause) {
		channel(index).paused = pause;
	}

	@Implementation
	protected void cPauseChannelOverride(int index, boolean pause) {
		channel(index).paused = pause;
	}

	@Implementation
	protected boolean cGetPauseChannel(int index) {
		return channel(index).paused;
	}

	@Implementation
	protected void cMuteChannel(int index, boolean mute) {
		channel(index).muted = mute;
	}

	@Implementation
	protected void cMuteChannelOverride(int index, boolean mute) {
		channel(index).muted = mute;
	}

	@Implementation
	protected boolean cGetMuteChannel(int index) {
		return channel(index).muted;
	}

	@Implementation
	protected void cPositionChannel(int index, float pos[], float vel[]) {
		channel(index).position = pos.clone();
	}

	@Implementation
	protected void cChannelVolume(int index, float volume) {
		channel(index).volume = volume;
	}

	@Implementation
	protected boolean cChannelIsPlaying(int index) {
		return channels.containsKey(index);
	}

	@Implementation
	protected int cNumChannelsPlaying() {
		return channels.size();
	}

	@Implementation
	protected int[] cGetChannelIndices() {
		int[] indices = new int[channels.size()];
		int n = 0;
		for (int index : channels.keySet()) {
			indices[n++] = index;
		}
		return indices;
	}
}
