/*
 * Holds a scene list's id, name, owner id and scene ids, keeping the caller's id list rather than
 * a copy. recursivePopulate resets the scenes to an empty list.
 */
package com.selrifen.androidar.data.representation.security;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.management.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class SceneList {
	protected int id;
	private User owner;
	private int ownerId;
	private String name = "";
	private List<Integer> sceneIds = new ArrayList<Integer>();
	private List<SceneData> scenes = new ArrayList<SceneData>();
	
	public SceneList(int id, String name, int ownerId, List<Integer> sceneIds){
		this.id = id;
		this.sceneIds = sceneIds;
		this.ownerId = ownerId;
		this.name = name;
	}
	
	public void recursivePopulate(DataLoader loader){
		this.scenes = new ArrayList<SceneData>();
	}
	
	public List<SceneData> getScenes(){
		return scenes;
	}
	public String getName(){
		return name;
	}
	/**
	 * Returns the owner field, which the constructor leaves null because it sets only ownerId.
	 */
	public User getOwner(){
		return owner;
	}
}
