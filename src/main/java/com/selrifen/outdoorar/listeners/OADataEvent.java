/*
 * Carries one scene change to data listeners: the scene involved and an int action code, expected
 * to be one of the three constants below.
 */
package com.selrifen.outdoorar.listeners;

import com.selrifen.outdoorar.api.OAScene;

public class OADataEvent {

	public static final int SCENE_ADD = 0;
	public static final int SCENE_DELETE = 1;
	public static final int SCENES_CHANGED = 2;
	
	private int eventType;
	private OAScene scene;
	
	public OADataEvent(OAScene scene, int sceneAction){
		this.scene = scene;
		this.eventType = sceneAction;
	}
	
	public OAScene getScene(){
		return this.scene;
	}
	
	public int getSceneAction(){
		return this.eventType;
	}
	
}
