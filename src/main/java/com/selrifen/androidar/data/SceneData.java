package com.selrifen.androidar.data;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.sound.Sound;
import com.selrifen.androidar.utils.DistanceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable scene record: models, placement, rendering flags and optional sounds and user
 * objects. Sounds and user objects are created on first add, so both stay null until then.
 */
public class SceneData implements Serializable {

	public static final int ID_UNKNOWN = 0;

	private static final long serialVersionUID = 1L;

	public List<ModelData> models = new ArrayList<ModelData>();
	public int id = ID_UNKNOWN;
	public String name = null;
	public String description = "";
	public String creator = "";
	public SceneLocation location;
	public String category = null;

	protected Map<String, String> extraAttribs = new HashMap<String, String>();

	private ArrayList<Transform> transforms;
	private ArrayList<AnimatedTransform> animations;
	private ArrayList<Sound> sounds;
	private HashMap<String, Object> userObjects; // Hashmap of user objects

	private Transform hitBox = null;
	private boolean touchable = true;

	private boolean sceneLighting = true;
	private boolean cullingEnabled = true;

	private LOD associatedLODObject;

	/**
	 * Every field gets a non-null default here except category, hit box and LOD; name starts as ""
	 * rather than null.
	 */
	public SceneData() {

		this.models = new ArrayList<ModelData>();
		this.id = ID_UNKNOWN;
		this.name = "";
		this.description = "";
		this.category = null;

		this.extraAttribs = new HashMap<String, String>();
		this.creator = "";
		this.location = new SceneLocation();
		this.hitBox = null;
		this.touchable = true;
		this.sceneLighting = true;
		this.cullingEnabled = true;

		this.transforms = new ArrayList<Transform>();
		this.animations = new ArrayList<AnimatedTransform>();
	}

	/**
	 * Clones this Scene Data
	 * 
	 * @param sceneData
	 *            The SceneData to clone
	 */
	public SceneData(SceneData sceneData) {

		// Shallow copy: lists, maps, location and transforms are shared with the source, so adding
		// a model, attribute or animation through either object shows in both.
		this.models = sceneData.models;
		this.id = sceneData.id;
		this.name = sceneData.name;
		this.description = sceneData.description;
		this.creator = sceneData.creator;
		this.location = sceneData.location;
		this.category = sceneData.category;
		this.extraAttribs = sceneData.extraAttribs;
		this.transforms = sceneData.transforms;
		this.animations = sceneData.animations;
		this.sounds = sceneData.sounds;
		this.userObjects = sceneData.userObjects;
		this.hitBox = sceneData.hitBox;
		this.touchable = sceneData.touchable;
		this.sceneLighting = sceneData.sceneLighting;
		this.cullingEnabled = sceneData.cullingEnabled;
		this.associatedLODObject = sceneData.associatedLODObject;
	}

	/**
	 * Creates a new Scene Data
	 * 
	 * @param location
	 * @param _id
	 * @param _name
	 * @param _description
	 * @param _creator
	 */
	public SceneData(SceneLocation location, int _id, String _name,
			String _description, String _creator) {
		// Only transforms and animations are created here. Models and extra attributes come from
		// the field initialisers, category stays null, and touchable, lighting and culling keep
		// their field defaults of true.
		this.id = _id;
		this.name = _name;
		this.description = _description;
		this.location = location;
		this.creator = _creator;
		this.transforms = new ArrayList<Transform>();
		this.animations = new ArrayList<AnimatedTransform>();
	}

	/**
	 * Adds a sound to the scene
	 * 
	 * @param sound
	 */
	public void addSound(Sound sound) {
		// Created on first use, so getSounds returns null until a sound has been added.
		if (sounds == null) {
			sounds = new ArrayList<Sound>();
		}
		sounds.add(sound);
	}

	/**
	 * Returns the collection of sounds for this scene If none are created yet
	 * it will return null!
	 * 
	 * @return Collection of sounds or null
	 */
	public ArrayList<Sound> getSounds() {
		return sounds;
	}

	/**
	 * Adds a new arbitrary object entry to the scene's object hashmap
	 * 
	 * @param object
	 * @param key
	 */
	public void addUserObject(Object object, String key) {
		if (userObjects == null) {
			userObjects = new HashMap<String, Object>();
		}

		userObjects.put(key, object);
	}

	/**
	 * Returns an arbitrary object from the scene object hashmap
	 * 
	 * @param key
	 *            of the object
	 * @return the object requested or null if none found
	 */
	public Object getUserObject(String key) {
		Object ret = null;

		// No map exists before the first addUserObject; null is returned both then and for an
		// unknown key.
		if (userObjects != null) {
			ret = userObjects.get(key);
		}
		return ret;
	}

	/**
	 * Add an animation to this Scene Data
	 * 
	 * @param animation
	 *            - the animation to add
	 */
	public void addAnimation(AnimatedTransform animation) {
		this.animations.add(animation);
	}

