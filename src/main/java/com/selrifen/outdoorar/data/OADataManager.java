package com.selrifen.outdoorar.data;

import com.selrifen.outdoorar.api.OAScene;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene store of the outdoor AR API. The scenes' models live in the assets under the asset
 * root, each in a folder named by its model id.
 */
public class OADataManager {

	/**
	 * The same list for the manager's whole life; subclasses sort it in place.
	 */
	protected final ArrayList<OAScene> scenes = new ArrayList<OAScene>();

	private String assetRoot;

	public OADataManager() {
		this("");
	}

	public OADataManager(String assetRoot) {
		this.assetRoot = assetRoot;
	}

	public void addScene(OAScene scene) {
		scenes.add(scene);
	}

	public List<OAScene> getScenes() {
		return scenes;
	}

	/**
	 * The asset folder the models' folders are in, ending with "/" unless it is the assets' top.
	 */
	public String getModelPath() {
		return (assetRoot.length() == 0 || assetRoot.endsWith("/")) ? assetRoot : assetRoot + "/";
	}
}
