package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class LOD.
 * 
 * An LOD is a container for a group of models.
 */
public class LOD extends Renderable {

	/** Lights enabled for LOD */
	public static final int LOD_LIGHTS = 1;

	/** Lights disabled for LOD */
	public static final int LOD_NOLIGHTS = 0;

	private Object[] animationsList;
	private Transform boundingBoxTransform;
	private GeoCoords geoCoords;

	private String id;
	private int index;
	private ArrayList<Vector2i> ranges;
	private Vector3f screenSpacePosition;
	private Object[] transformsList;
	private HashMap<String, Object> userObjects;
	private Vector2f viewCoordPosition;
	private ArrayList<AnimatedTransform> animations = null;
	private int i = 0;
	/** Lighting settings */
	private int LOD_LIGHTING = LOD_LIGHTS;

	/** Member bools */
	private boolean autoCull = true;
	private boolean enabled = true;
	private boolean touchable = true;
	private boolean isStatic = true;
	private boolean hasShadow = true;
	private boolean receivesShadow = true;

	/** General parameters */
	private String name = "Default";
	private ArrayList<Model> models = new ArrayList<Model>();
	private ArrayList<Transform> transforms = new ArrayList<Transform>();
	private ArrayList<LODNode> associatedNodes = new ArrayList<LODNode>();
	private Vector3f position = new Vector3f();
	private Vector2f sizeX = new Vector2f();
	private Vector2f sizeY = new Vector2f();
	private Vector2f sizeZ = new Vector2f();

	/**
	 * Returns the first model in the list. Throws IndexOutOfBoundsException when no model has been
	 * added.
	 */
	public Model getModel(int originX, int originY) {
		return models.get(0);
	}

	/**
	 * Ranges are kept parallel to models: the range at index n belongs to the model at index n.
	 * The list is created on the first add.
	 */
	public boolean addModel(Model model, Vector2i range) {
		if (ranges == null) {
			ranges = new ArrayList<Vector2i>();
		}
		ranges.add(range);
		// In each size pair, x holds the smallest and y the largest extent seen over all added
		// models. For example, sizeX (-1, 2) and a model xSize of (-3, 1) give (-3, 2).
		sizeX.x = sizeX.x < model.getxSize().x ? sizeX.x : model.getxSize().x;
		sizeX.y = sizeX.y > model.getxSize().y ? sizeX.y : model.getxSize().y;
		sizeY.x = sizeY.x < model.getySize().x ? sizeY.x : model.getySize().x;
		sizeY.y = sizeY.y > model.getySize().y ? sizeY.y : model.getySize().y;
		sizeZ.x = sizeZ.x < model.getzSize().x ? sizeZ.x : model.getzSize().x;
		sizeZ.y = sizeZ.y > model.getzSize().y ? sizeZ.y : model.getzSize().y;
		dirty = true;
		return models.add(model);
	}

	public boolean removeModel(Model model) {
		// The index must be looked up before the model is removed, or the parallel range can no
		// longer be found. indexOf returns an int, so remove(int) drops by position rather than by
		// object. A model that was not added through addModel, which also creates the ranges
		// list, is left alone and false is returned.
		int modelIndex = models.indexOf(model);
		if (modelIndex < 0) {
			return false;
		}
		ranges.remove(modelIndex);
		return models.remove(model);

	}
	
	/**
	 * Adds the given object to the LOD under the given key
	 * 
	 * @param object
	 *            the object
	 * @param key
	 *            the key
	 */
	public void addUserObject(Object object, String key) {
		// The map is created on first use. Putting a second object under an existing key replaces
		// the first one.
		if (userObjects == null) {
			userObjects = new HashMap<String, Object>();
		}
		userObjects.put(key, object);
	}

	/**
	 * Gets the user object.
	 * 
	 * @param key
	 *            the key
	 * @return the user object
	 */
	public Object getUserObject(String key) {
		// Returns null both when no object has been stored yet and when the key is absent.
		Object ret = null;
		if (userObjects != null) {
			ret = userObjects.get(key);
		}
		return ret;
	}

	public void setGeoCoords(GeoCoords coords) {
		geoCoords = coords;
		dirty = true;
	}

	/**
	 * Gets the geographical coordinates of the LOD
	 * 
	 * @return GeoCoords
	 */
	public GeoCoords getGeoCoords() {
		return geoCoords;
	}

	public ArrayList<Model> getModels() {
		return models;
	}

