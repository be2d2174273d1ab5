package com.selrifen.androidar.data.representation.sound;

import com.selrifen.androidar.data.representation.vector.Vector3f;

/***
 * The SoundManager interface allows for an instance of a sound to be trigger and manipulated
 * through this interface. A Sound node is loaded into the SoundManager and a SoundHandle
 * is returned be play sound. The handle becomes stale if another sound instance is started
 * on the same channel. This handle is used to manage the specific instance of the sound.
 *
 */
public interface SoundManager {

	/***
	 * Starts the sound manager.
	 */
	public void start();

	/***
	 * Called every update to update the status of the sounds. Some sound managers
	 * do not need this method for their internal workings but can be called
	 * regardless, others may need to be called.
	 */
	public void update();

	/***
	 * Signals to the sound manager that the sound can be unloaded and cleaned up.
	 * This may unload some sorts of sound resources.
	 */
	public void stop();

	/**
	 * Loads a sound into the sound manager, any other implementations of the sound manager
	 * will have to override this method and take into account what should be done
	 * if the sound has already been loaded into the sound manager. 
	 * 
	 * @param sound
	 * 		Sound node to be loaded
	 * @return
	 * 		True if successful, false otherwise
	 */
	public boolean addSound(Sound sound);

	/***
	 * Removes a sound from the sound manager.
	 * 
	 * @param sound
	 * 		The sound to be removed
	 */
	void removeSound(Sound sound);

	/***
	 * Plays a sound, multiple handles representing instances of the same file can 
	 * exist simultaneously.
	 * 
	 * @param sound
	 * 		The sound to be played
	 * @return
	 * 		Returns a handle to the playing sound instance
	 */
	SoundHandle playSound(Sound sound);

	/***
	 * Sets the position of a playing sound, if the handler is a stale handler, nothing
	 * will be done. No value is returned. 
	 * 
	 * @param sound
	 * 		The sound handler to act on 
	 * @param position
	 * 		A vector representing the new position of the sound
	 * @param velocity
	 * 		A vector representing the velocity of the sound
	 */
	void positionSound(SoundHandle sound, Vector3f position, Vector3f velocity);

	/***
	 * Mutes a currently playing sound, this will not return an error value.
	 * If the handler is a stale handler, nothing will be done. No value is returned. 
	 *  
	 * @param sound
	 * 		The sound handler to act on 
	 * @param mutestate
	 * 		Sets the state of the mute. true to mute, false to unmute.
	 */
	void muteSound(SoundHandle sound, boolean mutestate);

	/***
	 * Gets whether or not the sound instance represented by the handler is still playing
	 * 
	 * @param sound
	 * 		The sound handler to act on 
	 * @return
	 * 		True if the sound is playing, false otherwise
	 */
	boolean soundPlaying(SoundHandle sound);

	/***
	 * Sets the volume of a sound
	 * @param sound
	 * 		The sound handler to act on
	 * @param volume
	 * 		New volume
	 * @return
	 * 		True if successful, false otherwise. 
	 */
	boolean setVolume(SoundHandle sound, float volume);
	
	/***
	 * Gets whether or not the sounds represented by the sound manager are playing
	 * 
	 * @return
	 * 		True if ANY sound is playing, false otherwise
	 */
	boolean isPlaying();

	/***
	 * Pauses or unpauses all sounds represented by this sound manager
	 * 
	 * @param pause
	 * 		True to pause, false to unpause
	 */
	void pauseAll(boolean pause);

	/***
	 * Mutes or unmutes all sounds represented by this sound manager
	 *  
	 * @param mutestate
	 * 		Determines the state of the muting, true to mute, false to unmute
	 */
	void muteAll(boolean mutestate);
}
