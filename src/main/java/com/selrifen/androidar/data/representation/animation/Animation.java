package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds keyframes sorted by time plus a tree for lookup, and maps clock time onto a position
 * within the animation.
 */
public class Animation<T extends Serializable> implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private Object[] animListenersList;

	private AtomicReference<Float> animationSpeed = new AtomicReference<Float>(1.0f);
	
	private long animationLength = 0;
	
	protected int state = ACTION_STARTED;
	
	public static final int ACTION_STARTED = 0;
	public static final int ACTION_STOPPED = 1;
	public static final int ACTION_PAUSED = 2;
	
	protected AnimationEvent event = new AnimationEvent(state); 
	
	private long startTime = -1;
	private long lastTime = -1;

	// Whether the animation repeats indefinitely
	private boolean infiniteRepeat = true;
	// Number of times to repeat the animation
	private int numIterations = 0;
	private int iterationCounter = 0;
	
	// List of all the animation listeners
	private ArrayList<AnimationListener> animationListeners = null;

	private int listenerIndex = 0;
	
	// Keyframe management variables
	private ArrayList<KeyFrame<T>> keyFrames = null;

	private KeyFrame<T>[] keyFramePairs = null;

	protected boolean repeat = true;

	// Root tree nodes used to store the keyframe tree
	private RootKeyFrameNode<T> root;
	
	// Comparator used to sort the keyframes
	transient Comparator<KeyFrame<T>> keyFrameComparator = new Comparator<KeyFrame<T>>() {
		// Orders keyframes by frame time only. Equal times compare as 0, and Collections.sort is
		// stable, so keyframes with the same time keep the order they were added in.
		public int compare(KeyFrame<T> object1, KeyFrame<T> object2) {
			int value = 0;

			if (object1.getFrameTime() < object2.getFrameTime())
				value = -1;

			if (object1.getFrameTime() > object2.getFrameTime())
				value = 1;

			return value;
		}
	};

	public Animation() {
		animationListeners = new ArrayList<AnimationListener>();
		keyFrames = new ArrayList<KeyFrame<T>>();

		// The same two-slot array is filled and returned by every getKeyFramePair call, so callers
		// must read it before the next call.
		keyFramePairs = new KeyFrame[2];

		root = new RootKeyFrameNode<T>();

	}

	public void repeats(boolean repeat) {
		this.repeat = repeat;
	}

	public void start() {
		
		state = ACTION_STARTED;
		
		// Resetting to -1 makes the next getAnimationTime call take its timeIndex as the new
		// start.
		startTime = -1;
		fireAnimationEvent(state);
	}

	public void stop() {
		state = ACTION_STOPPED;
		fireAnimationEvent(state);
	}

	public void pause() {
		state = ACTION_PAUSED;
		fireAnimationEvent(state);
	}

	/**
	 * The list stays sorted, so index 0 is the earliest keyframe and the last index is the latest.
	 * animationLength only ever grows to the largest frame time seen.
	 */
	public void addKeyFrame(KeyFrame<T> frame){
		keyFrames.add(frame);

		Collections.sort(keyFrames, keyFrameComparator);

		root.addFramePair(frame.getFrameTime(), frame);

		if(frame.getFrameTime() > animationLength)
			animationLength = frame.getFrameTime();
	}

	/**
	 * Converts a clock time to animation time. Example: start 1000, timeIndex 3500, speed 2 gives
	 * 2500 / 2 = 1250. With repeat on and length 1000 this wraps to 250; a length of 0 (a single
	 * keyframe at time 0) does not wrap.
	 */
	public long getAnimationTime(long timeIndex){

		if(startTime == -1)
			startTime = timeIndex;

		if (!infiniteRepeat && animationLength > 0) {
			// Counts whole passes of raw elapsed time, without the speed factor. With
			// numIterations 2 the animation stops once elapsed reaches 3 lengths, after three
			// passes.
			iterationCounter = (int) ((timeIndex - startTime) / animationLength);
			if (iterationCounter > numIterations)
				this.stop();
		}

		
		
		long timeIndexFixed = timeIndex - startTime;
		
		timeIndexFixed = (long)((float)timeIndexFixed/animationSpeed.get());

		if(repeat && animationLength > 0)
			timeIndexFixed = timeIndexFixed % animationLength;

		if(!repeat && timeIndexFixed > animationLength)
			timeIndexFixed = animationLength;
		
		return timeIndexFixed;
	}
	
	/**
	 * Returns the shared pair: slot 0 holds the keyframe at or before the time, slot 1 the one at
	 * or after. When stopped, at least one keyframe must exist.
	 */
	public KeyFrame<T>[] getKeyFramePair(long timeIndex){

		// If the animation has been paused then the animation clock must be adjusted so that the animation restarts after the paused has ended.
		if(state == ACTION_PAUSED && startTime != -1 && lastTime != -1){
			// Moves the start forward by the clock time that passed since the last call, so
			// the animation resumes where it paused.
			startTime = startTime + (timeIndex - lastTime);
		}

		long timeIndexFixed = this.getAnimationTime(timeIndex);
		
		// If only one keyframe exists the object cannot be moved, so return
		// the same keyframe twice so that the renderer doesn't mess things up.
		// And if the animation is stopped then send the first keyframe.
		if (this.keyFrames.size() == 1) {
			KeyFrame<T> first = keyFrames.get(0);
			KeyFrame<T> second = keyFrames.get(0);

			keyFramePairs[0] = first;
			keyFramePairs[1] = second;
		} else {
			if (state == ACTION_STOPPED) {
				KeyFrame<T> first = keyFrames.get(0);
				KeyFrame<T> second = keyFrames.get(0);
	
				keyFramePairs[0] = first;
				keyFramePairs[1] = second;
			}
	
			if (state != ACTION_STOPPED) {
				// If the animation has exceeded the time length and we are not repeating then send the last keyframe twice.
				if (!repeat && timeIndexFixed > animationLength) {
					KeyFrame<T> first = keyFrames.get(keyFrames.size() - 1);
					KeyFrame<T> second = keyFrames.get(keyFrames.size() - 1);
	
					keyFramePairs[0] = first;
					keyFramePairs[1] = second;
				} else {
					// If not stopped
					root.getFramePair(timeIndexFixed, keyFramePairs);
				}
			}
		}

		lastTime = timeIndex;

		return keyFramePairs;
	}

	/**
	 * Keeps the caller's reference, so later changes the caller makes to the speed apply here.
	 */
	public void setAnimationSpeed(AtomicReference<Float> speed){

		animationSpeed = speed;

	}

	/**
	 * Walks the array snapshot. Its size matches the live list because every add rebuilds it. With
	 * no listeners the loop never runs, so the unset array is not read.
	 */
	private void fireAnimationEvent(int state) {

		event.setNewAction(state);

		listenerIndex = 0;

		while(listenerIndex<animationListeners.size()){
			((AnimationListener)animListenersList[listenerIndex]).AnimationStateChanged(event);
			listenerIndex++;
		}
	}
	
	public void addAnimationListener(AnimationListener listener) {
		animationListeners.add(listener);
		// Rebuilds the snapshot that fireAnimationEvent iterates.
		animListenersList = animationListeners.toArray();
	}

	/**
	 * Returns the live list. Adding to it directly bypasses the sort, the tree and
	 * animationLength.
	 */
	public ArrayList<KeyFrame<T>> getKeyFrames() {
		return keyFrames;
	}
	
	/**
	 * Switches to counted repeats. Nothing shown here switches infiniteRepeat back on.
	 */
	public void setNumRepeats(int numRepeats){
		
		numIterations = numRepeats;
		
		infiniteRepeat = false;
		
	}

}