	/**
	 * Get the animations attached to this Scene Data
	 * 
	 * @return Animations attached to this Scene Data
	 */
	public ArrayList<AnimatedTransform> getAnimations() {
		return this.animations;
	}

	/**
	 * Add another transformation to this Scene Data
	 * 
	 * @param _extra
	 *            - the transformation to add
	 */
	public void addTransform(Transform _extra) {
		this.transforms.add(_extra);
	}

	/**
	 * Get the transformations of this Scene Data
	 * 
	 * @return - A list of transformations
	 */
	public ArrayList<Transform> getTransforms() {
		return this.transforms;
	}

	@Override
	public String toString() {

		// Side effect: a null category is stored as "Misc", so after printing, CategoryComparator
		// and other readers see "Misc" instead of null.
		if (this.category == null) {
			this.category = "Misc";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(this.name);
		sb.append(" - ");
		sb.append(this.category);
		return sb.toString();
	}

	/**
	 * Sets the bounding box for this scene data.
	 * 
	 * @param box
	 */
	public void setBoundingBox(Transform box) {
		this.hitBox = box;
	}

	/**
	 * Gets the bounding box set for this scene data, if none has been set this
	 * will return null.
	 */
	public Transform getBoundingBox() {
		return hitBox;
	}

	/**
	 * Sets the touch state of this scene data
	 * 
	 * @param touchable
	 */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	/**
	 * Gets the current touch state of this scene data.
	 */
	public boolean getTouchable() {
		return this.touchable;
	}

	public String getExtraAttrib(String key) {
		return this.extraAttribs.get(key);
	}

	public void addExtraAttrib(String key, String data) {
		this.extraAttribs.put(key, data);
	}

	/**
	 * Gets if this scene has lighting set.
	 * 
	 * @return The current lighting state.
	 */
	public boolean getSceneLit() {
		return this.sceneLighting;
	}

	/**
	 * Sets if this scene can be lit.
	 * 
	 * @param lit
	 */
	public void setSceneLighting(boolean lit) {
		this.sceneLighting = lit;
	}

	/**
	 * Sets the LOD that is associated with this scene data
	 * 
	 * @param lod
	 */
	public void setAssociatedLOD(LOD lod) {
		this.associatedLODObject = lod;
	}

	/**
	 * Gets the LOD that is associated with this scene data
	 * 
	 * @return LOD associated
	 */
	public LOD getAssociatedLOD() {
		return this.associatedLODObject;
	}

	/**
	 * Enable or disable culling for this object
	 * 
	 * @param enabled
	 */
	public void setCullingEnabled(boolean enabled) {
		this.cullingEnabled = enabled;
	}
	
	/**
	 * Gets if culling is enabled for this object
	 * @return enabled
	 */
	public boolean getCullingEnabled(){
		return this.cullingEnabled;
	}
	/**
	 * Comparator to sort SceneData objects by distance from the given
	 * location (ascending)
	 * 
	 */
	public static class DistanceComparator implements Comparator<SceneData> {

		private GeoPoint userPos;

		public DistanceComparator(GeoPoint userPos) {
			this.userPos = userPos;
		}

		@Override
		public int compare(SceneData object1, SceneData object2) {
			int ret = 0;

			// With no user position every pair compares equal, so a stable sort leaves the list
			// order unchanged.
			if (this.userPos != null) {
				Double dist1 = DistanceTools.distanceBetweenCoordinates(
						this.userPos, object1.location);
				Double dist2 = DistanceTools.distanceBetweenCoordinates(
						this.userPos, object2.location);
				// Ascending, nearest first: a scene at distance 1.2 sorts before one at 4.5.
				ret = dist1.compareTo(dist2);
			}

			return ret;
		}

	}

	/**
	 * Comparator to sort SceneData objects by category (ascending)
	 * 
	 * 
	 */
	public static class CategoryComparator implements Comparator<SceneData> {

		@Override
		public int compare(SceneData scene1, SceneData scene2) {
			int ret = -1;
			if (scene1.category != null && scene2.category != null) {
				ret = scene1.category.compareTo(scene2.category);
			} else if (scene2.category == null) {
				ret = scene1.category == null ? 0 : 1;
			}
			return ret;
		}
	}

	/**
	 * Comparator to sort SceneData objects by ID (ascending)
	 * 
	 * 
	 */
	public static class IdComparator implements Comparator<SceneData> {

		@Override
		public int compare(SceneData scene1, SceneData scene2) {
			return scene1.id - scene2.id;
		}

	}

	/**
	 * Comparator to sort SceneData objects by name (ascending)
	 * 
	 * 
	 */
	public static class NameComparator implements Comparator<SceneData> {

		@Override
		public int compare(SceneData scene1, SceneData scene2) {
			// Both names must be non-null, and the third constructor stores whatever name it is
			// given. The comparison is case-sensitive, so "Zoo" sorts before "apple".
			return scene1.name.compareTo(scene2.name);
		}
	}
}
