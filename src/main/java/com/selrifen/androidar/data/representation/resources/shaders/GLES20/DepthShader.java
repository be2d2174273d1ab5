/*
 * Builds the GLSL program for the depth pass. The vertex shader moves each position by the MVP
 * matrix, and the fragment shader writes the window depth. The constructor attaches both sources,
 * and loadProgram looks up the two handles after super.loadProgram() runs. The getters report only
 * the position attribute and the MVP uniform; every other reference is 0 and every other name
 * null.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

/**
 * This class serves as a description for the depth shader of the shadow pass: every channel holds
 * the fragment's window depth, which the shadowed shaders read back from the z channel.
 */
public class DepthShader extends ShaderProgram {

	private String vSource =
			"uniform mat4 uMVPMatrix;   \n" +
				"attribute vec4 vPosition; \n" +
				"void main(){              \n" +
					" gl_Position = uMVPMatrix * vPosition; \n" +
				"}                         \n";

	/**
	 * vec4 of one scalar copies it into all four channels, so each channel holds the same depth in
	 * the default 0 to 1 range.
	 */
	private String fSource =
				"void main(){              \n" +
					" gl_FragColor = vec4(gl_FragCoord.z); \n" +
				"}                         \n";

	/**
	 * Both handles stay -1 until loadProgram runs, so getVertRef and getMVPMatrixRef return -1 if
	 * they are called before it.
	 */
	private int vertexPositionHandle = -1;
	private int mvpMatrixhandle = -1;

	// shader attribute names
	private String mvpUniName = "uMVPMatrix";
	private String vertAttName = "vPosition";

	public DepthShader() {
		super("Depth Shader");

		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Depth Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Depth fragment Shader");

		// add default precision to fragment shader for ES2
		if(Node.glVersion == Node.NODE_ANDROID_GLES20 ) {
			// GLSL ES fragment shaders have no default float precision, unlike vertex shaders. The
			// line must come before setSource, which takes the string as it stands then.
			this.fSource = "precision mediump float;  \n" + this.fSource;
		}
		vShader.setSource(this.vSource);
		fShader.setSource(this.fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	@Override
	public void loadProgram() {
		super.loadProgram();

		// These names must match the identifiers declared in vSource.
		this.mvpMatrixhandle = glGetUniformLocation(this.mvpUniName);
		this.vertexPositionHandle = glGetAttribLocation(this.vertAttName);
	}

	@Override
	public int getVertRef() {
		return this.vertexPositionHandle;
	}

	/**
	 * The program has no texture, normal or colour inputs, so these references are 0 and the
	 * matching names are null.
	 */
	@Override
	public int getTexCRef() {
		return 0;
	}

	@Override
	public int getNormRef() {
		return 0;
	}

	@Override
	public int getColRef() {
		return 0;
	}

	@Override
	public String getVertAtt() {
		return this.vertAttName;
	}

	@Override
	public String getTexCAtt() {
		return null;
	}

	@Override
	public String getNormAtt() {
		return null;
	}

	@Override
	public String getColAtt() {
		return null;
	}

	@Override
	public int getMVPMatrixRef() {
		return this.mvpMatrixhandle;
	}

	@Override
	public String getMVPMatrixUni() {
		return this.mvpUniName;
	}

	/**
	 * The program also has no modelview, light, colour, opacity or sampler uniforms, so each of
	 * these returns 0 or null.
	 */
	@Override
	public int getMVMatrixRef() {
		return 0;
	}

	@Override
	public String getMVMatrixUni() {
		return null;
	}

	@Override
	public int getLightRef() {
		return 0;
	}

	@Override
	public int getLightMatRef() {
		return 0;
	}
	
	@Override
	public String getLightUni() {
		return null;
	}

	@Override
	public String getDiffColUni() {
		return null;
	}

	@Override
	public String getAmbColUni() {
		return null;
	}

	@Override
	public String getEmissColUni() {
		return null;
	}

	@Override
	public int getDiffColRef() {
		return 0;
	}

	@Override
	public int getAmbColRef() {
		return 0;
	}

	@Override
	public int getEmissColRef() {
		return 0;
	}

	@Override
	public int getOpacityRef() {
		return 0;
	}

	@Override
	public String getOpacityUni() {
		return null;
	}

	@Override
	public int getTexSamplerRef() {
		return 0;
	}

	@Override
	public String getTexSamplerUni() {
		return null;
	}

}
