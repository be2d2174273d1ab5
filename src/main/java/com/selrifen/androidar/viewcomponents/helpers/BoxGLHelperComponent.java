/*
 * Builds a coloured box for rendering: a BoxMesh wrapped in a Model, plus a translation Transform
 * and a scale Transform, all registered on the base GLHelperComponent. The setters change those
 * same Transform objects in place, so later position or size changes need no re-registration.
 */
package com.selrifen.androidar.viewcomponents.helpers;

import android.util.Log;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.BoxMesh;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

public class BoxGLHelperComponent extends GLHelperComponent{

	private static final long serialVersionUID = 1L;

	private BoxMesh boxMesh;
	
	private Transform sizeTransform;
	
	private Transform positionTransform;
	
	/**
	 * Scratch vector reused by the Vector4f overload, so each call allocates nothing.
	 */
	private Vector3f bufferVec = new Vector3f();
	
	private Model model = new Model(null);
	
	public BoxGLHelperComponent(final ColourRGBA colour, Vector3f size, Vector3f position) {
		super();
		//Prepare the mesh
		boxMesh = new BoxMesh(colour);
		
		// If addMesh throws, the error is only logged and the model is still registered below.
		try {
			model.addMesh(boxMesh);
                    
		} catch (Exception e) {
		    Log.e("Grid Error", "error creating grid node :\n");
		    e.printStackTrace();
		}
		this.addModel(model, new Vector2i(0,9999));
		
		positionTransform = new Transform();
		// The translation transform is added before the scale transform.
		positionTransform.setTranslation(position);
		this.addTransform(positionTransform);
		
		sizeTransform = new Transform();
		sizeTransform.setScale(size);
		this.addTransform(sizeTransform);
	}
	private void setSize(Vector3f size){
		sizeTransform.setScale(size);
	}
	public void setTranslation(Vector3f trans){
		positionTransform.setTranslation(trans);
	}
	/**
	 * Copies only x, y and z into the scratch vector; w is dropped.
	 */
	public void setTranslation(Vector4f trans){
		bufferVec.setX(trans.getX());
		bufferVec.setY(trans.getY());
		bufferVec.setZ(trans.getZ());
		positionTransform.setTranslation(bufferVec);
	}
	/**
	 * Returns the live mesh held by this component, so changes to it affect what is rendered.
	 */
	public Mesh getBoxMesh(){
		return this.boxMesh;
	}
	public Model getBoxModel(){
		return this.model;
	}
}
