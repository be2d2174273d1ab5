/*
 * Binds a texture for the child nodes and loads it in stages over several frames. Each
 * preExecution either binds an uploaded texture to unit 0, uploads a bitmap that has finished
 * loading, or starts loading the bitmap file. On the desktop path the JOGL texture made by the
 * upload is handed to every texture node registered with the same Texture, which is why the
 * constructor registers each node.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.model.Texture;

import javax.media.opengl.GL2ES2;
import javax.microedition.khronos.opengles.GL10;

public class TextureNode  extends Node<Texture>{

	com.jogamp.opengl.util.texture.Texture joglTexture = null;
	int nodeIndex = 0;
	
	public TextureNode(Texture texture)
	{
		super();
		object = texture;
		object.addAssociatedTextureNode(this);
		type = NODE_TEXTURE; 
	}
	
	
	@Override
	public void postExecution() {
		super.postExecution();
	}
	
	@Override
	public void preExecution() {
		super.preExecution();
		if (object!=null)
		{
			if (object.glTextureLoaded())
			{
				// A loaded texture whose number is -1 is left unbound.
				if (object.getGlTextureNumber()!=-1)
				{
					switch(glVersion)
					{
						case NODE_ANDROID_GLES20:
							renderTextureGL20();
							break;
						case NODE_DESKTOP_GLES20:
							renderTextureDesktopGLES20();
							break;
					}
				}
			}
			else if (object.bitmapLoaded())
			{
				// Make an android GLES gl context and then call 
				// objects texture loader.
				switch(glVersion)
				{
					case NODE_ANDROID_GLES20:
						object.loadTextureGL20();
						break;
					case NODE_DESKTOP_GLES20:
						// The upload result is pushed to every node associated with this Texture,
						// this one included.
						joglTexture = object.loadTextureDesktopGLES20();
						Object[] textureNodes = object.getAssociatedTextureNodes();
						if (textureNodes!=null)
						{
							for (nodeIndex = 0; nodeIndex< textureNodes.length; nodeIndex++)
							{
								((TextureNode)textureNodes[nodeIndex]).setJoglTexture(joglTexture);
							}
						}
						break;
				}
			}
			else
			{
				// A bitmap load starts only when none is already running, so repeated frames do
				// not start duplicate loads.
				if (!object.processingTextureFile())
				{
					object.loadBitmap();
				}
			}
		}
		
	}
	
	public void setTexture(Texture texture){
		object = texture;
	}
	
	public void setJoglTexture(com.jogamp.opengl.util.texture.Texture texture){
		joglTexture = texture;
	}
	
	public Texture getTexture(){
		return object;
	}	

	/**
	 * Fixed-function setup with alpha blending and repeat wrapping; preExecution does not call it.
	 */
	public void renderTextureGL10(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, object.getGlTextureNumber());	
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	}
	
	private void renderTextureGL20(){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, object.getGlTextureNumber());
		shaderManager.setTextureUnit(0);
	}
	
	private void renderTextureDesktopGLES20()
	{	
		if (joglTexture!=null)
		{
			GL2ES2 gl2es2 = (GL2ES2)glContext;
			gl2es2.glActiveTexture(GL2ES2.GL_TEXTURE0 + 0);
			joglTexture.enable(gl2es2);
			joglTexture.bind(gl2es2);
		}
		// The shader's texture unit is set to 0 even when no JOGL texture has been received yet.
		shaderManager.setTextureUnit(0);
	}

	@Override
	public String toString() {
		return "TextureNode"+getID();
	}
	
	@Override
	protected String prefixStringDOT() {
		String DOT = toString()+" [shape=box,label = \""+toString()+"\\n";
		DOT += "Name: "+object.getTextureFilePath()+"\\n";
		DOT += "GLNum: "+object.getGlTextureNumber()+"\"]\n";
		return DOT;
	}
	
	@Override
	public void destroyTree() {
		// Destroys the Texture before the subtree and then nulls object, so prefixStringDOT must
		// not run on this node afterwards.
		object.destroyTexture();
		object = null;
		super.destroyTree();
	}

}
