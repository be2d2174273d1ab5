/*
 * Builds a renderable model that shows one image on a flat quad of the given width and height. The
 * constructor fills the inherited model state in a fixed order: an all-white material carrying the
 * image as its texture, a model holding the quad as its only mesh, one rotation transform, and
 * finally the billboard model type.
 */
package com.selrifen.androidar.data;

import android.graphics.drawable.Drawable;

import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * This class represents a billboard: a white quad with a texture mapped on it.
 * 
 */
public class BillboardModelData extends ModelData {

	private static final long serialVersionUID = 1L;

	public BillboardModelData(Drawable texture, float width, float height) {
		

		// One opaque white value, reused for the emissive, diffuse, ambient and specular terms of
		// the material.
		Vector4f white = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);

		Material material = new Material("BillboardMaterial");

		material.setEmissiveness(white);
		material.setDiffuseColour(white);
		material.setAmbientColour(white);
		material.setSpecularColour(white);
		material.setShininess(1f);

		Texture t = new Texture("BillboardTexture", texture);

		material.setTexture(t);

		Model m = new Model("");
		m.addMesh(new Quad(material, width, height));
		this.setPreloadedModel(m);

		Transform rotation = new Transform();

		// The axis (Y) and the angle (-90 degrees) are stored separately on the transform, so
		// together they turn the quad a quarter turn about the vertical axis.
		rotation.setRotation(new Vector3f(0, 1, 0));
		rotation.setRotationAngle(-90);

		addTransform(rotation);
		setModelType(Model.TYPE_BILLBOARD);
	}

}
