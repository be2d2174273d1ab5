package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * The Class Material.
 * 
 * The Material class represents a common representation of materials for use in
 * files
 */
public class Material extends Renderable {
	/**
	 * The only two values accepted for drawType.
	 */
	public static final int POLYGON_FILLED = 0;
	public static final int POLYGON_WIREFRAME = 1;

	private static final long serialVersionUID = 1L;

	/**
	 * Number of texture images - series images.
	 */
	private int numImages;
	private ShaderProgram overrideProgram = null;

	/** The material name. */
	private String name;
	private int illuminationModel;
	/** The emission of the model. */
	private Vector4f emission;

	/** The Texture. */
	private Texture texture;
	/** The ambient colour of the model. */
	private Vector4f ambientColour;

	private int drawType;

	/** The specular colour of the model. */
	private Vector4f specularColour;

	/** The diffuse colour of the model. */
	private Vector4f diffuseColour;

	/** The shininess of the model. */
	private float shininess;

	/** The opacity of the model. */
	private float opacity;

	private boolean lit = true;

	/**
	 * Instantiates a new material.
	 * 
	 * @param matName
	 *            the material name
	 */
	public Material(String matName) {
		name = matName;
		// Defaults are black, fully opaque colours, no emission, zero shininess and filled
		// polygons.
		emission = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
		ambientColour = new Vector4f(0.0f, 0.0f, 0.0f, 1.0f);
		diffuseColour = new Vector4f(0.0f, 0.0f, 0.0f, 1.0f);
		specularColour = new Vector4f(0.0f, 0.0f, 0.0f, 1.0f);
		shininess = 0.0f;
		opacity = 1.0f;
		drawType = POLYGON_FILLED;
	}

	/**
	 * Gets the material name.
	 * 
	 * @return the material name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the material name.
	 * 
	 * @param name
	 *            the new material name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setOverrideProgram(ShaderProgram program) {
		overrideProgram = program;
		dirty = true;
	}

	public ShaderProgram getOverrideProgram() {
		return overrideProgram;
	}

	/**
	 * Gets the ambient colour.
	 * 
	 * @return the ambient colour
	 */
	public Vector4f getAmbientColour() {
		return ambientColour;
	}

	/**
	 * Sets the ambient colour.
	 * 
	 * @param colour
	 *            the new ambient colour
	 */
	public void setAmbientColour(Vector4f colour) {
		// The colour vector is stored by reference, not copied. setOpacity later writes into this
		// same object, so anything sharing it sees the new alpha.
		ambientColour = colour;
		dirty = true;
	}

	/**
	 * Gets the diffuse colour.
	 * 
	 * @return the diffuse colour
	 */
	public Vector4f getDiffuseColour() {
		return diffuseColour;
	}

	/**
	 * Sets the diffuse colour.
	 * 
	 * @param colour
	 *            the new diffuse colour
	 */
	public void setDiffuseColour(Vector4f colour) {
		diffuseColour = colour;
		dirty = true;
	}

	/**
	 * Gets the specular colour.
	 * 
	 * @return the specular colour
	 */
	public Vector4f getSpecularColour() {
		return specularColour;
	}

	/**
	 * Sets the specular colour.
	 * 
	 * @param colour
	 *            the new specular colour
	 */
	public void setSpecularColour(Vector4f colour) {
		specularColour = colour;
		dirty = true;
	}

	/**
	 * Gets the shininess.
	 * 
	 * @return the shininess
	 */
	public float getShininess() {
		return shininess;
	}

	/**
	 * Sets the shininess.
	 * 
	 * @param shininess
	 *            the new shininess
	 */
	public void setShininess(float shininess) {
		this.shininess = shininess;
		dirty = true;
	}

	/**
	 * Gets the opacity.
	 * 
	 * @return the opacity
	 */
	public float getOpacity() {
		return opacity;
	}

	/**
	 * Sets the opacity.
	 * 
	 * @param opacity
	 *            the new opacity
	 */
	public void setOpacity(float opacity) {
		// Opacity is written into the alpha of the ambient, specular and diffuse colours, but not
		// into emission. Replacing a colour afterwards brings in that vector's own alpha, which
		// can differ from the opacity field.
		ambientColour.setW(opacity);
		specularColour.setW(opacity);
		diffuseColour.setW(opacity);
		this.opacity = opacity;
		dirty = true;
	}

	/**
	 * Get number of texture images - only for series images.
	 * 
	 * @return number of images
	 */
	public int getNumImages() {
		return numImages;
	}

	/**
	 * Set number of texture images - only for series images.
	 * 
	 * @param numImages
	 *            number of images
	 */
	public void setNumImages(int numImages) {
		this.numImages = numImages;
	}

	/**
	 * Gets the illumination model.
	 * 
	 * @return the illumination model
	 */
	public int getIlluminationModel() {
		return illuminationModel;
	}

	/**
	 * Sets the illumination model.
	 * 
	 * @param illuminationModel
	 *            the new illumination model
	 */
	public void setIlluminationModel(int illuminationModel) {
		this.illuminationModel = illuminationModel;
		dirty = true;
	}

	/**
	 * Gets the texture.
	 * 
	 * @return the texture
	 */
	public Texture getTexture() {
		return texture;
	}

	/**
	 * Sets the texture.
	 * 
	 * @param texture
	 *            the new texture
	 */
	public void setTexture(Texture texture) {
		this.texture = texture;
		dirty = true;
	}

	/**
	 * Gets the emission.
	 * 
	 * @return the emission
	 */
	public Vector4f getEmissiveness() {
		return emission;
	}

	/**
	 * Sets the emission.
	 * 
	 * @param emissiveness
	 *            the new emissiveness
	 */
	public void setEmissiveness(Vector4f emissiveness) {
		emission = emissiveness;
		dirty = true;
	}

	public int getDrawType() {
		return drawType;
	}

	public void setDrawType(int drawType) throws Exception {
		if (drawType < 0 || drawType > 1) {
			throw new Exception(
					"Draw type set incorrectly, outside of current draw type options. Drawtype = "
							+ drawType);
		}
		this.drawType = drawType;
		dirty = true;
	}

	/**
	 * The purpose of this is to set whether this model will be lit by the
	 * lighting system - e.g., turn off/on the lighting or not upon drawing
	 */
	public void setLit(boolean enabled) {
		// Unlike the other setters, this one does not mark the material dirty.
		lit = enabled;
	}

	/**
	 * Gets whether this model is lit
	 * 
	 * @return boolean
	 */
	public boolean getLit() {
		return lit;
	}
}
