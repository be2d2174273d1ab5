/*
 * Node of a binary search tree of keyframes ordered by frame time, used to find the two keyframes
 * that bracket a given time. Insertion recurses down from the node it is called on, adds the new
 * frame as a leaf and adjusts a balance counter that can trigger rotations, which rewire parent,
 * left and right links.
 */
package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;

public class KeyFrameNode<T extends Serializable> {
	
	private KeyFrameNode<T> left;
	private KeyFrameNode<T> right;
	private int balance = 0;
	private long timeIndex;
	private KeyFrame<T> keyFrame;
	private KeyFrameNode<T> parent;
	
	/**
	 * A null frame leaves timeIndex at 0 and keyFrame null.
	 */
	public KeyFrameNode(KeyFrame<T> keyFrame, KeyFrameNode<T> parent){
	
		if(keyFrame != null)
			this.timeIndex = keyFrame.getFrameTime();
		this.keyFrame = keyFrame;
		this.parent = parent;
		
	}

	/**
	 * Walks down like a search, writing this node into slot 1 when the time lies below it and into
	 * slot 0 when above, so the last writes are the nearest frames on each side; an exact match
	 * fills both. Example: root 500 with children 0 and 1000, time 700 puts 500 in slot 0, then
	 * 1000 in slot 1. A slot the walk never writes keeps whatever the array held before.
	 */
	public void getFramePair(long timeIndex, KeyFrame<T>[] keyFrames){
		
		
		if(timeIndex < this.timeIndex){
			if(left != null){
				keyFrames[1] = keyFrame;
				left.getFramePair(timeIndex, keyFrames);
			} else{
					keyFrames[1] = keyFrame;
			}
		}
		else if(timeIndex > this.timeIndex){
			if(right != null){
				keyFrames[0] = keyFrame;
				right.getFramePair(timeIndex, keyFrames);
			} else{
				keyFrames[0] = keyFrame;
			}
			
		} else if(timeIndex == this.timeIndex){
			keyFrames[0] = keyFrame;
			keyFrames[1] = keyFrame;
		}
		
		
	}
	
	/**
	 * A time equal to this node's takes neither branch, so a duplicate frame time is not inserted.
	 * Balance moves by one only at the node that receives the new leaf: minus for left, plus for
	 * right.
	 */
	public void addFramePair(long timeIndex, KeyFrame<T> frame){
		
		if(timeIndex < this.timeIndex){
			if(left != null)
				left.addFramePair(timeIndex, frame);
			else{
				left = new KeyFrameNode<T>(frame, this);
					balance--;
			}
		}
		if(timeIndex > this.timeIndex){
			if(right != null){
				right.addFramePair(timeIndex, frame);
			} else{
				right = new KeyFrameNode<T>(frame, this);
				balance++;
			}
		}
		
		if(balance >= 2){
			if(left.getBalance() < 0)
				rotateLeftRight();
			
			if(left.getBalance() > 0)
				rotateRightRight();
			
			balance = 0;
		}
		
		if(balance <= -2){
			if(right.getBalance() < 0){
				rotateLeftLeft();
			}
				
			if(right.getBalance() > 0)
				rotateRightLeft();
			
			balance = 0;
		}
			
			
		
		
	}
	
	
	private void rotateRightRight() {
		
		
			
		KeyFrameNode<T> leftNode = parent;
			leftNode.setRight(left);
		
			parent = leftNode.getParent();
			left = leftNode;
		
			// Set the parent nodes of the rotated nodes.
			
			leftNode.setParent(this);
			return;
	}
	
	private void rotateLeftLeft() {
		

		KeyFrameNode<T> rightNode = parent;
			rightNode.setLeft(right);
			
			parent = rightNode.getParent();
			right = rightNode;
			
			// Set the parent nodes of the rotated nodes.
			
			rightNode.setParent(this);
			return;
	}

	private void rotateRightLeft() {

			
		KeyFrameNode<T> leftNode = parent.getParent();
		KeyFrameNode<T> rightNode = parent;
			rightNode.setLeft(right);
			leftNode.setRight(left);
			parent = leftNode.getParent();
			left = leftNode;
			right = rightNode;
			
			// Set the parent nodes of the rotated nodes.
			
			leftNode.setParent(this);
			rightNode.setParent(this);
			return;
	}



	private void rotateLeftRight() {
	

		KeyFrameNode<T> leftNode = parent;
		KeyFrameNode<T> rightNode = parent.getParent();
		
			rightNode.setLeft(right);
			leftNode.setRight(left);
			
			
			parent = rightNode.getParent();
			left = leftNode;
			right = rightNode;
			
			// Set the parent nodes of the rotated nodes.
			left.setParent(this);
			right.setParent(this);
			
			return;
	}

	public int getBalance(){
		return balance;
	}
	
	public KeyFrameNode<T> getParent() {
		return parent;
	}

	public void setParent(KeyFrameNode<T> parent) {
		this.parent = parent;
	}
	
	public KeyFrameNode<T> getLeft() {
		return left;
	}

	public KeyFrameNode<T> getRight() {
		return right;
	}

	public void setLeft(KeyFrameNode<T> left) {
		this.left = left;
		
	}

	public void setRight(KeyFrameNode<T> right) {
		this.right = right;
		
	}

	
}