	public ArrayList<Vector2i> getRanges() {
		return ranges;
	}

	/**
	 * Like the two-argument overload, this returns the first model whatever index is passed.
	 */
	public Model getModel(int index) {
		return models.get(0);
	}

	/**
	 * Gets the string ID of the LOD
	 * 
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the string ID of the LOD
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void addTransform(Transform transform) {
		// A transform can only clear isStatic here, never set it again. Once one moving transform
		// has been added, the LOD stays non-static.
		if (!transform.isStatic) {
			isStatic = false;
		}
		// Animated transforms are kept apart from plain ones. Each list has an array snapshot, and
		// the snapshot is rebuilt on every add.
		if (transform instanceof AnimatedTransform) {
			if (animations == null) {
				animations = new ArrayList<AnimatedTransform>();
			}
			animations.add((AnimatedTransform) transform);
			animationsList = animations.toArray();
		} else {
			transforms.add(transform);
			transformsList = transforms.toArray();
		}

		if (transform.isTranslation()) {
			// This running sum is thrown away and rebuilt on the next getPosition, because dirty
			// is set below.
			position.add(transform.getTranslation());
		}
		dirty = true;

	}

	/**
	 * Sets the animations.
	 * 
	 * @param animations
	 *            the new animations
	 */
	public void setAnimations(ArrayList<AnimatedTransform> animations) {
		// The list is stored by reference. An empty list leaves isStatic as it was, and null
		// throws NullPointerException.
		if (animations.size() > 0) {
			isStatic = false;
		}
		this.animations = animations;
		animationsList = animations.toArray();
		dirty = true;
	}

	public ArrayList<AnimatedTransform> getAnimations() {
		return animations;
	}

	/**
	 * Removes the transform from the LOD.
	 * 
	 * @param transform
	 *            the transform to remove
	 * @return true if the transform was removed
	 */
	public boolean removeTransform(Transform transform) {
		// Only the non-animated list is searched. isStatic is not restored even if no moving
		// transform remains.
		dirty = true;
		boolean ret = transforms.remove(transform);
		transformsList = transforms.toArray();
		return ret;
	}

	public ArrayList<Transform> getTransforms() {
		return transforms;
	}

	/**
	 * Sets the transforms.
	 * 
	 * @param transforms
	 *            the new transforms
	 */
	public void setTransforms(ArrayList<Transform> transforms) {
		// The list is stored by reference. Later edits made directly to it are not reflected in
		// transformsList until this setter is called again.
		this.transforms = transforms;
		for (Transform transform : transforms) {
			if (transform instanceof AnimatedTransform || !transform.isStatic) {
				isStatic = false;
			}
		}
		transformsList = transforms.toArray();
		dirty = true;
	}

