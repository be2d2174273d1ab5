/*
 * Builds a ready-made model for a flat image: one Quad mesh of the given width and height,
 * textured with the drawable through a material whose colours are all opaque white. It then adds a
 * transform turning the quad about the y axis and marks the model type as a sprite. Everything is
 * set in the constructor, so the resulting ModelData carries its model already built.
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

public class SpriteModelData extends ModelData{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a sprite model using a drawable a width and a height
	 * @param drawable
	 */
	public SpriteModelData(Drawable drawable, float width, float height){
		// Create material

		Vector4f colour = new Vector4f(1.0f,1.0f,1.0f,1.0f);
		
		Material mat = new Material("SpriteMaterial");
		mat.setEmissiveness(colour);
		mat.setDiffuseColour(colour);
		mat.setAmbientColour(colour);
		mat.setSpecularColour(colour);
		mat.setShininess(1.0f);
		Texture tex = new Texture("SpriteTexture", drawable);
		mat.setTexture(tex);

		Model model = new Model("");
		model.addMesh(new Quad(mat, width, height));
		
		this.setPreloadedModel(model);
		
		// The axis (0,1,0) with angle -90 gives a quarter-turn about y, stored through the
		// inherited transform list.
		Transform transform = new Transform();
		transform.setRotation(new Vector3f(0.0f,1.0f,0.0f));
		transform.setRotationAngle(-90.0f);
		
		this.addTransform(transform);
		
		this.setModelType(Model.TYPE_SPRITE);
	}
}
