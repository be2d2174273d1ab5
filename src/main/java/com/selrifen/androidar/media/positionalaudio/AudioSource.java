package com.selrifen.androidar.media.positionalaudio;

/**
 * Handle to one sample in an AudioStage. It is created only through AudioStage.loadSource and
 * forwards every action to the stage.
 */
public class AudioSource {

	private int soundRef;
	/**
	 * The stream of the last play; 0, which no stream has, until then.
	 */
	private int streamId;
	private AudioStage audioStage;
	private float posX;
	private float posY;

	protected AudioSource(AudioStage audioStage, int soundRef) {
		this.audioStage = audioStage;
		this.soundRef = soundRef;
		
		this.posX = 0;
		this.posY = 0;
	}
	
	protected int getSoundRef(){
		return soundRef;
	}
	
	protected int getStreamId(){
		return streamId;
	}
	
	protected void setStreamId(int streamId){
		this.streamId = streamId;
	}
	
	/**
	 * Set the location of this audio source in the AudioStage.
	 * The location is relative to the listener.
	 * @param x x position of the source
	 * @param y y position of the source
	 */
	public void setLocation(float x, float y){
		this.posX = x;
		this.posY = y;
		// Volume is recalculated at once from the new position.
		audioStage.update(this);
	}
	
	/**
	 * Returns current x position of the audio source
	 * @return current x position
	 */
	public float getX(){
		return posX;
	}
	
	/**
	 * Returns current y position of the audio source
	 * @return current y position
	 */
	public float getY(){
		return posY;
	}

	/**
	 * If this audiosource is currently playing, it will pause.
	 */
	public void pause(){
		audioStage.pauseSource(this);
	}
	
	/**
	 * If this audiosource is currently paused, it will resume play
	 */
	public void resume(){
		audioStage.resumeSource(this);
	}
	
	/**
	 * Play the sound associated with this source
	 */
	public boolean play() {
		// Loop count 0 plays once and -1 loops indefinitely. Returns false without playing if the
		// sample has not finished loading.
		return audioStage.playSource(this, 0);
	}
	
	/**
	 * Play the sound associated with this source, looping indefinitely
	 */
	public boolean playLoop() {
		return audioStage.playSource(this, -1);
	}
	
	/**
	 * Stop playing this sound
	 */
	public void stop(){
		audioStage.stopSource(this);
	}
	
	/**
	 * Returns whether this source has finished loading
	 * @return true if the source has finished loading false otherwise
	 */
	public boolean hasLoaded(){
		return audioStage.hasLoaded(this);
	}
	
}
