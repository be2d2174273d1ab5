package com.selrifen.androidar.media.positionalaudio;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays SoundPool samples, setting left and right volume from each source's direction relative to
 * the listener and from its distance.
 */
public class AudioStage {

	private SoundPool soundPool;
	private List<AudioSource> soundList;
	private Map<Integer, Boolean> soundLoaded = new HashMap<Integer, Boolean>();
	
	private double falloff;
	private float listenerDirection;
	
	public AudioStage(int maxStreams, int srcQuality){
		soundList = new ArrayList<AudioSource>();
		falloff = 1;
		listenerDirection = 0;
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, srcQuality);
		
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// A sample counts as loaded only once this callback has put true under its id. A
				// missing key means it is still loading; false means it failed to load.
				soundLoaded.put(sampleId, status == 0);
			}
			
		});
	}
	
	public AudioSource loadSource(String srcPath){
		// Returns at once; the sample cannot be played until hasLoaded is true.
		int soundRef = soundPool.load(srcPath, 1);
		AudioSource ret = new AudioSource(this, soundRef);
		soundList.add(ret);
		return ret;
	}
	
	/**
	 * Angle in radians. Volumes of every source created by loadSource are recomputed.
	 */
	public void setListenerDirection(float radians){
		listenerDirection = radians;
		for(AudioSource a : soundList){
			update(a);
		}
	}
	
	/*
	 * Internal API, not meant to be used directly
	 * but required by AudioSource
	 */
	protected boolean playSource(AudioSource source, int loopCount) {
		int soundRef = source.getSoundRef();
		if(!soundLoaded.containsKey(soundRef) || !soundLoaded.get(soundRef)){
			return false;
		}
		// Starts at the levels update gives. The stream id play returns is what the later calls
		// of this source take.
		float[] levels = levels(source);
		source.setStreamId(soundPool.play(soundRef, levels[0], levels[1], 1, loopCount, 1));
		return true;
	}
	
	protected void update(AudioSource source){
		float[] levels = levels(source);
		soundPool.setVolume(source.getStreamId(), levels[0], levels[1]);
	}
	
	/**
	 * The left and right volumes: a positive pan (a source on the listener's left) lowers the
	 * right channel.
	 */
	private float[] levels(AudioSource source){
		float pan = calculatePan(source);
		double distance = Math.hypot(source.getX(), source.getY());
		// With falloff 1, a source at (3, 4) has distance 5, so both volumes are divided by 6. At
		// the origin, or with falloff 0, they are not reduced. Unlike the pan, this uses the
		// unclamped position.
		distance = 1 + falloff * distance;
		return new float[] { (float)((1 + Math.min(0, pan)) / distance), (float)((1 - Math.max(0, pan)) / distance) };
	}
	
	protected void stopSource(AudioSource source) {
		soundPool.stop(source.getStreamId());
	}
	
	protected void pauseSource(AudioSource source) {
		soundPool.pause(source.getStreamId());
	}
	
	protected void resumeSource(AudioSource source) {
		soundPool.resume(source.getStreamId());
	}
	
	public void pauseAll(){
		soundPool.autoPause();
	}
	
	public void resumeAll(){
		soundPool.autoResume();
	}
	
	private float calculatePan(AudioSource source){
		float x = Math.min(Math.max(-1, source.getX()), 1);
		float y = Math.min(Math.max(-1, source.getY()), 1);
		double angleDiff = Math.atan2(y, x) - listenerDirection;
		// Wraps the difference into the range -pi to pi.
		angleDiff = Math.IEEEremainder(angleDiff, 2 * Math.PI);
		Log.d("ANGLE", "LOL:"+angleDiff+"->" + (float)Math.sin(angleDiff));
		// Pan is 0 for a source straight ahead or behind and ±1 at the sides. A source at (0, 1)
		// with listener direction 0 gives pan 1.
		return (float)Math.sin(angleDiff);
	}

	public void setFalloff(double falloff) {
		this.falloff = falloff;
	}
	
	public boolean hasLoaded(AudioSource source) {
		return soundLoaded.containsKey(source.getSoundRef()) && soundLoaded.get(source.getSoundRef());
	}
}
