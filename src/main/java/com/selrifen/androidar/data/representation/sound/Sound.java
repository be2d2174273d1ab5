package com.selrifen.androidar.data.representation.sound;

import com.selrifen.androidar.data.representation.model.Renderable;

/**
 * Class that represents a single sound in the Scene Graph. This is mainly used to describe an audio file. A single sound node can
 * represent multiple instances of a playing sound. Calling SoundManager.playSound will return a SoundHandle which is used to
 * manage an instance of a sound. 
 */
public class Sound extends Renderable {
	
	private boolean loop = false;
	private String soundFile = "";
	private String name = "";
	private SoundManager parent;
	
	/**
	 * Constructor provides initialization for the Sound node. This will auto register the sound
	 * to the sound manager. If a null parent is passed, the user must call setParent later, otherwise
	 * the sound will not be added as a valid sound.
	 * 
	 * @param parent
	 * 		Sound manager that will be responsible for managing instances of this sound node
	 * @param isloop
	 * 		Determines if the sound should be looped
	 * @param soundfile
	 * 		Filename referencing the sound to be used
	 */
	public Sound(SoundManager parent, boolean isloop, String soundfile) {
		// A null parent leaves the sound unregistered until setParent is called.
		this.parent = parent;
		soundFile = soundfile;
		loop = isloop;
		if(parent != null)
			parent.addSound(this);
	}

	/**
	 * Sets whether this sound node loops. The value is read when the sound is added
	 * to a sound manager.
	 * 
	 * @param isloop
	 * 		True to loop, false to not loop
	 */
	public void setLooping(boolean isloop) {
		// The FMOD manager reads the loop flag only when the sound is added, so a change after
		// that does not affect the loaded sound.
		loop = isloop;
	}

	/**
	 * Returns the looping status.
	 * @return true if sound is set to loop
	 */
	public boolean getLooping() {
		return loop;
	}

	/**
	 * Sets the name of the sound, otherwise the file name will be used for error messages
	 * 
	 * @param name
	 * 		The new name of the sound
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the name of the sound node
	 */
    @Override
    public String toString() {
    	String ret;
    	// An empty name falls back to the file name. Managers use this text in their error logs.
    	if(!"".equals(name))
    		ret = name;
    	else
    		ret = soundFile; 
        return ret;
    }
    
	/**
	 * Returns the sound file that represents the sound node
	 * @return
	 * 		File being used by the sound node
	 */
    public String getSoundFile() {
    	return soundFile;
    }
	
	/**
	 * Calls the playSound method of the sound manager associated with this sound node.
	 * If there is no associated sound manager, null is returned. It is safe to play a sound
	 * more than once simultaneously.
	 * 
	 * @return
	 * 		SoundHandle representing this instance of the playing sound
	 * @see com.selrifen.androidar.data.representation.sound.SoundManager#playSound(Sound)
	 */
	public SoundHandle playSound() {
		SoundHandle handle = null;
		if(parent != null)
			handle = parent.playSound(this);
		return handle;
	}
	
	/**
	 * Allows the sound node to be associated with another sound manager.
	 * @param parent
	 */
	public void setParent(SoundManager parent) {
		this.parent = parent;
		// The previous manager keeps its own registration of this sound. A null parent throws
		// NullPointerException here.
		parent.addSound(this);
	}
	
}
