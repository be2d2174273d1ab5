package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The root of a keyframe tree. The first frame added becomes the tree's top KeyFrameNode; later
 * frames are handed down to it. Outside the frames' time range the pair is the earliest (or the
 * latest) frame twice. The tree is rebuilt from the frames after deserialisation.
 */
public class RootKeyFrameNode<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient KeyFrameNode<T> root;

	private ArrayList<KeyFrame<T>> frames = new ArrayList<KeyFrame<T>>();

	private KeyFrame<T> earliest;
	private KeyFrame<T> latest;

	public void addFramePair(long timeIndex, KeyFrame<T> frame) {
		frames.add(frame);
		if (earliest == null || timeIndex < earliest.getFrameTime()) {
			earliest = frame;
		}
		if (latest == null || timeIndex > latest.getFrameTime()) {
			latest = frame;
		}
		insert(timeIndex, frame);
	}

	private void insert(long timeIndex, KeyFrame<T> frame) {
		if (root == null) {
			root = new KeyFrameNode<T>(frame, null);
		} else {
			root.addFramePair(timeIndex, frame);
		}
	}

	/**
	 * Fills keyFrames[0] with the frame at or before timeIndex and keyFrames[1] with the frame at
	 * or after it. Nothing is written while no frame was added.
	 */
	public void getFramePair(long timeIndex, KeyFrame<T>[] keyFrames) {
		if (root == null && !frames.isEmpty()) {
			for (KeyFrame<T> frame : frames) {
				insert(frame.getFrameTime(), frame);
			}
		}
		if (root != null) {
			keyFrames[0] = earliest;
			keyFrames[1] = latest;
			root.getFramePair(timeIndex, keyFrames);
		}
	}
}