	/**
	 * Get position of the model
	 * 
	 * @return position
	 */
	public Vector3f getPosition() {
		// only need to calculate if our associated points have moved
		if (!isStatic || dirty) {
			//Temp variables to loop through
			Transform transform;
			AnimatedTransform animTransform;

			//initialising position floats to 0
			position.setX(0);
			position.setY(0);
			position.setZ(0);

			//Calculating non-animated Transforms first
			i = 0;
			// The position is the plain sum of every translation across both lists. For example,
			// translations (1,0,2) and (0,3,0) give (1,3,2). Rotations and scales are not applied.
			while (i < transforms.size()) {
				transform = transforms.get(i);
				if (transform.isTranslation()) {
					position.setX(position.getX()
							+ transform.getTranslation().getX());
					position.setY(position.getY()
							+ transform.getTranslation().getY());
					position.setZ(position.getZ()
							+ transform.getTranslation().getZ());
				}
				++i;
			}

			//If there are any animated transforms, then calculate for those
			if (animations != null) {
				i=0;
				while (i < animationsList.length) {
					animTransform = (AnimatedTransform) animationsList[i];
					if (animTransform.isTranslation()) {
						position.setX(position.getX()
								+ animTransform.getTranslation().getX());
						position.setY(position.getY()
								+ animTransform.getTranslation().getY());
						position.setZ(position.getZ()
								+ animTransform.getTranslation().getZ());
					}
					++i;
				}
			}
			// A static LOD keeps this cached result until a setter marks it dirty again.
			dirty = false;
		}

		// The same vector instance is returned on every call, so callers see later recalculations
		// in place.
		return position;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** Set the lighting of a single model to ON or OFF */
	public void setLightingType(int type) {
		// Meant to be LOD_LIGHTS or LOD_NOLIGHTS. The value is not checked.
		LOD_LIGHTING = type;
		dirty = true;
	}

	/**
	 * Get the lighting that this model is using
	 * 
	 * @return type of lighting
	 */
	public int getLightingType() {
		return LOD_LIGHTING;
	}

	/**
	 * Set the bounding box for this model
	 * 
	 * @param box
	 */
	public void setBoundingBox(Transform box) {
		boundingBoxTransform = box;
		dirty = true;
	}

	/**
	 * Get the bounding box for this model
	 * 
	 * @return boundingbox
	 */
	public Transform getBoundingBox() {
		return boundingBoxTransform;
	}

	/**
	 * Adds an associated LOD node to this LOD
	 * 
	 * @param node
	 */
	public void addAssociatedNode(LODNode node) {
		associatedNodes.add(node);
		dirty = true;
	}

	/**
	 * Gets the LOD nodes this LOD is associated with
	 * 
	 * @return ArrayList<LODNode>
	 */
	public ArrayList<LODNode> getAssociatedLODNodes() {
		return associatedNodes;
	}

	/**
	 * Sets the automatic culling of this LOD.
	 * 
	 * @param autoCull
	 */
	public void setAutoCull(boolean autoCull) {
		this.autoCull = autoCull;
		dirty = true;
	}

	/**
	 * Returns true if autoCull is on.
	 * 
	 * @return autoCull
	 */
	public boolean getAutoCull() {
		return autoCull;
	}

	/**
	 * Disables the LOD (all Models within it).
	 */
	public void disable() {
		enabled = false;
		dirty = true;
	}

	/**
	 * Enables the LOD (all models within it).
	 */
	public void enable() {
		enabled = true;
		dirty = true;
	}

	/** Enables shadowing of this within the scene */
	public void setShadowing(boolean shadowing) {
		hasShadow = shadowing;
	}

	/**
	 * See if this object has shadows enabled
	 * 
	 * @return true/false
	 */
	public boolean hasShadow() {
		return hasShadow;
	}

	/**
	 * Check if this model receives shadows
	 * 
	 * @return true/false
	 */
	public boolean recievesShadow() {
		return receivesShadow;
	}

	/**
	 * Allows you to turn on or off an objects ability to cast shadows
	 * 
	 * @param shadowing
	 */
	public void setCastsShadowing(boolean shadowing) {
		// This writes the same flag as setShadowing.
		hasShadow = shadowing;
	}

	/**
	 * Set whether or not this object can receive shadows
	 * 
	 * @param shadowing
	 */
	public void setRecievesShadowing(boolean shadowing) {
		receivesShadow = shadowing;
	}

	/**
	 * Is this object currently enabled?
	 * 
	 * @return true/false
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public Vector2f getSizeX() {
		return sizeX;
	}

	/**
	 * @param sizeX
	 */
	public void setSizeX(Vector2f sizeX) {
		this.sizeX = sizeX;
	}

	public Vector2f getSizeY() {
		return sizeY;
	}

	/**
	 * @param sizeY
	 */
	public void setSizeY(Vector2f sizeY) {
		this.sizeY = sizeY;
	}

	public Vector2f getSizeZ() {
		return sizeZ;
	}

	/**
	 * @param sizeZ
	 */
	public void setSizeZ(Vector2f sizeZ) {
		this.sizeZ = sizeZ;
	}

	/** Sets the name of the LOD */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the name of the LOD
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Whether this model is selectable via touch.
	 */
	public boolean getTouchable() {
		return touchable;
	}

	/**
	 * Set whether this model should be selectable or not via touch
	 * 
	 * @param touchable
	 */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	/**
	 * Get the normalised screen space position
	 * 
	 * @return screen space position
	 */
	public Vector3f getScreenSpacePosition() {
		return screenSpacePosition;
	}

	/**
	 * Sets the normalised screen space position
	 * 
	 * @param pos
	 */
	public void setScreenSpacePosition(Vector3f pos) {
		screenSpacePosition = pos;
	}

	/**
	 * Get the current view coordinate position
	 * 
	 * @return view coordinate position
	 */
	public Vector2f getViewCoordPosition() {
		return viewCoordPosition;
	}

	/**
	 * Set the view coordinate position
	 * 
	 * @param pos
	 */
	public void setViewCoordPosition(Vector2f pos) {
		viewCoordPosition = pos;
	}

}
