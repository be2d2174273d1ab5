/*
 * Broadcasts clock ticks: each tick() stamps the current wall-clock time, then calls tick() on
 * every registered listener in the order added, reading from an array snapshot that add and remove
 * rebuild under the same lock as the list.
 */
package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;
import java.util.ArrayList;

public class AnimationTimer implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Snapshot of the listeners; it is null until the first add, which does no harm because tick's
	 * loop never runs while the list is empty.
	 */
	private Object[] listenerArray;
	
	private int listenerIndex = 0;
	
	private long time = System.currentTimeMillis();
	
	private ArrayList<AnimationTimerListener> listeners = new ArrayList<AnimationTimerListener>();

	public void tick(){
		
		time = System.currentTimeMillis();
		
		synchronized (listeners) {
		
			listenerIndex = 0;
			
			while(listenerIndex < listeners.size()){
				
				((AnimationTimerListener)listenerArray[listenerIndex]).tick();
				
				listenerIndex++;
				
			}
		}
		
	}
	
	public long getTime(){
		
		return time;
		
	}
	
	public void addListener(AnimationTimerListener listener){
		
		synchronized (listeners) {
			listeners.add(listener);
			listenerArray = listeners.toArray();
		}
		
	}
	
	public void removeListener(AnimationTimerListener listener){
		
		synchronized (listeners) {
			
			listeners.remove(listener);
			
			listenerArray = listeners.toArray();
			
		}
		
	}
	
}
