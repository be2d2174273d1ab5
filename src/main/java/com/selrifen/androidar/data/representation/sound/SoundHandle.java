/*
 * Represents one playing instance of a Sound: it stores the manager that started it, the sound,
 * and a channel id whose type T the manager chooses. Each handle takes its instance id from a
 * static counter shared by all handles, so ids rise as 0, 1, 2 and so on in creation order. The
 * control methods pass the handle itself to the manager, which can then compare this id with the
 * id it recorded for the channel.
 */
package com.selrifen.androidar.data.representation.sound;

import com.selrifen.androidar.data.representation.vector.Vector3f;

public class SoundHandle<T> {
	
	protected static long instanceTracker = 0;
	
	private long instanceID;
	private T channelID;
	private SoundManager parent;
	private Sound sound;
	
	public SoundHandle(SoundManager soundManager, Sound sound, T channelID) {
		this.parent = soundManager;
		this.sound = sound;
		this.channelID = channelID;
		this.instanceID = instanceTracker++;
	}
	
	public void setParent(SoundManager parent) {
		this.parent = parent;
	}
	
	public long getInstanceID() {
		return instanceID;
	}
	
	public void mute(boolean mutestate) {
		parent.muteSound(this, mutestate);
	}
	
	public void positionSound(Vector3f pos, Vector3f vel) {
		parent.positionSound(this, pos, vel);
	}
	
	public boolean isPlaying() {
		return parent.soundPlaying(this);
	}
	
	/***
	 * Sets the volume of a sound
	 * @param volume
	 * 		New volume
	 * @return
	 * 		True if successful, false otherwise. 
	 */
	public boolean setVolume(float volume) {
		return parent.setVolume(this, volume);
	}
	
	public T getSoundChannelID() {
		return channelID;
	}
	
	public Sound getSound() {
		return sound;
	}
}
