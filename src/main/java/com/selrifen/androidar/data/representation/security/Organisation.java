/*
 * Holds an organisation's id, name and the id lists of its member users and scene lists, keeping
 * the caller's lists rather than copies. recursivePopulate replaces the member and scene-list
 * collections with empty lists, dropping anything they held.
 */
package com.selrifen.androidar.data.representation.security;

import com.selrifen.androidar.data.management.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class Organisation {
	private int id;
	private String name;
	private List<Integer> memberIds = new ArrayList<Integer>();
	private List<User> members = new ArrayList<User>();
	private List<Integer> listIds = new ArrayList<Integer>();
	private List<SceneList> lists = new ArrayList<SceneList>();
	
	public Organisation(int id, String name, List<Integer> memberIDs, List<Integer> listIDs){
		this.id = id;
		this.name = name;
		this.memberIds = memberIDs;
		this.listIds = listIDs;
	}
	
	public void recursivePopulate(DataLoader loader){
		this.members = new ArrayList<User>();
		this.lists = new ArrayList<SceneList>();
	}
	public String getName(){
		return this.name;
	}
	public int getId(){
		return id;
	}
}
