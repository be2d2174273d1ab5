/*
 * Abstract source of scene data and related records. Subclasses supply scenes, users, scene lists,
 * organisations and stored files, and may save users and scenes. In the SQL subclass, the
 * ordering, limit and search setters shape the results of later getSceneData calls.
 */
package com.selrifen.androidar.data.management;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.security.Organisation;
import com.selrifen.androidar.data.representation.security.SceneList;
import com.selrifen.androidar.data.representation.security.User;

import java.io.InputStream;
import java.util.List;

public abstract class DataLoader
{
	public abstract List<SceneData> getSceneData();

	public abstract void setOrdering(SceneFilter.SceneField field);
	
	/**
	 * In the SQL subclass, -1 means no limit and 0 returns no scenes.
	 */
	public abstract void setSceneLimit(int numberOfScenes);
	
	public abstract void setSearchTerm(SceneFilter.SceneField field, String value);
	
	public abstract List<SceneData> getAllSceneData();
	
	public abstract List<User> getUsers();

	public abstract List<String> getFileNames();
	
	public abstract List<SceneList> getSceneLists();


	public abstract InputStream getFile(String fileValue);
	
	public abstract List<Organisation> getOrganisations();

	public abstract void saveUserData(User newUser);

	public abstract void saveSceneData(User currentUser, SceneData newSceneData);
}
