package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.TouchShader;

/**
 * The -1 to 1 box drawn in the touch pass. Its material draws through the touch shader, which
 * writes the colour as it is, so the alpha read back under a touch is the one the box was given.
 */
public class BoundingBox extends BoxMesh
{
	private static final long serialVersionUID = 1L;

	/** One program shared by every box; the shader manager registers it once. */
	private static TouchShader touchShader;

	public BoundingBox(ColourRGBA colour)
	{
		super(colour);

		if (touchShader == null)
		{
			touchShader = new TouchShader();
		}
		material.setOverrideProgram(touchShader);
	}
}
