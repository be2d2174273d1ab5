package com.selrifen.androidar.data.representation.security;

/**
 * A user of the local scene database.
 */
public class User {
	private int id;
	private String name;

	public User(int id, String name){
		this.id = id;
		this.name = name;
	}
}
