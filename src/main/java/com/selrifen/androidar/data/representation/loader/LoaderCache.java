/*
 * Keeps an in-memory list of Model objects looked up by their model path, plus a cache directory
 * string. The directory defaults to an ARCache folder on external storage when Node.platform is
 * Android, and to an empty string otherwise. The class itself takes no lock, so callers such as
 * the loading thread synchronize on the instance.
 */
package com.selrifen.androidar.data.representation.loader;

import android.os.Environment;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Model;

import java.util.ArrayList;

public class LoaderCache
{
	private String localStoreCacheDir;
	private ArrayList<Model> cachedModels;
	
	public LoaderCache()
	{
		localStoreCacheDir = "";
		
		if (Node.platform == Node.PLATFORM_ANDROID)
		{
			localStoreCacheDir = Environment.getExternalStorageDirectory() + "/ARCache/";
		}
		
		cachedModels = new ArrayList<Model>();
	}
	
	public void setCacheDirectory(String path)
	{
		localStoreCacheDir = path;
	}
	
	public String getCacheDirectory()
	{
		return localStoreCacheDir;
	}
	
	/**
	 * Scans the whole list without stopping early, so if several models share a path the last one
	 * added is returned; returns null when nothing matches.
	 */
	public Model getModel(String pathModel)
	{
		Model model = null;
		
		for (Model cachedModel : cachedModels)
		{
			if (cachedModel.getPathToModel().equals(pathModel))
			{
				model = cachedModel;
			}
		}
		return model;
	}
	
	public void addModel(Model model)
	{
		cachedModels.add(model);
	}
}
