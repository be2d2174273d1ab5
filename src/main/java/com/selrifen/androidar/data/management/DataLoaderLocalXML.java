/*
 * Scene source backed by an XML file read through SceneXMLReader. The file is scenes.xml unless a
 * file name is given, and the reader is built with the Context when one is passed. Only
 * getSceneData returns data: the other getters return null, and the setters and save methods do
 * nothing.
 */
package com.selrifen.androidar.data.management;

import android.content.Context;
import android.util.Log;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.management.SceneFilter.SceneField;
import com.selrifen.androidar.data.representation.security.Organisation;
import com.selrifen.androidar.data.representation.security.SceneList;
import com.selrifen.androidar.data.representation.security.User;
import com.selrifen.androidar.utils.SceneXMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DataLoaderLocalXML extends DataLoader
{
	private SceneXMLReader sceneReader;
	/**
	 * Default used by the constructors that take no file name.
	 */
	private String xmlFileName = "scenes.xml";
	private Context assetContext = null;

	public DataLoaderLocalXML()
	{
		initXMLReader();
	}

	public DataLoaderLocalXML(String filename)
	{
		xmlFileName = filename;

		initXMLReader();
	}

	public DataLoaderLocalXML(String filename, Context context)
	{
		xmlFileName = filename;
		assetContext = context;

		initXMLReader();
	}

	public DataLoaderLocalXML(Context context)
	{
		assetContext = context;

		initXMLReader();
	}

	/**
	 * Must run after xmlFileName and assetContext are set, which is why each constructor assigns
	 * them first. On IOException the error is logged and sceneReader stays null, so a later
	 * getSceneData throws NullPointerException.
	 */
	private void initXMLReader()
	{
		try
		{
			if (assetContext != null)
			{
				sceneReader = new SceneXMLReader(xmlFileName, false, assetContext);
			} else
			{
				sceneReader = new SceneXMLReader(xmlFileName, false);
			}

		} catch (IOException e)
		{
			Log.e("DataLoaderLocalXML", "Failed to create scene XML reader, " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Calls readManifest on every call, with no ordering, limit or search applied.
	 */
	@Override
	public ArrayList<SceneData> getSceneData()
	{
		return sceneReader.readManifest();
	}

	@Override
	public void saveSceneData(User currentUser, SceneData newSceneData)
	{
	}

	@Override
	public void saveUserData(User newUser)
	{
	}

	@Override
	public void setSceneLimit(int numberOfScenes)
	{
		// not implemented.
	}

	@Override
	public InputStream getFile(String sFile)
	{
		return null;
	}

	@Override
	public void setOrdering(SceneField field)
	{

	}

	@Override
	public void setSearchTerm(SceneField field, String value)
	{

	}

	@Override
	public List<User> getUsers()
	{
		return null;
	}

	@Override
	public List<SceneList> getSceneLists()
	{
		return null;
	}

	@Override
	public List<Organisation> getOrganisations()
	{
		return null;
	}

	@Override
	public List<SceneData> getAllSceneData()
	{
		return null;
	}

	@Override
	public List<String> getFileNames()
	{
		return null;
	}

}
